/*
 * Forwards each broadcast to a target chosen by mode. Mode 1 hands the intent to a Transformer,
 * mode 0 passes it to the charge alarm service's battery handler, and other modes update the
 * overlay service for screen events. The getClass calls make a null context or intent fail with a
 * NullPointerException before any target is touched.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravara.fpsmeter.OverlayService;
import com.bravara.fpsmeter.tools.ChargeAlarmService;

/**
 * {@link BroadcastReceiver} that hands each broadcast to one of several targets, chosen by mode.
 */
public final class ReceiverDispatcher extends BroadcastReceiver {
    public final Object target;

    public final byte mode;

    public ReceiverDispatcher(Object target, byte mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (mode) {
            case 1: {
                context.getClass();
                intent.getClass();
                ((Transformer)target).apply2(intent);
                break;
            }
            case 0: { // ChargeAlarmService
                context.getClass();
                intent.getClass();
                ChargeAlarmService service = (ChargeAlarmService)this.target;

                service.handleBatteryStatus(intent);
                break;
            }

            default: { // OverlayService
                OverlayService service = (OverlayService)this.target;
                context.getClass();
                intent.getClass();
                final String action = intent.getAction();
                // A broadcast without an action is ignored.
                if (action != null) {
                    // The hash switch only narrows the candidates, and the equals checks confirm
                    // the action. A string that merely shares a hash therefore falls through
                    // without effect.
                    switch (action.hashCode()) {
                        case -2128145023: {
                            if (action.equals("android.intent.action.SCREEN_OFF")) {
                                // SCREEN_OFF sets screenOff before updateSamplingState runs.
                                // SCREEN_ON and USER_PRESENT share one branch, which clears the
                                // flag and refreshes the button.
                                service.screenOff = true;
                                service.updateSamplingState();
                            }
                            break;
                        }
                        case -1454123155:
                        case 823795052: {
                            if (!action.equals("android.intent.action.SCREEN_ON")) {
                                if (!action.equals("android.intent.action.USER_PRESENT")) {
                                    break;
                                }
                            }
                            service.screenOff = false;
                            service.refreshFpsButton();
                            break;
                        }
                    }
                }
            }
        }
    }
}
