/*
 * Immutable record of one multi-touch test result: the most fingers seen, whether a claw grip was
 * held, and a timestamp. Its equality, hashing and text form cover all three fields.
 */
package app.core;

public final class MultiTouchTest {
    public final int maxFingers;
    public final boolean clawHeld;
    public final long at;

    // Public constructor
    public MultiTouchTest(int maxFingers, boolean clawHeld, long at) {
        this.maxFingers = maxFingers;
        this.clawHeld = clawHeld;
        this.at = at;
    }

    // toString()
    @Override
    public String toString() {
        return "Multi(maxFingers=" + maxFingers + ", clawHeld=" + clawHeld + ", at=" + at + ")";
    }

    // hashCode()
    @Override
    public int hashCode() {
        // The three field hashes are folded with multiplier 31 in declaration order, the same
        // fields equals compares.
        int result = Integer.hashCode(maxFingers);
        result = 31 * result + Boolean.hashCode(clawHeld);
        return 31 * result + Long.hashCode(at);
    }

    // equals()
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MultiTouchTest)) return false;
        MultiTouchTest test = (MultiTouchTest) other;

        // The cheap int and boolean fields are compared before the timestamp, and any difference
        // returns false at once.
        if (maxFingers != test.maxFingers) return false;
        if (clawHeld != test.clawHeld) return false;
        return at == test.at;
    }
}
