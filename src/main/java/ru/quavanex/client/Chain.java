package ru.quavanex.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Цепочка: несколько шагов с задержкой. Запускается по клавише. */
@Environment(EnvType.CLIENT)
public class Chain {
    /**
     * Key code polled through GLFW; a negative value means unbound and clears down each tick.
     */
    public int key = -1;
    /**
     * Counted once per accepted start, not per step.
     */
    public int uses;
    public List<Step> steps = new ArrayList<>();

    public transient boolean down;
}
