/*
 * Shows a list of manual categories whose eight rows are always built in the same order, with each
 * gated row labelled from the global panel range, build option, unlock flag and user type. A row
 * that fails its gate gets the string "XXX" instead of its real label, so no position ever shifts.
 * Tapping a row stores a category code derived from that position in Globals.ManualType and opens
 * ManualTableViewActivity. Lifecycle callbacks log and forward to AppDelegate, and the list is
 * rebuilt on resume when AppDelegate returns true.
 */
package com.valdatia.Valdatia_app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.adaptor.ManualTypeArrayAdapter;
import com.valdatia.Valdatia_rkp.R;

import java.util.ArrayList;

public class ManualTypeTableViewActivity extends ListActivity {

    String tag = "";
    TextView tvTitle;
    ImageView ivConnect;

    Button btnAdd;
    Button btnBack;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in pair used on entry; the finish override applies the mirrored pair on exit.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Must precede setAdapter, because setting a ListActivity's adapter installs its content
        // view, and window features have to be requested before any content is added.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setAdapter();

        // The custom title layout holds tvTitle, btnAdd, ivConnect and btnBack, so these lookups
        // only work after this call.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.Instructions));
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setVisibility(View.INVISIBLE);
        ivConnect = (ImageView) findViewById(R.id.ivConnect);
        ivConnect.setVisibility(View.INVISIBLE);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText("< " + getResources().getString(R.string.Back));
        setButtonClicks();
    }

    /**
     * Builds exactly eight rows in order: App, Premier Elite, Premier Series, Premier
     * International, Communicators, Ancillaries, Ricochet, Sounders. onListItemClick turns a
     * position straight into a code, so rows may only be swapped for "XXX" and never removed.
     */
    public void setAdapter() {
        ArrayList<String> typelist = new ArrayList<String>();

        typelist.add(getResources().getString(R.string.App));

        // Writes "0" back into the global so the Integer.valueOf calls below do not throw on an
        // empty range.
        if (Globals.PANELRANGE.equals(""))
            Globals.PANELRANGE = "0";

        // Shown when the panel range is Elite, when the app is unlocked under the eng or app
        // build, or when the user is an Engineer, Tester or Valdatia user; the next two rows
        // repeat this gate with their own range.
        if (Integer.valueOf(Globals.PANELRANGE) == Globals.prElite || (Globals.CompileOption == Globals.eng && Globals.APPUNLOCKED) || (Globals.CompileOption == Globals.app && Globals.APPUNLOCKED)
                        || Globals.UserType == Globals.Engineer || Globals.UserType == Globals.Tester || Globals.UserType == Globals.Valdatia) {

            typelist.add(getResources().getString(R.string.PremierElite));
        }
        else {
            typelist.add("XXX");
        }

        if (Integer.valueOf(Globals.PANELRANGE) == Globals.prPremier || (Globals.CompileOption == Globals.eng && Globals.APPUNLOCKED) || (Globals.CompileOption == Globals.app && Globals.APPUNLOCKED)
                || Globals.UserType == Globals.Engineer || Globals.UserType== Globals.Tester  || Globals.UserType == Globals.Valdatia) {

            typelist.add( getResources().getString(R.string.PremierSeries));
        }
        else {
            typelist.add("XXX");
        }

        if (Integer.valueOf(Globals.PANELRANGE) == Globals.prPremierInt || (Globals.CompileOption == Globals.eng && Globals.APPUNLOCKED) || (Globals.CompileOption == Globals.app && Globals.APPUNLOCKED)
                || Globals.UserType == Globals.Engineer || Globals.UserType == Globals.Tester  || Globals.UserType == Globals.Valdatia) {

            typelist.add(getResources().getString(R.string.PremierInternational));
        }
        else {
            typelist.add("XXX");
        }

        // A narrower gate than the rows above: only an unlocked eng build, a Tester or a Valdatia
        // user qualifies. One placeholder is added per hidden row, so two are needed here.
        if ((Globals.CompileOption == Globals.eng && Globals.APPUNLOCKED) || Globals.UserType == Globals.Tester || Globals.UserType == Globals.Valdatia) {
            typelist.add(getResources().getString(R.string.Communicators));
            typelist.add(getResources().getString(R.string.Ancilliaries));
        }

        else {
            typelist.add("XXX");
            typelist.add("XXX");
        }

        // Ricochet and Sounders are listed for everyone.
        typelist.add(getResources().getString(R.string.Ricochet));

        typelist.add( getResources().getString(R.string.Sounders));

        ManualTypeArrayAdapter adapter = new ManualTypeArrayAdapter(this, typelist);

        setListAdapter(adapter);
        getListView().setDividerHeight(0);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The code is (position+1)*100. For example, Premier Series at position 2 gives 300 and
        // Sounders at position 7 gives 800. A placeholder row also yields its slot's code when
        // tapped.
        Globals.ManualType = (position+1) * 100 ;
        startManuals();
    }
    public void startManuals() {
        Intent intent = new Intent (this, ManualTableViewActivity.class);
        startActivity(intent);
    }
    public void setButtonClicks() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                endActivity();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(tag, "onResume() event");
        // The list is rebuilt only when AppDelegate returns true, so the row gates are
        // re-evaluated against the current Globals flags.
        boolean Unlocked = AppDelegate.onAppResume(this);
        if(Unlocked) {

            setAdapter();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.w(tag, "onStart() event");
        AppDelegate.onAppStart(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        Log.w(tag, "onRestart() event");
        AppDelegate.onAppRestart(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.w(tag, "onPause() event");
        AppDelegate.onAppPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.w(tag, "onStop() event");
        AppDelegate.onAppStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.w(tag, "onDestroy() event");
        AppDelegate.onAppDestroy(this);
    }

    @Override
    public void onBackPressed() {

        endActivity();
    }

    public void endActivity() {
        finish();
    }

    /**
     * Every exit path ends here, so each one gets the reverse slide animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
