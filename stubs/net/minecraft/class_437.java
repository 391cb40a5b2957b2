package net.minecraft;

import java.util.List;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's Screen (intermediary class_437): the defaults a screen falls back on. */
public class class_437 {
    public int field_22789, field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;

    protected class_437(class_2561 title) {}

    /** Host part: called by the client when the screen opens. */
    public final void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_25426();
    }

    protected void method_25426() {}

    public List<? extends class_364> method_25396() {
        return List.of();
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25393() {}

    public void method_25432() {}

    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {}

    /**
     * This stub draws only the background, while Minecraft's Screen also renders its drawable
     * children.
     */
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        method_25420(g, mouseX, mouseY, delta);
    }

    public boolean method_25402(class_11909 click, boolean doubled) {
        return false;
    }

    public boolean method_25403(class_11909 click, double dx, double dy) {
        return false;
    }

    public boolean method_25406(class_11909 click) {
        return false;
    }

    public boolean method_25404(class_11908 input) {
        // Escape always closes here; Minecraft's Screen closes only when shouldCloseOnEsc allows
        // it, and also handles Tab and arrow focus navigation.
        if (input.comp_4795() != GLFW.GLFW_KEY_ESCAPE) return false;
        method_25419();
        return true;
    }

    public boolean method_25400(class_11905 input) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        return false;
    }
}
