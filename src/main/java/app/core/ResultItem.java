/*
 * Immutable value holding an id, a title and a how text, with equality, hashing and a readable
 * form over all three fields.
 */
package app.core;

public final class ResultItem {
    public final String id;
    public final String title;
    public final String how;

    public ResultItem(String id, String title, String how) {
        this.id = id;
        this.title = title;
        this.how = how;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ResultItem) {
                ResultItem p1 = (ResultItem) other;
                // All three fields are dereferenced, so a null field throws NullPointerException
                // here and in hashCode.
                if (this.id.equals(p1.id) && this.title.equals(p1.title) && this.how.equals(p1.how)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Uses a 31-multiplier hash, (id*31 + title)*31 + how, which matches equals field for
        // field.
        int result = this.id.hashCode() * 31;
        int result2 = (this.title.hashCode() + result) * 31;
        return this.how.hashCode() + result2;
    }

    public final String toString() {
        return Helpers.builderOf("Item(id=", this.id, ", title=", this.title, ", how=").append(this.how).append(")").toString();
    }
}
