package app.core;

/**
 * The readings a privileged shell gives, whichever source answers them (the built-in bridge or
 * Shizuku). Each getter is one perf-service call; null means the source could not answer.
 * <ul>
 * <li>getVersion: SurfaceFlinger layer list (binder code 2, socket op 1)</li>
 * <li>getDetail(layer): SurfaceFlinger frame latency of a layer (code 3, op 2)</li>
 * <li>getName: the focused app, "u0 pkg/" (code 4, op 3)</li>
 * <li>getAddress: thermal HAL temperatures (code 5, op 4)</li>
 * <li>getStatus: battery current and voltage (code 7, op 6)</li>
 * <li>getSummary: "@stat" /proc/stat lines and cpufreq policies (code 8, op 7)</li>
 * <li>getToken: battery and CPU limits, "bat.*" and "cpuN.max" lines (code 10, op 9)</li>
 * <li>getPort: GPU busy (code 11, op 10)</li>
 * <li>getUser: four pings of the first test server (code 12 with 0, 4; op 11)</li>
 * <li>getCode: mobile network type (code 13, op 12)</li>
 * </ul>
 */
public interface ShellInfo {
    String getName();

    String getVersion();

    String getSummary();

    String getCode();

    String getAddress();

    String getPort();

    String getToken();

    String getDetail(String layer);

    String getStatus();

    String getUser();
}
