/*
 * Value holder for a session's optional tags: graphics, fps, a cooler flag and a note, any of
 * which may be null. Equality compares all four null-safely, and hashCode mixes them with 31,
 * counting null as 0.
 */
package app.core;

public final class SessionTags {

    public final String graphics;

    public final String fps;

    public final Boolean cooler;

    public final String note;

    public SessionTags(String str, String str2, Boolean bool, String str3) {
        this.graphics = str;
        this.fps = str2;
        this.cooler = bool;
        this.note = str3;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionTags)) {
            return false;
        }
        SessionTags sessionTags = (SessionTags) obj;
        if (!PhoneChecks.objectsEqual(this.graphics, sessionTags.graphics) || !PhoneChecks.objectsEqual(this.fps, sessionTags.fps) || !PhoneChecks.objectsEqual(this.cooler, sessionTags.cooler) || !PhoneChecks.objectsEqual(this.note, sessionTags.note)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String str = this.graphics;
        int hashCode = str == null ? 0 : str.hashCode();


        // Fields are mixed in the order graphics, fps, cooler, note, the same fields equals
        // compares, so equal tags always hash alike.
        return ((((((hashCode * 31) + (this.fps == null ? 0 : this.fps.hashCode())) * 31) + (this.cooler == null ? 0 : this.cooler.hashCode())) * 31) + (this.note != null ? this.note.hashCode() : 0));
    }

    @Override
    public final String toString() {
        return Helpers.builderOf("Tags(graphics=", this.graphics, ", fps=", this.fps, ", cooler=").append(this.cooler).append(", note=").append(this.note).append(")").toString();
    }

    // Bits of the mask select which arguments are replaced by null; fps is always null
    public SessionTags(String str, Boolean bool, String str3, int i) {
        // Mask examples: 15 makes all four null; 0 keeps graphics, cooler and note; the bit for 2
        // changes nothing.
        this((i & 1) != 0 ? null : str, null, (i & 4) != 0 ? null : bool, (i & 8) != 0 ? null : str3);
    }
}
