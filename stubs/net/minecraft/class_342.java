package net.minecraft;

/** Stand-in for Minecraft's TextFieldWidget (intermediary class_342): text, cursor at its end, position. */
public class class_342 implements class_364 {
    private final int x, y;
    private String text = "";

    public class_342(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public String method_1882() {
        return text;
    }

    public int method_1881() {
        return text.length();
    }

    /**
     * No length cap here; Minecraft cuts to the maximum length, 32 by default.
     */
    public void method_1852(String text) {
        this.text = text;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }
}
