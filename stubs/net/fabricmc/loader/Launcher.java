package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_1041;
import net.minecraft.class_1074;
import net.minecraft.class_310;
import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the Fabric loader and the game's start: reads fabric.mod.json, loads the mod's
 * language, opens an 854x480 GLFW window (GUI scale 2), joins a player to the server stand-in,
 * calls each client entrypoint, then polls input and runs 20 ticks a second and a frame a pass.
 */
public final class Launcher {
    private static boolean skipChar;

    private Launcher() {}

    /** Loads the mod of fabric.mod.json into the client: its language, then its client entrypoints. */
    public static String loadMod() throws Exception {
        JsonObject mod;
        try (Reader r = new InputStreamReader(Launcher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(r).getAsJsonObject();
        }
        String id = mod.get("id").getAsString();
        class_1074.load(id);
        // Only no-argument constructors here; Fabric's default adapter also accepts static methods
        // and fields.
        for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray("client"))
            ((ClientModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitializeClient();
        return id;
    }

    public static void main(String[] args) throws Exception {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW did not start: no display? (run under xvfb-run -a)");
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        long handle = GLFW.glfwCreateWindow(854, 480, "QuavaNex host", 0, 0);
        if (handle == 0) throw new IllegalStateException("GLFW could not open the window");
        class_310 client = new class_310(new class_1041(handle, 854, 480, 2));
        System.out.println("[host] mod " + loadMod() + " started");

        GLFW.glfwSetKeyCallback(handle, (w, key, scancode, action, mods) -> {
            if (action == GLFW.GLFW_RELEASE) return;
            boolean none = client.field_1755 == null;
            client.keyPress(key, mods);
            // The character of the key that opened the chat is not typed into it.
            skipChar = none && client.field_1755 != null;
        });
        GLFW.glfwSetCharCallback(handle, (w, codePoint) -> {
            if (skipChar) skipChar = false;
            else client.charTyped(codePoint);
        });
        GLFW.glfwSetMouseButtonCallback(handle, (w, button, action, mods) -> client.mouseButton(button, action == GLFW.GLFW_PRESS));
        GLFW.glfwSetCursorPosCallback(handle, (w, x, y) -> client.mouseMove(x, y));
        GLFW.glfwSetScrollCallback(handle, (w, h, v) -> client.scroll(h, v));

        long nextTick = System.nanoTime();
        while (!GLFW.glfwWindowShouldClose(handle)) {
            GLFW.glfwWaitEventsTimeout(0.01);
            // Every missed tick runs here with no cap, while the game runs at most 10 per frame.
            for (; System.nanoTime() >= nextTick; nextTick += 50_000_000L) client.tick();
            client.render();
        }
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
    }
}
