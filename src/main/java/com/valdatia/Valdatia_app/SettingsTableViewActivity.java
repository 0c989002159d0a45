/*
 * Shows the settings menu as a seven-row list and opens a separate activity for whichever row is
 * tapped. onCreate builds the row texts, hands them to SettingsArrayAdapter and fills in the
 * custom title bar. onListItemClick maps the tapped position to one of the start methods, and each
 * of those launches its activity with a plain Intent. Every lifecycle callback logs the event and
 * forwards itself to AppDelegate. Exits go through endActivity and the overridden finish, so the
 * closing slide animation plays.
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
import com.valdatia.Valdatia_app.adaptor.SettingsArrayAdapter;
import com.valdatia.Valdatia_rkp.R;

import java.util.ArrayList;

public class SettingsTableViewActivity extends ListActivity {

    String tag = "";

    Button btnBack;
    TextView tvTitle;
    Button btnAdd;
    ImageView ivConnect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slide-in animation for opening this screen; the overridden finish plays the mirror pair
        // when it closes.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        Window window = this.getWindow();

        // Turns off a translucent status bar and lets the window draw the bar's background, which
        // setStatusBarColor needs before its colour shows.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Window features must be requested before any content is installed. Here setListAdapter
        // is what first puts the list view in place, so this call has to stay above it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // The order of these adds fixes each row's position, and onListItemClick picks a screen by
        // position alone. Inserting or moving a row here therefore means changing the switch too.
        // For example, the fifth add lands at position 4, which opens SettingsConnectionActivity.
        ArrayList<String> list = new ArrayList<String>();

        list.add(getResources().getString(R.string.Login));

        list.add(getResources().getString(R.string.Layout));

        list.add(getResources().getString(R.string.Feedback));
        list.add(getResources().getString(R.string.Security));

        // This row's text is a literal rather than a resource string, but it still takes position
        // 4 and routes to the connection screen.
        list.add("XXX"); //Connection

        list.add(getResources().getString(R.string.Warnings));

        list.add(getResources().getString(R.string.Help));

        setListAdapter(new SettingsArrayAdapter(this, list));

        // A zero divider height removes the separator lines between rows.
        getListView().setDividerHeight(0);

        // This inflates R.layout.title into the custom title area. The findViewById calls that
        // follow look up views inside that layout, so they must come after this line.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.Settings));
        btnAdd = (Button)findViewById(R.id.btnAdd);
        // Hidden and disabled here; setButtonClicks also gives it an empty listener, so a click
        // would do nothing.
        btnAdd.setVisibility(View.INVISIBLE);
        btnAdd.setEnabled(false);
        ivConnect = (ImageView)findViewById(R.id.ivConnect);
        ivConnect.setVisibility(View.INVISIBLE);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText("< " + getResources().getString(R.string.Menu));

        setButtonClicks();

    }

    //=================================================================
    // HANDLE ANY MENU LIST SELECTIONS
    //
    // 0  = Login
    // 1  = Layout
    // 2  = Feedback
    // 3  = Security
    // 4  = Connection
    // 5  = Warnings
    // 6  = Help
    //=================================================================
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Shows the tapped row in its pressed state while the next activity opens.
        v.setPressed(true);

        // A position outside 0 to 6 matches no case and is ignored.
        switch(position) {
            case 0:
                startLogin();
                break;
            case 1:
                startLayout();
                break;
            case 2:
                startFeedback();
                break;
            case 3:
                startSecurity();
                break;
            case 4:
                startConnection();
                break;
            case 5:
                startWarnings();
                break;
            case 6:
                startHelp();
                break;
        }

    }

    public void startLogin() {
        Intent intent = new Intent(this, SettingsLoginActivity.class);
        startActivity(intent);
    }

    public void startLayout() {
        Intent intent = new Intent(this, SettingsLayoutActivity.class);
        startActivity(intent);
    }

    public void startFeedback() {
        Intent intent = new Intent(this, SettingsFeedbackActivity.class);
        startActivity(intent);
    }

    public void startSecurity() {
        Intent intent = new Intent(this, SettingsSecurityActivity.class);
        startActivity(intent);
    }

    public void startConnection() {
        Intent intent = new Intent(this, SettingsConnectionActivity.class);
        startActivity(intent);
    }

    public void startWarnings() {
        Intent intent = new Intent(this, SettingsWarningsActivity.class);
        startActivity(intent);
    }

    public void startHelp() {
        Intent intent = new Intent(this, HelpTableViewActivity.class);
        startActivity(intent);
    }

    /**
     * The back button goes through endActivity, the same path the system back key takes in
     * onBackPressed.
     */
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
        // When AppDelegate.onAppResume returns true and Globals.LAYOUTCHANGED is set, this menu
        // closes itself instead of staying on screen.
        Boolean panelFlag = AppDelegate.onAppResume(this);

        if (panelFlag) {
            if (Globals.LAYOUTCHANGED) {
                endActivity();
            }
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
     * Every close, from endActivity or anywhere else, replaces the default transition with the
     * reverse of the slide used in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
