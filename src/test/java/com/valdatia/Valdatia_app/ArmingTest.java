package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.widget.SegmentedButton;
import com.valdatia.host.PanelStandIn;
import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Areas set, part set, unset and reset from the arming list; an area's name edited. */
@RunWith(RobolectricTestRunner.class)
public class ArmingTest extends PanelRun {
    static final int DISARM = 0, ARM = 1, PART = 2, RESET = 3;
    ListView list;

    @Test
    public void areasFollowTheSegmentChosenAndNamesReachThePanel() throws Exception {
        Activity arming = arming("1234", "1");
        tap(arming, ARM, 0);
        await(() -> panel.full == 1 && icon(0) == R.drawable.armon, 10);
        tap(arming, PART, 1);
        await(() -> panel.part == 2 && icon(1) == R.drawable.partarmon && icon(0) == R.drawable.armon, 10);
        tap(arming, DISARM, 0);
        await(() -> panel.full == 0 && icon(0) == R.drawable.disarmon, 10);

        panel.zone(2, 1); // area 1 not ready: the panel is not asked
        poll();
        tap(arming, ARM, 0);
        assertEquals(arming.getString(R.string.ArmingNotAllowed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        panel.zone(13, 1); // area 2, part set, alarms
        tap(arming, DISARM, 1);
        tap(arming, RESET, 1);
        await(() -> panel.part == 0 && panel.alarm == 0, 10);
        assertEquals("[XA, XY, XD, XD, XR]", panel.commands.stream().filter(c -> c.startsWith("X") && !c.equals("X3")).toList().toString());

        list.getChildAt(1).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Activity name = next(arming);
        assertEquals("Area 2", ((EditText) name.findViewById(R.id.editText1)).getText().toString());
        ((EditText) name.findViewById(R.id.editText1)).setText("Garden Shed");
        name.findViewById(R.id.btnBack).performClick();
        await(() -> panel.areaNames[1].equals("Garden Shed"), 10);
        back(arming);
        await(() -> ((TextView) list.getChildAt(1).findViewById(R.id.label)).getText().toString().equals("Garden Shed"), 10);
    }

    /** An area of another user is an empty row without a button; the user's own area sets. */
    @Test
    public void onlyTheUsersAreasHaveButtons() throws Exception {
        Activity arming = arming("5555", "2"); // the Cleaner: area 1 only
        assertNull(list.getChildAt(1).findViewById(R.id.logoCell));
        tap(arming, ARM, 0);
        await(() -> panel.full == 1 && icon(0) == R.drawable.armon, 10);
    }

    /** The arming list of the site's user, connected through the panel menu, once it has the areas' status. */
    private Activity arming(String code, String id) throws Exception {
        panel = new PanelStandIn("5678", "");
        panel.pointSite(prefs(), true, "5678", "", 1);
        Globals.USERCODE = code;
        Globals.USERID = id;
        Globals.siteDict.writeSite(0);
        Globals.siteDict.updateSite(0);
        prefs().edit().putBoolean("BASIC_ARMING", true).commit();
        Activity site = panelMenu(menu());
        await(() -> led(site) == R.drawable.leddarkblue, 30);
        tapRow(site, 1);
        Activity arming = next(site);
        list = arming.findViewById(R.id.listView);
        await(() -> list.getChildCount() == 2 && panel.commands.contains("P"), 15);
        return arming;
    }

    private void tap(Activity arming, int segment, int row) {
        ((SegmentedButton) arming.findViewById(R.id.segmented)).getChildAt(segment).performClick();
        list.getChildAt(row).findViewById(R.id.logoCell).performClick();
        idle();
    }

    /** Waits for the screen's next status read. */
    private void poll() {
        long reads = panel.commands.stream().filter("P"::equals).count();
        await(() -> panel.commands.stream().filter("P"::equals).count() > reads + 1, 10);
    }

    /** The icon a row shows once the screen has drawn its next frame. */
    private int icon(int row) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return shadowOf(list.getChildAt(row).findViewById(R.id.logoCell).getBackground()).getCreatedFromResId();
    }
}
