/*
 * Action whose variant byte chooses a step on the game-run screen. 0 opens ConnectActivity, 1
 * opens the system overlay-permission settings for this package, 2 marks that no run was selected
 * and redraws the screen, and any other value shows the pro dialog using the current theme. Each
 * branch that completes returns UpdateManager.VARIANT_TWO.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;

import com.bravara.fpsmeter.ui.ConnectActivity;
import com.bravara.fpsmeter.ui.GameRunActivity;

public final class GameRunAction implements Action {

    public final byte variant;

    public final GameRunActivity activity;

    public GameRunAction(GameRunActivity gameRunActivity, byte b) {
        this.variant = b;
        this.activity = gameRunActivity;
    }

    @Override
    public final Object invoke() {
        GameRunActivity gameRunActivity = this.activity;
        switch (this.variant) {
            case 0:
                gameRunActivity.startActivity(new Intent(gameRunActivity, (Class<?>) ConnectActivity.class));
                return UpdateManager.VARIANT_TWO;
            case 1:
                // The "package:" URI limits the settings page to this app's own overlay
                // permission.
                gameRunActivity.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + gameRunActivity.getPackageName())));
                return UpdateManager.VARIANT_TWO;
            case 2:
                gameRunActivity.noRunSelected = true;
                gameRunActivity.renderScreen();
                return UpdateManager.VARIANT_TWO;
            default:
                // ui must be set before the default branch runs; otherwise throwNotInitialized is
                // called with "ui".
                ThemedViews themedViews = gameRunActivity.ui;
                if (themedViews != null) {
                    Palette palette = themedViews.theme;
                    themedViews.showDialog(new ProDialogContent(themedViews, palette, gameRunActivity, (byte) 0));
                    return UpdateManager.VARIANT_TWO;
                }
                PhoneChecks.throwNotInitialized("ui");
                throw null;
        }
    }
}
