/*
 * Tests key binds and chains without the screen: each test puts Bind or Chain entries straight
 * into BindStore, presses their keys by holding them for ticks with tap, and checks what reached
 * the server, the use counts and the saved config. Binds share one send every 250 ms, so most bind
 * tests sleep 260 ms before the first press. Chains start on the press and send their later steps
 * on later ticks, each once its delay has passed.
 */
package ru.quavanex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_746;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class BindsTest extends GameTest {
    private static final int K = GLFW.GLFW_KEY_K, J = GLFW.GLFW_KEY_J;

    /**
     * Adds the bind straight to BindStore.BINDS without going through the screen; start() empties
     * the store before each test, so the list holds only what this test adds.
     */
    private Bind bind(String text, int key) {
        Bind bind = new Bind(text);
        bind.key = key;
        BindStore.BINDS.add(bind);
        return bind;
    }

    /**
     * The varargs alternate text and delay in seconds. Delays must be Double literals (0.0, not
     * 0), or the cast below throws ClassCastException; an odd count throws
     * ArrayIndexOutOfBoundsException on the last pair.
     */
    private Chain chain(int key, Object... textAndDelay) {
        Chain chain = new Chain();
        chain.key = key;
        for (int i = 0; i < textAndDelay.length; i += 2) {
            Step step = new Step();
            step.text = (String) textAndDelay[i];
            step.delay = (Double) textAndDelay[i + 1];
            chain.steps.add(step);
        }
        BindStore.CHAINS.add(chain);
        return chain;
    }

    @Test
    void aBoundKeySendsItsTrimmedTextAndCountsTheUse() throws Exception {
        Bind command = bind("  /say hi ", K);
        // Waiting past 250 ms means the shared send spacing cannot hold back this press, whatever
        // sent last.
        Thread.sleep(260);
        tap(K);
        // The text is trimmed: "  /say hi " arrives as "/say hi", with the slash kept.
        assertEquals(List.of("/say hi"), server());
        assertEquals(1, command.uses);
        // The use count is written to the config file at once, which saved() reads back.
        assertTrue(saved().contains("\"uses\": 1"));

        bind(" hello ", J);
        Thread.sleep(260);
        tap(J);
        assertEquals(List.of("/say hi", "hello"), server());
    }

    @Test
    void aBindFiresOnThePressOnlyInGameWithNoScreen() throws Exception {
        bind("x", K);
        Thread.sleep(260);
        held.add(K);
        ticks(1);
        // The second wait clears the 250 ms spacing, so the single send shows that a held key
        // fires once per press, not that it was throttled.
        Thread.sleep(260);
        ticks(3); // held, not pressed again
        assertEquals(1, server().size());

        held.remove(K);
        press(GLFW.GLFW_KEY_T); // the chat is open
        tap(K);
        client.method_1507(null);
        client.field_1724 = null; // no player
        tap(K);
        client.field_1724 = new class_746();
        assertTrue(server().isEmpty());
    }

    @Test
    void bindsShareOneSendEvery250Ms() throws Exception {
        bind("a", K);
        bind("b", J);
        Thread.sleep(260);
        held.add(K);
        held.add(J);
        // Both keys go down on the same tick: only "a" is sent. The tap of K at 81 falls inside
        // the 250 ms and sends nothing, and "b" arrives only from the later press of J, so it was
        // dropped rather than queued.
        ticks(1);
        held.clear();
        ticks(1);
        tap(K);
        assertEquals(List.of("a"), server());
        Thread.sleep(260);
        tap(J);
        assertEquals(List.of("a", "b"), server());
    }

    @Test
    void aChainSendsItsStepsAfterTheirDelays() throws Exception {
        // Steps: "one" after 0 s sends on the press tick, " " waits 0.1 s and sends nothing, and
        // "/two" waits a further 0.1 s. The use is counted when the chain starts.
        Chain chain = chain(J, "one", 0.0, " ", 0.1, "/two", 0.1);
        tap(J);
        assertEquals(List.of("one"), server());
        assertEquals(1, chain.uses);
        assertTrue(saved().contains("\"uses\": 1"));

        Thread.sleep(120);
        ticks(1); // the blank step only waits
        ticks(1);
        assertEquals(List.of("one"), server());
        Thread.sleep(120);
        ticks(1);
        assertEquals(List.of("one", "/two"), server());
    }

    @Test
    void eachDelayCountsFromThePreviousSend() throws Exception {
        // Trace: a is sent by the late tick at about 600 ms. b is then due near 1000 ms, not 800
        // ms, so it is still missing at about 850 ms and sent at about 1050 ms.
        chain(J, "a", 0.4, "b", 0.4);
        tap(J);
        assertTrue(server().isEmpty());
        Thread.sleep(600);
        ticks(1); // a late tick sends a
        Thread.sleep(250);
        ticks(1); // b is due 400 ms after that send, not after a's due time
        assertEquals(List.of("a"), server());
        Thread.sleep(200);
        ticks(1);
        assertEquals(List.of("a", "b"), server());
    }

    @Test
    void aRunningChainIsNotStartedAgainAndLeavingTheWorldDropsIt() throws Exception {
        Chain chain = chain(J, "a", 0.1);
        tap(J);
        // The second tap comes while the first run is still waiting, so it does not count a use.
        tap(J);
        assertEquals(1, chain.uses);
        Thread.sleep(120);
        ticks(1);
        assertEquals(List.of("a"), server());

        tap(J);
        client.field_1724 = null;
        ticks(1);
        client.field_1724 = new class_746();
        Thread.sleep(120);
        ticks(1);
        assertTrue(server().isEmpty());
        tap(J);
        assertEquals(3, chain.uses); // the dropped run no longer blocks a start
    }
}
