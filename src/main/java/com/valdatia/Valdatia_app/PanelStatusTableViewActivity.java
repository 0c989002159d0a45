/*
 * Shows a control panel's status as an eight-row list whose titles hold live values and whose
 * subtitles hold fixed labels, and keeps it in step with the shared Connections singleton.
 * onCreate seeds Globals with placeholder readings, builds the rows and adapter, then either
 * starts a connection or refreshes at once. Connections reaches the screen through the
 * PanelInterface callbacks, which post runnables to handlers so that the LED and list are updated
 * later on the main thread. The static flags GotUserAreas and StatusScreenStarted, raised in
 * onResume, make the next refresh pass through the updater twice.
 */
package com.valdatia.Valdatia_app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class PanelStatusTableViewActivity extends Activity implements PanelInterface {

    /**
     * Shared singleton; onCreate and onResume register this activity as its owner with the PANEL
     * screen, so its callbacks reach this instance.
     */
    Connections connections = Connections.getInstance();

    TextView tvTitle;
    ListView listView;

    Button btnAdd;
    ImageView ivConnect;
    Button btnBack;

    // Title {Status} List View
    ArrayList<String> Title;

    // Subtitles of the List View
    ArrayList<String> Subtitle;
    /**
     * Both handlers are created while the activity is constructed on the main thread, so their
     * posted runnables run there and may touch views even if a callback arrives from another
     * thread.
     */
    private Handler runhandlerConnectionChanged = new Handler();
    private Runnable connectionChangedUpdater = new Runnable() {
        @Override
        public void run() {
            checkConnection();
        }
    };
    private Handler runhandlerSomethingChanged = new Handler();
    private Runnable somethingChangedUpdater = new Runnable() {
        @Override
        public void run() {
            // Nothing is refreshed until the link is both connected and ready. When onResume has
            // left both flags true, they are cleared and the updater reposts itself, so the values
            // are copied into Title on the next pass instead of this one.
            if (connections.Connected && connections.Ready) {
                if (Globals.GotUserAreas && Globals.StatusScreenStarted) {
                    Globals.GotUserAreas = false;
                    Globals.StatusScreenStarted = false;
                    somethingChanged();
                } else {
                    setStatus();
                    updateArrays();
                }
            }
        }
    };
    String tag = "";

    @SuppressLint({"InvalidWakeLockTag", "OverrideAbstract", "NewApi"})
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        Window window = this.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));

        // keeps the keyboard hidden until it is clicked
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // requestWindowFeature has to come before setContentView, and the custom title layout is
        // applied after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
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
        setButtonClicks();

        // Seed readings before any data arrives: 13.70 on both voltage rows and 0 on both current
        // rows fall in the transparent band of getView, so no row starts coloured, while the text
        // fields show Globals.Loading until setStatus replaces them.
        Globals.VOLT1 = 13.70;
        Globals.VOLT2 = 13.70;
        Globals.VOLT3 = 0;
        Globals.VOLT4 = 0;
        Globals.BATT1 = 0;

        Globals.SysVolts = Globals.Loading;
        Globals.BattVolts = Globals.Loading;
        Globals.SysAmps = Globals.Loading;
        Globals.BattAmps = Globals.Loading;
        Globals.BattStandby = Globals.Loading;
        Globals.StandbyTime = 0;
        // 7.2 Ah is the first size in the cycle that onListItemClick steps through.
        Globals.BatterySize = 7.2f;
        Globals.AlarmPeriod = 15;

        // All list and connection setup is skipped when AppDelegate.onAppResume returns false;
        // listView then stays null and updateArrays swallows the resulting exception.
        if (AppDelegate.onAppResume(this)) {
            setAdapter();

            connections.owner = this;
            connections.Screen = connections.PANEL;

            // With STAYCONNECTED at 0 and no live link, a new connection starts only if a network
            // exists; otherwise the LED and list are refreshed straight away.
            if (Globals.STAYCONNECTED == 0 && !connections.Connected) {
                if (Globals.haveNetworkConnection(this)) {
                    AppDelegate.Connect(this);
                }
            } else {
                checkConnection();
                somethingChanged();
            }
        }
    }

    // Set the ListView
    public void setAdapter() {
        listView = (ListView) findViewById(R.id.listView);

        setRows();

        // The adapter keeps the Title list object itself, so setStatus has to refill that same
        // list rather than assign a new one for notifyDataSetChanged to show the new values.
        ArrayAdapter<String> ArrayAdapter = new ArrayAdapter<String>(
                this, R.layout.emptytableview, Title) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                View rowView;
                // Rows whose title is the marker XXX get the blank layout with no text and no
                // click handler. convertView is never reused, so each call inflates a fresh row.
                if (Title.get(position).contentEquals("XXX"))
                    rowView = inflater.inflate(R.layout.emptytableview, parent, false);
                else {
                    rowView = inflater.inflate(R.layout.panelstatustableview, parent, false);

                    RelativeLayout relativeLayout = (RelativeLayout) rowView.findViewById(R.id.relativeLayout);
                    TextView textView1 = (TextView) rowView.findViewById(R.id.label);
                    textView1.setText(Title.get(position));
                    textView1.setTextColor(Color.BLACK);

                    TextView textView2 = (TextView) rowView.findViewById(R.id.label2);
                    textView2.setText(Subtitle.get(position));
                    textView2.setTextColor(Color.BLACK);

                    // Rows 3 and 4 use the same voltage bands, tested from widest to narrowest:
                    // outside 11.50 to 14.10 red, outside 12.00 to 14.00 orange, outside 12.50 to
                    // 13.90 yellow, outside 13.00 to 13.80 light gray, else transparent. For
                    // example 13.85 passes the first three tests and fails the fourth, giving
                    // light gray; 11.8 gives orange.
                    if (position == 3) {
                        if (Globals.VOLT1 < 11.50 || Globals.VOLT1 > 14.10)
                            relativeLayout.setBackgroundColor(Color.RED);
                        else if (Globals.VOLT1 < 12.00 || Globals.VOLT1 > 14.00)
                            relativeLayout.setBackgroundColor(Globals.Orange);
                        else if (Globals.VOLT1 < 12.50 || Globals.VOLT1 > 13.90)
                            relativeLayout.setBackgroundColor(Color.YELLOW);
                        else if (Globals.VOLT1 < 13.00 || Globals.VOLT1 > 13.80)
                            relativeLayout.setBackgroundColor(Color.LTGRAY);
                        else
                            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                    } else if (position == 4) {
                        if (Globals.VOLT2 < 11.50 || Globals.VOLT2 > 14.10)
                            relativeLayout.setBackgroundColor(Color.RED);
                        else if (Globals.VOLT2 < 12.00 || Globals.VOLT2 > 14.00)
                            relativeLayout.setBackgroundColor(Globals.Orange);
                        else if (Globals.VOLT2 < 12.50 || Globals.VOLT2 > 13.90)
                            relativeLayout.setBackgroundColor(Color.YELLOW);
                        else if (Globals.VOLT2 < 13.00 || Globals.VOLT2 > 13.80)
                            relativeLayout.setBackgroundColor(Color.LTGRAY);
                        else
                            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                    } else if (position == 5) {
                        // Rows 5 and 6 have upper limits only: above 1200 red, above 1000 orange,
                        // above 800 yellow, above 600 light gray; so 900 shows yellow, and any
                        // value up to 600, negatives included, stays transparent.
                        if (Globals.VOLT3 > 1200)
                            relativeLayout.setBackgroundColor(Color.RED);
                        else if (Globals.VOLT3 > 1000)
                            relativeLayout.setBackgroundColor(Globals.Orange);
                        else if (Globals.VOLT3 > 800)
                            relativeLayout.setBackgroundColor(Color.YELLOW);
                        else if (Globals.VOLT3 > 600)
                            relativeLayout.setBackgroundColor(Color.LTGRAY);
                        else
                            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                    } else if (position == 6) {
                        if (Globals.VOLT4 > 1200)
                            relativeLayout.setBackgroundColor(Color.RED);
                        else if (Globals.VOLT4 > 1000)
                            relativeLayout.setBackgroundColor(Globals.Orange);
                        else if (Globals.VOLT4 > 800)
                            relativeLayout.setBackgroundColor(Color.YELLOW);
                        else if (Globals.VOLT4 > 600)
                            relativeLayout.setBackgroundColor(Color.LTGRAY);
                        else
                            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                    }

                    // The row index travels in the view tag, so the click handler reads it back
                    // from the clicked view.
                    rowView.setTag(position);
                    rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = Integer.valueOf(v.getTag().toString());
                            onListItemClick(v, position);
                        }
                    });

                }
                return rowView;
            }
        };  // new ArrayAdapter<String>()

        listView.setAdapter(ArrayAdapter);
        listView.setDividerHeight(0);
        listView.setCacheColorHint(Color.TRANSPARENT);
    }

    /**
     * Rebuilds both lists with eight entries in a fixed order; each index is a row and also the
     * position that getView and onListItemClick switch on, so titles and subtitles must stay
     * aligned.
     */
    public void setRows() {
        Title = new ArrayList<String>();
        Subtitle = new ArrayList<String>();

        Title.add(0, Globals.Loading);
        Title.add(1, Globals.Loading);

        // Row 2 gets a value only when a panel GUID is known; otherwise the XXX marker makes
        // getView draw it empty.
        if (Globals.PANELGUID.length() > 0)
            Title.add(2, Globals.Loading);
        else
            Title.add(2, "XXX");

        Title.add(3, Globals.Loading);
        Title.add(4, Globals.Loading);
        Title.add(5, Globals.Loading);
        Title.add(6, Globals.Loading);
        Title.add(7, Globals.Loading);

        // Set the Default Text for the SubTitles (sub Lines)
        Subtitle.add(0, getResources().getString(R.string.PanelType));
        Subtitle.add(1, getResources().getString(R.string.Firmware_Version));
        Subtitle.add(2, getResources().getString(R.string.Smartcom_Version));
        Subtitle.add(3, getResources().getString(R.string.SystemVoltage));
        Subtitle.add(4, getResources().getString(R.string.BatteryVoltage));
        Subtitle.add(5, getResources().getString(R.string.SystemCurrent));
        Subtitle.add(6, getResources().getString(R.string.BatteryCurrent));
        // Only the standby label carries a value, the current battery size to one decimal, such as
        // 7.2 Ah.
        Subtitle.add(7, String.format("%s (%.1f Ah)", getString(R.string.BatteryStandby), Globals.BatterySize));
    }

    protected void onListItemClick(View view, int position) {
        switch (position) {
            case 7: {
                // Only row 7 reacts: the size steps 7.2, 10, 17, 18 and back to 7.2. The first
                // test uses <= so that 7.2f, which widens to a double just below 7.2, still
                // matches; any size outside these values is left unchanged.
                if (Globals.BatterySize <= 7.2)
                    Globals.BatterySize = 10;
                else if (Globals.BatterySize == 10)
                    Globals.BatterySize = 17;
                else if (Globals.BatterySize == 17)
                    Globals.BatterySize = 18;
                else if (Globals.BatterySize == 18)
                    Globals.BatterySize = 7.2f;

                String BatteryStandby = getString(R.string.BatteryStandby);
                String subtitle = String.format("%s (%.1f Ah)", BatteryStandby, Globals.BatterySize);

                // The new label goes in at index 7, where getView reads row 7's subtitle, and
                // updateArrays then redraws the list.
                Subtitle.add(7, subtitle);
                updateArrays();
            }
            break;
        }
    }

    // Set the arraylist to its adapter
    public void updateArrays() {
        // Exceptions are dropped, which covers a null listView when setAdapter never ran.
        try {
            ArrayAdapter ArrayAdapter = (ArrayAdapter) listView.getAdapter();
            ArrayAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Callers may be on any thread, so the toast is shown through runOnUiThread.
     */
    public void postMessage(final String message) {

        runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });

    }

    public void onNewLCDStatus(String status) {
    }

    /**
     * These callbacks only post; the work runs later on the main thread through the handlers.
     */
    public void connectionChanged() {
        runhandlerConnectionChanged.post(connectionChangedUpdater);
    }

    public void somethingChanged() {
        runhandlerSomethingChanged.post(somethingChangedUpdater);
    }

    /**
     * Refills Title in place from Globals in the same eight-row order as setRows; the caller has
     * to follow with updateArrays for the list to redraw. Every V in the Smartcom version is
     * removed, so V1.2 shows as 1.2.
     */
    public void setStatus() {
        Title.clear();

        Title.add(0, Globals.Panel);
        Title.add(1, Globals.PanelFirmware);

        if (Globals.PANELGUID.length() > 0) {
            if (Globals.SMARTCOMVERSION.contains("V")) {
                String SMARTCOMVERSION = Globals.SMARTCOMVERSION.replace("V", "");
                Title.add(2, SMARTCOMVERSION);
            } else {
                Title.add(2, Globals.SMARTCOMVERSION);
            }
        } else
            Title.add(2, "XXX");

        Title.add(3, Globals.SysVolts);
        Title.add(4, Globals.BattVolts);
        Title.add(5, Globals.SysAmps);
        Title.add(6, Globals.BattAmps);
        Title.add(7, Globals.BattStandby);
    }

    public void checkConnection() {
        try {
            // The tests are not exclusive and each later true flag overrides the image, so
            // Disconnected wins over Ready, Ready over LoggedIn and LoggedIn over Connected. With
            // no flag set the LED keeps its previous image.
            if (connections.Connected)
                ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledpink));
            // pink
            if (connections.LoggedIn)
                ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblue));
            // blue
            if (connections.Ready)
                ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.leddarkblue));
            // dark blue
            if (connections.Disconnected)
                ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledorange));
            // orange
        } catch (Exception e) {
            Log.w("Exception", e.toString());
            e.printStackTrace();
        }
    }

    public void Disconnect() {
        connections.DisconnectFromPanel();
    }

    public void setButtonClicks() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewParam) {
                endActivity();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(tag, "onResume() event");

        // The battery size goes back to 7.2 Ah on each resume. While StatusScreenStarted is false,
        // the flags are raised and only the adapter is redrawn; otherwise a full refresh is
        // requested through somethingChanged.
        if (AppDelegate.onAppResume(this)) {
            Globals.BatterySize = 7.2f;
            connections.owner = this;
            connections.Screen = connections.PANEL;

            if (!Globals.StatusScreenStarted) {
                Globals.GotUserAreas = true;
                Globals.StatusScreenStarted = true;
                updateArrays();
            } else
                somethingChanged();

            checkConnection();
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

    @Override
    public void onBackPressed() {
        endActivity();
    }

    /**
     * The back key and the Back button both end here. A disconnect is sent only when online,
     * connected and STAYCONNECTED is 0, with a toast unless DISCONNECTINGWARNING is set; the
     * activity finishes in every case.
     */
    public void endActivity() {
        if (Globals.haveInternetConnection) {
            if (connections.Connected && Globals.STAYCONNECTED == 0) {
                if (!Globals.DISCONNECTINGWARNING) {
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.Disconnecting) +
                            " " + getString(R.string.Please_wait), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }

                Disconnect();
            }

            finish();
        } else
            finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the reverse of the slide pair applied in onCreate.
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
