/*
 * Edits one camera of the current site. onCreate fills seven text fields from slot
 * Globals.CameraNumber of seven camera JSONArrays in Globals. Leaving through Back or the back key
 * writes each field back into the same slot and then saves the site through Globals.siteDict.
 * setText and saveSettings both pair fields and arrays by position through cameraArrays, so the
 * editTexts order and the array order must match. The camera index is read once at creation, so a
 * later change to Globals.CameraNumber does not move the save to another camera.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Controllers.SiteDictionary;
import com.valdatia.Valdatia_rkp.R;

import org.json.JSONArray;

/**
 * Edits camera Globals.CameraNumber of the site (name, address, port, snapshot command, user,
 * password, PTZ command) and saves the site on leaving.
 */
public class CameraDetailsActivity extends Activity {

	Button btnBack;
	Button btnAdd;
	ImageView ivConnect;
	TextView tvTitle;

	EditText[] editTexts;
	int Camera;
	String tag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
		// Keeps the keyboard closed when the screen opens, even though the first thing on it is a
		// text field.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cameradetails);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(Globals.SITENAME);

		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.INVISIBLE);

		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivConnect.setVisibility(View.INVISIBLE);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Back));

		// saveSettings writes through Globals.siteDict.
		Globals.siteDict = new SiteDictionary();

		Camera = Globals.CameraNumber;

		// Position i here pairs with position i in cameraArrays; for example editText3 reads and
		// writes CAMERAPORTARRAY, and editText4 reads and writes CAMERACOMMARRAY.
		editTexts = new EditText[] {
				(EditText) findViewById(R.id.editText1),
				(EditText) findViewById(R.id.editText2),
				(EditText) findViewById(R.id.editText3),
				(EditText) findViewById(R.id.editText4),
				(EditText) findViewById(R.id.editText5),
				(EditText) findViewById(R.id.editText6),
				(EditText) findViewById(R.id.editText7)
		};

		setText();
		setButtonClicks();
	}

	// In field order: editText1..7.
	public JSONArray[] cameraArrays() {
		// Builds a new array of the current Globals references on each call, so a camera array
		// that has been replaced in Globals is picked up. The JSONArrays themselves are shared,
		// not copied.
		return new JSONArray[] {
				Globals.CAMERANAMEARRAY,
				Globals.CAMERAURLARRAY,
				Globals.CAMERAPORTARRAY,
				Globals.CAMERACOMMARRAY,
				Globals.CAMERAUSERARRAY,
				Globals.CAMERAPASSARRAY,
				Globals.CAMERAPTZARRAY
		};
	}

	public void setText() {
		JSONArray[] arrays = cameraArrays();
		for (int i = 0; i < editTexts.length; i++) {
			try {
				// optString gives the empty fallback for a slot past the end; for example, camera
				// 3 on an array of length 2 shows an empty field. The catch keeps one failing
				// field from stopping the rest.
				editTexts[i].setText(arrays[i].optString(Camera, ""));
			} catch (Exception e) {
				Log.w("Exception", e.toString());
			}
		}
	}

	public void saveSettings() {
		JSONArray[] arrays = cameraArrays();
		for (int i = 0; i < editTexts.length; i++) {
			try {
				// JSONArray.put pads any gap with nulls, so saving camera 3 into an array of
				// length 1 grows it to length 4. An index that cannot be written throws, is
				// logged, and only that field is skipped.
				arrays[i].put(Camera, editTexts[i].getText().toString());
			} catch (Exception e) {
				Log.w("Exception", e.toString());
			}
		}

		// Runs after the loop, so the site stored under Globals.SITE already holds every edited
		// field. writeSite is called before updateSite.
		Globals.siteDict.writeSite(Globals.SITE);
		Globals.siteDict.updateSite(Globals.SITE);
	}

	public void setButtonClicks() {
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
		// Saving happens before finish, so the edits are already in the Globals arrays when the
		// previous screen comes back.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		saveSettings();
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
}
