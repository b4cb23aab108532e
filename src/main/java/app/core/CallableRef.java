/*
 * Abstract serializable reference to a named callable on an owner class, identified by its name
 * and signature. Equality and hashing combine name, signature, flags, the open flag, the receiver
 * marker and a reflection object built fresh from the owner on each call. Text output goes through
 * a lazily filled delegate and, when that delegate is this object, reports the callable while
 * saying Kotlin reflection is not available.
 */
package app.core;

import java.io.Serializable;

public abstract class CallableRef implements Serializable {
    /**
     * Filled with this object on first use when still null; being transient, it is null again
     * after deserialization and is refilled on the next use.
     */
    public transient CallableRef delegate;
    public final Class owner;
    public final Object noReceiver = JdkConstants.NO_RECEIVER;
    public final String name;
    public final String signature;
    public final boolean isOpen;
    public final boolean isProperty;
    public final int flags;

    /**
     * Fixes isProperty to false, isOpen to true and flags to 0, so every instance built here
     * creates function reflections.
     */
    public CallableRef(Class definedClass, String name, String signature) {
        this.owner = definedClass;
        this.name = name;
        this.signature = signature;
        this.isProperty = false;
        this.isOpen = true;
        this.flags = 0;
    }

    /**
     * Builds a new PropertyReflection when isProperty is set and a FunctionReflection otherwise,
     * both from the owner class, so equality and hashing rely on those types' own equals and
     * hashCode.
     */
    public final CallableReflection createReflection() {
        boolean z = this.isProperty;
        Class cls = this.owner;
        if (!z) {
            ReflectionSupport.factory.getClass();
            return new FunctionReflection(cls);
        }
        ReflectionSupport.factory.getClass();
        return new PropertyReflection(cls);
    }

    @Override
    public final boolean equals(Object other) {
        CallableRef callableReference = this;
        if (other != callableReference) {
            if (other instanceof CallableRef) {
                CallableRef callableReference2 = (CallableRef) other;
                // Two distinct references are equal only when name, signature, flags, open flag
                // and receiver marker all match and their reflections are equal.
                if (this.name.equals(callableReference2.name) && this.signature.equals(callableReference2.signature) && this.flags == callableReference2.flags && this.isOpen == callableReference2.isOpen && this.noReceiver.equals(callableReference2.noReceiver) && createReflection().equals(callableReference2.createReflection())) {
                    return true;
                }
                return false;
            }
            if (other instanceof CallableRef) {
                CallableRef callableReference3 = this.delegate;
                if (callableReference3 == null) {
                    ReflectionSupport.factory.getClass();
                    this.delegate = callableReference;
                } else {
                    callableReference = callableReference3;
                }
                return other.equals(callableReference);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        createReflection();
        // The hash is (reflection × 31 + name) × 31 + signature, so references that differ only in
        // flags or receiver share a hash.
        return this.signature.hashCode() + ((this.name.hashCode() + (createReflection().hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        CallableRef callableReference = this.delegate;
        if (callableReference == null) {
            ReflectionSupport.factory.getClass();
            callableReference = this;
            this.delegate = this;
        }
        // When the delegate is another reference, that reference produces the text.
        if (callableReference != this) {
            return callableReference.toString();
        }
        String str = this.name;
        // "<init>" is the JVM name for constructors; any other name, such as "run", gives
        // "function run (Kotlin reflection is not available)".
        if ("<init>".equals(str)) {
            return "constructor (Kotlin reflection is not available)";
        }
        return Helpers.concatThree("function ", str, " (Kotlin reflection is not available)");
    }
}
