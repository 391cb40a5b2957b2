package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's I18n (intermediary class_1074) over the mod's en_us.json. */
public final class class_1074 {
    private static final Map<String, String> LANG = new HashMap<>();

    private class_1074() {}

    /** Host part: reads assets/&lt;modId&gt;/lang/en_us.json from the classpath. */
    public static void load(String modId) throws IOException {
        try (InputStream in = class_1074.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json");
             Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            LANG.putAll(new Gson().<Map<String, String>>fromJson(r, new TypeToken<Map<String, String>>() {}.getType()));
        }
    }

    /** A missing key translates to itself; %s takes the arguments. */
    public static String method_4662(String key, Object... args) {
        // A bad format throws here; Minecraft's I18n returns a format-error string instead.
        return String.format(LANG.getOrDefault(key, key), args);
    }
}
