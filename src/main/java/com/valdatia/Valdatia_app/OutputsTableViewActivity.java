/*
 * Shows the panel's outputs as a list with a power icon per row, coloured from status bits in the
 * shared Connections buffer, and sends a four-byte key command to switch an output when its icon
 * is pressed. The activity makes itself owner of the Connections singleton and sets its screen to
 * OUTPUT; connection events then come in through connectionChanged and somethingChanged, which
 * post work to the main thread. The list starts with one placeholder row, "XXX", drawn with the
 * empty layout. Once the panel type arrives while OutputScreenStarted is set, setArrays fills the
 * titles from the Globals arrays for screen 71 or 72 and refreshes the adapter. A long press or a
 * tap on a row's text opens an Edit/Cancel dialog, and leaving the screen disconnects when
 * STAYCONNECTED is 0.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

public class OutputsTableViewActivity extends Activity implements PanelInterface {

	/**
	 * Shared connection singleton; setting owner and Screen on it in onCreate and onResume makes
	 * this activity the one that receives its callbacks.
	 */
	Connections Connections_2 = Connections.getInstance();
	String tag = "";
	TextView tvTitle;
	Button btnAdd, btnBack;
	ImageView ivConnect;
	/**
	 * OutputStatus holds OPOn or OPOff as chosen by checkOutput, OutputSelected is the one-bit
	 * mask of the pressed row, and OutputType is 0x50 or 0x58; buttonPressed puts all three into
	 * the command frame after the byte 79.
	 */
	byte OutputStatus, OutputType, OPOn, OPOff, OutputSelected;
	byte[] text;
	ListView listView;
	ArrayList<String> Title, Subtitle;
	ImageButton logoButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Entry animation; finish() plays the mirrored pair when the screen closes.
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		Window window = getWindow();

		// clear FLAG_TRANSLUCENT_STATUS flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// finally change the color
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The custom title must be requested before setContentView, and its layout set after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tableview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(Globals.SITENAME);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.INVISIBLE);
		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Back));
		logoButton = (ImageButton) findViewById(R.id.logoCell);
		setButtonClicks();

		// All protocol setup and the list adapter are skipped when AppDelegate.onAppResume returns
		// false.
		if (AppDelegate.onAppResume(this)) {
			OutputStatus = 0;
			OutputType = 0x50;
			// As a byte, -1 has every bit set (0xFF), while OPOff is 0.
			OPOn = (byte) -1;
			OPOff = 0x00;
			OutputSelected = 0x00;
			Globals.NumberOfOutputs = 0;
			Connections_2.owner = this;

			Connections_2.Screen = Connections_2.OUTPUT;

			Globals.ButtonPressed = false;
			Globals.UseWintexProtocol = 0;
			setAdapter();
			// Only when not staying connected and not yet connected does it start a connection,
			// and only if a network exists; otherwise it asks for status and redraws the LED and
			// list at once.
			if (Globals.STAYCONNECTED == 0 && !Connections_2.Connected) {
				if (Globals.haveNetworkConnection(this)) {
					AppDelegate.Connect(this);
				}
			}
			else {
				Connections_2.GetStatus = true;
				checkConnection();
				somethingChanged();
			}
		}
	}

	/**
	 * Rebuilds the list from a fresh Title holding only the placeholder; getView inflates a new
	 * row on every call and does not reuse convertView.
	 */
	public void setAdapter() {
		listView = (ListView) findViewById(R.id.listView);

		setRows();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.outputstableview, Title) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View rowView;
				if (Title.get(position).contentEquals("XXX")) {
					rowView = inflater.inflate(R.layout.emptytableview, parent, false);
				}
				else {
					rowView = inflater.inflate(R.layout.outputstableview, parent, false);
					TextView textView = (TextView) rowView.findViewById(R.id.label);
					int temp = 0;
					final ImageButton imageButton = (ImageButton) rowView.findViewById(R.id.logoCell);
					imageButton.setTag(position);
					textView.setText(Title.get(position));
					textView.setTextColor(Color.BLACK);
					// Screen 72 reads its status byte from BUFFER[1], every other screen from
					// BUFFER[0].
					if (Globals.SelectedScreen == 72)
						temp = 1;
					// For the Premier range only rows 0 and 1 have a bit, 16 and 32; other rows
					// test mask 0 and so show red. Example: a status byte of 0x30 turns both rows
					// green.
					if (Integer.valueOf(Globals.PANELRANGE).intValue() == Globals.prPremierInt) {
						int Output = 0;
						if (position == 0)
							Output = 16;
						else if (position == 1)
							Output = 32;
						imageButton.setBackgroundColor(Color.TRANSPARENT);
						if ((Connections_2.BUFFER[temp] & (char) Output) != 0)
							imageButton.setBackgroundResource(R.drawable.powergreen);
						else
							imageButton.setBackgroundResource(R.drawable.powerred);
					}
					else {
						// Other ranges test bit 1 << position from checkPosition; if reading the
						// buffer throws, the icon is left transparent.
						int Output = checkPosition(position);
						try {
							imageButton.setBackgroundColor(Color.TRANSPARENT);
							if ((Connections_2.BUFFER[temp] & (char) Output) != 0)
								imageButton.setBackgroundResource(R.drawable.powergreen);
							else
								imageButton.setBackgroundResource(R.drawable.powerred);
						}
						catch (Exception e) {
						}
					}
					// The row's position is kept as its tag so the long-click listener and
					// textButton can recover it from the view.
					rowView.setTag(position);
					rowView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							int position = Integer.valueOf(view.getTag().toString());
							showUIAlert(position);
							return true;
						}
					});
				}
				return rowView;
			}
		};
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0);
	}

	/**
	 * Resets both lists; the single "XXX" entry makes getView draw the empty row until setArrays
	 * replaces it.
	 */
	public void setRows() {
		Title = new ArrayList<String>();
		Subtitle = new ArrayList<String>();
		Title.add(0, "XXX");
	}

	public void updateArrays() {
		try {
			// The adapter wraps the Title list object itself, so the clear and adds in setArrays
			// appear after notifyDataSetChanged; any exception, such as no list view or adapter
			// yet, is ignored.
			ArrayAdapter<String> adaptor = (ArrayAdapter<String>) listView.getAdapter();
			adaptor.notifyDataSetChanged();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Expects the pressed view to sit in a RelativeLayout whose child at index 1 is the row's
	 * ImageButton. The icon turns white until the next redraw recolours it, and ButtonPressed
	 * makes the somethingChanged pass post itself once more.
	 */
	public void outputButton(View view) {
		Globals.ButtonPressed = true;
		for (int i = 0; i < listView.getChildCount(); i++)
			listView.getChildAt(i);
		RelativeLayout vwParentRow = (RelativeLayout) view.getParent();
		ImageButton btnChild = (ImageButton) vwParentRow.getChildAt(1);
		btnChild.setBackgroundResource(R.drawable.powerwhite);
		int position = Integer.valueOf(btnChild.getTag().toString());
		buttonPressed(position);
	}

	/**
	 * Screens other than 71 and 72 leave NumberOfOutputs as it was, which onCreate sets to 0.
	 */
	public void setNumberOfItems() {
		if (Globals.SelectedScreen == 71)
			Globals.NumberOfOutputs = Globals.NumberOfPCOutputs;
		else if (Globals.SelectedScreen == 72)
			Globals.NumberOfOutputs = Globals.NumberOfX10Outputs;
	}

	/**
	 * Clearing Title also removes the placeholder. An entry whose getString throws is skipped, so
	 * the list can be shorter than NumberOfOutputs.
	 */
	public void setArrays() {
		setNumberOfItems();
		Title.clear();
		for (int i = 0; i < Globals.NumberOfOutputs; i++) {
			try {
				if (Globals.SelectedScreen == 71)
					Title.add(Globals.PCOUTPUTTEXTARRAY.getString(i));
				else if (Globals.SelectedScreen == 72)
					Title.add(Globals.X10OUTPUTTEXTARRAY.getString(i));
			}
			catch (Exception e) {
			}
		}
		updateArrays();
	}

	/**
	 * Maps rows 0 to 7 onto bits 1 to 128 (-128 is the byte 0x80). A position above 7 keeps the
	 * mask from the previous press, and checkOutput then decides whether the command turns that
	 * bit on or off.
	 */
	public void buttonPressed(final int position) {
		if (position == 0)
			OutputSelected = 1;
		else if (position == 1)
			OutputSelected = 2;
		else if (position == 2)
			OutputSelected = 4;
		else if (position == 3)
			OutputSelected = 8;
		else if (position == 4)
			OutputSelected = 16;
		else if (position == 5)
			OutputSelected = 32;
		else if (position == 6)
			OutputSelected = 64;
		else if (position == 7)
			OutputSelected = (byte) -128;
		checkOutput(position);

		long crow = 0;
		try {
			// If the timer entry is missing or does not parse, crow stays 0 and the output is
			// handled as permanent.
			crow = Integer.valueOf(Globals.PCOUTPUTSTATEARRAY.getString(position)); // 0 is
																				// permanent,
																				// otherwise
																				// value
																				// in
																				// seconds.
		}
		catch (Exception e) {
		}

		// Screen 72 always sends at once, whatever the timer says. Example: screen 71, row 2, bit
		// clear in BUFFER[0] gives the frame {79, 0x50, -1, 4}.
		if (crow == 0 || Globals.SelectedScreen == 72) {
			text = new byte[] {
					79, OutputType, OutputStatus, OutputSelected
			};
			// Without an internet flag or a Ready connection the press is dropped and nothing is
			// queued.
			if (Globals.haveInternetConnection && Connections_2.Ready)
				Connections_2.writeKeyCommand(text, 0);
		}
		else {
			// Timed outputs send nothing now. The runnable starts 2 s plus crow seconds later,
			// and only then sends, e.g. crow 5 -> 5000 ms, so about 7 s after the press.
			final long finalCrow = crow * 1000; // convert to milliseconds
			Runnable r = new Runnable() {
				public void run() {
					somethingChanged();
					try {
						// The on/off choice is taken again from the buffer when the runnable
						// fires, so it reflects the status at that moment, not at the press.
						checkOutput(position);
						if (OutputStatus == OPOn) // create a new text array
													// of instructions to send
													// to the panel
							text = new byte[] {
									79, OutputType, OPOn, OutputSelected
							};
						else
							text = new byte[] {
									79, OutputType, OPOff, OutputSelected
							};
						if (Globals.haveInternetConnection && Connections_2.Ready)
							Connections_2.writeKeyCommand(text, 0);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// A Handler created here is bound to the calling thread's looper, which is the main
			// thread when pressed from the list.
			Handler h = new Handler();
			h.postDelayed(r, 2000 + finalCrow); // run after 2 seconds plus the timer
			somethingChanged();
		}
	}

	/**
	 * Returns 1 << position for positions 0 to 7 and 0 for any other, e.g. position 3 gives 8.
	 */
	public int checkPosition(int position) {
		int j = 0;
		if (position == 0)
			j = 1;
		else if (position == 1)
			j = 2;
		else if (position == 2)
			j = 4;
		else if (position == 3)
			j = 8;
		else if (position == 4)
			j = 16;
		else if (position == 5)
			j = 32;
		else if (position == 6)
			j = 64;
		else if (position == 7)
			j = 128;
		return j;
	}

	/**
	 * Sets OutputStatus to the opposite of the current bit, so a press toggles the output.
	 * Example: BUFFER[0] = 0x04 with OutputSelected 4 finds the bit set and chooses OPOff. On a
	 * Premier panel only screen 71 is handled and the mask comes from the position (16 or 32), not
	 * from OutputSelected; on screen 72 the previous status and type stay.
	 */
	public void checkOutput(int position) {
		if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
			int Output = 0;
			if (position == 0)
				Output = 16;
			else if (position == 1)
				Output = 32;
			if (Globals.SelectedScreen == 71) {
				if ((Connections_2.BUFFER[0] & (char) Output) != 0)
					OutputStatus = OPOff;
				else
					OutputStatus = OPOn;
				OutputType = 0x50;
			}
		}
		else {
			if (Globals.SelectedScreen == 71) {
				// Non-Premier ranges use the mask that buttonPressed set just before calling this.
				if ((Connections_2.BUFFER[0] & OutputSelected) != 0)
					OutputStatus = OPOff;
				else
					OutputStatus = OPOn;
				OutputType = 0x50;
			}
			else if (Globals.SelectedScreen == 72) {
				if ((Connections_2.BUFFER[1] & OutputSelected) != 0)
					OutputStatus = OPOff;
				else
					OutputStatus = OPOn;
				OutputType = 0x58;
			}
		}
	}

	public void setButtonClicks() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				endActivity();
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.w(this.tag, "onResume() event");
		// Takes the connection back on every resume and rebuilds the list with only the
		// placeholder; OutputScreenStarted lets the next panel-type update fill it.
		if (AppDelegate.onAppResume(this)) {
			Connections_2.owner = this;
			Connections_2.Screen = Connections_2.OUTPUT;
			Globals.OutputScreenStarted = true;
			setAdapter();
			somethingChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.w(this.tag, "onStart() event");
		AppDelegate.onAppStart(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.w(this.tag, "onRestart() event");
		AppDelegate.onAppRestart(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.w(this.tag, "onPause() event");
		AppDelegate.onAppPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.w(this.tag, "onStop() event");
		AppDelegate.onAppStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(this.tag, "onDestroy() event");
		AppDelegate.onAppDestroy(this);
	}

	@Override
	public void onBackPressed() {
		endActivity();
	}

	/**
	 * Disconnects only when there is internet, a live connection and STAYCONNECTED is 0, with the
	 * toast suppressed when DISCONNECTINGWARNING is set; the activity finishes in every case.
	 */
	public void endActivity() {
		if (Globals.haveInternetConnection) {
			if (Connections_2.Connected && Globals.STAYCONNECTED == 0) {
				if (!Globals.DISCONNECTINGWARNING) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getString(R.string.Disconnecting) + " "
									+ getString(R.string.Please_wait), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
				Disconnect();
			}
			finish();
		}
		else
			finish();
	}

	@Override
	public void postMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
		});
	}

	@Override
	public void onNewLCDStatus(final String newValue) {
	}

	private Handler runhandlerConnectionChanged = new Handler();

	@Override
	public void connectionChanged() {
		// The handler was created with the activity on the main thread, so callbacks from other
		// threads reach the views through it.
		runhandlerConnectionChanged.post(connectionChangedUpdater);
	}

	private Runnable connectionChangedUpdater = new Runnable() {
		@Override
		public void run() {
			checkConnection();
		}
	};
	private Handler runhandlerSomethingChanged = new Handler();

	@Override
	public void somethingChanged() {
		runhandlerSomethingChanged.post(somethingChangedUpdater);
	}

	private Runnable somethingChangedUpdater = new Runnable() {
		@Override
		public void run() {
			// Does nothing until the connection is both Connected and Ready.
			if (Connections_2.Connected && Connections_2.Ready) {
				// With neither user nor area matched and the app not unlocked, the alert shows
				// once per GotUserAreas, and clearing GotPanelType stops the list from being
				// filled.
				if (!Connections_2.UserMatched && !Connections_2.AreaMatched && !Globals.APPUNLOCKED) {
					if (Globals.GotUserAreas) {
						showUserAlert();
						Globals.GotUserAreas = false;
						Globals.GotPanelType = false;
					}
				}
				else if (Globals.GotPanelType && Globals.OutputScreenStarted) {
					setArrays();
					Globals.GotPanelType = false;
					Globals.OutputScreenStarted = false;
					somethingChanged();
				}
				else if (Globals.ButtonPressed) {
					Globals.ButtonPressed = false;
					somethingChanged();
				}
				else
					updateArrays();
			}
		}
	};

	public void showUserAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom));
		// Setting Dialog Title
		alertDialog.setTitle(getString(R.string.UserAreasNotValid));
		// Setting Dialog Message
		alertDialog.setMessage(R.string.YourUserAreasAreNotValid);
		// Setting OK Button
		alertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * The checks run in order and the last true one wins: Disconnected (orange) overrides Ready,
	 * Ready overrides LoggedIn, and LoggedIn overrides Connected; if none is set the icon keeps
	 * its current drawable.
	 */
	public void checkConnection() {
		try {
			if (Connections_2.Connected) {
				ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledpink));
			}
			if (Connections_2.LoggedIn) {
				ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblue));
			}
			if (Connections_2.Ready) {
				ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.leddarkblue));
			}
			if (Connections_2.Disconnected) {
				ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledorange));
			}
		}
		catch (Exception e) {
			Log.w("Exception", e.toString());
			e.printStackTrace();
		}
	}

	public void Disconnect() {
		Connections_2.DisconnectFromPanel();
	}

	/**
	 * Overridden so every way of closing plays the reverse of the entry animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * The dialog buttons are coloured after show(), since AlertDialog.getButton returns null
	 * before the dialog is shown. Edit stores the row as SelectedOutput and sets GotPanelType and
	 * GotUserAreas before opening SiteDetailsActivity.
	 */
	public void showUIAlert(final int position) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom));
		alertDialog.setTitle(getString(R.string.ChooseAction));
		alertDialog.setMessage(getString(R.string.ChooseAnActionForThisSite));
		alertDialog.setPositiveButton(getResources().getString(R.string.Edit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Globals.SelectedOutput = position;
						dialog.cancel();
						Globals.GotPanelType = true;
						Globals.GotUserAreas = true;
						startSiteDetails();
					}
				});
		alertDialog.setNeutralButton(getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		final AlertDialog dialog = alertDialog.create();
		dialog.show();
		final Button positive_button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		final Button neutral_button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		positive_button.setBackgroundColor(Color.GREEN);
		neutral_button.setBackgroundColor(Color.LTGRAY);
	}

	public void startSiteDetails() {
		Intent intent = new Intent(this, SiteDetailsActivity.class);
		startActivity(intent);
	}

	/**
	 * Reads the position from the parent row's tag set in getView, sets TextPressed, and opens the
	 * same action dialog as a long press.
	 */
	public void textButton(View view) {
		view.setPressed(true);
		Globals.TextPressed = true;
		for (int i = 0; i < listView.getChildCount(); i++)
			listView.getChildAt(i);
		RelativeLayout vwParentRow = (RelativeLayout) view.getParent();
		int position = Integer.valueOf(vwParentRow.getTag().toString());
		textPressed(position);
	}

	public void textPressed(final int position) {
		showUIAlert(position);
	}
}
