/*
 * Lets the user switch three warning messages on or off with checkboxes, and keeps the choice both
 * in Globals and in the default SharedPreferences. onCreate loads preferences, sets up the title
 * bar, binds the rows with initialisePage and fills them with setText. setText shows each box as
 * the inverse of its Globals flag. Nothing is saved while the boxes change: endActivity calls
 * saveSettings before finishing, and both the back button and the system back key go through
 * endActivity. Lifecycle callbacks log the event and forward it to AppDelegate.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

public class SettingsWarningsActivity extends Activity {

    String tag = "";

    Button btnBack;
    TextView tvTitle;
    Button btnAdd;
    ImageView ivConnect;

    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        Window window = this.getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // With readAgain false, the defaults from R.xml.preferences are only applied if they have
        // not been applied before, so saved choices are not overwritten. The preferences handle is
        // then stored in Globals for saveSettings to write through.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        Globals.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.settings_warnings);

        // The title views exist only after this inflates R.layout.title, so the lookups below must
        // follow it.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.Warnings));
        btnAdd = (Button)findViewById(R.id.btnAdd);
        btnAdd.setVisibility(View.INVISIBLE);
        ivConnect = (ImageView)findViewById(R.id.ivConnect);
        ivConnect.setVisibility(View.INVISIBLE);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText("< " + getResources().getString(R.string.Settings));

        setButtonClicks();

        // initialisePage has to run before setText, which uses the fields it assigns.
        initialisePage();

        setText();
    }

    /**
     * Binds five label and checkbox pairs, though setText only fills the first three.
     */
    public void initialisePage() {

        textView1 = (TextView)findViewById(R.id.textView1);
        textView2 = (TextView)findViewById(R.id.textView2);
        textView3 = (TextView)findViewById(R.id.textView3);
        textView4 = (TextView)findViewById(R.id.textView4);
        textView5 = (TextView)findViewById(R.id.textView5);
        checkBox1 = (CheckBox)findViewById(R.id.checkBox1);
        checkBox2 = (CheckBox)findViewById(R.id.checkBox2);
        checkBox3 = (CheckBox)findViewById(R.id.checkBox3);
        checkBox4 = (CheckBox)findViewById(R.id.checkBox4);
        checkBox5 = (CheckBox)findViewById(R.id.checkBox5);

    }

    public void setText() {
        textView1.setText(getString(R.string.ArmingErrors));
        textView2.setText(getString(R.string.ShowDisconnecting));
        textView3.setText(getString(R.string.UpdatingIP));
        // Rows four and five are hidden, leaving three settings on screen.
        textView4.setVisibility(View.INVISIBLE);
        textView5.setVisibility(View.INVISIBLE);
        // A ticked box means the warning is switched off. For example, with ACTIVEZONEWARNING
        // true, checkBox1 starts unticked.
        checkBox1.setChecked(!Globals.ACTIVEZONEWARNING);
        checkBox2.setChecked(!Globals.DISCONNECTINGWARNING);
        checkBox3.setChecked(!Globals.UPDATEIPWARNING);
        checkBox4.setVisibility(View.INVISIBLE);
        checkBox5.setVisibility(View.INVISIBLE);
    }

    /**
     * Reverses the mapping used by setText: a ticked box gives false and an unticked box gives
     * true. The Globals flags are set before the write, so they keep the new values even if the
     * preference write throws.
     */
    public void saveSettings() {

        if (checkBox1.isChecked()) {
            Globals.ACTIVEZONEWARNING = false;
        }
        else {
            Globals.ACTIVEZONEWARNING = true;
        }

        if (checkBox2.isChecked()) {
            Globals.DISCONNECTINGWARNING =false;
        }
        else {
            Globals.DISCONNECTINGWARNING =true;
        }

        if (checkBox3.isChecked()) {
            Globals.UPDATEIPWARNING =false;
        }
        else {
            Globals.UPDATEIPWARNING =true;
        }

        try {

            // Each line opens its own editor, and commit writes synchronously. The third flag is
            // stored under the key UPDATEIPADDRESS, so any code that reads it back has to use that
            // key.
            Globals.sharedPref.edit().putBoolean("ACTIVEZONEWARNING", Globals.ACTIVEZONEWARNING).commit();
            Globals.sharedPref.edit().putBoolean("DISCONNECTINGWARNING", Globals.DISCONNECTINGWARNING).commit();
            Globals.sharedPref.edit().putBoolean("UPDATEIPADDRESS", Globals.UPDATEIPWARNING).commit();
        }
        catch(Exception e){
            Log.w("Exception",""+e.toString());
            e.printStackTrace();
        }

    }

    public void setButtonClicks() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                endActivity();
            }
        });

        // The add button is hidden in onCreate, and this listener does nothing.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(tag, "onResume() event");
        Boolean panelFlag = AppDelegate.onAppResume(this);

        if (panelFlag) {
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

    /**
     * Both the back button and the back key run saveSettings before finish, so the choices are
     * stored on either exit.
     */
    public void endActivity() {
        saveSettings();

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
