/*
 * Opens BindScreen from a registered key when no screen is shown, and each client tick polls raw
 * GLFW key state for every stored bind and chain, acting only on the edge from released to
 * pressed. A bind sends its text at once. A chain adds a Run to the runs list, and runChains
 * advances each Run one step whenever its due time has passed. The down flags, the runs list and
 * lastSent carry state from one tick to the next.
 */
package ru.quavanex.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * Клиентская часть: клавиша открытия интерфейса, бинды и цепочки по клавишам.
 * Цепочка (Chain) - шаги со своей задержкой; несколько запусков (Run) идут независимо.
 */
@Environment(EnvType.CLIENT)
public class QuavaNexClient implements ClientModInitializer {
    private static class_304 openKey;
    /**
     * Time of the last bind send, shared by all binds, so the 250 ms gap is global rather than per
     * bind.
     */
    private static long lastSent;

    @Environment(EnvType.CLIENT)
    private static final class Run {
        /**
         * index is the next step to send; at is the wall-clock time in milliseconds when that step
         * is due.
         */
        final Chain chain;
        int index;
        long at;

        Run(Chain chain, long at) {
            this.chain = chain;
            this.at = at;
        }
    }

    private final List<Run> runs = new ArrayList<>();

    @Override
    public void onInitializeClient() {
        // Binds are loaded before the tick handler starts reading the BindStore lists.
        BindStore.load();
        ChatCommands.init();

        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.quavanex.open",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_M,
                class_304.class_11900.method_74698(class_2960.method_60655("quavanex", "main"))
        ));

        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
    }

    private void tick(class_310 client) {
        while (openKey.method_1436()) {
            if (client.field_1755 == null) {
                client.method_1507(new BindScreen());
            }
        }

        // Опрашиваем сырое состояние клавиш через GLFW и срабатываем на переходе
        // из отпущенной в нажатую. Ничего не шлём, если нет игрока или открыт любой экран.
        long window = client.method_22683().method_4490();
        boolean canSend = client.field_1724 != null && client.field_1755 == null;

        for (Bind bind : BindStore.BINDS) {
            // With no key assigned, down is reset so that a later assignment starts from the
            // released state.
            if (bind.key < 0) {
                bind.down = false;
                continue;
            }

            boolean pressed = GLFW.glfwGetKey(window, bind.key) == GLFW.GLFW_PRESS;

            if (pressed && !bind.down && canSend && !bind.text.isBlank()) {
                sendBind(client, bind);
            }

            // down is updated even when sending is blocked, so a key still held when a screen
            // closes does not fire.
            bind.down = pressed;
        }

        for (Chain chain : BindStore.CHAINS) {
            if (chain.key < 0) {
                chain.down = false;
                continue;
            }

            boolean pressed = GLFW.glfwGetKey(window, chain.key) == GLFW.GLFW_PRESS;

            if (pressed && !chain.down && canSend) {
                startChain(chain);
            }

            chain.down = pressed;
        }

        runChains(client);
    }

    private static long delayMs(Step step) {
        // Negative delays become 0, and fractions are truncated: 1.5 s gives 1500 ms and 0.0005 s
        // gives 0.
        return (long) (Math.max(0, step.delay) * 1000);
    }

    /** Запустить цепочку (если она уже идёт - игнор). Первый шаг - через его задержку. */
    private void startChain(Chain chain) {
        if (chain.steps.isEmpty()) {
            return;
        }

        // Pressing again while the chain runs is ignored and adds no use.
        for (Run run : runs) {
            if (run.chain == chain) return;
        }

        chain.uses++;
        BindStore.save();
        runs.add(new Run(chain, System.currentTimeMillis() + delayMs(chain.steps.get(0))));
    }

    private void runChains(class_310 client) {
        long now = System.currentTimeMillis();
        Iterator<Run> it = runs.iterator();

        while (it.hasNext()) {
            Run run = it.next();
            List<Step> steps = run.chain.steps;

            // Игрока нет или шаги кончились - снимаем запуск.
            if (client.field_1724 == null || run.index >= steps.size()) {
                it.remove();
                continue;
            }

            if (now < run.at) {
                continue;
            }

            Step step = steps.get(run.index);

            // A blank step still takes its delay but sends nothing.
            if (!step.text.isBlank()) {
                sendText(client, step.text.trim());
            }

            run.index++;

            if (run.index >= steps.size()) {
                it.remove();
            } else {
                // The next delay counts from this tick, not from the old due time, so a late tick
                // pushes later steps back: with delays 0 and 2, the second step goes about 2000 ms
                // after the first is actually sent.
                run.at = now + delayMs(steps.get(run.index));
            }
        }
    }

    private void sendBind(class_310 client, Bind bind) {
        // Дебаунс: не чаще раза в 250 мс.
        long now = System.currentTimeMillis();

        // A press at 1200 ms after a send at 1000 ms is dropped and adds no use.
        if (now - lastSent < 250) {
            return;
        }

        lastSent = now;
        bind.uses++;
        BindStore.save();
        sendText(client, bind.text.trim());
    }

    // "/..." - команда; остальное - обычное сообщение
    private static void sendText(class_310 client, String text) {
        // Callers check that field_1724 is non-null first, via canSend or the check in runChains.
        if (text.startsWith("/")) {
            client.field_1724.field_3944.method_45730(text.substring(1));
        } else {
            client.field_1724.field_3944.method_45729(text);
        }
    }
}
