package net.minecraft;

/** Stand-in for Minecraft's RenderPipelines (intermediary class_10799); nothing is rendered. */
public final class class_10799 {
    /**
     * A plain string here; Minecraft's field holds a render pipeline.
     */
    public static final String field_56883 = "gui_textured";

    private class_10799() {}
}
