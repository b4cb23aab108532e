/*
 * A Sequence that also returns further sequences through asIterable and take.
 */
package app.core;

public interface PullSource<T> extends Sequence<T> {
    Sequence<T> asIterable();

    Sequence<T> take();
}
