package ru.quavanex.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_408;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Команды чата. Перехватывают своё же сообщение (ALLOW_CHAT), не отправляя его:
 * - .spam <N> <слово> - отправить слово N раз (до 50), растянув отправку на ~секунду;
 * - .cb scheduler <сек> <N> <сообщение> - повторять сообщение каждые <сек> секунд N раз;
 * - .cb info / .cb help.
 * Подсказки - серый призрак в поле ввода и список вариантов над ним; Tab подставляет.
 * Собственные отправки идут с флагом internal, чтобы ALLOW_CHAT их не перехватывал.
 */
@Environment(EnvType.CLIENT)
public final class ChatCommands {
    private static final int MAX_SPAM = 50;

    private static final List<String> ROOTS = List.of("cb", "spam");
    private static final List<String> SUBS = List.of("spam", "scheduler", "info", "help");

    // Команды с аргументами: Tab после них дописывает ещё и пробел.
    private static final List<String> NEED_ARGS = List.of("cb", "spam", "scheduler");

    @Environment(EnvType.CLIENT)
    private record Hint(String ghost, String tab, String options) {}

    @Environment(EnvType.CLIENT)
    private record Entry(class_2561 label, int uses) {}

    private static String spamWord = "";
    private static int spamLeft;
    private static int spamTicks;
    private static double spamCarry;
    private static double spamRate;
    private static boolean internal;
    private static String schedMessage = "";
    private static int schedLeft;
    private static long schedAt;
    private static long schedInterval;

    private ChatCommands() {}

    public static void init() {
        ClientSendMessageEvents.ALLOW_CHAT.register(ChatCommands::onChat);
        ClientTickEvents.END_CLIENT_TICK.register(ChatCommands::tick);
        ScreenEvents.AFTER_INIT.register(ChatCommands::onScreen);
    }

    // Каждую команду выполняем сами и НЕ даём чату отправить своё же сообщение,
    // чтобы ".spam" не ушёл на сервер.
    private static boolean onChat(String message) {
        if (internal) {
            return true; // своя отправка - пропускаем
        }

        String m = message.trim();

        if (!m.startsWith(".")) {
            return true; // обычное сообщение - как обычно
        }

        // Split on any whitespace so repeated spaces do not create empty arguments; p[0] always
        // exists, even for a bare ".".
        String[] p = m.substring(1).split("\\s+");
        String root = p[0].toLowerCase();

        if (root.equals("spam")) {
            startSpam(p, 1); // .spam <N> <слово>
            return false;
        }

        if (root.equals("cb")) {
            // A bare ".cb" falls through to help, as does any unknown subcommand.
            String sub = p.length > 1 ? p[1].toLowerCase() : "help";

            switch (sub) {
                case "spam" -> startSpam(p, 2);
                case "scheduler" -> startScheduler(p, 2);
                case "info" -> showInfo();
                default -> showHelp();
            }

            return false;
        }

        // Unknown dot-words go to the server as ordinary chat text.
        return true; // неизвестная команда - не трогаем
    }

    // Маленький значок результата: "+" зелёным, "-" красным.
    private static void mark(boolean ok) {
        plain(class_2561.method_43470(ok ? "+" : "-").method_27692(ok ? class_124.field_1060 : class_124.field_1061));
    }

    /** .cb scheduler <сек> <N> <сообщение> - повторять сообщение N раз через каждые сек секунд.
     *  p[base]="stop" - остановить. Параметры ловим здесь, тик только ждёт паузу. */
    private static void startScheduler(String[] p, int base) {
        // "stop" only zeroes the counter; the old message and time stay but are ignored while
        // schedLeft is 0.
        if (p.length > base && p[base].equalsIgnoreCase("stop")) {
            schedLeft = 0;
            mark(false);
            return;
        }

        // Needs seconds, a count and at least one word; for base 2 that means at least five
        // elements.
        if (p.length < base + 3) { // нужно сек, N и хоть слово сообщения
            mark(false);
            return;
        }

        int seconds;
        int count;

        try {
            seconds = Integer.parseInt(p[base]);
            count = Integer.parseInt(p[base + 1]);
        } catch (NumberFormatException e) {
            mark(false);
            return;
        }

        if (seconds < 1 || count < 1) {
            mark(false);
            return;
        }

        StringBuilder text = new StringBuilder();
        // Rejoins the message words with single spaces, so the original spacing is not kept.
        for (int i = base + 2; i < p.length; i++) {
            if (i > base + 2) text.append(' ');
            text.append(p[i]);
        }

        schedMessage = text.toString();
        schedLeft = count;
        // Computed in long so large second values do not overflow int; 30 gives 30000 ms.
        schedInterval = seconds * 1000L;
        // Scheduling for now makes the next tick send the first copy at once.
        schedAt = System.currentTimeMillis(); // первое сообщение сразу
        mark(true);
    }

