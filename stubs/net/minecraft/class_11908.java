package net.minecraft;

/** Stand-in for Minecraft's KeyInput record (intermediary class_11908): GLFW key and modifiers. */
public record class_11908(int comp_4795, int comp_4797) {
}
