package app.core;

/**
 * The reflection factory that callable references consult. No reflection library is bundled, so
 * it is the plain factory: references describe themselves from their own fields.
 */
public final class ReflectionSupport {
    public static final ReflectionSupport factory = new ReflectionSupport();

    private ReflectionSupport() {
    }
}
