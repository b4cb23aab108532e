/*
 * Pairs a list of cores with an optional frequency in kHz. Equality, hashing and text all come
 * from those two values, so two groups built from equal lists and frequencies compare as equal.
 */
package app.core;

import java.util.ArrayList;

public final class CpuGroup {
    public final ArrayList cores;
    /**
     * May be null; equals compares it through objectsEqual, and hashCode counts a null as 0.
     */
    public final Long freqKhz;

    public CpuGroup(ArrayList arrayList, Long l) {
        this.cores = arrayList;
        this.freqKhz = l;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof CpuGroup) {
            CpuGroup cpuGroup = (CpuGroup) obj;
            if (!this.cores.equals(cpuGroup.cores) || !PhoneChecks.objectsEqual(this.freqKhz, cpuGroup.freqKhz)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // This is the usual 31-multiplier combination: a cores hash of 5 and a freqKhz of 1000
        // give 5 * 31 + 1000 = 1155.
        int hashCode = this.cores.hashCode() * 31;
        Long l = this.freqKhz;
        return hashCode + (l == null ? 0 : l.hashCode());
    }

    @Override
    public final String toString() {
        return "CpuGroup(cores=" + this.cores + ", freqKhz=" + this.freqKhz + ")";
    }
}
