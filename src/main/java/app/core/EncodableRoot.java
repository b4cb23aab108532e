package app.core;

/**
 * Root of the string helper chain (StringUtil, NumberParser, DoubleParser, AbstractEncodable).
 * It declares no members.
 */
public abstract class EncodableRoot {
}
