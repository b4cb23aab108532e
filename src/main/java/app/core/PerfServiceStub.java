package app.core;

/**
 * The binder side of the perf service that PerfUserService extends; BinderCodes dispatches the
 * transactions to it.
 */
public abstract class PerfServiceStub extends BinderCodes {
}
