/*
 * Shows and edits the stored login name, password and remember-me flag for whichever user type
 * Globals.UserType selects, using four parallel sets of globals and preference keys. onCreate
 * styles the window and loads the default shared preferences into Globals.sharedPref. Then
 * initialisePage binds the widgets, setText fills them from the globals for the current user type,
 * and setButtonClicks wires the back button. Leaving by the back button or the system back key
 * goes through endActivity, which copies the fields back into the same branch of globals and
 * commits them under that type's keys before finishing.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

/**
 * Lets the user edit and store the login name, password and "remember me" flag
 * for the current user type.
 */
public class SettingsLoginActivity extends Activity {
    String tag = "";
    private TextView        textView1	,
					        textView2	,
					        textView3	;

    private EditText        editText1   ,
                            editText2   ;

    private CheckBox        checkBox1	;

    TextView tvTitle;
    Button btnBack;
    Button btnAdd;
    ImageView ivConnect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Plays the slide-in animation on entry; finish plays the mirror pair on the way out.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        Window window = getWindow();
        // Clearing the translucent flag and letting the window draw the system bar background is
        // what lets setStatusBarColor show the gray colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(SettingsLoginActivity.this, R.color.gray));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // With readAgain false, the defaults from R.xml.preferences are applied only if they have
        // not been applied before, so values already stored are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // Globals.sharedPref is shared static state that saveSettings writes through, so it must
        // be set here before any save can happen.
        Globals.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The custom title feature must be requested before setContentView, and setFeatureInt must
        // come after it, or the title layout is not installed.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.settings_login);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // These views come from the shared R.layout.title; the add button and connection icon are
        // hidden because this screen uses neither.
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.Login));
        btnAdd=(Button)findViewById(R.id.btnAdd);
        btnAdd.setVisibility(View.INVISIBLE);
        ivConnect=(ImageView)findViewById(R.id.ivConnect);
        ivConnect.setVisibility(View.INVISIBLE);
        btnBack=(Button)findViewById(R.id.btnBack);
        btnBack.setText("< " + getResources().getString(R.string.Back));

        // initialisePage must run before setText, which dereferences every widget it looks up.
        initialisePage();
        setText();
        setButtonClicks();
    }

    public void initialisePage()
    {
        textView1=(TextView)findViewById(R.id.textView1);
        textView2=(TextView)findViewById(R.id.textView2);
        textView3=(TextView)findViewById(R.id.textView3);

        editText1 =(EditText)findViewById(R.id.editText1);
        editText2 =(EditText)findViewById(R.id.editText2);

        checkBox1 =(CheckBox)findViewById(R.id.checkBox1);
    }
    public void setText()
    {
        textView1.setText(getString(R.string.username));
        textView2.setText(getString(R.string.userpassword));
        textView3.setText(getString(R.string.Remember_Me));

        // When HIDEUSERCODE is true the password field masks its text; otherwise it keeps the
        // input type from the layout.
        if(Globals.HIDEUSERCODE)
            editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Picks one of four credential sets by user type, and any type other than the three tested
        // falls into the last branch. saveSettings tests in the same order, so the fields are
        // written back to the set they were read from.
        if (Globals.UserType==Globals.Valdatia)
        {
            editText1.setText(Globals.TEXECOMNAME);
            editText2.setText(Globals.TEXECOMPASSWORD);
            checkBox1.setChecked(Globals.TEXECOMREMEMBER);
        }
        else if (Globals.UserType==Globals.Tester)
        {
            editText1.setText(Globals.TESTERNAME);
            editText2.setText(Globals.TESTERPASSWORD);
            checkBox1.setChecked(Globals.TESTERREMEMBER);
        }
        else if (Globals.UserType==Globals.Engineer)
        {
            editText1.setText(Globals.ENGINEERNAME);
            editText2.setText(Globals.ENGINEERPASSWORD);
            checkBox1.setChecked(Globals.ENGINEERREMEMBER);
        }
        else
        {
            editText1.setText(Globals.USERNAME);
            editText2.setText(Globals.USERPASSWORD);
            // USERREMEMBER is held as a string; Boolean.valueOf returns true only for "true"
            // (ignoring case), so any other value, null included, leaves the box unchecked.
            checkBox1.setChecked(Boolean.valueOf(Globals.USERREMEMBER));
        }
    }

    /**
     * Copies the three widgets into the globals for the current user type, then persists them.
     * Each value gets its own editor and synchronous commit, so all three are on disk when this
     * returns.
     */
    public void saveSettings()
    {
        if (Globals.UserType==Globals.Valdatia)
        {
            Globals.TEXECOMNAME=editText1.getText().toString();
            Globals.TEXECOMPASSWORD=editText2.getText().toString();
            Globals.TEXECOMREMEMBER=checkBox1.isChecked();

            Globals.sharedPref.edit().putString("VALDATIA_NAME", String.valueOf(Globals.TEXECOMNAME)).commit();
            Globals.sharedPref.edit().putString("VALDATIA_PASSWORD", String.valueOf(Globals.TEXECOMPASSWORD)).commit();
            Globals.sharedPref.edit().putBoolean("VALDATIA_REMEMBER", Globals.TEXECOMREMEMBER).commit();
        }
        else if (Globals.UserType==Globals.Tester)
        {
            Globals.TESTERNAME=editText1.getText().toString();
            Globals.TESTERPASSWORD=editText2.getText().toString();
            Globals.TESTERREMEMBER=checkBox1.isChecked();

            Globals.sharedPref.edit().putString("TESTER_NAME", String.valueOf(Globals.TESTERNAME)).commit();
            Globals.sharedPref.edit().putString("TESTER_PASSWORD", String.valueOf(Globals.TESTERPASSWORD)).commit();
            Globals.sharedPref.edit().putBoolean("TESTER_REMEMBER", Globals.TESTERREMEMBER).commit();
        }
        else if (Globals.UserType==Globals.Engineer)
        {
            Globals.ENGINEERNAME=editText1.getText().toString();
            Globals.ENGINEERPASSWORD=editText2.getText().toString();
            Globals.ENGINEERREMEMBER=checkBox1.isChecked();
            Globals.sharedPref.edit().putString("ENGINEER_NAME", String.valueOf(Globals.ENGINEERNAME)).commit();
            Globals.sharedPref.edit().putString("ENGINEER_PASSWORD", String.valueOf(Globals.ENGINEERPASSWORD)).commit();
            Globals.sharedPref.edit().putBoolean("ENGINEER_REMEMBER", Globals.ENGINEERREMEMBER).commit();
        }
        else
        {
            Globals.USERNAME=editText1.getText().toString();
            Globals.USERPASSWORD=editText2.getText().toString();
            // The user branch keeps the flag as the string "true" or "false" and converts it back
            // to a boolean for the preference.
            Globals.USERREMEMBER=String.valueOf(checkBox1.isChecked());

            Globals.sharedPref.edit().putString("USER_NAME", String.valueOf(Globals.USERNAME)).commit();
            Globals.sharedPref.edit().putString("USER_PASSWORD", String.valueOf(Globals.USERPASSWORD)).commit();
            Globals.sharedPref.edit().putBoolean("USER_REMEMBER", Boolean.valueOf(Globals.USERREMEMBER)).commit();
        }

    }
    public void setButtonClicks()
    {
        // The back button and the system back key both route to endActivity, so the settings are
        // saved however the screen is left.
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
     * Saving before finish means the globals and preferences already hold the edited values when
     * the previous screen resumes.
     */
    public void endActivity() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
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
