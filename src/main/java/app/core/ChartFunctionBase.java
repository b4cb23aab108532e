/*
 * Declares no members; it only places DeviceDiagnostics under an abstract type of its own.
 */
package app.core;

public abstract class ChartFunctionBase extends DeviceDiagnostics {
}
