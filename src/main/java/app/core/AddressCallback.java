/*
 * Callback interface that receives an InetAddress together with one int value.
 */
package app.core;

import java.net.InetAddress;

public interface AddressCallback {
    void onAddress(InetAddress inetAddress, int i);
}
