/*
 * Shows the anti-code reset title with every control but Back hidden, since the Add button and the
 * connection icon are made invisible. Back and the hardware back key both end in endActivity,
 * which sets Globals.StartAutoLogin to 0 before finishing. The lifecycle callbacks report each
 * resume, pause and destroy to AppDelegate, which tracks the screen in front.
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

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

/**
 * Anti-code reset screen. This build has no anti-code computation, so the screen only says so.
 */
public class AntiCodeActivity extends Activity {

	Button btnBack;
	Button btnAdd;
	ImageView ivConnect;
	TextView tvTitle;
	String tag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Entry slide; finish plays the mirrored pair, so leaving slides the other way.
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));

		// The custom title must be requested before setContentView, and the title layout can only
		// be set with setFeatureInt after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.anticode);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.AnticodeReset));

		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.INVISIBLE);

		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivConnect.setVisibility(View.INVISIBLE);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Back));
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				endActivity();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.w(tag, "onResume() event");
		// Makes this screen the push alert target and Globals.IntentContext.
		AppDelegate.onAppResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.w(tag, "onPause() event");
		AppDelegate.onAppPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(tag, "onDestroy() event");
		// AppDelegate clears the alert target only if it is still this screen, so a newer screen
		// that already resumed keeps it.
		AppDelegate.onAppDestroy(this);
	}

	@Override
	public void onBackPressed() {
		endActivity();
	}

	public void endActivity() {
		// As the other startup screens do, so the menu does not open this screen again.
		Globals.StartAutoLogin = 0;
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so this exit animation replaces the default one on every finish,
		// not only on Back.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
}
