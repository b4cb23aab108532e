package app.core;

/**
 * The reflection of a function reference: its declaring class.
 */
public final class FunctionReflection extends CallableReflection {
    public FunctionReflection(Class owner) {
        super(owner);
    }
}
