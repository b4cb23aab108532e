package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.conscrypt.Conscrypt;

/**
 * One ADB connection to adbd on 127.0.0.1:port. The caller sends CNXN and starts connectionThread,
 * which reads messages: STLS upgrades the socket to TLS 1.3 with the app's client certificate,
 * AUTH is answered with the key (legacy), CNXN marks the connection established, and OKAY, WRTE
 * and CLSE go to the open streams.
 */
public final class AdbProtocolConnection implements java.io.Closeable {
    public static final int STLS_VERSION = 0x01000000;
    // DigestInfo prefix for SHA-1, which adbd's legacy AUTH check expects before the token.
    static final byte[] SHA1_PREFIX = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

    public final Socket socket;
    public final KeyHolder keyHolder;
    public final int api;
    public final int port;
    public String deviceName;
    public volatile boolean established;
    public volatile boolean connectionAttempted;
    public volatile boolean connectionFailed;
    public volatile Throwable failure;
    public final Thread connectionThread;
    public volatile InputStream input;
    public volatile OutputStream output;
    public final ConcurrentHashMap<Integer, ChannelStream> streams = new ConcurrentHashMap<>();
    // The device's largest payload, from its CNXN.
    public volatile int bufferSize = 4096;
    public final Object lock = new Object();
    public int nextLocalId = 1;
    public int authAttempts;

    public AdbProtocolConnection(int port, KeyHolder keyHolder, int api) throws IOException {
        this.port = port;
        this.keyHolder = keyHolder;
        this.api = api;
        this.socket = new Socket("127.0.0.1", port);
        this.socket.setTcpNoDelay(true);
        this.input = socket.getInputStream();
        this.output = socket.getOutputStream();
        this.connectionThread = new Thread(this::readLoop, "adb-reader");
        this.connectionThread.setDaemon(true);
    }

    public void send(byte[] message) throws IOException {
        synchronized (this.socket) {
            output.write(message);
            output.flush();
        }
    }

    /** True once CNXN came back; a failure of the reader (TLS alert, refused key) is rethrown. */
    public boolean waitForConnection(long timeout, TimeUnit unit) throws IOException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (lock) {
            while (!established && !connectionFailed) {
                long left = deadline - System.nanoTime();
                if (left <= 0) {
                    break;
                }
                try {
                    TimeUnit.NANOSECONDS.timedWait(lock, left);
                } catch (InterruptedException e) {
                    // Stop waiting; the caller's thread keeps its interrupt.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        if (!established && failure instanceof IOException) {
            throw (IOException) failure;
        }
        return established;
    }

    /** waitForConnection for the streams: a failure only shows as not established. */
    public boolean awaitReady(long timeout, TimeUnit unit) {
        try {
            return waitForConnection(timeout, unit);
        } catch (IOException e) {
            return false;
        }
    }

    public ChannelStream open(String destination) throws AdbStreamException, IOException, InterruptedException {
        int localId;
        synchronized (lock) {
            localId = nextLocalId++;
        }
        ChannelStream stream = new ChannelStream(this, localId);
        streams.put(localId, stream);
        send(PacketEncoder.encodeFrame(AdbMessage.OPEN, localId, 0, (destination + "\u0000").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        synchronized (lock) {
            long deadline = System.currentTimeMillis() + 10000L;
            // sequence holds the device's id for the stream once it answered OKAY.
            while (stream.sequence == 0 && !stream.closed && !connectionFailed) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                lock.wait(left);
            }
        }
        if (stream.sequence == 0) {
            streams.remove(localId);
            throw new AdbStreamException("device refused stream " + destination);
        }
        return stream;
    }

    void readLoop() {
        try {
            while (!socket.isClosed()) {
                AdbMessage message = AdbMessage.read(input);
                switch (message.command) {
                    case AdbMessage.STLS:
                        send(PacketEncoder.encodeFrame(AdbMessage.STLS, STLS_VERSION, 0, null));
                        startTls();
                        break;
                    case AdbMessage.AUTH:
                        answerAuth(message);
                        break;
                    case AdbMessage.CNXN:
                        synchronized (lock) {
                            bufferSize = message.arg1;
                            established = true;
                            lock.notifyAll();
                        }
                        break;
                    case AdbMessage.OKAY: {
                        ChannelStream stream = streams.get(message.arg1);
                        if (stream != null) {
                            synchronized (lock) {
                                stream.sequence = message.arg0;
                                lock.notifyAll();
                            }
                        }
                        break;
                    }
                    case AdbMessage.WRTE: {
                        ChannelStream stream = streams.get(message.arg1);
                        if (stream != null) {
                            synchronized (stream.queue) {
                                stream.queue.add(message.payload);
                                stream.queue.notifyAll();
                            }
                            send(PacketEncoder.encodeFrame(AdbMessage.OKAY, message.arg1, message.arg0, null));
                        }
                        break;
                    }
                    case AdbMessage.CLSE: {
                        ChannelStream stream = streams.remove(message.arg1);
                        if (stream != null) {
                            synchronized (lock) {
                                endOfStream(stream);
                                lock.notifyAll();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            failure = e;
        } finally {
            synchronized (lock) {
                connectionFailed = !established || failure != null;
                for (ChannelStream stream : streams.values()) {
                    endOfStream(stream);
                }
                streams.clear();
                lock.notifyAll();
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The device closed the stream: an empty chunk marks the end after what is queued, so a
     * reader drains the data first; a stream never opened (no OKAY) is simply closed.
     */
    static void endOfStream(ChannelStream stream) {
        if (stream.sequence == 0) {
            stream.signal(false);
            return;
        }
        synchronized (stream.queue) {
            stream.queue.add(new byte[0]);
        }
        stream.signal(true);
    }

    void startTls() throws Exception {
        keyHolder.privateKey = keyHolder.first;
        keyHolder.certificate = keyHolder.second;
        SSLContext context = SSLContext.getInstance("TLSv1.3", Conscrypt.newProvider());
        context.init(new KeyManager[]{new KeyManagerImpl(keyHolder)}, new TrustManager[]{PairingUtils.TRUST_MANAGER}, new SecureRandom());
        SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket, "127.0.0.1", port, true);
        ssl.setUseClientMode(true);
        ssl.startHandshake();
        synchronized (this.socket) {
            this.input = ssl.getInputStream();
            this.output = ssl.getOutputStream();
        }
    }

    /** Legacy AUTH: sign the first token, then offer the public key; a third request is a refusal. */
    void answerAuth(AdbMessage message) throws Exception {
        if (message.arg0 != 1) {
            return;
        }
        authAttempts++;
        if (authAttempts == 1) {
            Signature signature = Signature.getInstance("NONEwithRSA");
            signature.initSign((PrivateKey) keyHolder.first);
            signature.update(SHA1_PREFIX);
            signature.update(message.payload);
            send(PacketEncoder.encodeFrame(AdbMessage.AUTH, 2, 0, signature.sign()));
        } else if (authAttempts == 2) {
            RSAPublicKey key = (RSAPublicKey) ((X509Certificate) keyHolder.second).getPublicKey();
            send(PacketEncoder.encodeFrame(AdbMessage.AUTH, 3, 0, PairingUtils.encodePublicKey(key)));
        } else {
            throw new AdbAuthException("device refused our key");
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
