/*
 * An Action bound to a PhoneInfoPage. actionId 0 opens ConnectActivity. Any other id launches the
 * first installed package listed for the catalog's service entry, and does nothing if none of them
 * can be launched. invoke() always returns UpdateManager.VARIANT_TWO.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bravara.fpsmeter.ui.ConnectActivity;

import java.util.Iterator;
import java.util.UUID;

public final class LaunchAction implements Action {
    public final byte actionId;
    public final PhoneInfoPage host;

    public LaunchAction(PhoneInfoPage host, byte actionId) {
        this.actionId = actionId;
        this.host = host;
    }

    @Override
    public final Object invoke() {
        switch (this.actionId) {
            case 0:
                Activity activity = this.host.activity;
                activity.startActivity(new Intent(activity, ConnectActivity.class));
                break;
            default:
                UUID widevineId = StreamingCatalog.widevineId;
                Context context = this.host.activity;
                DrmLevel service = StreamingCatalog.netflixService;
                Iterator iterator = service.packageNames.iterator();
                Intent launchIntent;

                // Open the first installed package of the service.
                while (true) {
                    if (!iterator.hasNext()) {
                        launchIntent = null;
                        break;
                    }

                    String packageName = (String) iterator.next();
                    // Returns null for a package that is not installed or has no launcher
                    // activity, so the loop moves on to the next name.
                    launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                    if (launchIntent != null) {
                        break;
                    }
                }

                // If no listed package can be launched, nothing is started.
                if (launchIntent != null) {
                    context.startActivity(launchIntent);
                }
                break;
        }

        return UpdateManager.VARIANT_TWO;
    }
}
