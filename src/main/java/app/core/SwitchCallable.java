/*
 * One Action type serves many call sites: kind picks what invoke does with payload, and the
 * payload must be of the type that branch casts to, or a ClassCastException follows. Some branches
 * return text for check steps or a value, and the rest perform a side effect and return
 * UpdateManager.VARIANT_TWO.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.CancellationSignal;
import android.widget.Toast;

import com.bravara.fpsmeter.check.CheckStepActivity;
import com.bravara.fpsmeter.tests.ScreenTestActivity;
import com.bravara.fpsmeter.ui.CompareActivity;
import com.bravara.fpsmeter.ui.ConnectActivity;
import com.bravara.fpsmeter.ui.LicensesActivity;
import com.bravara.fpsmeter.ui.ReportActivity;
import com.bravara.fpsmeter.update.UpdateJob;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SwitchCallable implements Action {
    public final Object payload;
    public final byte kind;

    public SwitchCallable(Object payload, byte tag) {
        this.kind = tag;
        this.payload = payload;
    }

    @Override public final Object invoke() {
        switch (this.kind) {
            case 0: {
                List list = (List) this.payload;
                int state = CheckStepActivity.state;
                // An empty list gives the fixed all-clear text; otherwise the entries are joined
                // with commas after "Clear: ".
                return list.isEmpty() ? "All cameras clear" : "Clear: ".concat(ListUtils.joinToString(list, ", ", null, 62));
            }
            case 1: {
                Flag flag = (Flag) this.payload;
                int state = CheckStepActivity.state;
                // Sets the flag that the caller holds, so any reader of it sees true afterwards.
                flag.value = true;
                return UpdateManager.VARIANT_TWO;
            }
            case 2: {
                BooleanBox box = (BooleanBox) this.payload;
                int state = CheckStepActivity.state;
                int count = box.count;
                // Zero or fewer gives null instead of text; a count of 7 gives "Hears 7
                // satellites".
                return count > 0 ? Helpers.concatStringIntString("Hears ", count, " satellites") : null;
            }
            case 3: {
                CancellationSignal signal = (CancellationSignal) this.payload;
                int state = CheckStepActivity.state;
                // Cancels any operation started with this signal.
                signal.cancel();
                return UpdateManager.VARIANT_TWO;
            }
            case 4: {
                LinkedHashMap buttons = (LinkedHashMap) this.payload;
                int state = CheckStepActivity.state;
                // Keeps only the buttons whose value is false; a null value would throw when
                // unboxed. If none failed, the message falls back to the user's report of a loose
                // or stiff button.
                LinkedHashMap failed = new LinkedHashMap<>();
                for (Map.Entry entry : (Set<Map.Entry>) buttons.entrySet()) {
                    if (!(Boolean) entry.getValue()) {
                        failed.put(entry.getKey(), entry.getValue());
                    }
                }
                String names = ListUtils.joinToString(failed.keySet(), ", ", null, 62);
                return "Not working: "
                        + String.valueOf(names.length() == 0 ? "you said a button is loose or stiff" : names);
            }
            case 5: {
                Activity activity = (CompareActivity) this.payload;
                int state = CompareActivity.state;
                activity.finish();
                return UpdateManager.VARIANT_TWO;
            }
            case 6: {
                AdbBridge bridge = (AdbBridge) this.payload;
                int state = ConnectActivity.state;
                // Hands BridgeTask kind 1 to the bridge's executor, so it runs there rather than
                // inside invoke.
                bridge.executor.execute(new BridgeTask(bridge, (byte) 1));
                return UpdateManager.VARIANT_TWO;
            }
            case 7: {
                Activity activity = (LicensesActivity) this.payload;
                int state = LicensesActivity.state;
                activity.finish();
                return UpdateManager.VARIANT_TWO;
            }
            case 8: {
                byte[] bytes = (byte[]) this.payload;
                int state = ReportActivity.state;
                // Returns the payload bytes unchanged.
                return bytes;
            }
            case 9: {
                TouchGridView grid = (TouchGridView) this.payload;
                int state = ScreenTestActivity.state;
                // Reports only when tryShowBackHint returns true, the grid has boxes and has not
                // finished; finished is set before the listener call, so a second call reports
                // nothing.
                if (grid.tryShowBackHint() && !grid.finished && grid.boxes.length != 0) {
                    grid.finished = true;
                    grid.listener.onGridFinished(grid.snapshot());
                }
                return UpdateManager.VARIANT_TWO;
            }
            case 10: {
                MultiTouchView view = (MultiTouchView) this.payload;
                int state = ScreenTestActivity.state;
                // Logs only while the view is active.
                if (view.isActive()) {
                    view.logState();
                }
                return UpdateManager.VARIANT_TWO;
            }
            case 11:
                Dialog dialog = (Dialog) this.payload;
                dialog.dismiss();
                return UpdateManager.VARIANT_TWO;
            case 12: {
                Context context = (Activity) this.payload;
                // Copies the device code to the clipboard and confirms it with a short toast;
                // getSystemService(Class) needs API level 23 or higher.
                context.getSystemService(ClipboardManager.class)
                        .setPrimaryClip(ClipData.newPlainText("Device code", LicenseChecker.deviceCode(context)));
                Toast.makeText(context, "Device code copied", Toast.LENGTH_SHORT).show();
                return UpdateManager.VARIANT_TWO;
            }
            default: {
                AtomicBoolean flag = (AtomicBoolean) this.payload;
                int state = UpdateJob.state;
                // Returns the flag's current value, boxed as a Boolean.
                return flag.get();
            }
        }
    }
}
