// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    /**
     * Never looks the key up in a language file, unlike the game. It uses the fallback, else the
     * key, and fills only plain %s markers in order. The game also reads positional forms such as
     * %1$s.
     */
    private String contents() {
        if (text != null) return text;
        String s = fallback != null ? fallback : key;
        for (Object a : args) s = s.replaceFirst("%s", java.util.regex.Matcher.quoteReplacement(a instanceof Component c ? c.getString() : String.valueOf(a)));
        return s;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... fs) {
        return setStyle(style.applyFormats(fs));
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(text, key, fallback, args);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = plainCopy().setStyle(style);
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && Objects.equals(text, m.text) && Objects.equals(key, m.key)
            && Objects.equals(fallback, m.fallback) && Arrays.equals(args, m.args) && style.equals(m.style) && siblings.equals(m.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, style, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