    // .spam <N> <слово> - разобрать N и слово, запомнить, слать сам в тике (tickSpam).
    private static void startSpam(String[] p, int base) {
        // Needs a count and at least one word after it.
        if (p.length < base + 2) {
            say(class_2561.method_43471("quavanex.chat.usage_spam").method_27692(class_124.field_1080));
            return;
        }

        int count;

        try {
            count = Integer.parseInt(p[base]);
        } catch (NumberFormatException e) {
            say(class_2561.method_43471("quavanex.chat.bad_number").method_27692(class_124.field_1061));
            return;
        }

        if (count < 1) {
            say(class_2561.method_43471("quavanex.chat.not_positive").method_27692(class_124.field_1061));
            return;
        }

        // Values above the cap are clamped with a warning rather than rejected.
        if (count > MAX_SPAM) {
            count = MAX_SPAM;
            say(class_2561.method_43469("quavanex.chat.max", MAX_SPAM).method_27692(class_124.field_1054));
        }

        StringBuilder word = new StringBuilder();
        for (int i = base + 1; i < p.length; i++) {
            if (i > base + 1) word.append(' ');
            word.append(p[i]);
        }

        spamWord = word.toString();
        // A new .spam replaces any burst still in progress; the unsent rest is dropped.
        spamLeft = count;
        spamTicks = 0;
        spamCarry = 0;
        // For example, N=10 gives 0.5 per tick, so one message every second tick; N=50 gives 2.5
        // per tick.
        spamRate = count / 20.0; // слать N сообщений за 20 тиков (~секунду)
    }

    // Раз в тик - часть пачки (по дроби, чтобы N разошлись за секунду), на 20-м всё, что осталось.
    private static void tick(class_310 client) {
        tickSpam(client);
        tickScheduler(client);
    }

    private static void tickSpam(class_310 client) {
        if (spamLeft <= 0) {
            return;
        }

        // Leaving the world cancels the burst instead of keeping it for the next session.
        if (client.field_1724 == null) {
            spamLeft = 0;
            return;
        }

        spamTicks++;
        spamCarry += spamRate;

        // Sends whole units of the accumulated fraction and keeps the remainder for the next tick.
        while (spamCarry >= 1 && spamLeft > 0) {
            send(client, spamWord);
            spamCarry--;
            spamLeft--;
        }

        // After 20 ticks, any messages still owed by rounding are flushed at once, so all N always
        // go out.
        if (spamTicks >= 20) {
            while (spamLeft > 0) {
                send(client, spamWord);
                spamLeft--;
            }
        }
    }

    // Шлём сообщение, когда подошло запланированное время.
    private static void tickScheduler(class_310 client) {
        if (schedLeft <= 0) {
            return;
        }

        // With no player, the schedule is cancelled, not paused.
        if (client.field_1724 == null) {
            schedLeft = 0;
            return;
        }

        long now = System.currentTimeMillis();

        // Measured in wall-clock milliseconds, not ticks, so lag does not stretch the interval.
        if (now < schedAt) {
            return;
        }

        send(client, schedMessage);
        schedLeft--;
        // Timed from the actual send, so late ticks push every later message back too.
        schedAt = now + schedInterval; // следующее - через интервал от этой отправки
    }

    private static void send(class_310 client, String text) {
        // Raised around the send so onChat lets our own messages through; finally resets it even
        // if the send throws.
        internal = true;
        try {
            // A leading slash is sent as a command without the slash; anything else goes as chat.
            if (text.startsWith("/")) {
                client.field_1724.field_3944.method_45730(text.substring(1));
            } else {
                client.field_1724.field_3944.method_45729(text);
            }
        } finally {
            internal = false;
        }
    }

