/*
 * Abstract subclass of ReadingMonitor that declares no members of its own.
 */
package app.core;

public abstract class BaseChart extends ReadingMonitor {
}
