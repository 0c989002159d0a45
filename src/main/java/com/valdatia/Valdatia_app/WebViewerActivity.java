/*
 * Shows the fixed page in WEBSITE inside a WebView under the shared custom title bar, whose back
 * button is labelled for the Help screen. The page is loaded once in onCreate, and each lifecycle
 * event is passed to AppDelegate.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatia.Valdatia_rkp.R;

/**
 * Shows the maker's website in a WebView.
 */
public class WebViewerActivity extends Activity {

	public static final String WEBSITE = "http://www.vendor.example/";

	TextView tvTitle;
	Button btnAdd;
	Button btnBack;
	ImageView ivConnect;
	WebView webView;
	String tag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Android requires the title feature to be requested before setContentView, and
		// setFeatureInt only works after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The pdfviewer layout is reused here because it supplies the webView id found below.
		setContentView(R.layout.pdfviewer);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.Website));

		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.INVISIBLE);

		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivConnect.setVisibility(View.INVISIBLE);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Help));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endActivity();
			}
		});

		webView = (WebView) findViewById(R.id.webView);
		// Links open inside this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(WEBSITE);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.w(tag, "onResume() event");
		// The result of onAppResume is ignored, so nothing is reloaded on resume.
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
	 * Both exit paths go through finish, so the reverse slide plays whichever way the screen is
	 * left.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
}
