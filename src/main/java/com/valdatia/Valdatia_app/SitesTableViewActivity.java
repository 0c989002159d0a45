/*
 * Lists the saved sites from global state and lets the user make one current, edit or delete it
 * with a long press, or add a new one within a per-build limit. setRows walks every index, calls
 * Globals.siteDict.readSite(i) and copies Globals.SITENAME and Globals.SITESUMMARY into the
 * parallel Title and Subtitle lists that the adapter draws. A chosen index goes into Globals.SITE
 * and is saved under "LAST_SITE" before the screen closes. Setup runs only when
 * AppDelegate.onAppResume returns true, and onResume rebuilds the list so changes made in the
 * settings screen appear on return.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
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
import com.valdatia.Valdatia_app.Controllers.Sessions;
import com.valdatia.Valdatia_app.Controllers.SiteDictionary;
import com.valdatia.Valdatia_rkp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SitesTableViewActivity extends Activity {

	Button btnBack;
	Button btnAdd;
	ImageView ivConnect;
	TextView tvTitle;
	ListView listView;
	/**
	 * Parallel to Subtitle: entry i is the name of site i, and setRows replaces both lists with
	 * new ones each time.
	 */
	List<String> Title = new ArrayList<String>();
	List<String> Subtitle = new ArrayList<String>();
	ArrayList<String> list;
	/**
	 * Index of the row most recently tapped or long-pressed, read later by the Edit button of the
	 * action dialog.
	 */
	int SiteSelected;
	String tag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Slide-in pair for opening; finish() plays the reverse pair.
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		
		Window window = this.getWindow();
		// The translucent flag is cleared and system-bar drawing enabled so that setStatusBarColor
		// takes effect.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// A window feature must be requested before setContentView, and the custom title layout is
		// set only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tableview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);	


		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.Sites));
		
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setText("+  ");
		btnAdd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		btnAdd.setTextColor(getResources().getColor(R.color.black));
		
		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		// The connection icon in the shared title bar is not used on this screen.
		ivConnect.setVisibility(View.INVISIBLE);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Menu));

		// When onAppResume returns false, no listeners or adapter are set up and the list stays
		// empty.
		if(AppDelegate.onAppResume(this) == true)
		{
			Globals.siteDict = new SiteDictionary();

			setButtonClicks();
			setAdapter();
			setText();		
		}
	}

	/**
	 * Shows the no-settings alert only when exactly one site exists and both host address and port
	 * are empty strings.
	 */
	public void setText() {
		if (Globals.NUMBEROFSITESINARRAY == 1 && Globals.HOSTIP.equals("")
				&& Globals.HOSTPORT.equals("")) {
			showSiteAlert();
		}
	}

	public void setAdapter() {
		SitesTableViewActivity activity = this;
		listView = (ListView) findViewById(R.id.listView);

		// setRows must run first, because it replaces Title and Subtitle and the adapter below has
		// to bind to the new lists.
		setRows();
		
		// The adapter's row count comes from Title, so Subtitle must hold the same number of
		// entries or get(position) fails. A fresh row is inflated on every call.
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.sitestableview, Title) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View rowView = inflater.inflate(R.layout.sitestableview, parent, false);

				ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
				
				// The home icon is highlighted on the row whose index equals Globals.SITE, the
				// current site.
				if(position == Globals.SITE)
				{
					imageView.setImageResource(R.drawable.icon_home_selected);
				}
				else
				{
					imageView.setImageResource(R.drawable.icon_home);
				}
				
				TextView label;
				label = (TextView) rowView.findViewById(R.id.label);
				label.setText(Title.get(position));
				label.setTextColor(Color.BLACK);

				TextView label2;
				label2 = (TextView) rowView.findViewById(R.id.label2);
				label2.setText(Subtitle.get(position));
				label2.setTextColor(Color.BLACK);

				rowView.setTag(position);

				rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int tag = Integer.valueOf(view.getTag().toString());
						onListItemClick(view, tag);

						view.setPressed(true);
					}
				});

				// Returning true consumes the long press so the click listener does not also
				// select the site.
				rowView.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View view) {

						int tag = Integer.valueOf(view.getTag().toString());
						showUIAlert(tag);
						return true;
					}
				});

				return rowView;
			}
		});

		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
	}

	public void setRows()
	{
		list = new ArrayList<String>();
		Title = new ArrayList<String>();
		Subtitle = new ArrayList<String>();

		// With zero sites the loop does not run and the list shows empty; with n sites readSite
		// runs for 0..n-1.
		for(int i = 0; i < Globals.NUMBEROFSITESINARRAY ; i++)
		{
			Globals.siteDict.readSite(i);
			Title.add(i, Globals.SITENAME);
			Subtitle.add(i, Globals.SITESUMMARY);
		}		
	}

	protected void onListItemClick(View v, int position) {
		SiteSelected = position;
		Globals.SITE = SiteSelected;			
		
		// commit() writes synchronously, so the choice is stored before the activity finishes.
		Globals.sharedPref.edit().putInt("LAST_SITE",Globals.SITE).commit();
		
		endActivity();		
	}

	public void showSiteAlert() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		alertDialog.setTitle(getString(R.string.NoSiteSettings));
		alertDialog.setMessage(R.string.YouHaveNoSiteSettings);
		alertDialog.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.show();
	}

	/**
	 * Shown by the add button when the site count has reached the limit for this build.
	 */
	public void showNumberOfSitesAlert() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		alertDialog.setTitle(getString(R.string.NoMoreSites));
		alertDialog.setMessage(R.string.YouHaveReached);
		alertDialog.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.show();
	}

	/**
	 * Delete is the positive button, Edit the neutral one and Cancel the negative one; tag is the
	 * long-pressed row index.
	 */
	public void showUIAlert(final int tag) {

		SiteSelected = tag;
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		alertDialog.setTitle(getString(R.string.ChooseAction));
		alertDialog.setMessage(getString(R.string.ChooseAnActionForThisSite));
		alertDialog.setPositiveButton(getResources().getString(R.string.Delete),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						showDeleteAlert(tag);
					}
				});

		alertDialog.setNeutralButton(getResources().getString(R.string.Edit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// The site being edited becomes current and is saved first, so it is the
						// current site when the settings screen opens.
						Globals.SITE = SiteSelected;	

						Globals.sharedPref.edit().putInt("LAST_SITE",Globals.SITE).commit();
						
						startSiteSettings();
					}
				});
		alertDialog.setNegativeButton(getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		final AlertDialog dialog = alertDialog.create();
		dialog.show();

		// getButton returns the buttons only after show(), which is why colouring happens here and
		// not on the builder.
		Button positive_button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		Button neutral_button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		Button negative_button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

		// Opaque red for Delete, opaque green for Edit, light grey for Cancel.
		positive_button.setBackgroundColor(0xffff0000);
		neutral_button.setBackgroundColor(0xFF00FF00);
		negative_button.setBackgroundColor(0xffcccccc);
	}

	public void showDeleteAlert(final int tag) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		alertDialog.setTitle(getString(R.string.DeleteSite));
		alertDialog.setMessage(getString(R.string.Are_You_Sure_You_Want_To_Delete_This_Site));
		alertDialog.setPositiveButton(getResources().getString(R.string.Yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();	


						// With only one site nothing is deleted; the list is just rebuilt below.
						if(Globals.NUMBEROFSITESINARRAY > 1)
						{
							//get panel guid and serial of the site being deleted
							try 
							{
								// Panel GUID and serial of the site being deleted are copied into
								// the TEMP globals before the device update is sent. A missing key
								// throws, is logged, and deletion still goes ahead.
								JSONObject SITEDICT = Globals.SITESARRAY.get(tag);

								Globals.PANELGUIDTEMP = SITEDICT.getString("PANELGUID");
								Globals.PANELSERIALTEMP = SITEDICT.getString("PANELSERIAL");


								if("1".equals(Globals.USINGMQTT))
								{
									// The send is gated on the current site's panel GUID and
									// serial both being non-empty.
									if(Globals.PANELGUID.length() > 0 && Globals.PANELSERIAL.length() > 0)
									{
										//Send device update to server
										Sessions.SendEverythingToServer.sendEverythingToServer(Globals.ApplicationContext, Globals.UPDATE_DEVICE);
									}
								}
							}
							catch(Exception e)
							{
								Log.w("Exception", e.toString());
								e.printStackTrace();
							}

							//delete site now
							// Another site stays selected; deleting the selected one moves to the previous.
							int current = Globals.SITE;
							Globals.siteDict.deleteSite(tag);
							if(current != tag)
							{
								// Indices after the deleted one shift down: SITE 3 with row 1
								// deleted becomes 2, while SITE 1 with row 3 deleted stays 1.
								Globals.SITE = current > tag ? current - 1 : current;
								// Saves the adjusted current site.
								Globals.siteDict.setLastSite();
							}
						}

						// Rebuilds rows from the site store so the deleted row and the moved
						// highlight show.
						setAdapter();
					}
				});

		alertDialog.setNeutralButton(getResources().getString(R.string.No),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		final AlertDialog dialog = alertDialog.create();
		dialog.show();
	}

	public void startSiteSettings() {
		Intent intent = new Intent(this, SiteSettingsTableViewActivity.class);
		startActivity(intent);
	}

	/**
	 * A new site is created before the settings screen opens; onResume refreshes the list on
	 * return.
	 */
	public void addSite() {
		Globals.siteDict.addSite();
		startSiteSettings();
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

				// Limits by build: smk allows adding while fewer than 3 sites exist, rkp while
				// fewer than 9 (with 9 sites the alert shows), eng, App and app have no limit, and
				// any other option makes the button do nothing.
				if(Globals.CompileOption == Globals.smk)
				{
					if (Globals.NUMBEROFSITESINARRAY < 3) 
					{
						addSite();
					} 
					else 
					{
						showNumberOfSitesAlert();
					}
				}
				else if(Globals.CompileOption == Globals.rkp)
				{
					if (Globals.NUMBEROFSITESINARRAY < 9) 
					{
						addSite();
					} 
					else 
					{
						showNumberOfSitesAlert();
					}
				}
				else if (Globals.CompileOption == Globals.eng || Globals.CompileOption == Globals.App|| Globals.CompileOption == Globals.app) 
				{
					addSite();
				}

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.w(tag, "onResume() event");

		// Runs on every return to the screen, so edits and additions made elsewhere are shown.
		if(AppDelegate.onAppResume(this) == true)
		{
			setAdapter();
		}
	}

	/**
	 * Each lifecycle callback is logged and forwarded to AppDelegate.
	 */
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
	public void onBackPressed()
	{
		// Back goes through endActivity so the closing animation in finish() plays.
		endActivity();
	}
	
	public void endActivity()
	{
		finish();
	}
	
	@Override
	public void finish()
	{
		super.finish();
		
		// Called after super.finish() so the right-to-left exit pair replaces the default
		// transition.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
}
