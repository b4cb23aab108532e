package app.core;

/**
 * The update screen's states that carry no data, compared by identity: checking the feed,
 * verifying a finished download, and installed.
 */
public final class UpdateStates extends BaseFileEntry {
    public static final UpdateStates checking = new UpdateStates();
    public static final UpdateStates verifying = new UpdateStates();
    public static final UpdateStates updated = new UpdateStates();
}
