package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's Keyboard (intermediary class_309): the clipboard of the game window. */
public class class_309 {
    private final class_310 client;

    public class_309(class_310 client) {
        this.client = client;
    }

    public String method_1460() {
        // Can give null here; Minecraft gives an empty string when the clipboard holds no text.
        return GLFW.glfwGetClipboardString(client.method_22683().method_4490());
    }
}
