/*
 * A BaseProbe that only carries the FileKind given at construction.
 */
package app.core;

public final class ProbeHolder extends BaseProbe {
   public final FileKind kind;

   public ProbeHolder(FileKind kind) {
      this.kind = kind;
   }
}
