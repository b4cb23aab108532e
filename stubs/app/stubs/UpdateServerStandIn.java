package app.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's update server (https://updates.example/truetrace/version.json and the APK
 * it names). A small HTTPS server on 127.0.0.1:443: the host name reaches it through the hosts
 * file stubs/hosts (-Djdk.net.hosts.file), and its self-signed certificate (SAN updates.example)
 * is trusted through the trust store it writes to target/update-stub/truststore.p12
 * (-Djavax.net.ssl.trustStore, password "changeit", type PKCS12). The feed is computed from what
 * the run offers: version, notes and the file, whose size and SHA-256 it states. serveInstead
 * swaps the bytes actually served, to try a download that doesn't match the feed.
 */
public final class UpdateServerStandIn implements AutoCloseable {
    public static final File DIR = new File("target/update-stub");
    public static final File KEY_STORE = new File(DIR, "server.p12");
    public static final File TRUST_STORE = new File(DIR, "truststore.p12");
    public static final String PASSWORD = "changeit";

    public final HttpsServer server;
    public volatile String feed;
    public volatile byte[] apk;
    public volatile byte[] served;
    public volatile String apkName;
    /** Requests seen, in order ("GET /truetrace/version.json"). */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Starts serving on 127.0.0.1:port (443 for the app's own URL). Nothing is offered yet: 404. */
    public UpdateServerStandIn(int port) throws Exception {
        ensureCertificates();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        // The first provider's TLS, as the client uses: under Robolectric that is Conscrypt, and the
        // JDK's own server side fails there while it sets up its EC groups.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Offers a version: the feed lists it with the size and SHA-256 of file, named
     * truetrace-&lt;versionName&gt;.apk next to version.json. minSupported is the feed's
     * minSupportedVersionCode.
     */
    public void offer(int versionCode, String versionName, List<String> notes, byte[] file, int minSupported) throws Exception {
        String name = "truetrace-" + versionName + ".apk";
        StringBuilder n = new StringBuilder();
        for (String note : notes) {
            n.append(n.length() == 0 ? "" : ",").append('"').append(note.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        feed = "{\"schema\":1,\"app\":\"TrueTrace\",\"minSupportedVersionCode\":" + minSupported
                + ",\"latest\":{\"versionCode\":" + versionCode + ",\"versionName\":\"" + versionName
                + "\",\"released\":\"Jun 1, 2026\",\"apk\":\"" + name + "\",\"sha256\":\"" + sha256(file)
                + "\",\"sizeBytes\":" + file.length + ",\"minAndroid\":11,\"notes\":[" + n + "]}}";
        apkName = name;
        apk = file;
        served = file;
    }

    /**
     * For a run of the app in another JVM: serves until killed. Arguments: versionCode versionName
     * apkFile [note ...]; with the property update.serveInstead=file it serves that file's bytes
     * in place of apkFile's, and update.minSupported sets minSupportedVersionCode.
     */
    public static void main(String[] args) throws Exception {
        UpdateServerStandIn server = new UpdateServerStandIn(443);
        byte[] file = java.nio.file.Files.readAllBytes(new File(args[2]).toPath());
        server.offer(Integer.parseInt(args[0]), args[1], java.util.Arrays.asList(args).subList(3, args.length), file,
                Integer.getInteger("update.minSupported", 0));
        String other = System.getProperty("update.serveInstead");
        if (other != null) {
            server.serveInstead(java.nio.file.Files.readAllBytes(new File(other).toPath()));
        }
        System.out.println("update server: " + server.feed);
    }

    /** Serves other bytes under the offered APK's name while the feed keeps describing the original. */
    public void serveInstead(byte[] other) {
        served = other;
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestMethod() + " " + path);
        byte[] body = null;
        String type = "application/octet-stream";
        if (path.equals("/truetrace/version.json") && feed != null) {
            body = feed.getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (apkName != null && path.equals("/truetrace/" + apkName)) {
            body = served;
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static String sha256(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Makes the server's key pair and certificate and the clients' trust store with the JDK's
     * keytool, once; later runs reuse them.
     */
    public static synchronized void ensureCertificates() throws Exception {
        if (KEY_STORE.exists() && TRUST_STORE.exists()) {
            return;
        }
        DIR.mkdirs();
        KEY_STORE.delete();
        TRUST_STORE.delete();
        File cert = new File(DIR, "server.cer");
        // RSA: Conscrypt, the client under Robolectric, does not accept this self-signed EC
        // certificate through the trust store setting.
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=updates.example", "-ext", "SAN=dns:updates.example", "-validity", "3650",
                "-keystore", KEY_STORE.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        keytool("-exportcert", "-alias", "server", "-keystore", KEY_STORE.getPath(), "-storepass", PASSWORD,
                "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "updates", "-file", cert.getPath(),
                "-keystore", TRUST_STORE.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
    }

    public static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }
}
