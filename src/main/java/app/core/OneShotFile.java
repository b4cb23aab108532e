/*
 * Hands out the backing file only once: the first getFile call returns it and marks it consumed,
 * and later calls return null.
 */
package app.core;

import java.io.File;

public final class OneShotFile extends FileBackedStore {
    public boolean consumed;

    public OneShotFile(File file) {
        super(file);
    }

    @Override
    public final File getFile() {
        if (this.consumed) {
            return null;
        }
        this.consumed = true;
        return this.file;
    }
}
