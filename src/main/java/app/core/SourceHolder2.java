package app.core;

public final class SourceHolder2 {
    public final ShizukuManager source;

    /**
     * The ShizukuManager reference is final and set only in this constructor.
     */
    public SourceHolder2(ShizukuManager source) { this.source = source; }
}
