/*
 * Drives the launcher Main as a user would. After StartMain.settle lets its start finish,
 * pressPart finds a part's button by its label, clicks it and polls for the Intent it started.
 * Each test then builds the started screen and checks that no error reached
 * ArbGlobal.messageError. Tests drain the Intents Main started on its own before pressing
 * anything, so getNextStartedActivity returns the one caused by the press.
 */
package com.taldavik.delivery;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.main.MainActivity;
import app.main.MainMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts Main, clicks the button of each part and sees that part's screen start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Depth-first search for a clickable TextView (buttons are TextViews) whose text equals label
     * exactly; returns the first match or null.
     */
    public static View findButton(View view, String label) {
        if (view instanceof TextView && view.isClickable() && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findButton(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses the main screen's button of a part and returns the Intent of the screen it started. */
    public static Intent pressPart(MainActivity main, String label) throws Exception {
        View button = findButton(main.findViewById(R.id.layout_parts_view), label);
        assertNotNull("button of " + label, button);
        button.performClick();
        Intent started = null;
        // The click may start its screen through the main looper or from another thread, so the
        // loop idles and polls up to 100 times, 20 ms apart (about 2 s), before failing.
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(main).getNextStartedActivity();
            if (started == null) Thread.sleep(20);
        }
        assertNotNull("a screen was started for " + label, started);
        return started;
    }

    @Test
    public void everyPartOpensItsScreen() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        StartMain.settle(main);
        assertFalse("the admin sees parts", main.parts.isEmpty());
        // Empties the queue of Intents the start itself launched, so the first one read after a
        // press belongs to that press.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        for (MainActivity.Part part : main.parts) {
            Intent started = pressPart(main, part.label);
            // A part screen given without a package is a class of acc.app.accapp; for example
            // "Bills" is expected as "acc.app.accapp.Bills".
            String expected = part.screen.contains(".") ? part.screen : "acc.app.accapp." + part.screen;
            assertEquals(expected, started.getComponent().getClassName());
            // the screen starts and finds its views with no error logged
            arb.mhm.arbstandard.ArbGlobal.messageError = "";
            Robolectric.buildActivity(Class.forName(expected).asSubclass(android.app.Activity.class), started).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(part.label, "", arb.mhm.arbstandard.ArbGlobal.messageError);
        }
    }

    @Test
    public void settingScreensFindEveryView() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        StartMain.settle(main);
        // Each settings screen is built directly, without Main's buttons; settle still runs first
        // so the program's start has completed.
        Class<?>[] screens = {acc.app.accapp.SettingMain.class, acc.app.accapp.SettingPrinter.class,
                acc.app.accapp.SettingScreen.class, acc.app.accapp.SettingPOS.class, acc.app.accapp.SettingDefault.class,
                acc.app.accapp.SettingAccounts.class, acc.app.accapp.SettingInventory.class,
                acc.app.accapp.SettingSync.class, acc.app.accapp.SettingBackup.class};
        for (Class<?> screen : screens) {
            arb.mhm.arbstandard.ArbGlobal.messageError = "";
            Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class)).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getSimpleName(), "", arb.mhm.arbstandard.ArbGlobal.messageError);
        }
    }

    @Test
    public void menuSettingsOpensTheSettingsScreen() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        StartMain.settle(main);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        // A fresh MainMenu is filled by startMenu and clicked by code without being shown; code 3
        // is expected to start SettingMain from Main.
        MainMenu menu = new MainMenu();
        menu.startMenu();
        menu.clickMenu(3);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull("the settings screen was started", started);
        assertEquals("acc.app.accapp.SettingMain", started.getComponent().getClassName());
    }
}
