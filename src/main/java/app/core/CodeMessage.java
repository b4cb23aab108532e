/*
 * Immutable pair of an integer code and its message text.
 */
package app.core;

public final class CodeMessage {
  public final int code;

  public final String message;

  public CodeMessage(final int code, final String message) {
    this.code = code;
    this.message = message;
  }
}
