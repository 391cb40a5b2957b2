package net.minecraft;

/** Stand-in for Minecraft's InputUtil (intermediary class_3675): key types and keys by GLFW code. */
public final class class_3675 {
    private class_3675() {}

    /** Stand-in for InputUtil.Type. */
    public enum class_307 {
        field_1668; // KEYSYM

        public class_306 method_1447(int code) {
            return new class_306(code);
        }
    }

    /** Stand-in for InputUtil.Key: printable keys show their character, others their code. */
    public record class_306(int code) {
        public class_2561 method_27445() {
            return class_2561.method_43470(code > 32 && code < 127 ? String.valueOf((char) code) : "Key " + code);
        }
    }
}
