/*
 * Splits a string into tokens at a separator character. A quoted span, or a character after a
 * backslash outside quotes, never ends a token, and the quotes and backslashes stay in the
 * returned text. Each nextToken call resumes from position and returns null once the text is used
 * up.
 */
package app.core;

public final class DelimitedTokenizer {
    public final String text;
    public final char separator;
    public int position;

    public final String nextToken() {
        int position = this.position;
        String text = this.text;
        if (position >= text.length()) {
            return null;
        }
        int start = this.position + 1;
        int quoted = 0;
        int escaped = 0;
        while (true) {
            if (++this.position < text.length()) {
                char c = text.charAt(this.position);
                if (escaped != 0) {
                    escaped = 0;
                    continue;
                } else if (c == '\"') {
                    quoted = quoted == 0 ? 1 : 0;
                    continue;
                } else if (quoted != 0) {
                    continue;
                } else if (c == '\\') {
                    escaped = 1;
                    continue;
                } else if (c != separator) {
                    continue;
                }
            } else if (escaped != 0 || quoted != 0) {
                ThrowUtil.throwIllegalArgument("badly formatted directory string");
                return null;
            }
            return text.substring(start, this.position);
        }
    }

    public DelimitedTokenizer(String text, char separator) {
        // These two characters control quoting and escaping, so they cannot also split tokens.
        if (separator == '\"' || separator == '\\') {
            ThrowUtil.throwIllegalArgument("reserved separator character");
            throw null;
        }
        this.text = text;
        this.separator = separator;
        // Starting at -1 makes the first token begin at index 0. An empty string starts at 0, so
        // its first nextToken returns null at once.
        this.position = text.length() < 1 ? 0 : -1;
    }
}
