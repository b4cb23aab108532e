/*
 * Holds two double values, fixed at construction, as one immutable pair.
 */
package app.core;

public final class DoublePair {
    public final double first;
    public final double second;

    public DoublePair(double first, double second) {
        this.first = first;
        this.second = second;
    }
}
