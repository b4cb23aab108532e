/*
 * Binder object that implements the IShizukuServiceConnection interface by hand in onTransact.
 * Code 1 delivers a service binder and code 2 a disconnect. Both are handed to the main thread
 * through the static MAIN_HANDLER, shared by all instances, rather than run on the calling Binder
 * thread.
 */
package app.core;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashSet;

public final class ShizukuConnectionStub extends Binder implements IInterface {
   public static final Handler MAIN_HANDLER;
   public final HashSet connections;
   public boolean disconnected;
   public final ComponentName component;

   static {
      MAIN_HANDLER = new Handler(Looper.getMainLooper());
   }

   public ShizukuConnectionStub(ServiceArgs args) {
      // Registering the descriptor lets queryLocalInterface on this binder return the object
      // itself.
      this.attachInterface(this, "moe.shizuku.server.IShizukuServiceConnection");
      this.connections = new HashSet();
      this.disconnected = false;
      this.component = args.component;
   }

   @Override
   public final IBinder asBinder() {
      return this;
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      Handler handler = MAIN_HANDLER;
      if (code == 1) {
         data.enforceInterface("moe.shizuku.server.IShizukuServiceConnection");
         IBinder binder = data.readStrongBinder();
         // The binder goes to the main thread before linkToDeath; if linking fails, the call still
         // returns true.
         handler.post(new TaskRunnable(this, binder, (byte)18));

         try {
            binder.linkToDeath(new BinderDeathListener(this), 0);
            return true;
         } catch (RemoteException e) {
            return true;
         }
      } else {
         if (code == 2) {
            data.enforceInterface("moe.shizuku.server.IShizukuServiceConnection");
            // The disconnect is posted only on the first code 2, so repeated disconnects are
            // dispatched once.
            boolean wasDisconnected = this.disconnected;
            this.disconnected = true;
            if (!wasDisconnected) {
               handler.post(new ConnectionDispatch(this, (byte)12));
            }

            return true;
         }

         // Other codes go to Binder, except the descriptor query answered here.
         if (code != 1598968902) {
            return super.onTransact(code, data, reply, flags);
         }

         reply.writeString("moe.shizuku.server.IShizukuServiceConnection");
         return true;
      }
   }
}
