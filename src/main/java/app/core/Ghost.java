/*
 * Immutable value holding a touch count, a seconds count and a long "at" value; equality, hashing
 * and toString all cover these three fields.
 */
package app.core;

public final class Ghost {
    public final long at;
    public final int seconds;
    public final int touches;

    public Ghost(int touches, int seconds, long at) {
        this.touches = touches;
        this.seconds = seconds;
        this.at = at;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Ghost)) {
            return false;
        }
        Ghost ghost = (Ghost) obj;
        if (this.touches != ghost.touches) {
            return false;
        }
        if (this.seconds != ghost.seconds) {
            return false;
        }
        return this.at == ghost.at;
    }

    @Override
    public final int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects always get equal
        // hashes.
        return Long.hashCode(this.at) + Helpers.hashMix(this.seconds, Integer.hashCode(this.touches) * 31, 31);
    }

    @Override
    public final String toString() {
        return "Ghost(touches=" + this.touches + ", seconds=" + this.seconds + ", at=" + this.at + ")";
    }
}
