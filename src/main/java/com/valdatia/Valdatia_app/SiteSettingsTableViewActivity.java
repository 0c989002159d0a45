/*
 * Shows the settings menu for the currently selected site and opens the editor for a tapped row.
 * onCreate rebuilds Globals.siteDict, loads the site held in Globals.SITE and calls setAdaptor,
 * whose rows depend on build and feature flags in Globals. onListItemClick turns the tapped
 * position into a Globals.SelectedScreen code and starts the matching activity, most often
 * SiteDetailsActivity. On leaving, endActivity removes the site again if its host, port and
 * password are all empty, provided more than one site exists. onResume refreshes the title and
 * rows when AppDelegate.onAppResume returns true.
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
import com.valdatia.Valdatia_app.Controllers.SiteDictionary;
import com.valdatia.Valdatia_app.adaptor.SiteSettingsArrayAdapter;
import com.valdatia.Valdatia_rkp.R;

import java.util.ArrayList;

public class SiteSettingsTableViewActivity extends ListActivity {

    String tag = "";

    Button btnBack;
    TextView tvTitle;
    Button btnAdd;
    ImageView ivConnect;
    ArrayList<String> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        Window window = this.getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // A fresh SiteDictionary is made each time this screen is created. SelectedScreen is reset
        // to 0, and the site details are loaded before setAdaptor and the title read from Globals.
        Globals.siteDict = new SiteDictionary();

        Globals.SelectedScreen = 0;

        Globals.siteDict.getSiteDetails();

        Globals.siteDict.readSite(Globals.SITE);

        setAdaptor();

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(Globals.SITENAME);
        btnAdd = (Button)findViewById(R.id.btnAdd);
        btnAdd.setText("");
        btnAdd.setEnabled(false);
        ivConnect = (ImageView)findViewById(R.id.ivConnect);
        ivConnect.setVisibility(View.INVISIBLE);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText("< " + getResources().getString((R.string.Back)));

        setButtonClicks();

    }

    /**
     * Rebuilds the whole list and replaces the adapter, which is why onResume can call it again to
     * pick up changed flags.
     */
    public void setAdaptor() {
        list = new ArrayList<String>();

        list.add(getResources().getString(R.string.SiteDetails));
        list.add(getResources().getString(R.string.IPDetails));
        list.add(getResources().getString(R.string.SecurityDetails));
        list.add(getResources().getString(R.string.UserAreas));
        list.add(getResources().getString(R.string.Notifications));

        // The URL row's resource text appears only for the eng, app and App build options. Either
        // way the row takes position 5.
        if(Globals.CompileOption == Globals.eng||Globals.CompileOption == Globals.app||Globals.CompileOption == Globals.App) {
            list.add(getResources().getString(R.string.URLDetails));
        }
        else {
            list.add("XXX"); //URLDetails
        }

        // When CAMERASAREENABLED is false, neither camera row is added. OpenRouterPort and Connect
        // then sit at positions 6 and 7, which onListItemClick routes as 8 and 9.
        if (Globals.CAMERASAREENABLED) {
            if (Globals.CAMERASENABLED) {
                list.add(getResources().getString(R.string.CameraDetails));
            }
            else {
                list.add("XXX"); //CameraDetails
            }

            list.add(getResources().getString(R.string.InAppPurchase));
        }

        // The router port row needs the app build and a Tester or Valdatia user type for its
        // resource text. Otherwise the slot holds literal text but keeps its position.
        if(Globals.CompileOption == Globals.app && (Globals.UserType == Globals.Tester || Globals.UserType == Globals.Valdatia)) {
            list.add(getResources().getString(R.string.OpenRouterPort));
        }
        else {
            list.add("XXX"); //OpenRouterPort
        }

        list.add("XXX"); //Connect

        // Replaces any earlier adapter, so repeated calls do not stack rows.
        setListAdapter(new SiteSettingsArrayAdapter(this, list));

        getListView().setDividerHeight(0);
    }

    //=================================================================
    // HANDLE ANY MENU LIST SELECTIONS
    //
    // 0  = SiteDetails
    // 1  = IPDetails
    // 2  = SecurityDetails
    // 3  = UserAreas
    // 4  = Notifications
    // 5  = URLDetails
    // 6  = CameraDetails
    // 7  = InAppPurchase
    // 8  = OpenRouterPort
    // 9  = Connect
    //=================================================================
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        v.setPressed(true);

        // Without the camera rows a position from 6 on stands for the row two further on.
        if (!Globals.CAMERASAREENABLED && position >= 6) {
            position += 2;
        }

        // Screen codes: position 4 sets 40, and position 9 gives 59 before opening
        // ConnectActivity. Positions 0, 1, 2 and 5 fall to the last branch and give 50, 51, 52 and
        // 55. For example, with cameras off a tap at 7 becomes 9, so SelectedScreen is 59.
        if (position == 3) {
            startSmartkeyAreas();
        }
        else if (position == 4) {
            Globals.SelectedScreen = 40;
            startSiteDetails();
        }
        else if (position == 6) {
            startCameraDetails();
        }
        else if (position == 7) {
            startCamerasEnable();
        }
        else if (position == 8) {
            startOpenPort();
        }
        else if (position == 9) {
            Globals.SelectedScreen = position + 50;
            startConnect();
        }
        else {
            Globals.SelectedScreen = position + 50;
            startSiteDetails();
        }

    }

    public void startSmartkeyAreas() {
        Intent intent = new Intent(this, SmarkeyAreasActivity.class);
        startActivity(intent);
    }

    /**
     * Position 2 arrives here as 52 and is raised to 152 when PANELVERSION is 0 or at least 301;
     * with PANELVERSION 300 it stays 52. The intent passes no extras, so the only selection made
     * here is in Globals.SelectedScreen.
     */
    public void startSiteDetails() {
        Intent intent = new Intent(this, SiteDetailsActivity.class);
        if (Globals.SelectedScreen == 52) {
            if (Globals.PANELVERSION == 0 || Globals.PANELVERSION >= 301) {
                Globals.SelectedScreen = Globals.SelectedScreen + 100;
            }
        }
        startActivity(intent);
    }

    public void startCameraDetails() {
        Intent intent = new Intent(this, CameraTableViewActivity.class);
        startActivity(intent);
    }

    public void startCamerasEnable() {
        Intent intent = new Intent(this, CamerasEnableActivity.class);
        startActivity(intent);
    }

    public void startOpenPort() {
        Intent intent = new Intent(this, OpenPortActivity.class);
        startActivity(intent);
    }

    public void startConnect() {
        Intent intent = new Intent(this, ConnectActivity.class);
        startActivity(intent);
    }

    /**
     * The count guard keeps the last site: with only one site nothing is deleted, but the screen
     * still closes.
     */
    public void deleteSite() {
        if (Globals.NUMBEROFSITESINARRAY > 1) {
            Globals.siteDict.deleteSite(Globals.SITE);
        }
        endActivity();
    }

    public void setButtonClicks() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                endActivity();
            }
        });

        // btnAdd is blank and disabled after onCreate, so this listener only runs if something
        // enables the button.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteSite();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(tag, "onResume() event");
        Boolean panelFlag = AppDelegate.onAppResume(this);

        // Only when AppDelegate.onAppResume returns true are the title and rows rebuilt, picking
        // up any change to Globals.SITENAME or the flags setAdaptor reads.
        if (panelFlag) {
            tvTitle.setText(Globals.SITENAME);
            setAdaptor();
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
        // If a site was added but the details not entered then remove from the list
        if (Globals.HOSTIP.length() == 0 && Globals.HOSTPORT.length() == 0 && Globals.UDLPASSWORD.length() == 0) {
            // Deletion needs all three values empty, so a site with only a password set is kept,
            // and the only remaining site is never removed.
            if (Globals.NUMBEROFSITESINARRAY > 1) {
                Globals.siteDict.deleteSite(Globals.SITE);
            }
        }

        finish();
    }

    /**
     * Replaces the default close transition with the reverse of the slide used in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
