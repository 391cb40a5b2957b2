/*
 * Keeps the client's binds and chains in two shared static lists and persists them as
 * pretty-printed JSON in the loader's config directory. load replaces the lists' contents from the
 * file, accepting either a bare array of binds or an object holding both lists; save writes both
 * lists back over the file. Errors in either method are swallowed.
 */
package ru.quavanex.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class BindStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("quavanex.json");
    public static final List<Bind> BINDS = new ArrayList<>();
    public static final List<Chain> CHAINS = new ArrayList<>();

    private BindStore() {}

    public static void load() {
        // Without a file, such as on first run, the lists keep whatever they already hold.
        if (!Files.exists(FILE)) return;
        try (Reader r = Files.newBufferedReader(FILE)) {
            JsonElement root = JsonParser.parseReader(r);
            // Older format: a plain array of binds without chains
            Bind[] old = root.isJsonArray() ? GSON.fromJson(root, Bind[].class) : null;
            // A root that is neither array nor object, such as an empty file parsed as JSON null,
            // leaves both results null, so the lists end up empty.
            Data data = root.isJsonObject() ? GSON.fromJson(root, Data.class) : null;
            // Lists are cleared only after the file opened, parsed and converted, so a missing or
            // unparsable file, or one with a field of the wrong type, keeps the current binds.
            BINDS.clear();
            CHAINS.clear();
            // Chains stay empty for the array format, which has none.
            if (old != null) {
                BINDS.addAll(Arrays.asList(old));
            } else if (data != null) {
                // Keys absent from the file keep the initializer lists, so these checks only
                // matter for an explicit null value.
                if (data.binds != null) BINDS.addAll(data.binds);
                if (data.chains != null) CHAINS.addAll(data.chains);
            }
        } catch (Exception ignored) {}
    }

    public static void save() {
        Data data = new Data();
        data.binds = BINDS;
        data.chains = CHAINS;
        try {
            // Overwrites the whole file; a failed write loses nothing in memory.
            Files.writeString(FILE, GSON.toJson(data));
        } catch (IOException ignored) {}
    }

    @Environment(EnvType.CLIENT)
    private static final class Data {
        List<Bind> binds = new ArrayList<>();
        List<Chain> chains = new ArrayList<>();
    }
}
