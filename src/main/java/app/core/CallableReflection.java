package app.core;

/**
 * What a callable reference resolves to when no reflection library is present: only the class
 * that declares it. Two reflections are equal when they are of one kind and declared by one class.
 */
public abstract class CallableReflection {
    public final Class owner;

    protected CallableReflection(Class owner) {
        this.owner = owner;
    }

    @Override
    public final boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((CallableReflection) other).owner.equals(owner);
    }

    @Override
    public final int hashCode() {
        return owner.hashCode();
    }
}
