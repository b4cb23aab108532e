/*
 * Pairs a name and a FileKind with a File, all held in public final fields set once by the
 * constructor.
 */
package app.core;

import java.io.File;

public final class FileRecord extends BaseFileEntry {
    public final String name;
    public final FileKind kind;
    public final File file;

    public FileRecord(String name, FileKind kind, File file) {
        super();
        this.name = name;
        this.kind = kind;
        this.file = file;
    }
}
