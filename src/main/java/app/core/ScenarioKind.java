/*
 * Three scenario kinds, each with the label text shown for it.
 */
package app.core;

public enum ScenarioKind {
   FIGHT("Fight"),
   LOADING("Loading"),
   STUTTER("Stutter");

   public final String label;

   ScenarioKind(String label) {
      this.label = label;
   }
}
