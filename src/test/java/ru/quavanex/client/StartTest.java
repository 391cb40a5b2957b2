/*
 * Tests the mod's start from a config file written in the static block, when the class loads and
 * so before its first @BeforeEach. It checks that the loaded bind and chain fire on their keys and
 * that the chat command and the screen key are registered. It also checks how load treats the
 * older array format and a field of the wrong type.
 */
package ru.quavanex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.glfw.GLFW;

@TestMethodOrder(MethodOrderer.MethodName.class) // the start's load is read before the array is written
class StartTest extends GameTest {
    static {
        try {
            Files.createDirectories(CONFIG.getParent());
            // One bind "hi" on key 75 (K) and one chain on key 74 (J), whose single step "go" has
            // no delay.
            Files.writeString(CONFIG, "{\"binds\":[{\"text\":\"hi\",\"key\":75}],"
                    + "\"chains\":[{\"key\":74,\"steps\":[{\"text\":\"go\",\"delay\":0}]}]}");
        } catch (Exception e) {
            // If the file cannot be written, the class fails to initialise and none of its tests
            // run.
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    void clearStore() {} // the test reads what the start loaded

    @Test
    void startLoadsTheConfigAndRegistersCommandsKeyAndTick() throws Exception {
        assertEquals("hi", BindStore.BINDS.get(0).text);
        assertEquals("go", BindStore.CHAINS.get(0).steps.get(0).text);

        tap(GLFW.GLFW_KEY_K);
        tap(GLFW.GLFW_KEY_J);
        assertEquals(List.of("hi", "go"), server());

        say(".cb help");
        assertEquals("[CB] Commands:", chat().get(0));

        press(GLFW.GLFW_KEY_M);
        ticks(1);
        assertInstanceOf(BindScreen.class, client.field_1755);
    }

    @Test
    void theOlderArrayOfBindsIsReadAndAFieldOfTheWrongTypeKeepsThem() throws Exception {
        // The older format is a bare array of binds; loading it leaves no chains.
        Files.writeString(CONFIG, "[{\"text\":\"old\",\"key\":5}]");
        BindStore.load();
        assertEquals(1, BindStore.BINDS.size());
        assertEquals(5, BindStore.BINDS.get(0).key);
        assertTrue(BindStore.CHAINS.isEmpty());

        // A key given as a string is the wrong type, so load keeps the binds it already had and
        // "old" remains.
        Files.writeString(CONFIG, "{\"binds\":[{\"text\":\"new\",\"key\":\"K\"}]}");
        BindStore.load();
        assertEquals("old", BindStore.BINDS.get(0).text);
    }
}
