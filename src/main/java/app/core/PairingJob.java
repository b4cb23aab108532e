/*
 * Runs one pairing attempt against the device's wireless-debugging pairing service and reports the
 * result through the callback. It chooses candidate ports: the given port if positive, otherwise a
 * discovered pairing service, otherwise a scan of open ports. It then loads the key and
 * certificate and tries each port with the trimmed code until one succeeds or the code is
 * rejected. On success it stores the paired flag and starts the connection; each of the three
 * failure exits instead sets a status on host and passes false with that message to the callback.
 */
package app.core;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PairingJob implements Runnable {
    public final AdbBridge host;
    public final int port;
    public final PairingCallbacks callback;
    public final String pairingCode;

    public PairingJob(AdbBridge host, int port, PairingCallbacks callback, String pairingCode) {
        this.host = host;
        this.port = port;
        this.callback = callback;
        this.pairingCode = pairingCode;
    }

    @Override
    public final void run() {
        List<Integer> ports;
        // The working status is set before any slow discovery or network step.
        host.status = new PairingStatus(PairingState.WORKING, "Pairing…");
        if (port <= 0) {
            Number discovered = host.discoverPort(3000L, "adb-tls-pairing");
            if (discovered != null) {
                ports = PhoneChecks.singletonList(discovered.intValue());
            } else {
                int savedPort = host.prefs.getInt("adb_port", 0);
                // The saved port is skipped only when it is positive and probes as the server
                // port, so that port is not tried for pairing.
                Integer skipPort = savedPort > 0 && PortProbe.isServerPort(savedPort) ? savedPort : null;
                List<Integer> openPorts;
                try {
                    Iterable<?> candidates = PortProbe.listOpenPorts();
                    List<Integer> filtered = new ArrayList<>();
                    for (Object element : candidates) {
                        int candidate = ((Number) element).intValue();
                        if (skipPort == null || candidate != skipPort.intValue()) {
                            // A non-Integer element throws here and is handled by the catch below.
                            filtered.add((Integer) element);
                        }
                    }
                    openPorts = filtered;
                } catch (Throwable openFailure) {
                    host.appendLog("pair: scan failed " + openFailure);
                    openPorts = Collections.emptyList();
                }
                ports = openPorts;
            }
        } else {
            ports = PhoneChecks.singletonList(port);
        }
        host.appendLog("pair: trying " + ports);
        if (ports.isEmpty()) {
            // The state falls back to IDLE when an earlier pairing exists, otherwise to
            // NOT_PAIRED.
            PairingState toState = host.isPaired() ? PairingState.IDLE : PairingState.NOT_PAIRED;
            host.status = new PairingStatus(toState, "Open \"Pair device with pairing code\" in Wireless debugging first.");
            callback.combine(Boolean.FALSE, host.status.message);
            return;
        }
        AdbConnection credential;
        try {
            credential = host.getAdbConnection();
        } catch (Throwable error) {
            host.appendLog("pair: key " + error);
            PairingState toState = host.isPaired() ? PairingState.IDLE : PairingState.NOT_PAIRED;
            host.status = new PairingStatus(toState, "Couldn't save TrueTrace's pairing key. Free up some storage and try again.");
            callback.combine(Boolean.FALSE, host.status.message);
            return;
        }
        boolean paired = false;
        boolean wrongCode = false;
        // Ports are tried in list order; an ordinary failure logs and moves on to the next one.
        for (int candidatePort : ports) {
            try {
                String code = StringUtils.trim(pairingCode).toString();
                PairingUtils.pair(candidatePort, code, credential.privateKey, (X509Certificate) credential.certificate);
                host.appendLog("pair: paired on " + candidatePort);
                paired = true;
                break;
            } catch (PairingRejectedException rejected) {
                host.appendLog("pair: wrong code on " + candidatePort);
                // A rejected code stops trying the remaining ports.
                wrongCode = true;
                break;
            } catch (Throwable failure) {
                host.appendLog("pair: " + candidatePort + " " + failure);
            }
        }
        if (!paired) {
            String message = wrongCode
                    ? "That code didn't work. Check the 6 digits and try again."
                    : "Pairing stopped. Keep \"Pair device with pairing code\" open and try again.";
            PairingState toState = host.isPaired() ? PairingState.IDLE : PairingState.NOT_PAIRED;
            host.status = new PairingStatus(toState, message);
            callback.combine(Boolean.FALSE, host.status.message);
            return;
        }
        // The flag is written before start, so it stays set even if starting the connection fails.
        host.prefs.edit().putBoolean("paired", true).apply();
        boolean shellStarted = host.start();
        // On a failed start, the callback gets whatever message host.status holds at that point.
        callback.combine(shellStarted, shellStarted ? "Connected" : host.status.message);
    }
}
