/*
 * Packs one of five screen callbacks and its four arguments into a single Action, and kind chooses
 * which callback runs when invoke is called. Each kind reads the slots as different types. The
 * objects passed to the general constructor must therefore match that kind's order, or the casts
 * in invoke fail.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.fpsmeter.check.CheckStepActivity;
import com.bravara.fpsmeter.ui.CompareActivity;
import com.bravara.fpsmeter.ui.GameRunActivity;
import com.bravara.fpsmeter.ui.ReportActivity;

/** Action that runs one of several screen callbacks, picked by its kind. */
public final class UiTask implements Action {
    public final byte kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public UiTask(Flag enabled, CheckStepActivity activity, CameraManager manager, String cameraId) {
        // kind 1 toggles the torch
        this.kind = 1;
        this.second = enabled;
        this.first = activity;
        this.third = manager;
        this.fourth = cameraId;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 1: return toggleTorch((Flag) second, (CheckStepActivity) first, (CameraManager) third, (String) fourth);
            case 0: return showNetworkStatus((CheckStepActivity) first, (BluetoothAdapter) second, (ConnectivityManager) third, (WifiManager) fourth);
            case 2: return setSplitScreenLeft((Transformer) first, (String) second, (String) third, (GameRunActivity) fourth);
            case 3: return routeToCompare((Dialog) first, (ReportActivity) second, (SessionReport) third, (SessionReport) fourth);
            // Any kind outside 0 to 3 saves a light-measuring choice.
            default: return applyChoice((Activity) first, (LightMode) second, (Dialog) third, (Action) fourth);
        }
    }

    private Object toggleTorch(Flag enabled, CheckStepActivity activity, CameraManager manager, String cameraId) {
        // The flag flips before the torch call, so the flag and the label both change even when
        // setTorchMode throws and the error is ignored.
        boolean value = !enabled.value;
        enabled.value = value;
        try { manager.setTorchMode(cameraId, value); } catch (Throwable ignored) {}
        if (activity.statusText != null) activity.statusText.setText(enabled.value ? "On" : "Off");
        return UnitValue.INSTANCE;
    }

    private Object showNetworkStatus(CheckStepActivity activity, BluetoothAdapter adapter, ConnectivityManager connectivity, WifiManager wifi) {
        boolean connected = false;
        try {
            // Counts as connected only when the active network has Wi-Fi transport; each query
            // sits in its own try, so a failure leaves just that value false.
            NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
            connected = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } catch (Throwable ignored) {}
        boolean wifiEnabled = false;
        try { wifiEnabled = wifi.isWifiEnabled(); } catch (Throwable ignored) {}
        boolean bluetoothEnabled = false;
        try { bluetoothEnabled = adapter != null && adapter.isEnabled(); } catch (Throwable ignored) {}

        if (activity.statusText != null) {
            // Example: Wi-Fi on with no Wi-Fi network and Bluetooth off gives "Wi-Fi: on, not
            // connected" and "Bluetooth: off".
            String wifiText = connected ? "connected" : wifiEnabled ? "on, not connected" : "off";
            String bluetoothText = adapter == null ? "none" : bluetoothEnabled ? "on" : "off";
            activity.statusText.setText("Wi-Fi: " + wifiText + "\nBluetooth: " + bluetoothText);
        }
        // A device with no Bluetooth adapter passes on Wi-Fi alone, and the second text passed to
        // finishWith then leaves out the Bluetooth part.
        boolean bluetoothOk = adapter == null || bluetoothEnabled;
        if (connected && bluetoothOk) {
            CharSequence statusText = activity.statusText == null ? null : activity.statusText.getText();
            // With no status view, the first argument becomes the text "null".
            activity.finishWith(String.valueOf(statusText), "Wi-Fi connects" + (adapter == null ? "" : ", Bluetooth turns on"));
        }
        return UnitValue.INSTANCE;
    }

    private Object setSplitScreenLeft(Transformer afterAppChange, String previousApp, String topApp, GameRunActivity activity) {
        // The callback gets the previous app only when it differs from the top app, otherwise
        // null, and the screen is re-rendered after it.
        afterAppChange.apply2(!PhoneChecks.objectsEqual(previousApp, topApp) ? previousApp : null);
        activity.renderScreen();
        return UnitValue.INSTANCE;
    }

    private Object routeToCompare(Dialog dialog, ReportActivity activity, SessionReport sessionA, SessionReport sessionB) {
        dialog.dismiss();
        // The dialog is dismissed first, and CompareActivity gets both session ids as the extras
        // "a" and "b".
        activity.startActivity(new Intent(activity, CompareActivity.class)
                .putExtra("a", sessionA.sessionId).putExtra("b", sessionB.sessionId));
        return UnitValue.INSTANCE;
    }

    private Object applyChoice(Activity activity, LightMode mode, Dialog dialog, Action apply) {
        // Stores the mode's enum name under "mode" and removes the "light" key; apply updates the
        // preferences in memory at once, so anything reading them in the callback below sees the
        // new mode.
        activity.getSharedPreferences("measuring", Context.MODE_PRIVATE)
                .edit().putString("mode", mode.name()).remove("light")
                .apply();
        dialog.dismiss();
        apply.invoke();
        Toast.makeText(activity, "Light measuring: ".concat(mode.label), Toast.LENGTH_SHORT).show();
        return UnitValue.INSTANCE;
    }

    /**
     * General form; kind 1 can also be built with the typed constructor above, which fixes the
     * slot order.
     */
    public UiTask(Object first, Object second, Object third, Object fourth, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
