/*
 * Immutable record of a count, a clean flag and a long at value, compared and hashed on all three
 * fields.
 */
package app.core;

public final class ColorStats {
    public final long at;
    public final boolean clean;
    public final int count;

    public ColorStats(int count, boolean clean, long at) {
        this.count = count;
        this.clean = clean;
        this.at = at;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            // count is compared first; any mismatch, or an argument that is not a ColorStats,
            // yields false.
            return obj instanceof ColorStats ? this.count != ((ColorStats) obj).count ? false : this.clean == ((ColorStats) obj).clean ? this.at == ((ColorStats) obj).at : false : false;
        }
        return true;
    }

    public final int hashCode() {
        return Long.hashCode(this.at) + ((Boolean.hashCode(this.clean) + (Integer.hashCode(this.count) * 31)) * 31);
    }

    public final String toString() {
        return "Colors(count=" + this.count + ", clean=" + this.clean + ", at=" + this.at + ")";
    }
}
