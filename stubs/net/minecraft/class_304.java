package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's KeyBinding (intermediary class_304): counts the presses of its key. */
public class class_304 {
    /** Host part: every registered binding. */
    public static final List<class_304> ALL = new ArrayList<>();
    private final int code;
    private int presses;

    public class_304(String name, class_3675.class_307 type, int code, class_11900 category) {
        this.code = code;
    }

    /** Host part: one press for each binding of this key. */
    public static void press(int code) {
        for (class_304 b : ALL) if (b.code == code) b.presses++;
    }

    /** Was pressed: consumes one press. */
    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    /** Stand-in for KeyBinding.Category. */
    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
