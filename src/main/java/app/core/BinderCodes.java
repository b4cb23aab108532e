/*
 * Receives Binder transactions for the shell performance service and answers each one from
 * PerfUserService, so any subclass must be a PerfUserService or the casts fail. onTransact first
 * checks the interface token and handles the descriptor query and the exit code. It then maps each
 * remaining code to one getter and writes no-exception followed by the result.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.bravara.fpsmeter.shell.PerfUserService;

/** Binder stub that dispatches IPerfService transactions to PerfUserService. */
public abstract class BinderCodes extends Binder implements PerfService {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public final IBinder asBinder() { return this; }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Callers must write this same descriptor as the interface token, and the descriptor query
        // returns it.
        String descriptor = "com.bravara.fpsmeter.shell.IPerfService";
        // Only codes 1 to 16777215 carry a token, and enforceInterface rejects a call whose token
        // does not match before any handler runs.
        if (code >= 1 && code <= 16777215) data.enforceInterface(descriptor);
        if (code == 1598968902) { reply.writeString(descriptor); return true; }
        // Ends this process; the throw is reached only if System.exit returns, and it keeps the
        // method from falling through.
        if (code == 16777115) { System.exit(0); throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM."); }
        switch (code) {
            case 2: { java.lang.String _result = ((PerfUserService) this).getSurfaceFlingerList(); reply.writeNoException(); reply.writeString(_result); return true; }
            case 3: { java.lang.String _result = ((PerfUserService) this).getSurfaceLatency(data.readString()); reply.writeNoException(); reply.writeString(_result); return true; }
            case 4: { java.lang.String _result = ((PerfUserService) this).getTopActivity(); reply.writeNoException(); reply.writeString(_result); return true; }
            case 5: { java.lang.String _result = ((PerfUserService) this).getThermalTemps(); reply.writeNoException(); reply.writeString(_result); return true; }
            // Answers with the uid of the process running this service, not the uid of the caller.
            case 6: { int _result = android.os.Process.myUid(); reply.writeNoException(); reply.writeInt(_result); return true; }
            case 7: { java.lang.String _result = ((PerfUserService) this).getBatteryCurrentAndVoltage(); reply.writeNoException(); reply.writeString(_result); return true; }
            case 8: { java.lang.String _result = ((PerfUserService) this).getCpuFreqStats(); reply.writeNoException(); reply.writeString(_result); return true; }
            case 9: { java.lang.String _result = ((PerfUserService) this).getDiagnostics(); reply.writeNoException(); reply.writeString(_result); return true; }
            case 10: { java.lang.String _result = ((PerfUserService) this).getCpuAndBatteryLimits(); reply.writeNoException(); reply.writeString(_result); return true; }
            case 11: { java.lang.String _result = ((PerfUserService) this).getGpuBusy(); reply.writeNoException(); reply.writeString(_result); return true; }
            // Reads the two ints in the order the caller wrote them, so the first one written
            // becomes the first argument.
            case 12: { int _arg0 = data.readInt(); int _arg1 = data.readInt(); java.lang.String _result = ((PerfUserService) this).ping(_arg0, _arg1); reply.writeNoException(); reply.writeString(_result); return true; }
            case 13: { java.lang.String _result = ((PerfUserService) this).getNetworkType(); reply.writeNoException(); reply.writeString(_result); return true; }
            // Codes with no case, including 1, go to Binder's own handling.
            default: return super.onTransact(code, data, reply, flags);
        }
    }
}
