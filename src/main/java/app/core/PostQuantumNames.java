/*
 * Holds a fixed set of post-quantum signature algorithm names, filled once when the class loads,
 * plus one shared Registry. HashSet lookups are exact and case-sensitive, which is why both
 * spellings of SPHINCS+ are added.
 */
package app.core;

import java.util.HashSet;

public final class PostQuantumNames {
    public static final HashSet names = new HashSet();
    public static final Registry registry = new Registry();
    static {
        PostQuantumNames.names.add("DILITHIUM");
        PostQuantumNames.names.add("SPHINCS+");
        PostQuantumNames.names.add("SPHINCSPlus");
        PostQuantumNames.names.add("ML-DSA");
        PostQuantumNames.names.add("SLH-DSA");
        PostQuantumNames.names.add("HASH-ML-DSA");
        PostQuantumNames.names.add("HASH-SLH-DSA");
    }
}
