package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's ChatHud (intermediary class_338): prints and keeps each message. */
public class class_338 {
    public final List<class_2561> messages = new ArrayList<>();

    public void method_1812(class_2561 text) {
        messages.add(text);
        System.out.println("[chat] " + text.getString());
    }
}
