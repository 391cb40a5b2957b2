package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's MutableText (intermediary class_5250): literal or translated, with appended parts. */
public class class_5250 implements class_2561 {
    private final String content;
    /** Null for a literal; the translation arguments otherwise. */
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_124 formatting;

    class_5250(String content, Object[] args) {
        this.content = content;
        this.args = args;
    }

    /**
     * Only the last formatting given is kept, whereas Minecraft's MutableText merges each one into
     * its style.
     */
    public class_5250 method_27692(class_124 formatting) {
        this.formatting = formatting;
        return this;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_124 formatting() {
        return formatting;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(args == null ? content : class_1074.method_4662(content, args));
        for (class_2561 s : siblings) b.append(s.getString());
        return b.toString();
    }
}
