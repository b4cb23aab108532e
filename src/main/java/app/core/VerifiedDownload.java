package app.core;

import java.io.File;

/**
 * Update status: the download passed every check and was handed to Android's installer. The kind
 * and file are kept so the installer can be opened again.
 */
public final class VerifiedDownload extends BaseFileEntry {
    public final FileKind kind;
    public final File file;

    public VerifiedDownload(FileKind kind, File file) {
        this.kind = kind;
        this.file = file;
    }
}
