package net.fabricmc.api;

/** Stand-in for the Fabric loader's client entrypoint type; the launcher in stubs/ calls it. */
public interface ClientModInitializer {
    void onInitializeClient();
}
