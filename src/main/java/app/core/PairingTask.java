/*
 * Runs one of two jobs on a PairingService. Action 0 asks for the pairing code by notification,
 * and any other action stops the service.
 */
package app.core;

import com.bravara.fpsmeter.shell.PairingService;

public final class PairingTask implements Runnable {
    public final byte action;
    public final com.bravara.fpsmeter.shell.PairingService service;

    public PairingTask(com.bravara.fpsmeter.shell.PairingService service, byte action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // The prompt is shown only while the service runs, no pairing is active and no
                // port above zero is known.
                if (PairingService.running && !service.pairingActive && service.pairingPort <= 0) {
                    service.showNotification("Type the pairing code", true,
                            "In Wireless debugging, tap \"Pair device with pairing code\", then type the 6 digits shown there.");
                }
                return;
            default:
                service.stopSelf();
                return;
        }
    }
}
