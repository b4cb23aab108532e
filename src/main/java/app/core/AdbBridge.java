/*
 * Runs and talks to a helper shell server on the same device through Wireless debugging. start()
 * finds the adb port and launches the server over an adb shell through app_process, giving it a
 * fresh random token and a free loopback port, then polls until it answers. Port and token are
 * kept in SharedPreferences, where openConnection reads them back to connect, answer the token
 * challenge and check the server's version. Request methods borrow pooled connections, send an int
 * opcode and read one string back. On an I/O error they call dropConnections, which empties the
 * pool and queues a new start.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.bravara.fpsmeter.shell.ShellServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;

public final class AdbBridge implements ShellBackend {
    public static final UpdateManager COMPANION = new UpdateManager((byte) 4);
    public static volatile AdbBridge instance;
    public final Context context;
    public final SharedPreferences prefs;
    /**
     * One worker thread, so start attempts queued by scheduleStart run one after another and never
     * in parallel.
     */
    public final ExecutorService executor;
    /**
     * Each assignment in this class replaces it with a new PairingStatus rather than changing it
     * in place, so a reader sees a step and a message that belong together. Being volatile makes
     * each swap visible to other threads.
     */
    public volatile PairingStatus status;
    public final ConnectionPool pool;
    /**
     * Time of the last start scheduled by scheduleStart; later calls within 5000 ms of it are
     * ignored.
     */
    public volatile long lastStartAttempt;
    public volatile long lastCheckTime;
    /**
     * Text of the most recent openConnection failure; start() adds it to its log line when the
     * server never answers.
     */
    public volatile String lastError;
    /**
     * Created on first use by getAdbConnection, then reused by every later start attempt.
     */
    public AdbConnection adbConnection;

    public AdbBridge(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("adb_bridge", Context.MODE_PRIVATE);
        this.executor = Executors.newSingleThreadExecutor(new BridgeThreadFactory());
        // A stored pairing starts the bridge IDLE, waiting for a start. Without one it starts
        // NOT_PAIRED, and start() returns at once until the paired flag is set.
        this.status = new PairingStatus(this.isPaired() ? PairingState.IDLE : PairingState.NOT_PAIRED, "");
        this.pool = new ConnectionPool();
        this.lastError = "";
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable cause) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable is thrown
        // unchanged. The RuntimeException return type only lets callers write throw
        // rethrowUnchecked(t), so the compiler knows control ends there.
        throw (T) cause;
    }

    public final void dropConnections() {
        // Pooled connections are closed and cleared under the pool lock, so acquire and release
        // cannot hand one out or add one back during the sweep.
        synchronized (this.pool) {
            final Iterator iterator = this.pool.iterator();
            while (iterator.hasNext()) {
                ((SocketStreams) iterator.next()).close();
            }
            this.pool.clear();
        }
        // Only READY is demoted to IDLE; other steps, such as a FAILED or NOT_PAIRED message, are
        // kept for the user. Demoting first lets the scheduleStart call below pass its READY
        // check.
        if (this.status.step == PairingState.READY) {
            this.status = new PairingStatus(PairingState.IDLE, "TrueTrace's shell stopped. Tap Start.");
        }
        // Subject to scheduleStart's 5 s throttle, so a burst of failing requests queues at most
        // one new start.
        this.scheduleStart(true);
    }

    public final void markUnpaired(final Exception ex) {
        this.appendLog("not paired: " + ex);
        // Clearing the flag makes isPaired false, so later start() calls stop at NOT_PAIRED until
        // pairing is done again.
        this.prefs.edit().putBoolean("paired", false).apply();
        this.status = new PairingStatus(PairingState.NOT_PAIRED, "This phone forgot TrueTrace. Pair again.");
    }

    public final void appendLog(String str) {
        try {
            // Trace log in the app's private files directory; the whole file is read and rewritten
            // on each call.
            final File file = new File(this.context.getFilesDir(), "adb-trace.txt");
            List<String> lines = new ArrayList<>();
            if (file.exists()) {
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        lines.add(line);
                    }
                }
                // keep only the last 80 lines
                if (lines.size() > 80) {
                    lines = new ArrayList<>(lines.subList(lines.size() - 80, lines.size()));
                }
            }
            // Each entry is prefixed with hours, minutes, seconds and milliseconds; Locale.US
            // keeps the digits ASCII whatever the device language.
            lines.add(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + str);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Overwrites the file with the kept lines joined by newlines, plus a trailing
                // newline, in UTF-8.
                out.write(TextUtils.join("\n", lines).concat("\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable e) {
            // logging never fails the caller
        }
    }

    public final synchronized AdbConnection getAdbConnection() {
        // Synchronized, so two threads asking at once share one AdbConnection instead of each
        // creating one.
        AdbConnection connection = this.adbConnection;
        if (connection == null) {
            connection = new AdbConnection(this.context);
            this.adbConnection = connection;
        }
        return connection;
    }

    // Looks up the Wireless debugging port over mDNS, waiting at most timeoutMs.
    public final Integer discoverPort(final long timeoutMs, final String serviceType) {
        try {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            // Stays -1 unless the callback stores a port; only a value above zero is returned, and
            // anything else yields null.
            final AtomicInteger atomicInteger = new AtomicInteger(-1);
            final PortFoundCallback callback = new PortFoundCallback(atomicInteger, countDownLatch);
            final ServiceRegistry serviceRegistry = new ServiceRegistry(this.context, serviceType, callback);
            // The registry's own flags are set here, so discovery begins only once and not after
            // the registry was stopped. Protocol 1 is NsdManager.PROTOCOL_DNS_SD.
            if (!serviceRegistry.started) {
                serviceRegistry.started = true;
                if (!serviceRegistry.stopped) {
                    serviceRegistry.nsdManager.discoverServices(serviceRegistry.serviceType, 1,
                            serviceRegistry.discoveryListener);
                }
            }
            try {
                // Returns as soon as the callback counts the latch down, or after timeoutMs. A
                // timeout is not an error; it just leaves the port unset.
                countDownLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
            } finally {
                // Discovery is stopped even when the wait is interrupted; the InterruptedException
                // then reaches the caller through rethrowUnchecked.
                serviceRegistry.stop();
            }
            final int found = atomicInteger.get();
            if (found > 0) {
                return found;
            }
            return null;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public final boolean isWirelessDebuggingEnabled() {
        try {
            // Reads the global adb_wifi_enabled setting. A missing value (default 0) and any
            // failure to read it both count as off.
            return Settings.Global.getInt(this.context.getContentResolver(), "adb_wifi_enabled", 0) == 1;
        } catch (Throwable e) {
            return false;
        }
    }

    public final ServiceState getServiceState() {
        // Maps by ordinal position, not by name: ordinal 3 gives CONNECTING, 4 gives READY, and
        // any other gives NOT_RUNNING. Reordering PairingState's constants changes this mapping.
        final int ordinal = this.status.step.ordinal();
        if (ordinal != 3) {
            if (ordinal != 4) {
                return ServiceState.NOT_RUNNING;
            }
            return ServiceState.READY;
        }
        return ServiceState.CONNECTING;
    }

    @Override
    public final String getCpuInfo() {
        // Requests are only sent while the server is known to be up; any other step returns null
        // without touching the network.
        if (status.step != PairingState.READY) {
            return null;
        }
        final SocketStreams streams = acquire();
        // acquire returns null only when the pool is empty and a fresh connection also failed, so
        // the server is treated as gone.
        if (streams == null) {
            dropConnections();
            return null;
        }
        try {
            // The opcode is flushed before reading, because the buffered output stream would
            // otherwise hold the request back while this thread waits for a reply.
            streams.output.writeInt(4);
            streams.output.flush();
            // The second argument is 8388608 (8 MiB), where the handshake hello in openConnection
            // uses 256.
            final String string = ChallengeAuth.readString(streams.input, 8388608);
            // Returned to the pool only after a full reply, so the next request on it never reads
            // leftovers of this one.
            release(streams);
            return string;
        } catch (IOException e) {
            // This connection may be half-read, so it is closed instead of pooled; dropConnections
            // then closes the rest and schedules a restart.
            streams.close();
            dropConnections();
            return null;
        }
    }

    @Override
    public final String getDetails() {
        if (status.step != PairingState.READY) {
            return null;
        }
        final SocketStreams streams = acquire();
        if (streams == null) {
            dropConnections();
            return null;
        }
        try {
            final DataOutputStream output = streams.output;
            // Opcode 11 followed by two int arguments, 0 and 4, all sent together by the flush
            // below.
            output.writeInt(11);
            output.writeInt(0);
            output.writeInt(4);
            streams.output.flush();
            final String string = ChallengeAuth.readString(streams.input, 8388608);
            release(streams);
            return string;
        } catch (IOException e) {
            streams.close();
            dropConnections();
            return null;
        }
    }

    @Override
    public final String getFrameStats() {
        if (status.step != PairingState.READY) {
            return null;
        }
        final SocketStreams streams = acquire();
        if (streams == null) {
            dropConnections();
            return null;
        }
        try {
            // Same exchange as getCpuInfo, with opcode 10.
            streams.output.writeInt(10);
            streams.output.flush();
            final String string = ChallengeAuth.readString(streams.input, 8388608);
            release(streams);
            return string;
        } catch (IOException e) {
            streams.close();
            dropConnections();
            return null;
        }
    }

    @Override
    public final String getInfo() {
        if (status.step != PairingState.READY) {
            return null;
        }
        final SocketStreams streams = acquire();
        if (streams == null) {
            dropConnections();
            return null;
        }
        try {
            streams.output.writeInt(12);
            streams.output.flush();
            final String string = ChallengeAuth.readString(streams.input, 8388608);
            release(streams);
            return string;
        } catch (IOException e) {
            streams.close();
            dropConnections();
            return null;
        }
    }

    @Override
    public final String getMemoryInfo() {
        if (status.step != PairingState.READY) {
            return null;
        }
        final SocketStreams streams = acquire();
        if (streams == null) {
            dropConnections();
            return null;
        }
        try {
            streams.output.writeInt(3);
            streams.output.flush();
            final String string = ChallengeAuth.readString(streams.input, 8388608);
            release(streams);
            return string;
        } catch (IOException e) {
            streams.close();
            dropConnections();
            return null;
        }
    }

    @Override
    public final String getProcessList() {
        if (status.step != PairingState.READY) {
            return null;
        }
        final SocketStreams streams = acquire();
        if (streams == null) {
            dropConnections();
            return null;
        }
        try {
            streams.output.writeInt(7);
            streams.output.flush();
            final String string = ChallengeAuth.readString(streams.input, 8388608);
            release(streams);
            return string;
        } catch (IOException e) {
            streams.close();
            dropConnections();
            return null;
        }
    }

    @Override
    public final String getStatus() {
        if (status.step != PairingState.READY) {
            return null;
        }
        final SocketStreams streams = acquire();
        if (streams == null) {
            dropConnections();
            return null;
        }
        try {
            streams.output.writeInt(6);
            streams.output.flush();
            final String string = ChallengeAuth.readString(streams.input, 8388608);
            release(streams);
            return string;
        } catch (IOException e) {
            streams.close();
            dropConnections();
            return null;
        }
    }

    @Override
    public final String getVersion() {
        if (status.step != PairingState.READY) {
            return null;
        }
        final SocketStreams streams = acquire();
        if (streams == null) {
            dropConnections();
            return null;
        }
        try {
            streams.output.writeInt(1);
            streams.output.flush();
            final String string = ChallengeAuth.readString(streams.input, 8388608);
            release(streams);
            return string;
        } catch (IOException e) {
            streams.close();
            dropConnections();
            return null;
        }
    }

    @Override
    public final String getReport() {
        if (status.step != PairingState.READY) {
            return null;
        }
        final SocketStreams streams = acquire();
        if (streams == null) {
            dropConnections();
            return null;
        }
        try {
            streams.output.writeInt(9);
            streams.output.flush();
            final String string = ChallengeAuth.readString(streams.input, 8388608);
            release(streams);
            return string;
        } catch (IOException e) {
            streams.close();
            dropConnections();
            return null;
        }
    }

    @Override
    public final String query(final String argument) {
        if (status.step != PairingState.READY) {
            return null;
        }
        final SocketStreams streams = acquire();
        if (streams == null) {
            dropConnections();
            return null;
        }
        try {
            final DataOutputStream output = streams.output;
            output.writeInt(2);
            // The argument string is written after opcode 2 with the same ChallengeAuth helper
            // used for string framing, and goes out with the flush.
            ChallengeAuth.writeString(output, argument);
            streams.output.flush();
            final String string = ChallengeAuth.readString(streams.input, 8388608);
            release(streams);
            return string;
        } catch (IOException e) {
            streams.close();
            dropConnections();
            return null;
        }
    }

    /** A pairing is under way; an automatic start would race it. */
    public final boolean isBusy() {
        return com.bravara.fpsmeter.shell.PairingService.running;
    }

    /** Reuses a running shell server when one answers, else starts a new one. */
    public final void reconnect() {
        // tryConnect comes first because a server left running by an earlier start still accepts
        // the saved token; start() kills and relaunches the server.
        if (!tryConnect()) {
            start();
        }
    }

    public final boolean isPaired() {
        // Cleared by markUnpaired; when false, start() stops at NOT_PAIRED.
        return prefs.getBoolean("paired", false);
    }

    public final boolean tryConnect() {
        // Opens a new connection rather than a pooled one, so success proves the server answers
        // right now.
        final SocketStreams streams = openConnection();
        if (streams == null) {
            return false;
        }
        final PairingState info = status.step;
        final PairingState ready = PairingState.READY;
        // Read before status is overwritten below, so the self-test starts only on a move into
        // READY and not on every successful check.
        final boolean wasNotReady = info != ready;
        // The proven connection goes into the pool for the next request instead of being closed.
        release(streams);
        this.status = new PairingStatus(ready, "");
        if (wasNotReady) {
            // SelfTestTask runs on its own thread, so tryConnect returns without waiting for it.
            new Thread(new SelfTestTask(this, (byte) 0)).start();
        }
        return true;
    }

    public final SocketStreams acquire() {
        SocketStreams streams;
        synchronized (this.pool) {
            // Only the pool access is locked; a new socket is opened outside the lock, so its
            // connect (up to 1 s) does not block other threads.
            streams = this.pool.isEmpty() ? null : this.pool.removeFirst();
        }
        if (streams == null) {
            return openConnection();
        }
        return streams;
    }

    // Opens a socket to the local shell server and checks its token and version.
    public final SocketStreams openConnection() {
        final int port = this.prefs.getInt("port", 0);
        final String token = this.prefs.getString("token", null);
        // Both values come from the last start(). With no token, or a port of 0, nothing is
        // attempted and null is returned without touching lastError.
        if (token != null && port > 0) {
            final Socket socket = new Socket();
            try {
                // Loopback only, with a 1000 ms connect timeout.
                socket.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 1000);
                socket.setTcpNoDelay(true);
                // 3000 ms read timeout while the handshake runs; it is raised once a valid hello
                // arrives.
                socket.setSoTimeout(3000);
                final DataInputStream input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                final DataOutputStream output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                final SocketStreams streams = new SocketStreams(socket, input, output);
                // The server must pass the token challenge, so a different process listening on
                // the same port is rejected.
                if (!ChallengeAuth.issueChallenge(input, output, token)) {
                    throw new IOException("not our server");
                }
                final String hello = ChallengeAuth.readString(input, 256);
                if (hello == null) {
                    throw new IOException("no hello");
                }
                // The hello is "ok", a space, then the version; limit -1 keeps empty trailing
                // fields. Example: "ok 38" splits into ["ok", "38"], while "ok" alone has no
                // version and is handled as a mismatch.
                final List<String> parts = Arrays.asList(hello.split(" ", -1));
                final String first = parts.size() > 0 ? parts.get(0) : null;
                if (!"ok".equals(first)) {
                    throw new IOException("bad hello");
                }
                // 20000 ms applies to every request made on this connection after the handshake.
                socket.setSoTimeout(20000);
                final String version = parts.size() > 1 ? parts.get(1) : null;
                // Only a server reporting the same version that start() passes as TT_VERSION is
                // used.
                if ("38".equals(version)) {
                    return streams;
                }
                // the server runs another version: send opcode 99 and drop it
                try {
                    // Opcode 99 is sent to a mismatched server before closing; a failure to send
                    // is ignored because the connection is dropped anyway.
                    output.writeInt(99);
                    output.flush();
                } catch (Throwable e) {
                }
                streams.close();
                // Example: a hello of "ok 37" records "old server v37" and returns null.
                // tryConnect then fails, and reconnect falls through to start(), whose command
                // kills the old process.
                this.lastError = "old server v" + version;
            } catch (Exception e) {
                // Any handshake or socket error is kept for the log, and the socket is closed
                // here.
                this.lastError = e.toString();
                try {
                    socket.close();
                } catch (Throwable e1) {
                }
            }
        }
        return null;
    }

    public final void scheduleStart(final boolean reconnect) {
        final long currentTimeMillis = System.currentTimeMillis();
        // A start is skipped while the server is up or another start is running, and at most one
        // is scheduled per 5000 ms. Example: calls at 0, 3000 and 5000 ms schedule starts at 0 and
        // 5000 only.
        if (this.status.step != PairingState.READY && this.status.step != PairingState.WORKING
                && currentTimeMillis - this.lastStartAttempt >= 5000L) {
            // The timestamp is set before queueing, so a second caller arriving meanwhile already
            // sees the throttle.
            this.lastStartAttempt = currentTimeMillis;
            this.executor.execute(new PollTask(this, reconnect, currentTimeMillis));
        }
    }

    public final boolean start() {
        try {
            final PairingState working = PairingState.WORKING;
            final PairingState failed = PairingState.FAILED;
            // A missing pairing or disabled Wireless debugging each stops here with a user-facing
            // status, before any network work.
            if (!this.isPaired()) {
                this.status = new PairingStatus(PairingState.NOT_PAIRED, "");
                return false;
            }
            if (!this.isWirelessDebuggingEnabled()) {
                this.status = new PairingStatus(PairingState.NEEDS_WIRELESS_DEBUGGING,
                        "Turn on Wireless debugging (needs Wi-Fi), then tap Start.");
                return false;
            }
            this.status = new PairingStatus(working, "Finding Wireless debugging\u2026");
            final int lastPort = this.prefs.getInt("adb_port", 0);
            Integer port;
            // The saved adb port is probed first. Only if it is closed is mDNS given 4000 ms, and
            // after that the candidate ports are scanned.
            if (lastPort > 0 && PortProbe.isOpen(lastPort)) {
                this.appendLog("port: last " + lastPort);
                port = lastPort;
            } else {
                final Integer mdnsPort = discoverPort(4000L, "adb-tls-connect");
                if (mdnsPort != null) {
                    final int intValue = mdnsPort;
                    this.appendLog("port: mDNS " + intValue);
                    port = intValue;
                } else {
                    // fall back to probing candidate ports
                    final long currentTimeMillis = System.currentTimeMillis();
                    Integer found = null;
                    Throwable searchError = null;
                    try {
                        // The saved port already failed its probe, so it is skipped along with 0.
                        final Set<Integer> skip = Collections.singleton(lastPort);
                        for (final Object next : PortProbe.candidatePorts()) {
                            final int candidate = ((Number) next).intValue();
                            if (candidate == 0 || skip.contains(candidate)) {
                                continue;
                            }
                            if (PortProbe.isOpen(candidate)) {
                                // The boxed candidate itself becomes the result.
                                found = (Integer) next;
                                break;
                            }
                        }
                    } catch (Throwable e) {
                        searchError = e;
                    }
                    // A probe error ends the scan but is only logged; a port found before it is
                    // still used, otherwise port stays null.
                    if (searchError != null) {
                        this.appendLog("port: search failed " + searchError);
                    }
                    port = found;
                    final Object shown = port == null ? "found nothing" : port;
                    final long elapsed = System.currentTimeMillis() - currentTimeMillis;
                    this.appendLog("port: search " + shown + " in " + elapsed + " ms");
                }
            }
            // The saved port, mDNS and the candidate scan all found nothing.
            if (port == null) {
                this.status = new PairingStatus(failed, "Couldn't find Wireless debugging. Turn it off and on again, then tap Start.");
                return false;
            }
            final int adbPort = port;
            // Saved so the next start can try this port first.
            this.prefs.edit().putInt("adb_port", adbPort).apply();
            this.status = new PairingStatus(working, "Starting\u2026");
            this.appendLog("start: adb port " + adbPort);
            // 24 random bytes become a 48-character lowercase hex token, two characters per byte
            // through %02x.
            final byte[] array = new byte[24];
            new SecureRandom().nextBytes(array);
            final StringBuilder sb = new StringBuilder();
            for (final byte b : array) {
                sb.append(String.format("%02x", b));
            }
            final String token = sb.toString();
            // reserve a free local port for the shell server
            final int localPort;
            // Binding to port 0 lets the system choose a free loopback port; the socket is closed
            // right away so the server can bind that port.
            try (ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                localPort = serverSocket.getLocalPort();
            }
            final AdbConnection connection = this.getAdbConnection();
            // Saved before launch, so tryConnect below uses the new port and token, and a server
            // from an earlier start no longer matches.
            this.prefs.edit().putInt("port", localPort).putString("token", token).apply();
            boolean up;
            try {
                // Any previous adb session is closed first, so connect starts fresh.
                connection.disconnect();
                if (!connection.connect(adbPort)) {
                    throw new IOException("connect returned false");
                }
                this.appendLog("start: connected");
                // The command kills any running server process by name, then launches the server
                // class from this app's installed APK through app_process, with token, port and
                // version in its environment. setsid, nohup and the ignored HUP signal detach it,
                // so it keeps running after the shell and the adb connection close. Its output
                // goes to a log file, and the trailing sleep 1 keeps the shell open briefly.
                final String command = "for p in $(pidof truetrace_shell); do kill $p; done; (trap '' HUP; export TT_TOKEN="
                        + token + " TT_PORT=" + localPort
                        + " TT_VERSION=38; exec setsid nohup app_process -Djava.class.path='"
                        + this.context.getApplicationInfo().sourceDir
                        + "' /system/bin --nice-name=truetrace_shell " + ShellServer.class.getName()
                        + ") >/data/local/tmp/truetrace_shell.log 2>&1 & sleep 1";
                try (ChannelStream stream = connection.open("shell:" + command)) {
                    final RegexHolder output = new RegexHolder();
                    output.result = "";
                    // A daemon thread is given the shell stream and the output holder;
                    // output.result is read after polling and logged as what the shell said.
                    final Thread thread = new Thread(new TaskRunnable(this, output, stream, (byte) 0));
                    thread.setDaemon(true);
                    thread.start();
                    boolean answered = false;
                    // Up to 40 tries 250 ms apart, about 10 s plus connect time; on success
                    // tryConnect has already set status to READY.
                    for (int attempt = 0; attempt < 40; attempt++) {
                        if (tryConnect()) {
                            answered = true;
                            break;
                        }
                        Thread.sleep(250L);
                    }
                    // Trimmed and cut to 300 characters, so a long shell message stays one short
                    // log entry.
                    String said = ((String) output.result).trim();
                    if (said.length() > 300) {
                        said = said.substring(0, 300);
                    }
                    this.appendLog("start: shell said [" + said + "]");
                    up = answered;
                }
            } catch (Throwable e) {
                // An adb auth failure, or a TLS error whose message contains CERTIFICATE_UNKNOWN,
                // is handled as a lost pairing. markUnpaired clears the flag and sets NOT_PAIRED
                // instead of FAILED.
                if (e instanceof AdbAuthException) {
                    markUnpaired((Exception) e);
                    return false;
                }
                if (e instanceof SSLException) {
                    final String message = e.getMessage();
                    if ((message != null ? message : "").contains("CERTIFICATE_UNKNOWN")) {
                        markUnpaired((Exception) e);
                        return false;
                    }
                }
                this.appendLog("start failed: " + e);
                // Every other error, including an interrupted sleep, ends as FAILED.
                this.status = new PairingStatus(failed,
                        "Couldn't connect to Wireless debugging. Turn it off and on again, then tap Start.");
                return false;
            } finally {
                try {
                    // The adb session is closed on success too; the detached server keeps running
                    // without it.
                    connection.disconnect();
                } catch (Throwable e) {
                }
            }
            // On success, status already reads READY from tryConnect.
            if (up) {
                this.appendLog("start: server up on " + localPort);
                return true;
            }
            this.appendLog("start: server never answered on " + localPort + " (" + this.lastError + ")");
            this.status = new PairingStatus(failed, "TrueTrace's shell didn't start. Tap Start to try again.");
            return false;
        } catch (Throwable t) {
            // Errors outside the inner try, such as failing to bind the local port, leave the
            // method unchecked through rethrowUnchecked.
            throw rethrowUnchecked(t);
        }
    }

    // Keeps at most four idle connections; extra ones are closed.
    public final void release(SocketStreams socketStreams) {
        synchronized (this.pool) {
            // Example: with 4 idle connections already pooled, a fifth is closed instead of kept.
            if (this.pool.count < 4) {
                this.pool.addLast(socketStreams);
                // Nulling marks the connection as now owned by the pool, so the check below closes
                // only one that was not taken, and does so outside the lock.
                socketStreams = null;
            }
        }
        if (socketStreams != null) {
            socketStreams.close();
        }
    }

}
