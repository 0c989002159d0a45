/*
 * Runs under the French locale to check how a manual is fetched. appGuide() walks from Settings
 * through Help, Manuals and the app's manual types to the first manual, which opens
 * PDFViewActivity. The viewer first asks the server for the _fr file and, when that is missing,
 * for the default one. The downloaded bytes are saved under external storage, and a view intent
 * for application/pdf is started. When neither file exists, Back still finishes the viewer.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Environment;

import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** A manual is downloaded from the server, saved and handed to a PDF viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr")
public class ManualDownloadTest extends ServerRun {

    @Test
    public void missingTranslationFallsBackToTheDefaultManual() throws Exception {
        // The PDF header text padded with zero bytes to 2048, so the saved file can be compared
        // byte for byte.
        byte[] pdf = Arrays.copyOf("%PDF-1.4 App guide".getBytes(), 2048);
        server.manuals.put("/App/AppGuide/INS584-4.pdf", pdf);
        Activity viewer = appGuide();

        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent view = shadowOf(viewer).getNextStartedActivity();
        File saved = new File(Environment.getExternalStorageDirectory(), "Valdatia/Manuals/App/AppGuide/INS584-4.pdf");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("file://" + saved, view.getDataString());
        // The requests come in this order: the translated name first, then the fallback without
        // the language suffix.
        assertEquals(Arrays.asList("/manuals/App/AppGuide/INS584-4_fr.pdf", "/manuals/App/AppGuide/INS584-4.pdf"), server.requests);
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
    }

    /** A manual the server does not hold: the spinner stops and Back leaves the screen. */
    @Test
    public void backLeavesAfterAMissingManual() throws Exception {
        Activity viewer = appGuide();
        // Both requests having reached the server marks the end of the download attempt.
        waitFor(() -> server.requests.size() == 2);
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    /** Settings, Help, Manuals, the app's manuals, its first: the viewer. */
    private Activity appGuide() {
        Activity menu = menu();
        menu.findViewById(R.id.btnAdd).performClick();
        ListActivity settings = (ListActivity) next(menu);
        tapListRow(settings.getListView(), 6);
        ListActivity help = (ListActivity) next(settings);
        tapListRow(help.getListView(), 1);
        ListActivity types = (ListActivity) next(help);
        tapListRow(types.getListView(), 0);
        ListActivity manuals = (ListActivity) next(types);
        tapListRow(manuals.getListView(), 0);
        Activity viewer = next(manuals);
        assertTrue(viewer instanceof PDFViewActivity);
        return viewer;
    }
}
