/*
 * BaseProbe result carrying a single string value, set once at construction.
 */
package app.core;

public final class TextValue extends BaseProbe {
  public final String value;

  public TextValue(String value) {
    this.value = value;
  }
}
