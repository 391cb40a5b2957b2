package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's DrawContext (intermediary class_332). Nothing is rendered: textures are
 * only looked up (a missing one fails loudly), and texts and textures are kept with their place.
 */
public class class_332 {
    /** What was drawn where: a string, or a texture's path. */
    public record Drawn(String what, int x, int y) {}

    public final List<Drawn> drawn = new ArrayList<>();

    public void method_71278() {}

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {}

    public void method_25294(int x1, int y1, int x2, int y2, int color) {}

    public void method_44379(int x1, int y1, int x2, int y2) {}

    public void method_44380() {}

    public void method_25293(String pipeline, class_2960 id, int x, int y, float u, float v, int w, int h,
                             int regionW, int regionH, int texW, int texH, int color) {
        String path = "assets/" + id.namespace() + "/" + id.path();
        // Throws here; Minecraft draws its missing-texture placeholder instead.
        if (class_332.class.getClassLoader().getResource(path) == null)
            throw new IllegalStateException("missing texture " + path);
        drawn.add(new Drawn(id.path(), x, y));
    }

    public void method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        drawn.add(new Drawn(text, x, y));
    }
}
