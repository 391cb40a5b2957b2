/*
 * Tests the screen's windows: dragging the title moves the main window, dragging the grip icon
 * resizes it, and the mouse wheel scrolls its rows. The chain window opens beside the main window,
 * and a drag that would overlap them is refused. Both windows keep their places after the screen
 * is closed and opened again. Mouse coordinates are twice the drawn ones.
 */
package ru.quavanex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_332;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class WindowTest extends GameTest {
    @Test
    void windowsMoveResizeScrollNeverOverlapAndKeepTheirPlace() throws Exception {
        for (int i = 0; i < 8; i++) BindStore.BINDS.add(new Bind("b" + i));
        Chain chain = new Chain();
        chain.steps.add(new Step());
        BindStore.CHAINS.add(chain);
        openScreen();

        class_332.Drawn title = at("Binds");
        drag(title, 0, 10);
        assertEquals(title.y() + 10, at("Binds").y());
        class_332.Drawn grip = at("textures/gui/icon_grip.png");
        drag(grip, 20, 10);
        assertEquals(grip.x() + 20, at("textures/gui/icon_grip.png").x());
        assertEquals(grip.y() + 10, at("textures/gui/icon_grip.png").y());

        class_332.Drawn row = at("b2");
        client.mouseMove(row.x() * 2, row.y() * 2);
        // One notch down over the rows moves b2 up by 28; the frames let the scroll finish.
        client.scroll(0, -1);
        frames(300);
        assertEquals(row.y() - 28, at("b2").y());

        click("Chains");
        frames(300);
        title = at("Binds");
        class_332.Drawn chains = at("Chains");
        assertEquals(title.y(), chains.y()); // laid beside the main window
        // A drag that would move the main window onto the chain window leaves it where it was.
        drag(title, -30, 0); // toward the chain window: it does not move
        assertEquals(title, at("Binds"));

        closeScreen(GLFW.GLFW_KEY_ESCAPE);
        openScreen();
        assertEquals(title, at("Binds"));
        assertEquals(chains, at("Chains"));
    }
}
