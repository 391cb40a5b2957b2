package net.minecraft;

/** Stand-in for Minecraft's TextRenderer (intermediary class_327): every character is 6 px wide. */
public class class_327 {
    private static final int CHAR_W = 6;

    public int method_1727(String text) {
        return text.length() * CHAR_W;
    }

    public String method_27523(String text, int width) {
        return method_27524(text, width, false);
    }

    /** Trims to width; true keeps the tail. */
    public String method_27524(String text, int width, boolean backwards) {
        int n = Math.min(text.length(), width / CHAR_W);
        return backwards ? text.substring(text.length() - n) : text.substring(0, n);
    }
}
