/*
 * Value object pairing a label with a Status and a partly flag. equals and hashCode use all three
 * fields and call label and status directly, so both must be non-null.
 */
package app.core;

public final class ShortLabel {
    public final String label;
    public final Status status;
    public final boolean partly;

    public ShortLabel(String label, Status status, boolean partly) {
        this.label = label;
        this.status = status;
        this.partly = partly;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof ShortLabel) && label.equals(((ShortLabel) obj).label) && status == ((ShortLabel) obj).status && partly == ((ShortLabel) obj).partly;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is (label*31 + status)*31 + partly, where partly contributes 1231 or 1237.
        return Boolean.hashCode(partly) + ((status.hashCode() + (label.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Short(label=" + label + ", state=" + status + ", partly=" + partly + ")";
    }
}
