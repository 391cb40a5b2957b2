package ru.quavanex.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Шаг цепочки: текст + задержка относительно предыдущего шага (в секундах). */
@Environment(EnvType.CLIENT)
public class Step {
    /**
     * Sent trimmed; blank text makes the step a pure pause.
     */
    public String text = "";
    /**
     * Seconds before this step, counted from the previous one, or for the first step from the
     * start.
     */
    public double delay;
}
