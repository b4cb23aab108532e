/*
 * A mutable serializable long whose string form is only the number.
 */
package app.core;

import java.io.Serializable;

public final class LongHolder implements Serializable {

  public long value;

  @Override
  public final String toString() {
    return String.valueOf(this.value);
  }


}
