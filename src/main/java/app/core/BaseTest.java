package app.core;

/**
 * Abstract with no members of its own; everything comes from Iterables.
 */
public abstract class BaseTest extends Iterables {}
