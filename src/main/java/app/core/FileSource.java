/*
 * Pairs a FileKind with a File in final fields, as a BaseFileEntry subtype.
 */
package app.core;

import java.io.File;

public final class FileSource extends BaseFileEntry {
    public final FileKind kind;
    public final File file;

    public FileSource(FileKind fileKind, File file) {
        this.kind = fileKind;
        this.file = file;
    }
}
