package app.core;

/**
 * Splits a distinguished-name string at a separator that is outside quotes and not escaped.
 * index sits on the separator after each token, or at the end once the last one is read.
 */
public final class NameTokenizer {
    public final String value;
    public final char separator;
    public int index = -1;

    public NameTokenizer(String value, char separator) {
        this.value = value;
        this.separator = separator;
    }

    public boolean hasMoreTokens() {
        return index < value.length();
    }

    public String nextToken() {
        if (index >= value.length()) {
            return null;
        }
        int start = index + 1;
        boolean escaped = false;
        boolean quoted = false;
        while (++index < value.length()) {
            char ch = value.charAt(index);
            if (escaped) {
                escaped = false;
            } else if (ch == '\\') {
                escaped = true;
            } else if (ch == '"') {
                quoted = !quoted;
            } else if (!quoted && ch == separator) {
                break;
            }
        }
        if (index >= value.length() && (escaped || quoted)) {
            throw new IllegalArgumentException("badly formatted directory string");
        }
        return value.substring(start, index);
    }
}
