/*
 * Walks the files under a root lazily and depth-first, using a stack of node objects that each
 * yield files for one directory. The state field is 0 when no lookahead is ready, 1 when
 * currentFile is ready, 2 when the walk is done and 3 while advance runs. If advance throws, state
 * stays 3 and hasNext then reports the FAILED state. Both hasNext and next call advance to compute
 * the lookahead, and next resets state to 0 after handing the file out.
 */
package app.core;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;

public final class FileTreeWalkIterator implements Iterator, ReadOnlyMarker {
    public byte state;
    public final SeriesIterable config;
    public final ArrayDeque stack;
    public File currentFile;
    /**
     * A directory root gets a traversal node and a plain file gets a OneShotFile. A path that is
     * neither, such as a missing one, leaves the walk empty with state 2.
     */
    public FileTreeWalkIterator(SeriesIterable src) {
        this.config = src;
        this.stack = new ArrayDeque();
        File root = (File) src.series;
        if (root.isDirectory()) {
            this.stack.push(createNode(root));
            return;
        }
        if (root.isFile()) {
            this.stack.push(new OneShotFile(root));
            return;
        }
        this.state = 2;
    }
    public final boolean advance() {
        this.state = 3;
        File found = null;
        // An exhausted node is popped, and a node's own root or any non-directory is returned. Any
        // other directory gets its own node pushed, and the loop continues with that node.
        while (true) {
            ArrayDeque stack    = this.stack;
            FileBackedStore top = (FileBackedStore) stack.peek();
            if (top == null) break;

            File f = top.getFile();
            if (f == null) {
                stack.pop();
            } else if (f.equals(top.file)) {
                found = f;
                break;
            } else if (!f.isDirectory() || stack.size() >= Integer.MAX_VALUE) {
                found = f;
                break;
            } else {
                stack.push(createNode(f));
            }
        }
        if (found != null) {
            this.currentFile = found;
            this.state       = 1;
            return true;
        }
        this.state = 2;
        return false;
    }
    public final BaseFileSource createNode(File root) {
        // Ordinal 0 builds a FileTreeIterator, 1 builds a BottomUpDirectoryNode, and any other
        // value throws.
        int ordinal = ((TraversalOrder) config.xForIndex).ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new UnexpectedStateException();
            }
            return new BottomUpDirectoryNode(root);
        }
        return new FileTreeIterator(root);
    }
    @Override
    public final boolean hasNext() {
        switch (this.state) {
            case 0: return advance();
            case 1: return true;
            case 2: return false;
            default:
                ThrowUtil.throwIllegalArgument("hasNext called when the iterator is in the FAILED state.");
                return false;
        }
    }
    @Override
    public final Object next() {
        if (this.state != 1) {
            if (this.state == 2 || !advance()) {
                ThrowUtil.throwNoSuchElement();
                return null;
            }
        }
        this.state = 0;
        return this.currentFile;
    }
    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
