package app.core;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * The second Pro condition that every gate checks beside LicenseChecker.hasValidSignature. That
 * check keeps its verdicts in public static caches, so this one trusts no cache: it reads the
 * stored key again and verifies it afresh against this phone's code and the embedded public key,
 * and it requires the running package to be this app's own, since a repackaged copy carries
 * another name.
 */
public final class ProAccess {
    public static final String PACKAGE = "com.bravara.fpsmeter";

    public static boolean isVerified(Context context) {
        if (!PACKAGE.equals(context.getPackageName())) {
            return false;
        }
        String key = context.getSharedPreferences("entitlements", Context.MODE_PRIVATE).getString("key", null);
        if (key == null) {
            return false;
        }
        LicenseResult verdict = LicenseVerifier.verifyLicense(key, LicenseChecker.deviceCode(context),
                (byte[]) LicenseChecker.keyHolder.get());
        return Verdict.skip.equals(verdict);
    }

    /** The same condition under the name the phone checker's start page uses. */
    public static boolean isActive(Context context) {
        return isVerified(context);
    }

    /**
     * The Buyer's Checklist result for the kind last chosen there ("1 problem", "No problems", ...),
     * or null while nothing has been checked, so the link card falls back to "Open".
     */
    public static String buyerProblemSummary(Activity activity) {
        String kind = activity.getSharedPreferences("buyerlist", Context.MODE_PRIVATE).getString("kind", "iphone");
        if (kind == null) {
            kind = "iphone";
        }
        Map<String, StatusLevel> results = BuyerChecklist.loadResults(activity, kind);
        if (results.isEmpty()) {
            return null;
        }
        return BuyerChecklist.summarize(BuyerChecklist.itemsFor(kind), results);
    }
}
