/*
 * Abstract BaseChart subclass that adds no members of its own.
 */
package app.core;

public abstract class ColorTestBase extends BaseChart {
}
