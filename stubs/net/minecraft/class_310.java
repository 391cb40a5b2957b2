package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for Minecraft's MinecraftClient (intermediary class_310): the open screen, the player,
 * and the host's input routing, ticks and frames, used alike by the launcher and the tests.
 * Mouse positions come in window pixels and reach screens in GUI coordinates.
 */
public class class_310 {
    private static class_310 instance;
    public class_437 field_1755;
    public class_746 field_1724 = new class_746();
    public final class_315 field_1690 = new class_315();
    public final class_329 field_1705 = new class_329();
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774 = new class_309(this);
    private final class_1041 window;
    private double mouseX, mouseY;
    private int heldButton = -1;

    public class_310(class_1041 window) {
        this.window = window;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    /** Sets the screen: the old one is removed, the new one initialised, then AFTER_INIT. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen == null) return;
        // BEFORE_INIT never fires here; Fabric fires it before init.
        screen.init(this, window.scaledWidth(), window.scaledHeight());
        ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, window.scaledWidth(), window.scaledHeight());
    }

    /** A key press goes to the open screen, else to the key bindings; T and / open the chat. */
    public void keyPress(int key, int modifiers) {
        class_437 screen = field_1755;
        if (screen != null) {
            class_11908 input = new class_11908(key, modifiers);
            // Only allowKeyPress fires here; Fabric also fires beforeKeyPress and afterKeyPress.
            if (ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, input))
                screen.method_25404(input);
            return;
        }
        class_304.press(key);
        if (key == GLFW.GLFW_KEY_T) method_1507(new class_408(""));
        else if (key == GLFW.GLFW_KEY_SLASH) method_1507(new class_408("/"));
    }

    public void charTyped(int codePoint) {
        if (field_1755 != null) field_1755.method_25400(new class_11905(codePoint));
    }

    public void mouseButton(int button, boolean pressed) {
        if (field_1755 == null) return;
        class_11909 click = new class_11909(guiX(), guiY(), button);
        heldButton = pressed ? button : -1;
        if (pressed) field_1755.method_25402(click, false);
        else field_1755.method_25406(click);
    }

    /** The pointer moved; with a button held, the screen gets a drag. */
    public void mouseMove(double x, double y) {
        double dx = (x - mouseX) / window.method_4495(), dy = (y - mouseY) / window.method_4495();
        mouseX = x;
        mouseY = y;
        if (heldButton >= 0 && field_1755 != null)
            field_1755.method_25403(new class_11909(guiX(), guiY(), heldButton), dx, dy);
    }

    public void scroll(double horizontal, double vertical) {
        if (field_1755 != null) field_1755.method_25401(guiX(), guiY(), horizontal, vertical);
    }

    public void tick() {
        if (field_1755 != null) field_1755.method_25393();
        // START_CLIENT_TICK never fires here, unlike Fabric.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame: the screen, then its afterRender listeners. Returns what was drawn. */
    public class_332 render() {
        class_332 g = new class_332();
        class_437 screen = field_1755;
        if (screen == null) return g;
        screen.method_25394(g, (int) guiX(), (int) guiY(), 0);
        // Only afterRender fires here; Fabric also fires beforeRender.
        ScreenEvents.afterRender(screen).invoker().afterRender(screen, g, (int) guiX(), (int) guiY(), 0);
        return g;
    }

    private double guiX() {
        return mouseX / window.method_4495();
    }

    private double guiY() {
        return mouseY / window.method_4495();
    }
}
