package net.minecraft;

/** Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746), joined to the server stand-in. */
public class class_746 {
    public final class_634 field_3944 = new class_634();
}
