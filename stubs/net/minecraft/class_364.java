package net.minecraft;

/** Stand-in for Minecraft's Element (intermediary class_364): a screen's child. */
public interface class_364 {
}
