package com.bravara.fpsmeter.shell;

import android.system.Os;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.BackgroundTask;
import app.core.ConnectionDispatch;
import app.core.NumberParser;
import app.core.StringUtils;

public final class ShellServer {

    public static final void main(String[] args) {
        String token = System.getenv("TT_TOKEN");
        if (token == null || token.length() < 32) {
            System.exit(2);
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        }
        String portStr = System.getenv("TT_PORT");
        Integer port = portStr == null ? null : NumberParser.parseIntOrNull(portStr);
        if (port == null) {
            System.exit(2);
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        }
        String version = System.getenv("TT_VERSION");
        // TT_VERSION is optional and goes to every connection handler along with the token.
        if (version == null) version = "0";

        // setsid puts the process in a new session; a failure is ignored.
        try { Os.setsid(); } catch (Throwable t) { /* not fatal */ }
        // The APK path taken from the class path, for the watcher thread.
        String apkPath = null;
            String property =  System.getProperty("java.class.path");
            if (property != null) {
                // For example, "a.apk:b.jar" gives "a.apk".
                apkPath = StringUtils.substringBefore(property, ':');
            }
        // All client threads use this one instance, so its caches of policies, binders and
        // unreadable paths are shared.
        PerfUserService service = new PerfUserService();
        ServerSocket ss;
            try {
                    ss = new ServerSocket();
                    // setReuseAddress only takes effect before bind; it lets a restart rebind the
                    // port while old connections linger in TIME_WAIT.
                    ss.setReuseAddress(true);
// bind + backlog (8)
ss.bind(
  new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port),
  8
);
            } catch (Exception e) {
                System.exit(3);
                throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
            }
        AtomicInteger clientCount = ShellServer.connectionCount;

        Thread watch = new Thread(new BackgroundTask(apkPath, (byte) 9), "apk-watch");
        watch.setDaemon(true);
        watch.start();

        while (true) {
            Socket socket = null;
            try {
                // A failed accept is skipped, and the loop keeps listening.
                socket = ss.accept();
            } catch (Exception e) {
                continue;
            }
            // At most 16 clients at once; further connections are closed right away.
            if (clientCount.incrementAndGet() > 16) { clientCount.decrementAndGet(); try { socket.close(); } catch (Throwable e2) {} continue; }
            Thread client = new Thread(new ConnectionDispatch(socket, token, version, service, (byte) 3), "client");
            client.setDaemon(true);
            client.start();
        }
    }

    public static final Timer deadlineTimer = new Timer("hello-deadline", true);
    public static final AtomicInteger connectionCount = new AtomicInteger();
}
