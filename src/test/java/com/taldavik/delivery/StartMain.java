/*
 * Starts the launcher Activity under Robolectric with native graphics, waits through settle until
 * its start-up work has posted back, prints describe's text summary of the main screen and renders
 * the window into a PNG file. settle and describe are public static so other tests reuse them: one
 * to wait for a started Main, the other to read its sections, parts and balances.
 */
package com.taldavik.delivery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.main.MainActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: builds and starts the launcher com.taldavik.delivery.Main (or the edition's Main
 * named by -Dmain.class) the way Android
 * does, prints what the main screen shows (title, parts, balances) and writes a PNG of its window
 * to target/main-screen.png (or the file named by -Dmain.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    /** Lets the start's threads (login, balances) post back, until the parts show or 20 s pass. */
    public static void settle(MainActivity main) throws InterruptedException {
        // Polls up to 200 times at 100 ms, about 20 s. It stops once parts is non-empty, but not
        // before the 22nd pass (about 2 s), so later posts such as balances also arrive.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!main.parts.isEmpty() && i > 20) break;
            Thread.sleep(100);
        }
        // A last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title, each section with its buttons, and the balances shown. */
    public static String describe(MainActivity main) {
        StringBuilder out = new StringBuilder();
        out.append("Title: ").append(((TextView) main.findViewById(R.id.textTitle)).getText()).append('\n');
        for (int s = 0; s < main.sections.size(); s++) {
            // sections and sectionParts are read as parallel lists by index; sections with no
            // parts are left out.
            if (main.sectionParts.get(s).isEmpty()) continue;
            out.append("Part ").append(main.sections.get(s)).append(':');
            for (MainActivity.Part p : main.sectionParts.get(s)) out.append(" [").append(p.label).append(']');
            out.append('\n');
        }
        int[] ids = {R.id.textBalanceAcc, R.id.textBalanceBank, R.id.textBalancePOS, R.id.textBalancePosBonds,
                R.id.textBalanceExpenses, R.id.textBalanceRevenue};
        for (int id : ids) {
            TextView t = main.findViewById(id);
            // A balance line is printed only for views that exist in this layout, are visible and
            // hold text.
            if (t != null && t.getVisibility() == View.VISIBLE && t.getText().length() > 0) {
                out.append("Balance: ").append(t.getText()).append('\n');
            }
        }
        return out.toString();
    }

    @Test
    public void start() throws Exception {
        // -Dmain.class picks another MainActivity subclass; without it the delivery launcher is
        // used.
        MainActivity main = Robolectric.buildActivity(Class.forName(System.getProperty("main.class",
                Main.class.getName())).asSubclass(MainActivity.class)).setup().get();
        settle(main);
        System.out.println(describe(main));

        View root = main.getWindow().getDecorView();
        int w = 1080, h = 1920;
        // The decor view is measured and laid out at exactly 1080 by 1920 before drawing, so the
        // image has that size whatever Robolectric's default display is.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String path = System.getProperty("main.png",
                new File(System.getProperty("user.dir"), "target/main-screen.png").getPath());
        File png = new File(path);
        // Creates target, or the parent folder of -Dmain.png, if it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }
}
