package app.core;

/**
 * One SIM's reading on the signal page: its slot (0-based), the operator label, the network
 * generation ("5G", "LTE", "3G", "2G", "Mobile" or "No signal"), the dBm of its best cell (null
 * when unusable), the 0-4 level, and whether it carries mobile data.
 */
public final class SimInfo {
    public final int slot;
    public final String label;
    public final String type;
    public final Integer dbm;
    public final int level;
    public final boolean isDefault;

    public SimInfo(int slot, String label, String type, Integer dbm, int level, boolean isDefault) {
        this.slot = slot;
        this.label = label;
        this.type = type;
        this.dbm = dbm;
        this.level = level;
        this.isDefault = isDefault;
    }
}
