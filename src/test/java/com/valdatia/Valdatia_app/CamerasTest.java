/*
 * Tests the camera grid, the single live view with PTZ and recording, the MjpegView stream screen,
 * and the camera settings kept in SITES. Each test logs in through menu(). configure() ticks the
 * purchase, enables cameras and PTZ in the site's settings and types each camera's fields. The
 * tests then count frames and moves on two loopback CameraStandIn instances, which are built
 * before each test and closed after it. Every wait polls its condition every 20 ms, idling the
 * main looper, and fails after 15 s.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.MjpegView.MjpegView;
import com.valdatia.Valdatia_rkp.R;
import com.valdatia.host.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The camera grid, the live stream and the camera settings; the cameras are stand-ins on loopback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamerasTest extends AppRun {
    private CameraStandIn basic, digest;

    @Before
    public void cameras() throws Exception {
        basic = new CameraStandIn("admin", "basic1", false);
        digest = new CameraStandIn("viewer", "digest2", true);
    }

    @After
    public void off() {
        basic.close();
        digest.close();
    }

    @Test
    public void gridSingleViewPtzAndRecord() throws Exception {
        Activity menu = menu();
        // Gate gives the address and port separately, while Yard gives a full URL and no port, so
        // both forms are used. Door reuses Gate's port with a wrong password, and Spare has no
        // address.
        configure(menu, new String[][] {
                {"Gate", "127.0.0.1", "" + basic.port(), "admin", "basic1"},
                {"Yard", "http://127.0.0.1:" + digest.port(), "", "viewer", "digest2"},
                {"Door", "127.0.0.1", "" + basic.port(), "admin", "wrong"},
                {"Spare", "", "", "", ""}});
        tapMenu(menu, 4);
        CamerasActivity cams = (CamerasActivity) next(menu);
        ImageButton[] grid = {cams.findViewById(R.id.imageButton1), cams.findViewById(R.id.imageButton2),
                cams.findViewById(R.id.imageButton3), cams.findViewById(R.id.imageButton4)};
        // The drawables shown before any fetch are kept so that assertSame can prove they were
        // never replaced.
        Drawable placeholder = grid[3].getDrawable(), door = grid[2].getDrawable();
        waitFor(() -> width(grid[0]) == CameraStandIn.WIDTH && width(grid[1]) == CameraStandIn.WIDTH);
        int polled = digest.frames();
        // More than two further Yard frames give the grid's polling time to reach Door as well.
        waitFor(() -> digest.frames() > polled + 2); // more polls, the wrong password's too
        assertSame("wrong password: no image replaces what is shown", door, grid[2].getDrawable());
        assertSame("no address: not fetched", placeholder, grid[3].getDrawable());

        grid[0].performClick();
        ImageButton single = cams.findViewById(R.id.imageButton);
        TextView title = cams.findViewById(R.id.tvTitle);
        assertEquals("Gate", title.getText().toString());
        View up = cams.findViewById(R.id.imageButtonUp);
        assertEquals(View.VISIBLE, up.getVisibility());
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> basic.moves().size() == 2);
        assertEquals(Arrays.asList("command=2", "command=1"), basic.moves());

        File store = new File(Environment.getExternalStorageDirectory(), "Valdatia");
        cams.findViewById(R.id.imageButtonRecord).performClick();
        waitFor(() -> jpegs(store).length > 0);
        cams.findViewById(R.id.imageButtonRecord).performClick();
        assertEquals(CameraStandIn.WIDTH, javax.imageio.ImageIO.read(jpegs(store)[0]).getWidth());
        assertTrue(jpegs(store)[0].getPath().contains("/Gate/"));

        cams.findViewById(R.id.imageButtonNext).performClick();
        assertEquals("Yard", title.getText().toString());
        int before = digest.frames();
        // After Next, Yard's frame count must rise and the single view must show a full-width
        // frame, so the stream really switched.
        waitFor(() -> digest.frames() > before + 1 && width(single) == CameraStandIn.WIDTH);
        cams.findViewById(R.id.imageButtonPrevious).performClick();
        assertEquals("Gate", title.getText().toString());
        leave(cams);
    }

    @Test
    public void cameraActivityPlaysTheStream() throws Exception {
        Activity menu = menu();
        configure(menu, new String[][] {
                {"Gate", "http://127.0.0.1:" + basic.port(), "", "admin", "basic1"},
                {"Yard", "http://127.0.0.1:" + digest.port(), "", "viewer", "wrong"}});
        // Nothing in the app starts CameraActivity; Android can.
        Activity live = start(new Intent(app(), CameraActivity.class));
        // The MjpegView is the first child of the screen's content view.
        MjpegView view = (MjpegView) ((android.view.ViewGroup) live.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> basic.frames() > 2);
        Bitmap first = draw(view);
        int seen = basic.frames();
        waitFor(() -> basic.frames() > seen + 2);
        Bitmap later = draw(view);
        // A pixel at x 4 and half the view's height is sampled. It is not black once a frame is
        // drawn, and two draws a few frames apart must differ.
        int x = 4, y = view.getHeight() / 2;
        assertNotEquals(Color.BLACK, first.getPixel(x, y));
        assertFalse("the picture moves", first.sameAs(later));

        live.findViewById(R.id.btnAdd).performClick();
        // After btnAdd the sampled pixel is expected to turn black; waiting rather than asserting
        // allows that to happen on a later draw.
        waitFor(() -> draw(view).getPixel(x, y) == Color.BLACK);
        live.findViewById(R.id.btnBack).performClick();
        assertTrue(live.isFinishing());
    }

    @Test
    public void cameraSettingsSaveAndEnableSwitches() {
        Activity menu = menu();
        configure(menu, new String[][] {{"Gate", "127.0.0.1", "8081", "admin", "basic1"},
                {"Yard", "127.0.0.1", "8082", "viewer", "digest2"}});
        // Menu row 4 is labelled Cameras only while cameras are enabled.
        assertEquals("Cameras", label(menu, 4));
        String stored = prefs().getString("SITES", "");
        // SITES keeps the typed camera fields, here Yard's name, port and password.
        assertTrue(stored, stored.contains("Yard") && stored.contains("8082") && stored.contains("digest2"));

        Activity settings = siteSettings(menu);
        // Settings row 6 opens the camera list and row 7 the enable switches, as configure() uses
        // them.
        Activity list = pick(settings, 6);
        assertEquals("Yard", label(list, 1));
        Activity details = pick(list, 1);
        assertEquals("8082", ((EditText) details.findViewById(R.id.editText3)).getText().toString());
        details.findViewById(R.id.btnBack).performClick();

        Activity enable = pick(settings, 7);
        assertTrue(((CheckBox) enable.findViewById(R.id.checkBox1)).isChecked());
        assertTrue(((CheckBox) enable.findViewById(R.id.checkBox2)).isChecked());
        ((CheckBox) enable.findViewById(R.id.checkBox1)).setChecked(false);
        ((CheckBox) enable.findViewById(R.id.checkBox2)).setChecked(false);
        enable.findViewById(R.id.btnBack).performClick();
        // The settings list is rebuilt on resume, so row 6 now has no label.
        resume(settings);
        assertNull("camera row hidden", label(settings, 6));
        // Unticking the second box stores PTZENABLED false in the SITES JSON.
        assertTrue(prefs().getString("SITES", "").contains("\"PTZENABLED\":false"));
        settings.findViewById(R.id.btnBack).performClick();
        resume(menu);
        assertNull(label(menu, 4));
    }

    // --- the user's steps ---

    private Activity menu() {
        // With SHOWDISCLAIMER already stored, the screen started after login is the menu.
        prefs().edit().putInt("SHOWDISCLAIMER", 1).commit();
        return next(logIn("Master", "123456"));
    }

    /**
     * Ticks "enable cameras" on the purchases screen (nothing in the app opens it; Android can),
     * then in the site's settings enables cameras and PTZ and types each camera's name, address,
     * port, user and password; returns to the menu.
     */
    private void configure(Activity menu, String[][] cameras) {
        Activity purchases = start(new Intent(app(), SettingsPurchasesActivity.class));
        ((CheckBox) purchases.findViewById(R.id.checkBox1)).setChecked(true);
        purchases.findViewById(R.id.btnBack).performClick();

        Activity settings = siteSettings(menu);
        Activity enable = pick(settings, 7);
        ((CheckBox) enable.findViewById(R.id.checkBox1)).setChecked(true);
        ((CheckBox) enable.findViewById(R.id.checkBox2)).setChecked(true);
        enable.findViewById(R.id.btnBack).performClick();
        resume(settings);

        Activity list = pick(settings, 6);
        for (int i = 0; i < cameras.length; i++) {
            Activity details = pick(list, i);
            // The field ids follow the column order of each cameras row: name, address, port,
            // user, password.
            int[] fields = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText5, R.id.editText6};
            for (int f = 0; f < fields.length; f++) {
                ((EditText) details.findViewById(fields[f])).setText(cameras[i][f]);
            }
            details.findViewById(R.id.btnBack).performClick();
            // Idling after each Back runs the work that the click posted before the next row is
            // opened.
            idle();
        }
        list.findViewById(R.id.btnBack).performClick();
        settings.findViewById(R.id.btnBack).performClick();
        resume(menu);
    }

    /** Menu row 1, long-press the site, Edit. */
    private Activity siteSettings(Activity menu) {
        tapMenu(menu, 1);
        Activity sites = next(menu);
        ListView lv = sites.findViewById(R.id.listView);
        // Long-pressing site 0 opens a dialog whose neutral button is Edit.
        lv.getAdapter().getView(0, null, lv).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Activity settings = next(sites);
        sites.findViewById(R.id.btnBack).performClick();
        return settings;
    }

    private void tapMenu(Activity menu, int row) {
        ListView lv = menu.findViewById(R.id.listView);
        // Menu rows get a raw ACTION_UP touch, while list screens go through performItemClick in
        // pick().
        lv.getAdapter().getView(row, null, lv).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    private Activity pick(Activity listScreen, int row) {
        ListView lv = listScreen.findViewById(android.R.id.list);
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        idle();
        return next(listScreen);
    }

    /** The row's text, or null for a hidden row. */
    private String label(Activity screen, int row) {
        // The menu's list has the id R.id.listView, while the settings screens use
        // android.R.id.list.
        ListView lv = screen.findViewById(screen instanceof MenuTableViewActivity ? R.id.listView : android.R.id.list);
        TextView text = lv.getAdapter().getView(row, null, lv).findViewById(R.id.label);
        return text == null ? null : text.getText().toString();
    }

    /** Back on a screen after the one above it closed. */
    private void resume(Activity screen) {
        // onPause and then onResume run on the same instance, and idling lets the work they post
        // finish.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        idle();
    }

    /** Leaves the camera screen (its fetch loops stop) and lets the last fetches end. */
    private void leave(Activity cams) throws InterruptedException {
        cams.findViewById(R.id.btnBack).performClick();
        // Ten rounds of 50 ms, about half a second, each idling the looper.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(cams.isFinishing());
    }

    // --- what the screen shows ---

    /** The width of the picture shown, 0 for none. */
    private static int width(ImageButton button) {
        Drawable d = button.getDrawable();
        // Returns 0 unless a BitmapDrawable with a bitmap is shown, so a width of WIDTH means a
        // fetched frame.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private static Bitmap draw(View view) {
        // The pixels are real only because the class runs in NATIVE graphics mode.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    private static File[] jpegs(File dir) {
        java.util.List<File> found = new java.util.ArrayList<>();
        File[] files = dir.listFiles();
        // listFiles gives null for a missing directory, which is treated as empty, so polling
        // before the first recording is harmless.
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) found.addAll(Arrays.asList(jpegs(f)));
            else if (f.getName().endsWith(".jpg")) found.add(f);
        }
        return found.toArray(new File[0]);
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 15 s deadline is checked before each 20 ms sleep, so a condition that is never met
        // fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            idle();
        }
    }
}
