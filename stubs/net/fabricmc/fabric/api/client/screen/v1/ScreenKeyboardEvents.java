package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_11908;
import net.minecraft.class_437;

/** Stand-in for Fabric API's per-screen key events: a false answer keeps the key from the screen. */
public final class ScreenKeyboardEvents {
    private static final Map<class_437, Event<AllowKeyPress>> ALLOW_KEY_PRESS = new WeakHashMap<>();

    private ScreenKeyboardEvents() {}

    /**
     * Never reset here; Fabric API clears these on each screen init.
     */
    public static Event<AllowKeyPress> allowKeyPress(class_437 screen) {
        return ALLOW_KEY_PRESS.computeIfAbsent(screen, s -> new Event<>(listeners -> (sc, input) -> {
            for (AllowKeyPress l : listeners) if (!l.allowKeyPress(sc, input)) return false;
            return true;
        }));
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(class_437 screen, class_11908 keyInput);
    }
}
