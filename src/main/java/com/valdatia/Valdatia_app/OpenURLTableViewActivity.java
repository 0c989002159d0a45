/*
 * Builds a list screen of URLs from Globals.OPENURLARRAY, skipping entries that are blank after
 * trimming, and opens the tapped one with an ACTION_VIEW intent. setAdaptor fills the list field
 * that both the adapter rows and onListItemClick read, so the field and the adapter are always
 * replaced together. onResume rebuilds them when AppDelegate.onAppResume returns true. Every
 * lifecycle event is forwarded to AppDelegate, and finish plays the reverse slide animation.
 */
package com.valdatia.Valdatia_app;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

import java.util.ArrayList;

/**
 * Lists the site's URLs (Globals.OPENURLARRAY, edited on site screen 55); a tap opens one in the
 * browser.
 */
public class OpenURLTableViewActivity extends ListActivity {
	Button btnBack;
	Button btnAdd;
	ImageView ivConnect;
	TextView tvTitle;
	String tag = "";
	ArrayList<String> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));

		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The custom title must be requested before the content view exists; setAdaptor creates it
		// through setListAdapter, and only after that can setFeatureInt install the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setAdaptor();

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.OpenURL));
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.INVISIBLE);
		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivConnect.setVisibility(View.INVISIBLE);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Menu));

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				endActivity();
			}
		});
	}

	public void setAdaptor() {
		list = new ArrayList<String>();

		try {
			// An exception stops the loop but keeps the URLs read before it, so the screen still
			// shows a partial list rather than failing.
			for (int i = 0; i < Globals.OPENURLARRAY.length(); i++) {
				String url = Globals.OPENURLARRAY.getString(i).trim();
				if (url.length() > 0) {
					list.add(url);
				}
			}
		} catch (Exception e) {
			Log.w("Exception", e.toString());
			e.printStackTrace();
		}

		final Context context = this;
		// Rows read the list field at draw time; a new row is inflated on every call, as
		// convertView is not reused.
		setListAdapter(new ArrayAdapter<String>(this, R.layout.emptytableview, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View rowView = inflater.inflate(R.layout.menutableview, parent, false);
				TextView label = (TextView) rowView.findViewById(R.id.label);
				ImageView logo = (ImageView) rowView.findViewById(R.id.logo);
				label.setText(list.get(position));
				label.setTextColor(Color.BLACK);
				logo.setImageResource(R.drawable.icon_website);
				return rowView;
			}
		});
		getListView().setDividerHeight(0);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		v.setPressed(true);

		String url = list.get(position);
		if (!url.contains("http://") && !url.contains("https://")) {
			url = "http://" + url;
		}

		// startActivity throws when no installed app handles the URL; the error is only logged, so
		// the tap then does nothing.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
			Log.w("Exception", e.toString());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.w(tag, "onResume() event");

		// The list is rebuilt from Globals only when AppDelegate.onAppResume returns true.
		if (AppDelegate.onAppResume(OpenURLTableViewActivity.this)) {
			setAdaptor();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.w(tag, "onPause() event");
		AppDelegate.onAppPause(OpenURLTableViewActivity.this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(tag, "onDestroy() event");
		AppDelegate.onAppDestroy(OpenURLTableViewActivity.this);
	}

	@Override
	public void onBackPressed() {
		endActivity();
	}

	public void endActivity() {
		finish();
	}

	/**
	 * Overriding finish makes both the back button and the back key play the reverse slide.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
}
