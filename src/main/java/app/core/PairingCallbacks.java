/*
 * Receives address and status callbacks for the pairing service and posts each one to the
 * service's handler as a task. The service's work therefore runs on the handler's thread, not the
 * caller's, and nothing is kept here because the posted task carries the values.
 */
package app.core;

import com.bravara.fpsmeter.shell.PairingService;

import java.net.InetAddress;

public final class PairingCallbacks implements Combiner, AddressCallback {
    public final PairingService service;

    public PairingCallbacks(PairingService service) {
        this.service = service;
    }

    @Override
    public void onAddress(InetAddress address, int port) {
        PairingService service = this.service;
        service.handler.post(new AddressTask(service, address, port, (byte) 2));
    }

    @Override
    public Object combine(Object statusFlag, Object statusCode) {
        PairingService service = this.service;
        service.handler.post(new ActionRunnable(service, ((Boolean) statusFlag).booleanValue(), (String) statusCode, (byte) 1));
        return UnitValue.INSTANCE;
    }
}
