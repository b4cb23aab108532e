/*
 * Runs one of three standby-screen actions, picked by kind. Kind 0 closes the screen. Kind 1 shows
 * a ProDialogContent dialog on the activity's themed views. Any other value removes the
 * standby.startAt and standby.startPct preferences and rebuilds the screen. Every branch returns
 * UpdateManager.VARIANT_TWO.
 */
package app.core;

import com.bravara.fpsmeter.ui.StandbyTestActivity;

// Actions of the standby test screen, chosen by kind.
public final class StandbyAction implements Action {
  public final byte kind;

  public final StandbyTestActivity activity;

  @Override
  public final Object invoke() {
    switch(this.kind) {
      case 0:
        this.activity.finish();
        return UpdateManager.VARIANT_TWO;
      case 1:
        ThemedViews views = this.activity.ui;
        // throwNotInitialized is called when ui was never set, before the dialog is built.
        if (views == null) {
          PhoneChecks.throwNotInitialized("ui");
        }

        Palette theme = views.theme;
        StandbyTestActivity activity = this.activity;
        views.showDialog(new ProDialogContent(views, theme, activity, (byte) 0));
        return UpdateManager.VARIANT_TWO;
      default:
        // apply writes the removals in the background, but the in-memory preferences already
        // reflect them when rebuildContent runs.
        this.activity.getPrefs().edit().remove("standby.startAt").remove("standby.startPct").apply();
        this.activity.rebuildContent();
        return UpdateManager.VARIANT_TWO;
    }
  }

  public StandbyAction(StandbyTestActivity activity, byte kind) {
    this.kind = kind;
    this.activity = activity;
  }
}
