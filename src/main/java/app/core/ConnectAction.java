/*
 * One Action class stands in for several ConnectActivity callbacks, chosen by the classId byte
 * given at construction. invoke dispatches on that byte to do one of several things: finish the
 * screen, open developer settings or start pairing. It can also flip shizukuOpen, open or launch
 * the Shizuku app, or send a request through the Shizuku binder. The last choice hands the pairing
 * code to PairingService. Each branch that completes returns UnitValue.INSTANCE.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.Toast;

import com.bravara.fpsmeter.shell.PairingService;
import com.bravara.fpsmeter.ui.ConnectActivity;

public final class ConnectAction implements Action {
    public final /* synthetic */ byte $r8$classId;
    public final /* synthetic */ ConnectActivity f$0;

    public /* synthetic */ ConnectAction(ConnectActivity connectActivity, byte classId) {
        this.$r8$classId = classId;
        this.f$0 = connectActivity;
    }

    @Override // app.core.Action
    public final Object invoke() {
        byte classId = this.$r8$classId;
        ConnectActivity connectActivity = this.f$0;
        switch (classId) {
            case 0: {
                int init = ConnectActivity.$r8$clinit;
                connectActivity.finish();
                return UnitValue.INSTANCE;
            }
            case 1: {
                int init = ConnectActivity.$r8$clinit;
                connectActivity.openDeveloperSettings();
                return UnitValue.INSTANCE;
            }
            case 2: {
                int init = ConnectActivity.$r8$clinit;
                connectActivity.startPairing();
                return UnitValue.INSTANCE;
            }
            case 3:
                connectActivity.shizukuOpen = !connectActivity.shizukuOpen;
                connectActivity.refreshUi();
                return UnitValue.INSTANCE;
            case 4: {
                int init = ConnectActivity.$r8$clinit;
                // Tries the store listing for the Shizuku package first. If starting it throws,
                // such as when no app handles the market scheme, it falls back to the web download
                // page.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=moe.shizuku.privileged.api"));
                try {
                    connectActivity.startActivity(intent);
                } catch (Exception unused) {
                    connectActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://shizuku.rikka.app/download/")));
                }
                return UnitValue.INSTANCE;
            }
            case 5: {
                int init = ConnectActivity.$r8$clinit;
                Intent launchIntentForPackage = connectActivity.getPackageManager().getLaunchIntentForPackage("moe.shizuku.privileged.api");
                if (launchIntentForPackage != null) {
                    connectActivity.startActivity(launchIntentForPackage);
                }
                // The hint toast is shown whether or not a launch intent was found. A null intent
                // only skips the start.
                Toast.makeText(connectActivity, "In Shizuku: pair with Wireless debugging, then tap Start", Toast.LENGTH_LONG).show();
                return UnitValue.INSTANCE;
            }
            case 6: {
                ShellProvider shellProvider = connectActivity.shell;
                // shell must be assigned before this branch runs; otherwise throwNotInitialized
                // reports it.
                if (shellProvider == null) {
                    PhoneChecks.throwNotInitialized("shell");
                    throw null;
                }
                ShizukuManager shizukuManager = shellProvider.shizuku;
                // A live binder with a nonzero version lets the request go straight to the
                // service. Otherwise only bindService is called, so that a binder can arrive
                // first.
                if (ServiceBinding.isBinderAlive() && ServiceBinding.getVersion() != 0) {
                    try {
                        RemoteServiceInterface binder = ServiceBinding.binder;
                        if (binder == null) {
                            throw new IllegalStateException("binder haven't been received");
                        }
                        ShizukuServiceProxy proxy = (ShizukuServiceProxy) binder;
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            data.writeInterfaceToken("moe.shizuku.server.IShizukuService");
                            data.writeInt(7101);
                            // Transaction 15 is sent with the interface token and one int
                            // argument. readException rethrows any error the remote side wrote
                            // into the reply.
                            proxy.remote.transact(15, data, reply, 0);
                            reply.readException();
                        } finally {
                            // Both parcels are returned in finally, so they are released even when
                            // transact or readException throws.
                            reply.recycle();
                            data.recycle();
                        }
                    } catch (RemoteException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    shizukuManager.bindService();
                }
                return UnitValue.INSTANCE;
            }
            case 7: {
                int init = ConnectActivity.$r8$clinit;
                connectActivity.finish();
                return UnitValue.INSTANCE;
            }
            default: {
                int init = ConnectActivity.$r8$clinit;
                Object handlerToken = PairingService.handlerToken;
                String code = connectActivity.code;
                // code must be non-null here; the check throws before any service is started.
                code.getClass();
                connectActivity.startService(new Intent(connectActivity, PairingService.class).setAction("code").putExtra("code", code));
                return UnitValue.INSTANCE;
            }
        }
    }
}
