package app.core;

import java.io.File;

/**
 * A directory in a bottom-up walk: its entries first (each one listed once), the directory itself
 * last, then null. A directory that cannot be listed gives only itself.
 */
public final class BottomUpDirectoryNode extends BaseFileSource {
    public File[] children;
    public boolean failed;
    public int index;
    public boolean rootVisited;

    public BottomUpDirectoryNode(File directory) {
        super(directory);
    }

    @Override
    public final File getFile() {
        if (!failed && children == null) {
            children = file.listFiles();
            if (children == null) {
                failed = true;
            }
        }
        if (children != null && index < children.length) {
            return children[index++];
        }
        if (!rootVisited) {
            rootVisited = true;
            return file;
        }
        return null;
    }
}
