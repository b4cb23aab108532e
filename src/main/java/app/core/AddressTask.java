package app.core;

import com.bravara.fpsmeter.shell.PairingService;

import java.net.InetAddress;

/**
 * Runs on the pairing service's main thread with what mDNS found. Action 2: the pairing port is
 * known, so the code is asked for now.
 */
public final class AddressTask implements Runnable {
    public final PairingService service;
    public final InetAddress address;
    public final int port;
    public final byte action;

    public AddressTask(PairingService service, InetAddress address, int port, byte action) {
        this.service = service;
        this.address = address;
        this.port = port;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 2:
                service.pairingPort = port;
                if (PairingService.running && !service.pairingActive) {
                    service.showNotification("Type the pairing code", true, "Type the 6 digits shown under \"Pair with device\".");
                }
                return;
            default:
                return;
        }
    }
}
