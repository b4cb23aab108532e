package app.core;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Abstraction over a file that can be written, read, copied out and cleared. */
public abstract interface FileStore {
    public abstract FileOutputStream openWrite(int mode) throws IOException;
    public abstract InputStream openRead(int mode) throws IOException;
    /**
     * Copies the stored content to out. I/O failures surface as IOException.
     */
    public abstract void writeTo(OutputStream out) throws IOException;
    public abstract void clear();
}
