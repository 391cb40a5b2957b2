package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

/** Stand-in for Fabric API's key binding registry: adds the binding to the host's list. */
public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    /**
     * No duplicate check here; Fabric API throws for a binding or ID registered twice.
     */
    public static class_304 registerKeyBinding(class_304 binding) {
        class_304.ALL.add(binding);
        return binding;
    }
}