    // Локальное сообщение в чат с префиксом [CB].
    private static void say(class_2561 text) {
        plain(class_2561.method_43470("[CB] ").method_27692(class_124.field_1075).method_10852(text));
    }

    // Локальное сообщение в чат без префикса - для значков, строк списков и хелпа.
    private static void plain(class_2561 text) {
        class_310.method_1551().field_1705.method_1743().method_1812(text);
    }

    private static void showHelp() {
        say(class_2561.method_43471("quavanex.chat.help_title").method_27692(class_124.field_1068));
        plain(class_2561.method_43471("quavanex.chat.help_spam").method_27692(class_124.field_1080));
        plain(class_2561.method_43471("quavanex.chat.help_short").method_27692(class_124.field_1080));
        plain(class_2561.method_43470(".cb scheduler <seconds> <count> <message> - повторять сообщение каждые N секунд").method_27692(class_124.field_1080));
        plain(class_2561.method_43470(".cb scheduler stop - остановить повтор").method_27692(class_124.field_1080));
        plain(class_2561.method_43471("quavanex.chat.help_info").method_27692(class_124.field_1080));
        plain(class_2561.method_43471("quavanex.chat.help_help").method_27692(class_124.field_1080));
    }

    // .cb info: топ-3 самых используемых (бинды и цепочки вместе, цепочка - по первому шагу).
    private static void showInfo() {
        List<Entry> all = new ArrayList<>();

        for (Bind b : BindStore.BINDS) {
            // Entries never used or with blank text are left out of the ranking.
            if (b.uses <= 0 || b.text.isBlank()) continue;
            all.add(new Entry(class_2561.method_43470(b.text).method_27692(class_124.field_1068), b.uses));
        }

        for (Chain c : BindStore.CHAINS) {
            if (c.uses <= 0) continue;

            // A chain whose steps are all blank is labelled with an empty string.
            String first = "";
            for (Step s : c.steps) {
                if (!s.text.isBlank()) { first = s.text; break; }
            }

            all.add(new Entry(class_2561.method_43469("quavanex.chat.info_chain", first).method_27692(class_124.field_1068), c.uses));
        }

        // Descending by uses; the sort is stable, so ties keep binds ahead of chains in store
        // order.
        all.sort((a, b) -> Integer.compare(b.uses(), a.uses()));

        if (all.isEmpty()) {
            say(class_2561.method_43471("quavanex.chat.info_empty").method_27692(class_124.field_1080));
            return;
        }

        say(class_2561.method_43471("quavanex.chat.info_title").method_27692(class_124.field_1068));

        for (int i = 0; i < Math.min(3, all.size()); i++) {
            Entry e = all.get(i);
            plain(class_2561.method_43470((i + 1) + ". ").method_27692(class_124.field_1054)
                    .method_10852(e.label())
                    .method_10852(class_2561.method_43470(" - " + e.uses()).method_27692(class_124.field_1080)));
        }
    }

    /** Подсказка для последнего слова: ghost - хвост первого подходящего варианта,
     *  tab - что подставит Tab, options - все совпадения, если их больше одного. */
    // Берём первый вариант, который начинается с введённого, но не равен ему.
    private static Hint literal(String cur, List<String> options) {
        // Matching is case-sensitive, unlike command parsing, which lowercases.
        List<String> matches = options.stream().filter(o -> o.startsWith(cur)).toList();
        String pick = null;

        for (String o : matches) {
            if (!o.equals(cur)) { pick = o; break; }
        }

        // Null when nothing matches or the only match is already typed in full.
        if (pick == null) {
            return null;
        }

        String rest = pick.substring(cur.length());

        // Для команд с аргументами Tab дописывает ещё и пробел; ghost - хвост без него.
        String tab = rest + (NEED_ARGS.contains(pick) ? " " : "");
        // The list is shown only when the choice is ambiguous.
        String list = matches.size() > 1 ? String.join("  ", matches) : null;
        return new Hint(rest, tab, list);
    }

