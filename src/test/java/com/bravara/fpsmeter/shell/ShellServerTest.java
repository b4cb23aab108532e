package com.bravara.fpsmeter.shell;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * ShellServer.main's exit codes, each from its own JVM as app_process starts it: its environment
 * is checked before anything else (2), and a port it can't bind ends it with 3.
 */
public final class ShellServerTest {

    static int run(String mainClass, String token, String port, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.io.tmpdir=" + System.getProperty("java.io.tmpdir"),
                "-Drobolectric.usePreinstrumentedJars=false",
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                mainClass));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD);
        builder.environment().remove("TT_TOKEN");
        builder.environment().remove("TT_PORT");
        if (token != null) builder.environment().put("TT_TOKEN", token);
        if (port != null) builder.environment().put("TT_PORT", port);
        builder.environment().put("TT_VERSION", "38");
        Process process = builder.start();
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("ShellServer didn't exit");
        }
        return process.exitValue();
    }

    @Test
    public void badEnvironmentExitsWith2() throws Exception {
        String token = "0123456789abcdef0123456789abcdef01234567";
        assertEquals(2, run(ShellServer.class.getName(), null, "5555"));
        // 31 characters are one too few.
        assertEquals(2, run(ShellServer.class.getName(), token.substring(0, 31), "5555"));
        assertEquals(2, run(ShellServer.class.getName(), token, "port"));
    }

    @Test
    public void busyPortExitsWith3() throws Exception {
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The service is a Binder, so this run needs Robolectric's runtime: InChild calls main.
            assertEquals(3, run(JUnitCore.class.getName(), "0123456789abcdef0123456789abcdef01234567",
                    String.valueOf(taken.getLocalPort()), InChild.class.getName()));
        }
    }

    /** Runs ShellServer.main inside Robolectric, in the child JVM only (main never returns). */
    @RunWith(RobolectricTestRunner.class)
    public static final class InChild {
        @Test
        public void main() {
            ShellServer.main(new String[0]);
        }
    }
}
