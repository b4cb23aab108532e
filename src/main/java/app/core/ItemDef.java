/*
 * Immutable value holding a key, kind, title and subtitle, with equality, hashing and a text form
 * built from all four fields.
 */
package app.core;

public final class ItemDef {
    public final String key;
    public final CheckKind kind;
    public final String title;
    public final String subtitle;

    public ItemDef(String key, CheckKind kind, String title, String subtitle) {
        super();
        this.key = key;
        this.kind = kind;
        this.title = title;
        this.subtitle = subtitle;
    }

    public String toString() {
        String id = this.key;
        return "Def(id=" + id + ", kind=" + this.kind + ", title=" + this.title + ", sub=" + this.subtitle + ")";
    }

    @Override
    public int hashCode() {
        // Chains the four hashes with the multiply-by-31 pattern, so equal defs hash equally; all
        // four fields must be non-null, because hashCode and equals call methods on them directly.
        int result = this.key.hashCode() * 31;
        result = (this.kind.hashCode() + result) * 31;
        result = (this.title.hashCode() + result) * 31;
        return this.subtitle.hashCode() + result;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ItemDef) {
                ItemDef def = (ItemDef) other;
                // kind is compared with ==, and the other three fields are compared with equals.
                if (this.key.equals(def.key)
                    && this.kind == def.kind
                    && this.title.equals(def.title)
                    && this.subtitle.equals(def.subtitle)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
