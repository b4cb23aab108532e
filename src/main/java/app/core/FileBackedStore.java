/*
 * Abstract base holding a file; subclasses implement getFile().
 */
package app.core;

import java.io.File;

public abstract class FileBackedStore {
    public final File file;

    public FileBackedStore(File file) {
        this.file = file;
    }

    public abstract File getFile();
}
