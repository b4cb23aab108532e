/*
 * Holds four optional integer claims (ramGb, storageGb, hz, backCams) as a value object. Its
 * equality, hash and text form all cover the same four fields, and any field may be null.
 */
package app.core;

public final class ClaimSpec {
    public final Integer ramGb;
    public final Integer storageGb;
    public final Integer hz;
    public final Integer backCams;

    public ClaimSpec(Integer ramGb, Integer storageGb, Integer hz, Integer backCams) {
        this.ramGb = ramGb;
        this.storageGb = storageGb;
        this.hz = hz;
        this.backCams = backCams;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClaimSpec)) {
            return false;
        }
        ClaimSpec claimSpec = (ClaimSpec) obj;
        // Fields are compared one at a time through PhoneChecks.objectsEqual in declaration order,
        // and the first mismatch returns false.
        if (!PhoneChecks.objectsEqual(ramGb, claimSpec.ramGb)) {
            return false;
        }
        if (!PhoneChecks.objectsEqual(storageGb, claimSpec.storageGb)) {
            return false;
        }
        if (!PhoneChecks.objectsEqual(hz, claimSpec.hz)) {
            return false;
        }
        if (!PhoneChecks.objectsEqual(backCams, claimSpec.backCams)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Integer ram = ramGb;
        // The hash is ((ramGb*31 + storageGb)*31 + hz)*31 + backCams, with null counting as 0. For
        // example, all four null gives 0, and only ramGb=1 gives 31*31*31 = 29791.
        int hashCode = (ram == null ? 0 : ram.hashCode()) * 31;
        Integer storage = storageGb;
        int hashCode2 = (hashCode + (storage == null ? 0 : storage.hashCode())) * 31;
        Integer refresh = hz;
        int hashCode3 = (hashCode2 + (refresh == null ? 0 : refresh.hashCode())) * 31;
        Integer cams = backCams;
        return hashCode3 + (cams != null ? cams.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Claim(ramGb=" + ramGb + ", storageGb=" + storageGb + ", hz=" + hz + ", backCams=" + backCams + ")";
    }
}
