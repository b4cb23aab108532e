package app.core;

/**
 * The built-in bridge's side of {@link ShellInfo}: its getters are named by the bridge (and by
 * socket op), so the ShellInfo names map onto them here. getVersion and getStatus share their
 * names and need no mapping.
 */
public interface ShellBackend extends ShellInfo {
    /** Op 4: thermal temperatures. */
    String getCpuInfo();

    /** Op 11 with (0, 4): pings. */
    String getDetails();

    /** Op 10: GPU busy. */
    String getFrameStats();

    /** Op 12: network type. */
    String getInfo();

    /** Op 3: the focused app. */
    String getMemoryInfo();

    /** Op 7: /proc/stat and cpufreq. */
    String getProcessList();

    /** Op 9: battery and CPU limits. */
    String getReport();

    /** Op 2: frame latency of a layer. */
    String query(String layer);

    @Override
    default String getName() { return getMemoryInfo(); }

    @Override
    default String getSummary() { return getProcessList(); }

    @Override
    default String getCode() { return getInfo(); }

    @Override
    default String getAddress() { return getCpuInfo(); }

    @Override
    default String getPort() { return getFrameStats(); }

    @Override
    default String getToken() { return getReport(); }

    @Override
    default String getDetail(String layer) { return query(layer); }

    @Override
    default String getUser() { return getDetails(); }
}
