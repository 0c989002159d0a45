/*
 * Shows a site's zones eight at a time in a list, each row giving a zone name from
 * Globals.ZONETEXTARRAY and a status from Globals.ZONESTATUSARRAY, and lets the user omit or
 * un-omit a zone on the connected panel. Counter holds the 0-based page and Globals.START holds
 * the 1-based number of the first zone on that page; setZones keeps the two in step and tells the
 * shared Connections object which zones to report. Connections reports back through the
 * PanelInterface callbacks, and those handlers post their work to Handlers so the screen is
 * refreshed from the main thread. A long press on a row offers an Edit action that opens
 * SiteDetailsActivity for that zone.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Interfaces.PanelInterface;
import com.valdatia.Valdatia_rkp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ZoneActivationTableViewActivity extends Activity implements
		PanelInterface {

	/**
	 * Shared singleton; onCreate and onResume set its owner to this activity so its callbacks
	 * reach this screen.
	 */
	Connections connections = Connections.getInstance();
	String tag = "";

	ArrayList<String> list;
	ListView listView;
	ImageView ivConnect;
	Button btnAdd;
	Button btnOk;
	Button btnBack;
	Button btnBackward;
	Button btnForward;
	/**
	 * Page index: page n shows zones n*8+1 to n*8+8.
	 */
	private int Counter;
	
	/**
	 * 1-based panel zone number of the last omit/un-omit request.
	 */
	int SelectedZone;
	/**
	 * Last key command bytes built by buttonPressed.
	 */
	byte[] text;
	TextView tvTitle;
	/**
	 * Rows per page; setArrays and setZoneArray set it to 8.
	 */
	int NUMBEROFZONES;
	ImageButton logoButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// activity animation
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        // status bar color
        final Window window = getWindow();

		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this,R.color.gray));
		
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zoneactivationtableviewer);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);

		// Counter is derived from START so a page is kept when the screen reopens, e.g. START 17
		// gives (17-1)/8 = 2, the third page. This division assumes START is 1 more than a
		// multiple of 8.
		if (Globals.START == 0) {
			Globals.START = 1;
			Counter = 0;
		} else {
			Counter = (Globals.START - 1) / 8;
		}
		
		NUMBEROFZONES = 0;
		connections.owner = this;
		connections.Screen = connections.ZONE;
		listView = (ListView) findViewById(R.id.listView);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(Globals.SITENAME);

		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.INVISIBLE);

		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivConnect.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ledblank));

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Back));
		logoButton = (ImageButton) findViewById(R.id.logoCell);

		btnBackward = (Button) findViewById(R.id.btnPrevious);
		btnForward = (Button) findViewById(R.id.btnNext);
		
		btnOk = (Button) findViewById(R.id.btnOk);
		
		
	
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		display.getHeight();

		int buttonWidth = 0;
		// Elite and Premier panels get a third "+" button, so each button takes a third of the
		// width less 20, e.g. 1080 px gives 340. Other panels hide it and split the width in two
		// (520).
		if (Integer.valueOf(Globals.PANELRANGE) == Globals.prElite || Integer.valueOf(Globals.PANELRANGE) == Globals.prPremier) {
			buttonWidth = width / 3 - 20;
			btnOk.setWidth(buttonWidth);
			btnOk.setText("+");
		} else {
			buttonWidth = width / 2 - 20;
			btnOk.setEnabled(false);
			btnOk.setVisibility(View.INVISIBLE);
		}
		
		btnBackward.setWidth(buttonWidth);
		btnForward.setWidth(buttonWidth);
		
		btnBackward.setText("<");
		btnForward.setText(">");
		setButtonClicks();

		Globals.ButtonPressed = false;
		setAdapter();
		connections.UpdateAreas = 0;

		Globals.ShowAreas = 0;

		// Opens a link only when the user has not chosen to stay connected and none is open;
		// otherwise the LED is updated and rows show the loading state until the panel reports.
		if (Globals.STAYCONNECTED == 0
				&& connections.Connected == false) {
			Connect();
		} else {
			checkConnection();
			clearScreen();
			updateArrays();
		}

	}

	public void setAdapter() {

		// The single placeholder row makes list.size() <= 1, which setZoneArray treats as a sign
		// to rebuild the names with setArrays.
		this.list = new ArrayList<String>();
		this.list.add(0, "XXX");

		// Rows of cell_subtitle: the zone's name and state; omitButton reads the icon's tag.
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.cell_subtitle, R.id.label, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(R.id.label2)).setText(Globals.ZONESTATUSARRAY[position]);
				row.findViewById(R.id.logoCell).setTag(position);
				return row;
			}
		});
	}

	private void Connect() {
		if (Globals.haveInternetConnection == true) {
			AppDelegate.Connect(this);
		}
	}

	/**
	 * Rebuilds the current page's names from ZONETEXTARRAY, starting at index START-1. A stored
	 * default "Area n" is rewritten in the shared array as "Zone n", e.g. START 9 turns "Area 9"
	 * at index 8 into "Zone 9". A failed lookup is logged and skipped, so the page can end up with
	 * fewer than eight rows.
	 */
	public void setArrays() {
		// For the zone activation screen

		list.clear();

		updateZoneText();

		NUMBEROFZONES = 8;
		
		for (int i = 0; i < NUMBEROFZONES; i++) {
			try {

				if (Globals.ZONETEXTARRAY.getString(Globals.START + i - 1).equals("Area " + (Globals.START + i))) {
					Globals.ZONETEXTARRAY.put(Globals.START + i - 1, "Zone " + (Globals.START + i));
				}
				list.add(Globals.ZONETEXTARRAY.getString(Globals.START + i - 1));
			} catch (Exception e) {
				Log.i("Exception", e.toString());
				e.printStackTrace();
			}
		}
		
		
		
	
	}
	
	public void updateZoneText() {
		// Makes ZONETEXTARRAY exactly NumberOfZones long: a longer array is copied into a new one
		// holding only the first NumberOfZones names, and a shorter one is padded with default
		// names, e.g. length 16 and 24 zones adds "Zone 17" to "Zone 24". The site is saved only
		// when the length changed.
		long ll = Globals.ZONETEXTARRAY.length();

		if (ll == Globals.NumberOfZones){
		Log.i("Zone Array No Change", "");
		} else {
			if (ll > Globals.NumberOfZones){
				JSONArray JArray = Globals.ZONETEXTARRAY;	
				
				Globals.ZONETEXTARRAY = new JSONArray();
				
				for (int i = 0; i < Globals.NumberOfZones; i++){
					try {
						Globals.ZONETEXTARRAY.put(i, JArray.get(i) );
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Log.i("Zone Array Decreased", "");
			} else {
				if (ll < Globals.NumberOfZones)
				for (long i = ll; i < Globals.NumberOfZones; i++){
					Globals.ZONETEXTARRAY.put("Zone " + (i+1));
				}		
				Log.i("Zone Array Increased", "");
			}
		
			Globals.siteDict.writeSite(Globals.SITE);
			Globals.siteDict.updateSite(Globals.SITE);	
		
		}
		
		
	}

	public void updateArrays() {
		
		
		try {
			// Redraws rows from the current list and status array; any exception here is ignored.
			final ArrayAdapter<String> adaptor = (ArrayAdapter<String>) listView
					.getAdapter();
			adaptor.notifyDataSetChanged();

		} catch (Exception e) {
		}

	}
	
	
	/**
	 * Handles a tap on a row's power icon. The row is the icon's parent RelativeLayout, and its
	 * third child holds the row position as a tag set in getView. Zones whose status is
	 * NotAvailable are ignored.
	 */
	public void omitButton(View v){
		Globals.ButtonPressed = true;
	
		// get tag view, get image button, change background to white
		for (int i = 0; i < listView.getChildCount(); i++) {
			View vvv = listView.getChildAt(i);
		}

		RelativeLayout row = (RelativeLayout) v.getParent();
		ImageButton b = (ImageButton) row.getChildAt(2);
		b.setBackgroundResource(R.drawable.powerwhite);
		
			int selected = Integer.valueOf(b.getTag().toString());
			
			if (Globals.ZONESTATUSARRAY[selected].equals(Globals.NotAvailable) == false) {
				buttonPressed(selected);
			}
			
			
	}

	/**
	 * Takes a 0-based row and works out the panel zone number, e.g. START 9 and row 2 give
	 * SelectedZone 11. Premier panels take a one-byte zone number; others take the low byte then
	 * the high byte, so zone 300 is sent as 0x2C, 0x01. The command byte depends on whether the
	 * row's status is currently Omitted.
	 */
	public void buttonPressed(int selected) {
		// Button pressed

		selected += 1;
		SelectedZone = Globals.START + selected - 1;

		if (!Globals.APPUNLOCKED && !(Globals.UserType == Globals.Valdatia) && !(Globals.CompileOption == Globals.app) && Globals.ZONESTATUSARRAY[selected-1].equals(Globals.NotAvailable)) {
			showUIAlertOmit();
		} else {
			if (Globals.ZONESTATUSARRAY[selected-1].equals(getString(R.string.Omitted))) {
				// This zone is already omitted, so un-omit it
				if (Globals.ConnectedPanelRange == Globals.prPremierInt)
					text = new byte[] { 0x55, (byte)(SelectedZone & 0xFF) };
				else
					text = new byte[] { 0x55, (byte)(SelectedZone & 0xFF), (byte)(SelectedZone / 256) };
			} else {
				// Omit the zone
				if (Globals.ConnectedPanelRange == Globals.prPremierInt)
					text = new byte[] { 0x42, (byte)(SelectedZone & 0xFF) };
				else
					text = new byte[] { 0x42, (byte)(SelectedZone & 0xFF), (byte)(SelectedZone / 256) };
			}

			// The command is sent only when the link is ready, but a refresh is posted either way.
			if (Globals.haveInternetConnection && connections.Ready){
				connections.writeKeyCommand(text, 0);
			}
			somethingChanged();
		}
	}

	public void setButtonClicks() {

		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				endActivity();
			}
		});

		btnAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			
			}
		});

		// setArrays here still reads the old START; setPreviousButton then moves Counter and
		// rebuilds the page through setZones. After the move, page 0 disables this button.
		btnBackward.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (Counter > 0) {
					clearScreen();
					setArrays();
					setPreviousButton();
					btnBackward.setTextColor(Color.BLACK);
					btnForward.setTextColor(Color.BLACK);

					btnBackward.setEnabled(true);
					btnForward.setEnabled(true);
				}

				if (Counter == 0) {
					btnBackward.setTextColor(Color.LTGRAY);
					btnForward.setTextColor(Color.BLACK);

					btnBackward.setEnabled(false);
					btnForward.setEnabled(true);
				}
			}
		});

		btnForward.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The last page index is NumberOfZones/8 - 1, e.g. 24 zones gives 2 (zones 17 to
				// 24), where the forward button is greyed out.
				if (Counter < (Globals.NumberOfZones / 8 )- 1) {
					clearScreen();
					setArrays();
					setNextButton();
					btnBackward.setTextColor(Color.BLACK);
					btnForward.setTextColor(Color.BLACK);

					btnBackward.setEnabled(true);
					btnForward.setEnabled(true);
				}
				if (Counter == (Globals.NumberOfZones/8) - 1) {
					btnBackward.setTextColor(Color.BLACK);
					btnForward.setTextColor(Color.LTGRAY);

					btnBackward.setEnabled(true);
					btnForward.setEnabled(false);
				}
			}
		});

		// Toggles area display: switching on clears statuses and reloads the page with Connections
		// asked to update areas; switching off only resets the flag.
		btnOk.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				if (Globals.ShowAreas == 0) {
					Globals.ShowAreas = 1;
					clearScreen();
					setZones();

						
						
				} else {
					Globals.ShowAreas = 0;
				}
				
				updateArrays();
			}
		});

		listView.setLongClickable(true);
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				showUIAlert(position);
		        return true;
			}

		});

		// Returning false leaves the touch to the ListView, so item long clicks still fire.
		listView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				boolean Event = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setPressed(true);
					Event = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					Event = true;
				}
				return false;
			}
		});
	}

	/**
	 * Marks the first eight statuses as Loading so rows show that state until the panel reports
	 * new values.
	 */
	public void clearScreen() {

		try {
			for (int i = 0; i < 8; i++) {
				Globals.ZONESTATUSARRAY[i] = String.valueOf(Globals.Loading);
			}
		} catch (Exception e) {
			Log.w("Exception", e.toString());
			e.printStackTrace();
		}

	}

	private void setZones() {

		if (Globals.ShowAreas == 1) {
			connections.UpdateAreas = 1;
		}

		// Counter 2 gives the 0-based offset 16 for Connections and START 17 for the lists;
		// setAdapter then resets the list to its placeholder, so setZoneArray reloads all names.
		int ZoneNumber = Counter * 8;
		Globals.START = ZoneNumber + 1;
		
		connections.setZoneStart(ZoneNumber);
		setAdapter();
		setZoneArray();
	}

	/**
	 * Replaces each of the eight names in place when the list already holds a page; with only the
	 * placeholder it rebuilds through setArrays instead.
	 */
	public void setZoneArray() {
		
		
		NUMBEROFZONES = 8;

		if (list.size() <= 1) {
			setArrays();
		} else {
			for (int i = 0; i < NUMBEROFZONES; i++) {
				try {
					list.remove(i);
					list.add(i, Globals.ZONETEXTARRAY.getString(Globals.START
							+ i - 1));
				} catch (Exception e) {
					Log.i("Exception", e.toString());
					e.printStackTrace();
				}
			}
		}
	}

	public void setPreviousButton() {

		Counter -= 1;
		setZones();
	}

	public void setNextButton() {
		Counter += 1;
		setZones();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.w(tag, "onResume() event");
		// The body runs only when AppDelegate reports the app was reloaded; it re-registers with
		// Connections and sets ZoneScreenStarted so the next refresh rebuilds the names.
		if (AppDelegate.onAppResume(this)) {
			// App reloaded after having been killed off
			connections.owner = this;
			connections.Screen = connections.ZONE;

			Globals.ZoneScreenStarted = true;
			
			if (Globals.START <= 1) {
				btnBackward.setEnabled(false);
				btnBackward.setTextColor(Color.LTGRAY);
			} else {
				btnBackward.setEnabled(true);
				btnBackward.setTextColor(Color.BLACK);
			}

			// Forward is disabled when the page ends on the last zone, e.g. START 17 with 24
			// zones.
			if (Globals.START + 8-1 == Globals.NumberOfZones) {
				btnForward.setEnabled(false);
				btnForward.setTextColor(Color.LTGRAY);
			} else {
				btnForward.setEnabled(true);
				btnForward.setTextColor(Color.BLACK);
			}
			btnBackward.setVisibility(View.VISIBLE);
			btnForward.setVisibility(View.VISIBLE);

			setAdapter();
			somethingChanged();
		}
		

	}

	@Override
	public void onStart() { // could be called by the OS
		super.onStart();
		Log.w(tag, "onStart() event");
		AppDelegate.onAppStart(this);
	}

	@Override
	public void onRestart() { // could be called by the OS
		super.onRestart();
		Log.w(tag, "onRestart() event");
		AppDelegate.onAppRestart(this);
	}

	@Override
	public void onPause() { // could be called by the OS
		super.onPause();
		Log.w(tag, "onPause() event");
		AppDelegate.onAppPause(this);
	}

	@Override
	public void onStop() { // could be called by the OS
		super.onStop();
		Log.w(tag, "onStop() event");
		AppDelegate.onAppStop(this);
	}

	@Override
	public void onDestroy() { // could be called by the OS
		super.onDestroy();
		Log.w(tag, "onDestroy() event");
		AppDelegate.onAppDestroy(this);
	}

	@Override
	public void onBackPressed() {
		endActivity();
	}

	/**
	 * Closes the panel link only if one is open and the user has not chosen to stay connected; the
	 * toast is skipped when DISCONNECTINGWARNING is set.
	 */
	public void endActivity() {
		if (Globals.haveInternetConnection){
			if (connections.Connected && Globals.STAYCONNECTED == 0){
				if (Globals.DISCONNECTINGWARNING == false) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getString(R.string.Disconnecting) + " " + getString(R.string.Please_wait),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();	
				}	
				Disconnect();
			}
			finish();
		} else {
			finish();
		}
		list.clear();

	}

	@Override
	public void onNewLCDStatus(String mess) {
	}

	@Override
	  public void postMessage(final String message) {
		// Callable from any thread; the toast is shown on the UI thread.
		runOnUiThread(new Runnable() {
	      public void run() {
	        Toast toast = Toast.makeText(getApplicationContext(),
					message,Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
	      }
	    });
	  }

	/**
	 * Created on the main thread with the activity, so posted checks run there.
	 */
	private Handler runhandlerConnectionChanged = new Handler();
	private Runnable connectionChangedUpdater = new Runnable() {
		public void run() {
			checkConnection();
		}
	};

	/**
	 * Called by Connections when link state changes; the LED is updated through the main-thread
	 * handler.
	 */
	public void connectionChanged() {
		runhandlerConnectionChanged.post(connectionChangedUpdater);
	}

	private Handler runhandlerSomethingChanged = new Handler();
	private Runnable somethingChangedUpdater = new Runnable() {
		public void run() {
			
			// Nothing happens until the link is connected and ready. Failed user and area matching
			// shows the alert once and clears both flags. Otherwise a pending panel type on a
			// started screen rebuilds the names, and a pending button press clears its flag and
			// reposts, so the rows are redrawn on the following pass.
			if (connections.Connected && connections.Ready) {
				if (!connections.UserMatched && !connections.AreaMatched
						&& !Globals.APPUNLOCKED) {
					if (Globals.GotUserAreas) {
						// error with user /
						// area. Display error
						// and move on
						showUserAlert();
						Globals.GotUserAreas = false;
						Globals.GotPanelType = false;
					}
				} else {
					if (Globals.GotPanelType
							&& Globals.ZoneScreenStarted) {
						setArrays();
						Globals.GotPanelType = false;
						Globals.ZoneScreenStarted = false;

						somethingChanged();
					} else {
						if (Globals.ButtonPressed) {

							Globals.ButtonPressed = false;
							somethingChanged();

						} else {
							updateArrays();
						}

					}

				}
			}
		}
	};

	@Override
	public void somethingChanged() {
		runhandlerSomethingChanged.post(somethingChangedUpdater);
	}

	public void showUserAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		alertDialog.setTitle(getString(R.string.UserAreasNotValid));
		alertDialog.setMessage(R.string.YourUserAreasAreNotValid);
		alertDialog.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		alertDialog.show();

	}

	/**
	 * Later checks override earlier ones: Disconnected shows orange, then Ready dark blue,
	 * LoggedIn blue and Connected pink, e.g. connected, logged in and ready gives dark blue.
	 */
	public void checkConnection() {

		try {
			if (connections.Connected) {
				ivConnect.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ledpink));
			}
			if (connections.LoggedIn) {
				ivConnect.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ledblue));
			}
			if (connections.Ready) {
				ivConnect.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.leddarkblue));
			}
			if (connections.Disconnected) {
				ivConnect.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ledorange));
			}

		} catch (Exception e) {
			Log.i("Exception", e.toString());
			e.printStackTrace();
		}
	}

	public void Disconnect() {
		connections.DisconnectFromPanel();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	public void showUIAlert(final int position) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		alertDialog.setTitle(getString(R.string.ChooseAction));
		alertDialog.setMessage(getString(R.string.ChooseAnActionForThisSite));
		alertDialog.setPositiveButton(
				getResources().getString(R.string.Edit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Stores the zone as a 0-based index, e.g. row 0 with START 9 gives 8;
						// both flags are set before SiteDetailsActivity starts.
						Globals.SelectedZone = position + Globals.START - 1;
						
						dialog.cancel();
						Globals.GotPanelType = true;
						Globals.GotUserAreas = true;
						startSiteDetails();
						
						
					}
				});
		alertDialog.setNeutralButton(
				getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();

					}
				});
		AlertDialog dialog = alertDialog.create();
		dialog.show();
		// The dialog's buttons are fetched after show(), when they exist.
		Button positive_button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

		Button neutral_button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

		positive_button.setBackgroundColor(Color.GREEN);

		neutral_button.setBackgroundColor(Color.LTGRAY);

	}

	/**
	 * Tells the user the zone cannot be omitted because it is not in their area.
	 */
	public void showUIAlertOmit() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.OmittingNotAllowed));
		alertDialog
				.setMessage(getString(R.string.ZoneNotInArea));
		alertDialog.setButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.show();

	}
	
	public void startSiteDetails(){
		Intent intent = new Intent(this,
				SiteDetailsActivity.class);
		startActivity(intent);
	}

	

}
