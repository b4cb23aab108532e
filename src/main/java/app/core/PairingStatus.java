/*
 * Immutable value holding one pairing step and its message, with equality and hashing over both
 * fields so two statuses can be compared.
 */
package app.core;

public final class PairingStatus {
  public final PairingState step;
  public final String message;

  public PairingStatus(final PairingState step, final String message) {
    this.step = step;
    this.message = message;
  }

  /**
   * step is compared by identity. message must be non-null, because equals and hashCode call
   * methods on it.
   */
  public final boolean equals(
          final Object o) {
    // Same reference matches at once; any other object matches only as a PairingStatus with the
    // identical step and an equal message.
    if (this != o) {
      if (o instanceof PairingStatus) {
        final PairingStatus status = (PairingStatus) o;
        if (this.step == status.step &&
                this.message.equals(status.message)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  public final int hashCode() {
    // Step hash times 31 plus message hash.
    return this.step.hashCode() * 31 + this.message.hashCode();
  }

  public final String toString() {
    return "Status(step=" + this.step + ", message=" + this.message + ")";
  }
}
