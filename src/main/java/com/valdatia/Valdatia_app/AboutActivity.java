/*
 * Shows a static About screen inside the app's shared custom title bar, with the status bar tinted
 * gray. onCreate fills the title and four labels from string resources and a fixed version
 * literal, hides the title bar's add button and connection icon, and wires the back button. The
 * back button and the system back key both go through endActivity, and finish plays the reverse
 * slide animation. Each lifecycle callback logs and forwards this activity to the matching
 * AppDelegate hook.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.Valdatia_rkp.R;

public class AboutActivity extends Activity {
    TextView tvTitle;
    Button btnAdd;
    Button btnBack;
    ImageView ivConnect;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;

    Connections Connections = com.valdatia.Valdatia_app.Controllers.Connections.getInstance();
    String tag = "";

    /**************************************************************************
     * Called when the activity is first created.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slide-in entry animation, mirrored by the reverse pair applied in finish.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        // Change status bar colour
        Window window = getWindow();
        // setStatusBarColor only takes effect when the translucent flag is cleared and the window
        // draws system bar backgrounds, so all three calls are needed together.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.gray));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Show a title bar for this app
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // The custom title feature must be requested before setContentView, and setFeatureInt then
        // supplies its layout; tvTitle, btnAdd, ivConnect and btnBack are looked up after this so
        // that the title views exist.
        setContentView(R.layout.about);
        // Set the custom title layout
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.About));
        // The shared title layout carries controls this screen does not use; INVISIBLE hides them
        // but keeps their space, so the title stays aligned.
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setVisibility(View.INVISIBLE);
        ivConnect = (ImageView) findViewById(R.id.ivConnect);
        ivConnect.setVisibility(View.INVISIBLE);
        btnBack = (Button) findViewById(R.id.btnBack);
        // The label reads "<" followed by the Settings string.
        btnBack.setText("< " + getResources().getString(R.string.Settings));
        setText();
        setButtonClicks();

    }

    /**
     * Fills the four labels; the version shown is the literal in tv4, not a value read from the
     * package.
     */
    private void setText() {
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);

        tv1.setText(getResources().getString(R.string.AppVersion));
        tv2.setText(getResources().getString(R.string.compileOption));
        tv3.setText(getResources().getString(R.string.Version));
        tv4.setText("2.0.9.1");

    }

    public void setButtonClicks() {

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
     * Every lifecycle override calls super first, then logs at warning level under the empty tag,
     * then hands this activity to AppDelegate.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.w(tag, "onResume() event");
        if (AppDelegate.onAppResume(this)) {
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

    /**
     * Routed through endActivity so the system back key gets the same exit animation as the title
     * bar's back button.
     */
    @Override
    public void onBackPressed() {
        endActivity();
    }


    public void endActivity() {
        finish();
    }

    /**
     * overridePendingTransition is called after super.finish, so every way of closing this screen
     * uses the reverse slide.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
