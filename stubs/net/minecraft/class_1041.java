package net.minecraft;

/** Stand-in for Minecraft's Window (intermediary class_1041): the GLFW handle and the GUI scale. */
public class class_1041 {
    private final long handle;
    private final int width, height, scale;

    public class_1041(long handle, int width, int height, int scale) {
        this.handle = handle;
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public long method_4490() {
        return handle;
    }

    public int method_4495() {
        return scale;
    }

    /**
     * Rounds down here; Minecraft rounds the scaled size up.
     */
    public int scaledWidth() {
        return width / scale;
    }

    public int scaledHeight() {
        return height / scale;
    }
}
