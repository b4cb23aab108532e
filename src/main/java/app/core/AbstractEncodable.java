/*
 * Declares an empty abstract subclass of EncodableRoot that adds no members of its own.
 */
package app.core;

public abstract class AbstractEncodable extends EncodableRoot {
}
