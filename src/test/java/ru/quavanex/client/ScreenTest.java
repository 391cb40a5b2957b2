/*
 * Tests the bind screen that M opens. It covers the blur option and the save on close, and the
 * adding, editing, binding, clearing and deleting of bind rows and chain steps. It also covers the
 * text length cap and the checks on delay input. Every click is aimed at something the last frame
 * drew, found through at or crossBeside, and each change is checked in BindStore and, where it
 * matters, in the saved config.
 */
package ru.quavanex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyLong;

import java.nio.file.Files;

import net.minecraft.class_7172;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ScreenTest extends GameTest {
    @Test
    void mOpensTheScreenAndClosingAfterTheFadeRestoresBlurAndSaves() throws Exception {
        // The option read through method_57702 is set to 2. The screen reads 5 while it is open
        // and 2 again once it has closed.
        class_7172<Integer> blur = client.field_1690.method_57702();
        blur.method_41748(2);
        // Deleting the config first shows that closing the screen writes it.
        Files.deleteIfExists(CONFIG);
        openScreen();
        assertEquals(5, blur.method_41753());

        press(GLFW.GLFW_KEY_M);
        ticks(1);
        // Just after M the screen is still set while it fades out; closeScreen renders and ticks
        // until it is gone.
        assertInstanceOf(BindScreen.class, client.field_1755); // still fading out
        closeScreen(GLFW.GLFW_KEY_M);
        assertNull(client.field_1755);
        assertEquals(2, blur.method_41753());
        assertTrue(Files.exists(CONFIG));
    }

    @Test
    void bindRowsAreAddedEditedBoundClearedAndDeleted() throws Exception {
        openScreen();
        click("textures/gui/icon_plus.png");
        click("Key bind");
        // "hellox" minus one backspace is "hello". The pasted " a\nb" has its line break turned
        // into a space, so Enter stores "hello a b".
        type("hellox");
        press(GLFW.GLFW_KEY_BACKSPACE);
        glfw.when(() -> GLFW.glfwGetClipboardString(anyLong())).thenReturn(" a\nb");
        client.keyPress(GLFW.GLFW_KEY_V, GLFW.GLFW_MOD_CONTROL);
        press(GLFW.GLFW_KEY_ENTER);
        Bind bind = BindStore.BINDS.get(0);
        assertEquals("hello a b", bind.text);
        assertTrue(saved().contains("\"hello a b\""));

        click("Bind");
        // While the bind listens, the next key is stored and saved; K is 75.
        press(GLFW.GLFW_KEY_K);
        assertEquals(GLFW.GLFW_KEY_K, bind.key);
        assertTrue(saved().contains("\"key\": 75"));
        click(crossBeside("hello a b"), 0);
        assertEquals(-1, bind.key);

        click("Bind");
        // Escape while listening stops the listening without closing the screen. So does a click
        // elsewhere, so the later K is not bound and the key stays -1.
        press(GLFW.GLFW_KEY_ESCAPE); // cancels listening, keeps the screen
        click("Bind");
        click("hello a b"); // a click cancels listening too
        press(GLFW.GLFW_KEY_K);
        assertEquals(-1, bind.key);
        assertNotNull(client.field_1755);

        // A right click on the row deletes the bind and saves an empty list.
        click(at("hello a b"), 1);
        assertTrue(BindStore.BINDS.isEmpty());
        assertTrue(saved().contains("\"binds\": []"));
    }

    @Test
    void textStopsAt256CharactersTypedOrPasted() throws Exception {
        BindStore.BINDS.add(new Bind("t"));
        openScreen();
        click("t");
        // The cap is 256 characters: "t" plus 255 of the 300 pasted x. The typed "y" is dropped as
        // well.
        glfw.when(() -> GLFW.glfwGetClipboardString(anyLong())).thenReturn("x".repeat(300));
        client.keyPress(GLFW.GLFW_KEY_V, GLFW.GLFW_MOD_CONTROL);
        type("y");
        assertEquals("t" + "x".repeat(255), BindStore.BINDS.get(0).text);
    }

    @Test
    void chainsAreBuiltInTheChainWindow() throws Exception {
        openScreen();
        click("textures/gui/icon_plus.png");
        click("Chain");
        type("go");
        press(GLFW.GLFW_KEY_ENTER);
        // The frames let the chain window finish opening before its rows are clicked.
        frames(300);
        Chain chain = BindStore.CHAINS.get(0);
        assertEquals("go", chain.steps.get(0).text);

        click("0s");
        press(GLFW.GLFW_KEY_BACKSPACE);
        // The comma is read as a decimal point: "2,5" gives 2.5.
        type("2,5");
        press(GLFW.GLFW_KEY_ENTER);
        assertEquals(2.5, chain.steps.get(0).delay);

        click("+ Step");
        press(GLFW.GLFW_KEY_ENTER);
        frames(200);
        // The new step's delay is 1.0, drawn as "1s".
        assertEquals(1.0, chain.steps.get(1).delay);
        click(crossBeside("1s"), 0);
        assertEquals(1, chain.steps.size());
        // A right click on the step's text removes it.
        click(at("go"), 1);
        assertTrue(chain.steps.isEmpty());

        click("Bind");
        press(GLFW.GLFW_KEY_J);
        assertEquals(GLFW.GLFW_KEY_J, chain.key);
        click(crossBeside("Chain 1"), 0);
        assertEquals(-1, chain.key);

        // The cross beside the chain window's title closes that window; the "Chains" button
        // reopens it.
        click(crossBeside("Chains"), 0); // the window's own cross
        frames(300);
        click("Chains"); // the chain button reopens it
        frames(300);
        click(at("Chain 1"), 1);
        assertTrue(BindStore.CHAINS.isEmpty());
        assertTrue(saved().contains("\"chains\": []"));
    }

    @Test
    void delayInputIsClampedBadInputKeepsTheValueAndRemovalCommits() throws Exception {
        Chain chain = new Chain();
        chain.steps.add(new Step());
        BindStore.CHAINS.add(chain);
        openScreen();
        at("Binds");
        if (frame.drawn.stream().noneMatch(d -> d.what().equals("Chain 1"))) click("Chains"); // the window may be open still
        frames(300);
        // 9999999 is clamped to the upper limit of 3600. "1.2.3" does not parse, so 3600 is kept.
        editDelay("0s", "9999999");
        assertEquals(3600, chain.steps.get(0).delay);
        editDelay("3600s", "1.2.3");
        assertEquals(3600, chain.steps.get(0).delay);

        click("3600s");
        press(GLFW.GLFW_KEY_BACKSPACE);
        press(GLFW.GLFW_KEY_BACKSPACE);
        // Two backspaces leave "36". Closing the screen in the middle of the edit commits 36 and
        // saves it.
        client.method_1507(null); // the screen goes away mid-edit
        assertEquals(36, chain.steps.get(0).delay);
        assertTrue(saved().contains("\"delay\": 36.0"));
    }

    private void editDelay(String shown, String typed) throws Exception {
        click(shown);
        // Six backspaces clear the shown value; the longest value used here, "3600", has four
        // characters.
        for (int i = 0; i < 6; i++) press(GLFW.GLFW_KEY_BACKSPACE);
        type(typed);
        press(GLFW.GLFW_KEY_ENTER);
    }
}
