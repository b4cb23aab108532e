/*
 * Immutable holder for a label, a required key, an optional detail and an optional count.
 */
package app.core;

public final class LinkInfo {
    public final Integer count;
    public final String detail;
    public final String key;
    public final String label;

    public LinkInfo(String label, String key, String detail, Integer num) {
        // A null key throws a NullPointerException here.
        key.getClass();
        this.label = label;
        this.key = key;
        this.detail = detail;
        this.count = num;
    }

    /**
     * When bit value 4 is set in i, the detail becomes null; this constructor always leaves count
     * null.
     */
    public LinkInfo(String str, String str2, String str3, int i) {
        this(str, str2, (i & 4) != 0 ? null : str3, null);
    }
}
