/*
 * Runs one of three checklist actions chosen by kind. Kind 0 closes the activity; kind 1 stores
 * "iphone" and any other kind stores "android" as the checklist type in the "buyerlist"
 * preferences, then rebuilds the views. Every branch returns UpdateManager.VARIANT_TWO.
 */
package app.core;

import android.content.Context;

import com.bravara.fpsmeter.check.BuyerChecklistActivity;

public final class BuyerChecklistTask implements Action {
    public final byte kind;
    public final BuyerChecklistActivity activity;

    public BuyerChecklistTask(BuyerChecklistActivity buyerChecklistActivity, byte b) {
        this.kind = b;
        this.activity = buyerChecklistActivity;
    }

    @Override
    public final Object invoke() {
        BuyerChecklistActivity this$0 = this.activity;
        switch (this.kind) {
            case 0:
                this$0.finish();
                return UpdateManager.VARIANT_TWO;
            case 1:
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a read straight after sees the new value.
                this$0.getSharedPreferences("buyerlist", Context.MODE_PRIVATE).edit().putString("kind", "iphone").apply();
                this$0.populateViews();
                return UpdateManager.VARIANT_TWO;
            default:
                this$0.getSharedPreferences("buyerlist", Context.MODE_PRIVATE).edit().putString("kind", "android").apply();
                this$0.populateViews();
                return UpdateManager.VARIANT_TWO;
        }
    }
}
