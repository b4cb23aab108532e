/*
 * Immutable value describing a phone: RAM and back-camera count are always present, while storage
 * and maximum refresh rate are optional. Equality, hashing and text output cover all four fields.
 */
package app.core;

public final class DeviceFacts {

    /**
     * Storage and refresh rate may be null; null equals null and hashes as 0.
     */
    public final Integer storageGb;

    public final Integer maxHz;

    public final int ramGb;

    public final int backCams;

    public DeviceFacts(int ramGb, int backCams, Integer storageGb, Integer maxHz) {
        this.ramGb = ramGb;
        this.storageGb = storageGb;
        this.maxHz = maxHz;
        this.backCams = backCams;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceFacts)) {
            return false;
        }
        DeviceFacts deviceFacts = (DeviceFacts) obj;
        return this.ramGb == deviceFacts.ramGb && PhoneChecks.objectsEqual(this.storageGb, deviceFacts.storageGb) && PhoneChecks.objectsEqual(this.maxHz, deviceFacts.maxHz) && this.backCams == deviceFacts.backCams;
    }

    @Override
    public final int hashCode() {
        int hashCode = Integer.hashCode(this.ramGb) * 31;
        Integer num = this.storageGb;
        int hashCode2 = (hashCode + (num == null ? 0 : num.hashCode())) * 31;
        Integer num2 = this.maxHz;
        // The hash folds the fields in order as ((ram × 31 + storage) × 31 + maxHz) × 31 +
        // backCams.
        return Integer.hashCode(this.backCams) + ((hashCode2 + (num2 != null ? num2.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        return "Facts(ramGb=" + this.ramGb + ", storageGb=" + this.storageGb + ", maxHz=" + this.maxHz + ", backCams=" + this.backCams + ")";
    }
}
