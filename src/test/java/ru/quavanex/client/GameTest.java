package ru.quavanex.client;

import static org.junit.jupiter.api.Assertions.fail;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.mockStatic;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.Launcher;
import net.minecraft.class_1041;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_746;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.lwjgl.glfw.GLFW;
import org.mockito.MockedStatic;

/**
 * The mod started once per test JVM as the launcher starts it, headless (window handle 0): input
 * goes through the client stand-in's routing, time through its ticks and frames, and the key
 * state that ticks poll from GLFW is the set {@link #held}.
 */
abstract class GameTest {
    /**
     * Relative to the working directory of the test run.
     */
    static final Path CONFIG = Path.of("config", "quavanex.json");
    /**
     * Static: one client and one mod load serve all test classes in the JVM, and start() resets
     * the state between tests.
     */
    static class_310 client;
    final Set<Integer> held = new HashSet<>();
    MockedStatic<GLFW> glfw;
    class_332 frame = new class_332();

    @BeforeEach
    void start() throws Exception {
        // Loading again would register the mod's listeners on the static events a second time.
        if (client == null) {
            client = new class_310(new class_1041(0, 854, 480, 2));
            Launcher.loadMod();
        }
        glfw = mockStatic(GLFW.class);
        // Any key not in held reads as released.
        glfw.when(() -> GLFW.glfwGetKey(anyLong(), anyInt()))
                .thenAnswer(a -> held.contains(a.<Integer>getArgument(1)) ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE);
        client.method_1507(null);
        client.field_1724 = null; // leaving the world drops runs, spam and schedules of earlier tests
        // The tick with no player is what lets the mod see the world left.
        ticks(1);
        client.field_1724 = new class_746();
        // Clears the chat so chat() holds only this test's lines.
        client.field_1705.method_1743().messages.clear();
        clearStore();
    }

    void clearStore() {
        BindStore.BINDS.clear();
        BindStore.CHAINS.clear();
    }

    @AfterEach
    void stop() {
        // A static mock left open would make the next mockStatic of GLFW in this thread throw.
        glfw.close();
    }

    void press(int key) {
        client.keyPress(key, 0);
    }

    void type(String text) {
        text.codePoints().forEach(client::charTyped);
    }

    /** Opens the chat with T, types the line and sends it with Enter. */
    void say(String line) {
        press(GLFW.GLFW_KEY_T);
        type(line);
        press(GLFW.GLFW_KEY_ENTER);
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) client.tick();
    }

    /** Holds the key for one tick, then releases it for one. */
    void tap(int key) {
        held.add(key);
        ticks(1);
        held.remove(key);
        ticks(1);
    }

    List<String> chat() {
        return client.field_1705.method_1743().messages.stream().map(class_2561::getString).toList();
    }

    List<String> server() {
        return client.field_1724.field_3944.received;
    }

    String saved() throws Exception {
        return Files.readString(CONFIG);
    }

    class_342 chatField() {
        return (class_342) client.field_1755.method_25396().get(0);
    }

    /** Renders frames for about ms milliseconds of the screen's own clock. */
    void frames(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Because this is a do-while, frames(0) still renders one frame.
        do {
            frame = client.render();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** M in game, then frames until the open animation is done. */
    void openScreen() throws InterruptedException {
        press(GLFW.GLFW_KEY_M);
        ticks(1);
        frames(900);
    }

    /** A closing key (Escape or M), then frames and ticks until the fade-out has removed the screen. */
    void closeScreen(int key) throws InterruptedException {
        press(key);
        // The 200-pass cap ends the loop even if the screen never closes.
        for (int i = 0; i < 200 && client.field_1755 != null; i++) {
            frames(0);
            ticks(1);
        }
    }

    /** Where a new frame draws this text or texture path. */
    class_332.Drawn at(String what) {
        frame = client.render();
        return frame.drawn.stream().filter(d -> d.what().equals(what)).findFirst()
                .orElseGet(() -> fail("not drawn: " + what + " in " + frame.drawn));
    }

    /** The cross icon on the same line as this label. */
    class_332.Drawn crossBeside(String label) {
        int y = at(label).y(); // renders the frame searched below
        return frame.drawn.stream().filter(d -> d.what().endsWith("icon_cross.png") && d.y() == y).findFirst()
                .orElseGet(() -> fail("no cross beside " + label));
    }

    /** Clicks (button 0 left, 1 right) just inside what was drawn. */
    void click(class_332.Drawn d, int button) {
        // Drawn positions are in GUI pixels at scale 2, and mouse input is in window pixels, so
        // they are doubled and 2 more lands inside.
        client.mouseMove(d.x() * 2 + 2, d.y() * 2 + 2);
        client.mouseButton(button, true);
        client.mouseButton(button, false);
    }

    void click(String what) {
        click(at(what), 0);
    }

    void drag(class_332.Drawn from, int dx, int dy) {
        client.mouseMove(from.x() * 2 + 2, from.y() * 2 + 2);
        client.mouseButton(0, true);
        // dx and dy are in GUI pixels too, hence doubled.
        client.mouseMove(from.x() * 2 + 2 + dx * 2, from.y() * 2 + 2 + dy * 2);
        client.mouseButton(0, false);
    }
}
