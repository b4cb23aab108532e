/*
 * Abstract Binder base for RemoteServiceInterface stubs, with FIRST_TRANSACTION set to 0.
 */
package app.core;

import android.os.Binder;

public abstract class ServiceStub extends Binder implements RemoteServiceInterface {
    public static final int FIRST_TRANSACTION;

    static {
        FIRST_TRANSACTION = 0;
    }
}
