/*
 * Finds the match after the current one in a MatchSequence, as a CallableRef named next, returning
 * null once the input is exhausted.
 */
package app.core;

import java.util.regex.Matcher;

public final class MatchNextFunction extends CallableRef implements Transformer {
    public static final MatchNextFunction NEXT = new MatchNextFunction(MatchSequence.class, "next", "next()Lkotlin/text/MatchResult;");

    public MatchNextFunction(Class cls, String str, String str2) {
        super(cls, str, str2);
    }

    @Override // app.core.Transformer
    public final Object apply2(Object obj) {
        MatchSequence p0 = (MatchSequence) obj;
        p0.getClass();
        CharSequence input = p0.input;
        Matcher matchResult = p0.matcher;
        // An empty match advances one extra position so the search cannot repeat at the same spot:
        // a match at 3..3 continues from 4, and a match at 2..4 also continues from 4.
        int nextIndex = matchResult.end() + (matchResult.end() == matchResult.start() ? 1 : 0);
        // nextIndex may equal the input length, so an empty match at the very end can still be
        // found.
        if (nextIndex <= input.length()) {
            Matcher matchResult2 = matchResult.pattern().matcher(input);
            matchResult2.getClass();
            return BaseFileEntry.match(matchResult2, nextIndex, input);
        }
        return null;
    }
}
