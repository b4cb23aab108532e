package app.core;

import java.io.File;

/**
 * One directory on the file walk's stack: getFile gives the directory and its entries, one per
 * call, in the walk's order, then null. FileTreeIterator is the top-down form, BottomUpDirectoryNode
 * the bottom-up one.
 */
public abstract class BaseFileSource extends FileBackedStore {
    public BaseFileSource(File directory) {
        super(directory);
    }
}
