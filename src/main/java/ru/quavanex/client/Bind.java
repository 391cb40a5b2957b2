package ru.quavanex.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Одна бинда. Transient-поле down нужно, чтобы бинда срабатывала по нажатию, а не при удержании. */
@Environment(EnvType.CLIENT)
public class Bind {
    public String text = "";
    /**
     * Key code polled through GLFW; a negative value means unbound and keeps the bind from ever
     * firing.
     */
    public int key = -1;
    /**
     * Use count, incremented on every send and shown in the .cb info top three.
     */
    public int uses;

    public transient boolean down;

    public Bind() {}

    public Bind(String text) {
        this.text = text;
    }
}
