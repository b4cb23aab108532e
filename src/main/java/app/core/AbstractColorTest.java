/*
 * Abstract subclass of ColorTestBase that adds no members of its own.
 */
package app.core;

public abstract class AbstractColorTest extends ColorTestBase {}
