package app.core;

/**
 * The reflection of a property reference: its declaring class.
 */
public final class PropertyReflection extends CallableReflection {
    public PropertyReflection(Class owner) {
        super(owner);
    }
}
