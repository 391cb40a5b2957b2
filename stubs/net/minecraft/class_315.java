package net.minecraft;

/** Stand-in for Minecraft's GameOptions (intermediary class_315): the menu blur option, 5 by default. */
public class class_315 {
    private final class_7172<Integer> menuBlur = new class_7172<>(5);

    public class_7172<Integer> method_57702() {
        return menuBlur;
    }
}