    // .spam <N> <слово>: после пробела ждём число, после числа - слово, и на этом всё -
    // без Tab-подстановок.
    private static Hint spamArgs(String[] p, int last, int base) {
        int arg = last - base;
        String cur = p[last];

        // A hint appears only right after a space, before the argument is typed.
        if (!cur.isEmpty()) {
            return null;
        }

        if (arg == 0) return new Hint("<number>", null, null);
        if (arg == 1) return new Hint("<word>", null, null);
        return null;
    }

    // .cb scheduler <сек> <N> <сообщение>: подсказываем с первого аргумента.
    private static Hint schedulerArgs(String[] p, int last, int base) {
        int arg = last - base;

        if (!p[last].isEmpty()) return null;
        if (arg == 0) return new Hint("<seconds>", null, null);
        if (arg == 1) return new Hint("<count>", null, null);
        if (arg == 2) return new Hint("<message>", null, null);
        return null;
    }

    private static Hint hint(String text) {
        if (!text.startsWith(".")) {
            return null;
        }

        // The limit -1 keeps a trailing empty token, which marks that the cursor is after a space.
        String[] p = text.substring(1).split(" ", -1);
        int last = p.length - 1;
        String cur = p[last];

        if (last == 0) {
            return literal(cur, ROOTS);
        }

        if (p[0].equals("cb")) {
            if (last == 1) return literal(cur, SUBS);
            if (p[1].equals("spam")) return spamArgs(p, last, 2);
            if (p[1].equals("scheduler")) return schedulerArgs(p, last, 2);
            return null;
        }

        if (p[0].equals("spam")) {
            return spamArgs(p, last, 1);
        }

        return null;
    }

    // Tab: если курсор в конце и есть подстановка, дописываем её в поле.
    private static boolean complete(class_342 field) {
        String text = field.method_1882();

        // Completion applies only at the end of the field, since the tail is appended to the text.
        if (field.method_1881() != text.length()) {
            return false;
        }

        Hint h = hint(text);

        if (h == null || h.tab() == null || h.tab().isEmpty()) {
            return false;
        }

        // Replaces the whole text with the appended tail, which leaves the cursor at the end.
        field.method_1852(text + h.tab());
        return true;
    }

    // Находим поле чата: отрисовка подсказки - через ScreenEvents.afterRender,
    // Tab - через ScreenKeyboardEvents.allowKeyPress.
    private static void onScreen(class_310 client, class_437 screen, int w, int h) {
        // Only chat screens get hints; the first text field among the children is taken as the
        // input.
        if (!(screen instanceof class_408)) {
            return;
        }

        class_342 found = null;

        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_342 f) {
                found = f;
                break;
            }
        }

        if (found == null) {
            return;
        }

        class_342 field = found;
        // Listeners are attached to this screen instance and go away with it when it closes.
        ScreenEvents.afterRender(screen).register((s, g, mx, my, delta) -> render(client, g, field));

        ScreenKeyboardEvents.allowKeyPress(screen).register((s, keyInput) ->
                keyInput.comp_4795() != GLFW.GLFW_KEY_TAB || !complete(field));
    }

    private static void render(class_310 client, class_332 g, class_342 field) {
        String text = field.method_1882();

        if (!text.startsWith(".") || field.method_1881() != text.length()) {
            return;
        }

        Hint h = hint(text);

        if (h == null) {
            return;
        }

        // The ghost starts where the typed text ends, measured with the same font.
        int x = field.method_46426() + client.field_1772.method_1727(text);
        int y = field.method_46427();
        String ghost = h.ghost();
        // The colour is semi-transparent white, so the ghost reads as a hint and not as typed
        // text.
        g.method_51433(client.field_1772, ghost, x, y, 0x88FFFFFF, false);

        // Список вариантов над полем на тёмном фоне.
        if (h.options() != null) {
            int w = client.field_1772.method_1727(h.options());
            // A dark strip one line above the field; its width follows the text plus padding.
            g.method_25294(field.method_46426() - 2, y - 13, field.method_46426() + w + 4, y - 1, 0xA0000000);
            g.method_51433(client.field_1772, h.options(), field.method_46426() + 1, y - 11, 0xFFB0B0B0, false);
        }
    }
}
