package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

/**
 * Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634), which is also the
 * game server's stand-in: what reaches it is printed as [server] and kept.
 */
public class class_634 {
    public final List<String> received = new ArrayList<>();

    /** Chat message: ALLOW_CHAT first. */
    public void method_45729(String message) {
        if (ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(message)) receive(message);
    }

    /** Command, without its slash. */
    public void method_45730(String command) {
        // ALLOW_COMMAND is not checked here, unlike Fabric.
        receive("/" + command);
    }

    private void receive(String line) {
        received.add(line);
        System.out.println("[server] " + line);
    }
}
