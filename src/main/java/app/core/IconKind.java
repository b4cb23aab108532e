package app.core;

/** One drawn icon. */
public enum IconKind {SUN, MOON, GEAR, BACK, CHECK, HOME, PHONE, TESTS}
