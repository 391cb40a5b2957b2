/*
 * Tests the chat commands typed through say: .spam and its .cb spam alias, .cb scheduler with
 * stop, .cb info and .cb help. It also tests the hints drawn while a line is typed in chat, and
 * Tab completion. Command lines stay in the client and their answers land in the chat history that
 * chat() reads. Other lines, including unknown dot commands, reach the server that server() reads.
 * Spam and schedules run on ticks, so the tests advance ticks and sleep to reach each send.
 */
package ru.quavanex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_5250;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ChatTest extends GameTest {
    /**
     * The seven lines .cb help prints, in order, compared word for word with the Russian lines as
     * they stand.
     */
    private static final List<String> HELP = List.of("[CB] Commands:",
            ".spam <number> <word> - send the word N times",
            ".cb spam <number> <word> - the same",
            ".cb scheduler <seconds> <count> <message> - повторять сообщение каждые N секунд",
            ".cb scheduler stop - остановить повтор",
            ".cb info - most used binds and chains",
            ".cb help - this list");

    @Test
    void spamSendsTheWordsNTimesWithinTwentyTicks() {
        // The double space is collapsed: "hi  there" is sent as "hi there". The three sends are
        // spread so that fewer than three are out after 19 ticks and all three after 20.
        say(".spam 3 hi  there");
        ticks(19);
        assertTrue(server().size() < 3);
        ticks(1);
        assertEquals(Collections.nCopies(3, "hi there"), server());

        say(".cb spam 2 yo");
        ticks(20);
        // 3 earlier sends plus 2 from the alias make 5.
        assertEquals(5, server().size());
        assertEquals("yo", server().get(4));
    }

    @Test
    void spamIsCappedAtFiftyAndReportsBadInput() {
        // 60 is cut to 50 with a notice rather than refused.
        say(".spam 60 x");
        ticks(20);
        assertEquals(50, server().size());
        say(".spam");
        say(".spam x hi");
        say(".spam 0 hi");
        // The cap notice comes first, then one line for each rejected input; none of them sends
        // anything.
        assertEquals(List.of("[CB] At most 50 messages", "[CB] Usage: .spam <number> <word>",
                "[CB] Not a number", "[CB] The number must be positive"), chat());
        assertEquals(50, server().size());
    }

    @Test
    void schedulerSendsAtOnceThenEveryIntervalCountTimes() throws Exception {
        // "+" confirms the schedule. Trace with 1 s and count 2: the first send is on the next
        // tick; at about 700 ms nothing more; at about 1100 ms the second; at about 2200 ms no
        // third, because the count is used up.
        say(".cb scheduler 1 2 good  morning");
        assertEquals(List.of("+"), chat());
        ticks(1);
        assertEquals(List.of("good morning"), server());
        Thread.sleep(700);
        ticks(1);
        assertEquals(1, server().size());
        Thread.sleep(400);
        ticks(1);
        Thread.sleep(1100);
        ticks(1);
        assertEquals(List.of("good morning", "good morning"), server());
    }

    @Test
    void schedulerStopsAndRejectsBadInput() throws Exception {
        say(".cb scheduler 1 5 m");
        ticks(1);
        // After stop, the tick past the next 1 s interval sends nothing, so only the first "m" is
        // out.
        say(".cb scheduler stop");
        Thread.sleep(1100);
        ticks(1);
        assertEquals(List.of("m"), server());

        say(".cb scheduler x 1 m");
        say(".cb scheduler 1 1");
        say(".cb scheduler 0 1 m");
        // "+" from the first schedule, one "-" from stop, and one "-" for each of the three
        // rejected inputs.
        assertEquals(List.of("+", "-", "-", "-", "-"), chat());
        // The fifth line, the last rejection, carries the formatting class_124.field_1061.
        assertEquals(class_124.field_1061, ((class_5250) client.field_1705.method_1743().messages.get(4)).formatting());
    }

    @Test
    void infoShowsTheTopThreeByUses() {
        say(".cb info");
        assertEquals(List.of("[CB] Nothing used yet"), chat());

        // The blank " " bind with 9 uses is left out of the ranking, and the bind with 0 uses is
        // left out too. The chain is named by its first non-blank step, "go". Ranking: a 3, chain
        // 2, b 1.
        int[] uses = {1, 3, 0, 9};
        String[] texts = {"b", "a", "c", " "};
        for (int i = 0; i < 4; i++) {
            Bind bind = new Bind(texts[i]);
            bind.uses = uses[i];
            BindStore.BINDS.add(bind);
        }
        Chain chain = new Chain();
        chain.uses = 2;
        for (String text : new String[] {" ", "go"}) {
            Step step = new Step();
            step.text = text;
            chain.steps.add(step);
        }
        BindStore.CHAINS.add(chain);
        say(".cb info");
        // subList(1, 5) skips the first "Nothing used yet" answer.
        assertEquals(List.of("[CB] Most used:", "1. a - 3", "2. chain: go - 2", "3. b - 1"), chat().subList(1, 5));
    }

    @Test
    void helpForCbAloneOrUnknownAndOtherTextGoesToTheServer() {
        say(".cb help");
        say(".cb");
        say(".CB nope");
        // ".cb" alone, and an unknown subcommand in upper case, print the 7-line help just as ".cb
        // help" does: 3 × 7 = 21 lines. The last 7 are the copy for ".CB nope".
        assertEquals(21, chat().size());
        assertEquals(HELP, chat().subList(14, 21));
        say(".hello");
        say("plain text");
        assertEquals(List.of(".hello", "plain text"), server());
    }

    /**
     * Closes any screen, opens a fresh chat with T and types the line. One render shows what is
     * drawn: the grey rest of a word to complete and any argument placeholder.
     */
    private List<String> hintAfter(String typed) {
        client.method_1507(null);
        press(GLFW.GLFW_KEY_T);
        type(typed);
        frame = client.render();
        return frame.drawn.stream().map(d -> d.what()).toList();
    }

    @Test
    void chatHintsGhostListAndTabComplete() {
        // ".c" draws "b", the rest of "cb"; Tab then completes it and adds a space.
        assertEquals(List.of("b"), hintAfter(".c"));
        press(GLFW.GLFW_KEY_TAB);
        assertEquals(".cb ", chatField().method_1882());
        // After ".cb " the first subcommand is drawn as the rest of the word, and the full list is
        // drawn beside it.
        assertEquals(List.of("spam", "spam  scheduler  info  help"), hintAfter(".cb "));
        press(GLFW.GLFW_KEY_TAB);
        assertEquals(".cb spam ", chatField().method_1882());
        assertEquals(List.of("<number>"), hintAfter(".cb spam "));
        assertEquals(List.of("<word>"), hintAfter(".spam 3 "));
        press(GLFW.GLFW_KEY_TAB); // nothing to complete: the field keeps its text
        assertEquals(".spam 3 ", chatField().method_1882());
        assertEquals(List.of("<seconds>"), hintAfter(".cb scheduler "));
        assertEquals(List.of("<count>"), hintAfter(".cb scheduler 5 "));
        assertEquals(List.of("<message>"), hintAfter(".cb scheduler 5 2 "));
    }

    @Test
    void hintRules() {
        assertEquals(List.of("fo"), hintAfter(".cb in"));
        press(GLFW.GLFW_KEY_TAB);
        assertEquals(".cb info", chatField().method_1882()); // no space: info takes no argument
        assertEquals(List.of(), hintAfter(".cb info"));
        // No hints for the upper-case prefix, for an argument with no trailing space, for text
        // without the dot, or once every argument is given.
        assertEquals(List.of(), hintAfter(".CB "));
        assertEquals(List.of(), hintAfter(".spam 3"));
        assertEquals(List.of(), hintAfter("cb"));
        assertEquals(List.of(), hintAfter(".cb spam 3 hi "));
    }
}
