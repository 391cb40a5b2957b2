package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

/** Stand-in for Fabric API's outgoing chat events; the network handler stand-in asks ALLOW_CHAT. */
public final class ClientSendMessageEvents {
    /**
     * Only ALLOW_CHAT here; Fabric API also has command, modify and cancel events.
     */
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(listeners -> message -> {
        for (AllowChat l : listeners) if (!l.allowSendChatMessage(message)) return false;
        return true;
    });

    private ClientSendMessageEvents() {}

    @FunctionalInterface
    public interface AllowChat {
        boolean allowSendChatMessage(String message);
    }
}
