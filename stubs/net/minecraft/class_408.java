package net.minecraft;

import java.util.List;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's ChatScreen (intermediary class_408): one text field, Enter sends it. */
public class class_408 extends class_437 {
    private final class_342 field;

    public class_408(String text) {
        super(class_2561.method_43470("Chat"));
        field = new class_342(4, 228);
        field.method_1852(text);
    }

    @Override
    public List<? extends class_364> method_25396() {
        return List.of(field);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        String text = field.method_1882();
        if (input.comp_4795() == GLFW.GLFW_KEY_BACKSPACE) {
            if (!text.isEmpty()) field.method_1852(text.substring(0, text.length() - 1));
            return true;
        }
        if (input.comp_4795() != GLFW.GLFW_KEY_ENTER && input.comp_4795() != GLFW.GLFW_KEY_KP_ENTER)
            return super.method_25404(input);
        text = text.trim();
        if (text.startsWith("/")) field_22787.field_1724.field_3944.method_45730(text.substring(1));
        else if (!text.isEmpty()) field_22787.field_1724.field_3944.method_45729(text);
        field_22787.method_1507(null);
        return true;
    }

    @Override
    public boolean method_25400(class_11905 input) {
        // Every typed character is appended at the end, unlike Minecraft's chat field, which
        // inserts at the cursor and caps the text at 256 characters.
        field.method_1852(field.method_1882() + Character.toString(input.comp_4793()));
        return true;
    }
}
