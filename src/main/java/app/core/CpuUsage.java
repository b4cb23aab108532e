/*
 * Value holder for one CPU usage snapshot: an overall percentage plus lists of per-group
 * percentages, frequencies and labels. equals, hashCode and toString all cover the four fields.
 * Two snapshots match only when the totals compare equal under Double.compare and every list is
 * equal element by element.
 */
package app.core;

import java.util.ArrayList;

public final class CpuUsage {

    public final double totalPct;
    public final ArrayList groupPct;
    public final ArrayList groupMhz;
    public final ArrayList groupLabels;

    public CpuUsage(double totalPct, ArrayList groupPct, ArrayList groupMhz, ArrayList groupLabels) {
        this.totalPct = totalPct;
        this.groupPct = groupPct;
        this.groupMhz = groupMhz;
        this.groupLabels = groupLabels;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CpuUsage) {
                CpuUsage cpuUsage = (CpuUsage) other;
                // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0,
                // unlike ==.
                if (Double.compare(this.totalPct, cpuUsage.totalPct) == 0 && this.groupPct.equals(cpuUsage.groupPct) && this.groupMhz.equals(cpuUsage.groupMhz) && this.groupLabels.equals(cpuUsage.groupLabels)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields with the usual 31 multiplier, ((totalHash*31 + pctHash)*31 +
        // mhzHash)*31 + labelsHash, and int overflow simply wraps.
        return this.groupLabels.hashCode() + ((this.groupMhz.hashCode() + ((this.groupPct.hashCode() + (Double.hashCode(this.totalPct) * 31)) * 31)) * 31);
    }

    @Override
    public String toString() {
        double d = this.totalPct;
        ArrayList pct = this.groupPct;
        ArrayList mhz = this.groupMhz;
        ArrayList labels = this.groupLabels;
        StringBuilder sb = new StringBuilder("CpuUsage(totalPct=");
        sb.append(d);
        sb.append(", groupPct=");
        sb.append((Object) pct);
        sb.append(", groupMhz=");
        sb.append((Object) mhz);
        sb.append(", groupLabels=");
        sb.append((Object) labels);
        sb.append(")");
        return sb.toString();
    }

}
