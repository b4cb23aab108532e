package app.core;

/** How a check came out. */
public enum StatusLevel {OK, INFO, WARN, PROBLEM, TODO, SKIPPED}
