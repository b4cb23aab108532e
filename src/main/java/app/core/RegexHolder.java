package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Two uses share this name. Built from a regex it is a compiled pattern (Kotlin's Regex):
 * pattern and value hold the Pattern, and findAll walks its matches. Built with no argument it is
 * a mutable slot that a screen fills and a later callback reads (value, payload, result, view).
 */
public final class RegexHolder {
    public final Pattern pattern;
    public Object value;
    public Object payload;
    public Object result;
    public Object view;

    public RegexHolder(String regex) {
        this.pattern = Pattern.compile(regex);
        this.value = this.pattern;
    }

    public RegexHolder() {
        this.pattern = null;
    }

    /**
     * The matches of the regex in the input, found lazily from left to right; an empty match moves
     * one char on. Each match has its own Matcher, so earlier matches stay readable.
     */
    public static Sequence findAll(final RegexHolder regex, final CharSequence input) {
        return () -> new Iterator() {
            private int start = 0;
            private MatchSequence next;

            @Override
            public boolean hasNext() {
                if (next == null && start <= input.length()) {
                    Matcher matcher = regex.pattern.matcher(input);
                    if (matcher.find(start)) {
                        start = matcher.end() == matcher.start() ? matcher.end() + 1 : matcher.end();
                        next = new MatchSequence(matcher, input);
                    } else {
                        start = input.length() + 1;
                    }
                }
                return next != null;
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                MatchSequence match = next;
                next = null;
                return match;
            }
        };
    }
}
