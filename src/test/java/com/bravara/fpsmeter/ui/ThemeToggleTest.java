package com.bravara.fpsmeter.ui;

import static org.junit.Assert.assertSame;

import app.core.Palette;
import app.core.SettingsActionTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The dark/light look: the Settings "Theme" row saves the other look and the recreated screen is
 * built with it; a second tap goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeToggleTest {
    @Test
    public void themeRowSwitchesTheLookBothWays() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertSame(Palette.DARK, controller.get().palette);

        new SettingsActionTask(controller.get(), (byte) 0).invoke();
        controller.recreate();
        assertSame(Palette.LIGHT, controller.get().palette);

        new SettingsActionTask(controller.get(), (byte) 0).invoke();
        controller.recreate();
        assertSame(Palette.DARK, controller.get().palette);
    }
}
