package app.core;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The perf service ("com.bravara.fpsmeter.shell.IPerfService"). PerfUserService implements the
 * server names; each is one binder code (BinderCodes) and one shell-server socket op (code - 1).
 * The client names ShizukuManager calls are defaults over the server names.
 */
public interface PerfService extends IInterface {
    /** Code 2: {@code dumpsys SurfaceFlinger --list}. */
    String getSurfaceFlingerList() throws RemoteException;

    /** Code 3: {@code dumpsys SurfaceFlinger --latency <layer>}. */
    String getSurfaceLatency(String layerName) throws RemoteException;

    /** Code 4: the focused app. */
    String getTopActivity() throws RemoteException;

    /** Code 5: thermal HAL temperatures. */
    String getThermalTemps() throws RemoteException;

    /** Code 7: battery current_now and voltage_now. */
    String getBatteryCurrentAndVoltage() throws RemoteException;

    /** Code 8: /proc/stat and cpufreq policies. */
    String getCpuFreqStats() throws RemoteException;

    /** Code 9: which read paths work. */
    String getDiagnostics() throws RemoteException;

    /** Code 10: battery and CPU limits. */
    String getCpuAndBatteryLimits() throws RemoteException;

    /** Code 11: GPU busy. */
    String getGpuBusy() throws RemoteException;

    /** Code 12: ping of a test server. */
    String ping(int dnsIndex, int probeCount) throws RemoteException;

    /** Code 13: mobile network type. */
    String getNetworkType() throws RemoteException;

    default String getOwnerName() throws RemoteException { return getTopActivity(); }

    default String getLabel() throws RemoteException { return getSurfaceFlingerList(); }

    default String getTag() throws RemoteException { return getGpuBusy(); }

    default String getSummary() throws RemoteException { return getCpuFreqStats(); }

    default String getDetail() throws RemoteException { return getThermalTemps(); }

    default String getStatus() throws RemoteException { return getBatteryCurrentAndVoltage(); }

    default String getMode() throws RemoteException { return getNetworkType(); }

    default String lookupByKey(String key) throws RemoteException { return getSurfaceLatency(key); }

    default String getToken() throws RemoteException { return getCpuAndBatteryLimits(); }

    default String readRange(int dnsIndex, int probeCount) throws RemoteException { return ping(dnsIndex, probeCount); }
}
