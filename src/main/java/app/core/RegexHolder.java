package app.core;

import java.util.regex.Pattern;

/**
 * Two uses share this name. Built from a regex it is a compiled pattern (Kotlin's Regex) whose
 * matches findAll walks. Built with no argument it is a mutable slot that a screen fills and a
 * later callback reads; each use keeps to one of the slot's names (value, payload, result, view).
 */
public final class RegexHolder {
    public final Pattern pattern;
    public Object value;
    public Object payload;
    public Object result;
    public Object view;

    public RegexHolder(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    public RegexHolder() {
        this.pattern = null;
    }

    /**
     * The matches of the regex in the input, found lazily from left to right: the first from index
     * 0 (ActionTask 12), then each next one after the previous (MatchNextFunction).
     */
    public static Sequence findAll(RegexHolder regex, CharSequence input) {
        return new GeneratorSequence(new ActionTask(regex, input, (byte) 12), MatchNextFunction.NEXT);
    }
}
