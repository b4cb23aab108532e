package app.core;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * The idle shell-server connections, oldest first; count is how many it holds. Callers lock on it.
 */
public final class ConnectionPool {
    public final ArrayDeque<SocketStreams> items = new ArrayDeque<>();
    public int count;

    public void addLast(SocketStreams streams) {
        items.addLast(streams);
        count = items.size();
    }

    public SocketStreams removeFirst() {
        SocketStreams first = items.removeFirst();
        count = items.size();
        return first;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public Iterator<SocketStreams> iterator() {
        return items.iterator();
    }

    public void clear() {
        items.clear();
        count = 0;
    }
}
