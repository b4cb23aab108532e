package app.core;

/**
 * A mutable holder whose slots are read under the names each caller gives them: first/second
 * (AdbConnection), privateKey/certificate (KeyManagerImpl), digits/lookup (HexCodec).
 */
public final class KeyHolder {
    public Object first;
    public Object second;
    public Object privateKey;
    public Object certificate;
    public Object digits;
    public Object lookup;
}
