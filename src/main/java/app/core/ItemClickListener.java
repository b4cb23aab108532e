package app.core;

import android.content.Intent;
import android.view.View;

import com.bravara.fpsmeter.check.CheckStepActivity;
import com.bravara.fpsmeter.check.PhoneCheckActivity;

/**
 * A tap on a phone-checker row (kind 0) opens that one check; the Start button of the Next card
 * (kind 1) opens it in wizard mode, which walks on through the pending checks.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final PhoneCheckActivity activity;
    public final ItemDef item;
    public final byte kind;

    public ItemClickListener(PhoneCheckActivity activity, ItemDef item, byte kind) {
        this.activity = activity;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, CheckStepActivity.class).putExtra("id", item.key);
        if (kind == 1) {
            intent.putExtra("wizard", true);
        }
        activity.startActivity(intent);
    }
}
