/*
 * Checked IOException that can carry a RuntimeException as its cause, reported through getCause.
 * The message-only form leaves the cause null.
 */
package app.core;

import java.io.IOException;

public final class ChainedIoException extends IOException {
   public RuntimeException cause;

   public ChainedIoException(String message) {
     super(message);
   }

   public ChainedIoException(RuntimeException cause, String message) {
      super(message);
      this.cause = cause;
   }

   @Override
   public final Throwable getCause() {
      return this.cause;
   }
}
