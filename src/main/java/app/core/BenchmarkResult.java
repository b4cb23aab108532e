/*
 * Holds one immutable set of four measured figures, sequential and random read and write, plus a
 * direct flag, with equality, hashing and text built from all five fields.
 */
package app.core;

public final class BenchmarkResult {
    public final double seqRead;
    public final double seqWrite;
    public final double rndRead;
    public final double rndWrite;
    public final boolean direct;

    public BenchmarkResult(double seqRead, double seqWrite, double rndRead, double rndWrite, boolean direct) {
        this.seqRead = seqRead;
        this.seqWrite = seqWrite;
        this.rndRead = rndRead;
        this.rndWrite = rndWrite;
        this.direct = direct;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {return true;}
        if (!(obj instanceof BenchmarkResult)) {return false;}
        BenchmarkResult other = (BenchmarkResult) obj;
        // Double.compare is used instead of ==, so NaN matches NaN and 0.0 differs from -0.0,
        // which keeps equals consistent with Double.hashCode.
        if (Double.compare(seqRead, other.seqRead) != 0) {return false;}
        if (Double.compare(seqWrite, other.seqWrite) != 0) {return false;}
        if (Double.compare(rndRead, other.rndRead) != 0) {return false;}
        if (Double.compare(rndWrite, other.rndWrite) != 0) {return false;}
        return direct == other.direct;
    }

    /**
     * Folds each field's hash in the same order equals checks them, multiplying the running value
     * by 31 before adding the next.
     */
    public final int hashCode() {return (((((((Double.hashCode(seqRead) * 31) + Double.hashCode(seqWrite)) * 31) + Double.hashCode(rndRead)) * 31) + Double.hashCode(rndWrite)) * 31) + Boolean.hashCode(direct);}

    public final String toString() {
        return "Result(seqRead=" + seqRead + ", seqWrite=" + seqWrite + ", rndRead=" + rndRead + ", rndWrite=" + rndWrite + ", direct=" + direct + ")";
    }
}
