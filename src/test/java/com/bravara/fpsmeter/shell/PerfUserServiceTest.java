/*
 * Points PerfUserService at the PhoneTools class and at a temporary folder that serves as the
 * phone's file system, all through system properties, then checks the text each reading method
 * returns. The @Before method sets the shared properties before every test. Per-test properties
 * such as phone.temps and phone.layer are set before the service is constructed.
 */
package com.bravara.fpsmeter.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.stubs.PhoneTools;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * PerfUserService's readings through its fallbacks: files it can't read directly go to cat,
 * service dumps to dumpsys (both answered by PhoneTools), ping to the configured host.
 */
@RunWith(RobolectricTestRunner.class)
public final class PerfUserServiceTest {
    /**
     * JUnit creates and deletes a fresh folder around each test, and its root becomes phone.root.
     */
    @Rule
    public TemporaryFolder phone = new TemporaryFolder();

    @Before
    public void tools() {
        // The tool class is passed by name as a string, not as a class reference.
        System.setProperty("perf.shell.tools", PhoneTools.class.getName());
        System.setProperty("perf.ping.target", "127.0.0.1");
        System.setProperty("phone.root", phone.getRoot().getPath());
        // Robolectric's own thermal binder dumps nothing; the phone's tool answers instead.
        ShadowServiceManager.setServiceAvailability("thermalservice", false);
    }

    @Test
    public void thermalKeepsTemperatureLines() {
        // Entries are written as name=value pairs separated by commas.
        System.setProperty("phone.temps", "CPU0=45.5,battery=31");
        String temps = new PerfUserService().getThermalTemps();
        // Traced: CPU0 comes out with mType 0 and battery with mType 2, and 31 prints as 31.0.
        // Each line is tab-indented, and there is no trailing newline.
        assertEquals("\tTemperature{mValue=45.5, mType=0, mName=CPU0, mStatus=0}\n"
                + "\tTemperature{mValue=31.0, mType=2, mName=battery, mStatus=0}", temps);
    }

    @Test
    public void limitsReadThroughCat() throws Exception {
        File battery = new File(phone.getRoot(), "sys/class/power_supply/battery");
        battery.mkdirs();
        // charge_full_design is never written, charge_full holds N/A and cycle_count holds 412.
        // The expected start shows the first two as empty values and keeps the order design, full,
        // cycles.
        Files.write(new File(battery, "cycle_count").toPath(), "412\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(battery, "charge_full").toPath(), "N/A\n".getBytes(StandardCharsets.UTF_8));
        String limits = new PerfUserService().getCpuAndBatteryLimits();
        assertTrue(limits, limits.startsWith("bat.charge_full_design=\nbat.charge_full=\nbat.cycle_count=412\n"));
    }

    @Test
    public void pingGoesToTheConfiguredHost() {
        PerfUserService service = new PerfUserService();
        String reply = service.ping(1, 1);
        // The reply must name the host set in perf.ping.target, not 8.8.8.8.
        assertTrue(reply, reply.contains("127.0.0.1") && !reply.contains("8.8.8.8"));
        assertEquals("", service.ping(2, 1));
    }

    @Test
    public void latencyRefusesMultiLineLayer() {
        System.setProperty("phone.layer", "a");
        PerfUserService service = new PerfUserService();
        // A layer name containing a newline gets an empty reply, while the single-line name
        // matching phone.layer gets a non-empty one.
        assertEquals("", service.getSurfaceLatency("a\nb"));
        assertFalse(service.getSurfaceLatency("a").isEmpty());
    }
}
