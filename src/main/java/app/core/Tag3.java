package app.core;

/**
 * Has no members; implementing it only adds the type.
 */
public interface Tag3 {
}
