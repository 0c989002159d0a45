/*
 * Edits the auto-login flag and, for user types other than Globals.User, the HIDEUSERCODE and
 * HIDEUDLDETAILS flags, and saves them when the screen closes. onCreate styles the window, loads
 * Globals.sharedPref and installs the shared title bar. It then wires the back button, binds five
 * label and checkbox pairs, and fills them from the globals. The back button and the system back
 * key both reach endActivity, which writes the relevant checkboxes to the globals, commits all
 * three preference keys, and finishes with the reverse slide animation.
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

/**
 * Lets the user change the auto-login and hiding options and stores them.
 */
public class SettingsSecurityActivity extends Activity {
    String tag = "";
    private TextView        textView1		,
                            textView2		,
                            textView3		,
                            textView4		,
                            textView5		;

    private CheckBox        checkBox1	,
                            checkBox2		,
                            checkBox3		,
                            checkBox4		,
                             checkBox5		;

    TextView tvTitle;
    Button btnBack;
    Button btnAdd;
    ImageView ivConnect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(SettingsSecurityActivity.this, R.color.gray));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Applies the XML defaults only if they were not applied before, and sets the static
        // Globals.sharedPref that saveSettings writes through.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        Globals.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The title feature must be requested before setContentView, and setFeatureInt must come
        // after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.settings_security);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.Security));
        btnAdd=(Button)findViewById(R.id.btnAdd);
        btnAdd.setVisibility(View.INVISIBLE);
        ivConnect=(ImageView)findViewById(R.id.ivConnect);
        ivConnect.setVisibility(View.INVISIBLE);
        btnBack=(Button)findViewById(R.id.btnBack);
        btnBack.setText("< " + getResources().getString(R.string.Back));

        // btnBack is already bound, so the listener can be set first. setText must follow
        // initialisePage, because it reads the checkboxes that initialisePage assigns.
        setButtonClicks();
        initialisePage();
        setText();
    }

    public void initialisePage() {
        textView1=(TextView)findViewById(R.id.textView1);
        textView2=(TextView)findViewById(R.id.textView2);
        textView3=(TextView)findViewById(R.id.textView3);
        textView4=(TextView)findViewById(R.id.textView4);
        textView5=(TextView)findViewById(R.id.textView5);

        checkBox1 =(CheckBox)findViewById(R.id.checkBox1);
        checkBox2 =(CheckBox)findViewById(R.id.checkBox2);
        checkBox3 =(CheckBox)findViewById(R.id.checkBox3);
        checkBox4 =(CheckBox)findViewById(R.id.checkBox4);
        checkBox5 =(CheckBox)findViewById(R.id.checkBox5);
    }
    /**
     * checkBox1 maps to AUTOLOGIN, checkBox4 to HIDEUSERCODE and checkBox5 to HIDEUDLDETAILS. The
     * second and third pairs are hidden for every user type. HIDEUSERCODE also decides whether the
     * login screen masks its password field.
     */
    public void setText()
    {
        checkBox1.setChecked(Globals.AUTOLOGIN);

        textView2.setVisibility(View.INVISIBLE);
        checkBox2.setVisibility(View.INVISIBLE);
        textView3.setVisibility(View.INVISIBLE);
        checkBox3.setVisibility(View.INVISIBLE);

        // For Globals.User the two hiding options are hidden and their checked state is not set
        // from the globals, which is why saveSettings skips reading them for that type.
        if (Globals.UserType==Globals.User) {
            checkBox4.setVisibility(View.INVISIBLE);
            textView4.setVisibility(View.INVISIBLE);
            checkBox5.setVisibility(View.INVISIBLE);
            textView5.setVisibility(View.INVISIBLE);
        }else{
            checkBox4.setChecked(Globals.HIDEUSERCODE);
            checkBox5.setChecked(Globals.HIDEUDLDETAILS);
        }
    }

    public void saveSettings()
    {
        Globals.AUTOLOGIN=checkBox1.isChecked();
        // Uses the same user-type test as setText to decide which checkboxes count; for
        // Globals.User the hiding globals keep their current values.
        if (Globals.UserType!=Globals.User) {
            Globals.HIDEUSERCODE=checkBox4.isChecked();
            Globals.HIDEUDLDETAILS=checkBox5.isChecked();
        }
        try
        {
            // All three keys are written whatever the user type; for Globals.User the hiding keys
            // just receive their unchanged globals. Each put has its own synchronous commit. If
            // one throws, the globals have already changed and the screen still closes.
            Globals.sharedPref.edit().putBoolean("AUTO_LOGIN", Globals.AUTOLOGIN).commit();
            Globals.sharedPref.edit().putBoolean("HIDE_USER_CODE", Globals.HIDEUSERCODE).commit();
            Globals.sharedPref.edit().putBoolean("HIDE_UDL_DETAILS", Globals.HIDEUDLDETAILS).commit();
        }
        catch(Exception e)
        {
            Log.w("Exception", e.toString());
            e.printStackTrace();
        }
    }

    public void setButtonClicks()
    {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endActivity();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Each lifecycle callback calls the base method first and then passes this activity to the
     * matching AppDelegate hook.
     */
    @Override
    public void onResume(){
        super.onResume();
        Log.w(tag, "onResume() event");
        if (AppDelegate.onAppResume(this))
        {
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        Log.w(tag, "onStart() event");
        AppDelegate.onAppStart(this);
    }

    @Override
    public void onRestart(){
        super.onRestart();
        Log.w(tag, "onRestart() event");
        AppDelegate.onAppRestart(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.w(tag, "onPause() event");
        AppDelegate.onAppPause(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        Log.w(tag, "onStop() event");
        AppDelegate.onAppStop(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.w(tag, "onDestroy() event");
        AppDelegate.onAppDestroy(this);
    }

    @Override
    public void onBackPressed() {
        endActivity();
    }

    /**
     * Saving before finish means the new flags are already in the globals when the previous screen
     * resumes.
     */
    public void endActivity() {
        saveSettings();
        finish();
    }

    /**
     * The exit animation is set right after super.finish so that it replaces the default close
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
