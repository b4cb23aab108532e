/*
 * Abstract subtype of BaseFileEntry that declares no members of its own.
 */
package app.core;

public abstract class ReadingMonitor extends BaseFileEntry {}
