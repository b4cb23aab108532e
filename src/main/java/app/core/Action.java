/*
 * Declares a single no-argument operation that returns an object result.
 */
package app.core;

public interface Action {
    Object invoke();
}
