/*
 * Connects a site with basic arming on and checks the PC and X10 output lists against the panel.
 * Tapping an output's icon toggles it at the panel, and a second tap clears it. The panel's values
 * fit one bit per output: PC output 1 gives pcOutputs 2, and X10 output 2 gives x10Outputs 4. Each
 * icon turns green or red to match. Renaming goes through the label, a confirm dialog and an edit
 * screen, and the list shows the new name after Back.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valdatia.host.PanelStandIn;
import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** PC and X10 outputs switched on and off at the panel, icons following; an output renamed. */
@RunWith(RobolectricTestRunner.class)
public class OutputsTest extends PanelRun {

    @Test
    public void outputsFollowThePanelAndAreRenamed() throws Exception {
        panel = new PanelStandIn("5678", "");
        panel.pointSite(prefs(), true, "5678", "", 1);
        prefs().edit().putBoolean("BASIC_ARMING", true).commit();
        Activity site = panelMenu(menu());
        await(() -> led(site) == R.drawable.leddarkblue, 30);

        tapRow(site, 2);
        Activity pc = next(site);
        await(() -> rows(pc) == 4, 15);
        tapIcon(pc, 1);
        await(() -> panel.pcOutputs == 2 && icon(pc, 1) == R.drawable.powergreen, 15);
        // Output 0 stays red, so the tap changed only the tapped output.
        assertEquals(R.drawable.powerred, icon(pc, 0));
        tapIcon(pc, 1);
        await(() -> panel.pcOutputs == 0 && icon(pc, 1) == R.drawable.powerred, 15);

        row(pc, 2).findViewById(R.id.label).performClick(); // the name: textButton
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Activity edit = next(pc);
        ((EditText) edit.findViewById(R.id.editText1)).setText("Porch Light");
        edit.findViewById(R.id.btnBack).performClick();
        back(pc);
        await(() -> label(pc, 2).equals("Porch Light"), 15);
        pc.findViewById(R.id.btnBack).performClick();
        back(site);

        tapRow(site, 3);
        Activity x10 = next(site);
        await(() -> rows(x10) == 8, 15);
        tapIcon(x10, 2);
        await(() -> panel.x10Outputs == 4 && icon(x10, 2) == R.drawable.powergreen, 15);
        // Switching X10 output 2 leaves the PC outputs at 0.
        assertEquals(0, panel.pcOutputs);
        tapIcon(x10, 2);
        await(() -> panel.x10Outputs == 0 && icon(x10, 2) == R.drawable.powerred, 15);
    }

    private int rows(Activity screen) {
        return ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount();
    }

    /** The icon as the list last drew it (the row's view reads the link's latest reply). */
    private int icon(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listView);
        // A row not yet drawn returns 0, which matches no drawable id, so the caller's wait keeps
        // polling.
        if (list.getChildCount() <= position) return 0;
        // Reads which resource the background drawable was created from.
        return shadowOf(list.getChildAt(position).findViewById(R.id.logoCell).getBackground()).getCreatedFromResId();
    }

    private String label(Activity screen, int position) {
        return text(row(screen, position), R.id.label);
    }
}
