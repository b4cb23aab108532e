package app.core;

/**
 * The Shizuku side of {@link ShellInfo}: ShizukuManager's getters carry the perf service's
 * client names, so the ShellInfo names map onto them here. getSummary, getStatus and getToken
 * share their names and need no mapping.
 */
public interface PerfDataSource extends ShellInfo {
    String getOwnerName();

    String getLabel();

    String getTag();

    String getDetail();

    String getMode();

    String lookupByKey(String key);

    String getVersionCode();

    @Override
    default String getName() { return getOwnerName(); }

    @Override
    default String getVersion() { return getLabel(); }

    @Override
    default String getCode() { return getMode(); }

    @Override
    default String getAddress() { return getDetail(); }

    @Override
    default String getPort() { return getTag(); }

    @Override
    default String getDetail(String layer) { return lookupByKey(layer); }

    @Override
    default String getUser() { return getVersionCode(); }
}
