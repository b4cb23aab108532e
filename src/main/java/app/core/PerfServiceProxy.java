package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The caller side of the perf service when its binder lives in another process (Shizuku's user
 * service): each call is one transaction with the interface token and the code BinderCodes
 * answers.
 */
public final class PerfServiceProxy implements PerfService {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    /** Sends code with its arguments (the layer name for code 3, else ints) and reads the string reply. */
    public final String call(int code, String text, int... ints) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.bravara.fpsmeter.shell.IPerfService");
            if (code == 3) data.writeString(text);
            for (int value : ints) data.writeInt(value);
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getSurfaceFlingerList() throws RemoteException { return call(2, null); }

    @Override
    public final String getSurfaceLatency(String layerName) throws RemoteException { return call(3, layerName); }

    @Override
    public final String getTopActivity() throws RemoteException { return call(4, null); }

    @Override
    public final String getThermalTemps() throws RemoteException { return call(5, null); }

    @Override
    public final String getBatteryCurrentAndVoltage() throws RemoteException { return call(7, null); }

    @Override
    public final String getCpuFreqStats() throws RemoteException { return call(8, null); }

    @Override
    public final String getDiagnostics() throws RemoteException { return call(9, null); }

    @Override
    public final String getCpuAndBatteryLimits() throws RemoteException { return call(10, null); }

    @Override
    public final String getGpuBusy() throws RemoteException { return call(11, null); }

    @Override
    public final String ping(int dnsIndex, int probeCount) throws RemoteException { return call(12, null, dnsIndex, probeCount); }

    @Override
    public final String getNetworkType() throws RemoteException { return call(13, null); }
}
