/*
 * A BaseFileEntry carrying one BaseProbe, fixed at construction.
 */
package app.core;

public final class SourceHolder extends BaseFileEntry {

    public final BaseProbe source;

    public SourceHolder(BaseProbe p) {
        this.source = p;
    }


}
