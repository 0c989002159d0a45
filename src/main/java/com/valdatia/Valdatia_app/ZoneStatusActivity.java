/*
 * Shows the status of alarm panel zones eight at a time and lets the user omit or unomit each zone
 * on the page. Status strings arrive in the shared Globals.ZONESTATUSARRAY. When the connection
 * signals new data through somethingChanged, a runnable on the main thread copies the strings into
 * the rows and relabels the omit buttons. Pressing an omit button builds a short byte command in
 * text from the zone number and its current status, and the same click handler then writes it
 * through the shared Connections instance. Next and Previous move a page counter that sets both
 * the panel's start zone and the numbers shown beside each row, while connection-state callbacks
 * drive the status text and LED image.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Interfaces.PanelInterface;
import com.valdatia.Valdatia_rkp.R;

/**
 * Registers itself as connections.owner in onCreate, so the connection layer calls its
 * PanelInterface methods (connectionChanged, somethingChanged, postMessage) for this screen.
 */
public class ZoneStatusActivity extends Activity implements PanelInterface {

    private Button btnOmit1;
    private Button btnOmit2;
    private Button btnOmit3;
    private Button btnOmit4;
    private Button btnOmit5;
    private Button btnOmit6;
    private Button btnOmit7;
    private Button btnOmit8;
    private Button btnNext;
    private Button btnPrevious;
    /**
     * Command bytes built by omitZone for the click being handled; null means the click sends
     * nothing.
     */
    byte[] text;
    private TextView tvZoneStatus;
    private TextView tvZone1;
    private TextView tvZone2;
    private TextView tvZone3;
    private TextView tvZone4;
    private TextView tvZone5;
    private TextView tvZone6;
    private TextView tvZone7;
    private TextView tvZone8;
    private TextView tvZ1;
    private TextView tvZ2;
    private TextView tvZ3;
    private TextView tvZ4;
    private TextView tvZ5;
    private TextView tvZ6;
    private TextView tvZ7;
    private TextView tvZ8;
    public String tvZone[] = new String[8];
    /**
     * Zero-based page index; page p covers zones p*8+1 through p*8+8.
     */
    private int counter = 0;
    /**
     * Status string and zone number of the row last pressed; both are set just before omitZone
     * reads them.
     */
    public String STATUSN;
    public int ZN;
    /**
     * Zone numbers shown in the eight rows, consecutive from Globals.START and set by
     * setZoneStart.
     */
    public int Z1;
    public int Z2;
    public int Z3;
    public int Z4;
    public int Z5;
    public int Z6;
    public int Z7;
    public int Z8;
    /**
     * Single shared connection object; its flags drive the status text, the LED and whether a
     * command is written.
     */
    Connections connections = Connections.getInstance();
    ImageView ivConnect;
    Button btnBack;
    Button btnAdd;
    TextView tvTitle;


    View.OnClickListener omitClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            // Cleared first so that a paging click or a refused omit leaves nothing for the write
            // step at the end.
            text = null;
            if (v == btnOmit1) {
                //if app is not unlocked and the zone is not available, show UI disabled message
                if (!Globals.APPUNLOCKED && Globals.ZONESTATUSARRAY[0].equals(Globals.NotAvailable)) {
                    showUIAlert();
                } else {
                    // Both fields must be set before omitZone, which reads them to choose and
                    // encode the command.
                    ZN = Z1;
                    STATUSN = Globals.ZONESTATUSARRAY[0];
                    omitZone();
                }
            } else if (v == btnOmit2) {
                // Same check and assignment as the first row, using index 1 and Z2; each later
                // branch shifts both by one.
                if (!Globals.APPUNLOCKED && Globals.ZONESTATUSARRAY[1].equals(Globals.NotAvailable)) {
                    showUIAlert();
                } else {
                    ZN = Z2;
                    STATUSN = Globals.ZONESTATUSARRAY[1];
                    omitZone();
                }
            } else if (v == btnOmit3) {
                if (!Globals.APPUNLOCKED && Globals.ZONESTATUSARRAY[2].equals(Globals.NotAvailable)) {
                    showUIAlert();
                } else {
                    ZN = Z3;
                    STATUSN = Globals.ZONESTATUSARRAY[2];
                    omitZone();
                }
            } else if (v == btnOmit4) {
                if (!Globals.APPUNLOCKED && Globals.ZONESTATUSARRAY[3].equals(Globals.NotAvailable)) {
                    showUIAlert();
                } else {
                    ZN = Z4;
                    STATUSN = Globals.ZONESTATUSARRAY[3];
                    omitZone();
                }
            } else if (v == btnOmit5) {
                if (!Globals.APPUNLOCKED && Globals.ZONESTATUSARRAY[4].equals(Globals.NotAvailable)) {
                    showUIAlert();
                } else {
                    ZN = Z5;
                    STATUSN = Globals.ZONESTATUSARRAY[4];
                    omitZone();
                }
            } else if (v == btnOmit6) {
                if (!Globals.APPUNLOCKED && Globals.ZONESTATUSARRAY[5].equals(Globals.NotAvailable)) {
                    showUIAlert();
                } else {
                    ZN = Z6;
                    STATUSN = Globals.ZONESTATUSARRAY[5];
                    omitZone();
                }
            } else if (v == btnOmit7) {
                if (!Globals.APPUNLOCKED && Globals.ZONESTATUSARRAY[6].equals(Globals.NotAvailable)) {
                    showUIAlert();
                } else {
                    ZN = Z7;
                    STATUSN = Globals.ZONESTATUSARRAY[6];
                    omitZone();
                }
            } else if (v == btnOmit8) {
                if (!Globals.APPUNLOCKED && Globals.ZONESTATUSARRAY[7].equals(Globals.NotAvailable)) {
                    showUIAlert();
                } else {
                    ZN = Z8;
                    STATUSN = Globals.ZONESTATUSARRAY[7];
                    omitZone();
                }
            } else if (v == btnPrevious) {
                // Stops at page 0 so the start zone never drops below 1.
                if (counter > 0) {
                    setPreviousButton();
                }
            } else if (v == btnNext) {
                // Integer division gives the last page index: with 32 zones, 32/8-1 is 3, so
                // counter stops at 3 and the last page shows zones 25 to 32.
                if (counter < (Globals.NumberOfZones/8)-1) {
                    setNextButton();
                }
            }

            // The command an omit button built in text is written only when the internet flag is
            // set and the connection reports Ready; paging and a refused zone build none.
            if (Globals.haveInternetConnection) {
                if (connections.Ready && text != null) {
                    connections.writeKeyCommand(text,0);
                }
            }
        }
    };
    /**
     * Handlers created in field initializers bind to the looper of the thread that builds the
     * activity, which is the main thread. The posted runnables can therefore touch views even when
     * the connection layer calls from another thread.
     */
    private Handler runhandlerConnectionChanged = new Handler();
    private Runnable connectionChangedUpdater = new Runnable() {
        public void run() {
            checkConnection();
        }
    };
    private Handler runhandlerSomethingChanged = new Handler();
    private Runnable somethingChangedUpdater = new Runnable() {
        public void run() {
            // Views are refreshed only once the connection reports its zone data ready; otherwise
            // the posted runnable does nothing.
            if (connections.DataReady == true) {
                setZoneStatus();
                setOmitButtons();
            }
        }
    };
    String tag = "";


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry slide animation; finish plays the mirror pair on exit.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(ZoneStatusActivity.this, R.color.gray));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Android requires the custom-title feature to be requested before setContentView, and the
        // title layout can only be set after it, so these three lines must keep this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.zonestatus);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.ZoneStatus));

        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setVisibility(View.INVISIBLE);

        ivConnect = (ImageView) findViewById(R.id.ivConnect);
        ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));

        btnBack = (Button) findViewById(R.id.btnBack);
        setButtonClicks();
        if (Globals.NEWLAYOUT) {
            btnBack.setText("< " + getResources().getString(R.string.Back));
        } else {
            btnBack.setText("< " + getResources().getString(R.string.Diagnostics));
        }

        // Routes connection callbacks to this activity; it comes before Connect so the first state
        // changes reach this screen.
        connections.owner = this;
        // setText must run before setKeypress, because it looks up the buttons that setKeypress
        // attaches listeners to.
        setText();
        setKeypress();

        // Marks the zone screen as active and starts on the first page: START 1 yields zones 1 to
        // 8, matching counter 0.
        connections.Screen = connections.ZONE;
        Globals.START = 1;
        setZoneStart();

        // A new connection is opened here only when the app is not set to stay connected and no
        // link is up.
        if (Globals.STAYCONNECTED == 0) {
            if (connections.Connected == false) {
                Connect();
            }
        }
    }



    /**
     * Looks up every row view and button, then blanks the shared status array. This hides statuses
     * left from an earlier screen and leaves each entry a non-null string for the equals checks in
     * the click handler and setOmitButtons.
     */
    private void setText() {

        tvZoneStatus = (TextView) findViewById(R.id.tvZoneStatus);
        tvZone1 = (TextView) findViewById(R.id.tvZoneA);
        tvZone2 = (TextView) findViewById(R.id.tvZoneB);
        tvZone3 = (TextView) findViewById(R.id.tvZoneC);
        tvZone4 = (TextView) findViewById(R.id.tvZoneD);
        tvZone5 = (TextView) findViewById(R.id.tvZoneE);
        tvZone6 = (TextView) findViewById(R.id.tvZoneF);
        tvZone7 = (TextView) findViewById(R.id.tvZoneG);
        tvZone8 = (TextView) findViewById(R.id.tvZoneH);
        tvZ1 = (TextView) findViewById(R.id.tvZA);
        tvZ2 = (TextView) findViewById(R.id.tvZB);
        tvZ3 = (TextView) findViewById(R.id.tvZC);
        tvZ4 = (TextView) findViewById(R.id.tvZD);
        tvZ5 = (TextView) findViewById(R.id.tvZE);
        tvZ6 = (TextView) findViewById(R.id.tvZF);
        tvZ7 = (TextView) findViewById(R.id.tvZG);
        tvZ8 = (TextView) findViewById(R.id.tvZH);
        btnOmit1 = (Button) findViewById(R.id.btnOmitA);
        btnOmit2 = (Button) findViewById(R.id.btnOmitB);
        btnOmit3 = (Button) findViewById(R.id.btnOmitC);
        btnOmit4 = (Button) findViewById(R.id.btnOmitD);
        btnOmit5 = (Button) findViewById(R.id.btnOmitE);
        btnOmit6 = (Button) findViewById(R.id.btnOmitF);
        btnOmit7 = (Button) findViewById(R.id.btnOmitG);
        btnOmit8 = (Button) findViewById(R.id.btnOmitH);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnPrevious = (Button) findViewById(R.id.btnPrevious);
        for (int i = 0; i < Globals.ZONESTATUSARRAY.length; i++) {
            Globals.ZONESTATUSARRAY[i] = "";
        }
    }

    /**
     * Every omit and paging button shares one listener, which tells them apart by reference.
     */
    public void setKeypress() {

        btnOmit1.setOnClickListener(omitClickListener);
        btnOmit2.setOnClickListener(omitClickListener);
        btnOmit3.setOnClickListener(omitClickListener);
        btnOmit4.setOnClickListener(omitClickListener);
        btnOmit5.setOnClickListener(omitClickListener);
        btnOmit6.setOnClickListener(omitClickListener);
        btnOmit7.setOnClickListener(omitClickListener);
        btnOmit8.setOnClickListener(omitClickListener);
        btnNext.setOnClickListener(omitClickListener);
        btnPrevious.setOnClickListener(omitClickListener);

    }

    /**
     * Shown instead of building a command when the app is locked and the pressed zone's status
     * equals the not-available text.
     */
    public void showUIAlert() {

        AlertDialog alertDialog = new AlertDialog.Builder(ZoneStatusActivity.this).create();
        alertDialog.setTitle(getString(R.string.OmittingNotAllowed));
        alertDialog.setMessage(getString(R.string.ZoneNotInArea));
        alertDialog.setButton(getString(R.string.OK), new OkOnClickListener());
        alertDialog.show();
    }

    private class OkOnClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();

        }
    }

    /**
     * Shows a connecting message and hands connecting to AppDelegate; without the internet flag it
     * only shows the no-internet text.
     */
    private void Connect() {
        if (Globals.haveInternetConnection) {
            tvZoneStatus.setText(Globals.Connecting);
            AppDelegate.Connect(this);
        } else {
            tvZoneStatus.setText(Globals.NoInternet);
        }
    }

    /**
     * Derives the eight row numbers from Globals.START; with START at 17 the rows read 17 to 24.
     */
    public void setZoneStart() {
        Z1 = Globals.START;
        Z2 = Z1 + 1;
        Z3 = Z1 + 2;
        Z4 = Z1 + 3;
        Z5 = Z1 + 4;
        Z6 = Z1 + 5;
        Z7 = Z1 + 6;
        Z8 = Z1 + 7;
    }

    /**
     * Picks the command byte by whether the zone currently shows the localized Omitted text, then
     * encodes ZN low byte first. Premier-range panels get only the low byte, and other panels also
     * get the high byte. For ZN 300, the low byte is 300 & 0xFF = 44 and the high byte is 300 /
     * 256 = 1.
     */
    public void omitZone() {
        if (STATUSN.equals(getString(R.string.Omitted))) {
            if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
                text = new byte[]{(byte)85, (byte) (ZN & 0xFF)};
            } else {
                text = new byte[]{(byte)85, (byte) (ZN & 0xFF), (byte) (ZN / 256)};
            }
        } else {
            if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
                text = new byte[]{(byte)66, (byte) (ZN & 0xFF)};
            } else {
                text = new byte[]{(byte)66, (byte) (ZN & 0xFF), (byte) (ZN / 256)};
            }
        }
    }

    /**
     * Turns the page counter into a zero-based start for the connection and a one-based start for
     * display: counter 2 gives 16 to connections.setZoneStart and sets Globals.START to 17.
     */
    private void setZones() {

        int Start = counter * 8;
        Globals.START = (Start+1);
        connections.setZoneStart(Start);
    }

    public void setPreviousButton() {

        counter--;
        // Order matters: setZones updates Globals.START, which setZoneStart then reads.
        setZones();
        setZoneStart();
    }

    public void setNextButton() {

        counter++;
        // Same order as in setPreviousButton, so the row numbers follow the new page.
        setZones();
        setZoneStart();

    }

    /**
     * Fills each row with its status string from the shared array and its zone number from Z1 to
     * Z8.
     */
    private void setZoneStatus() {


        for (int i = 0; i < 8; i++) {

        }
        tvZone1.setText(Globals.ZONESTATUSARRAY[0]);
        tvZone2.setText(Globals.ZONESTATUSARRAY[1]);
        tvZone3.setText(Globals.ZONESTATUSARRAY[2]);
        tvZone4.setText(Globals.ZONESTATUSARRAY[3]);
        tvZone5.setText(Globals.ZONESTATUSARRAY[4]);
        tvZone6.setText(Globals.ZONESTATUSARRAY[5]);
        tvZone7.setText(Globals.ZONESTATUSARRAY[6]);
        tvZone8.setText(Globals.ZONESTATUSARRAY[7]);
        tvZ1.setText(String.valueOf(Z1));
        tvZ2.setText(String.valueOf(Z2));
        tvZ3.setText(String.valueOf(Z3));
        tvZ4.setText(String.valueOf(Z4));
        tvZ5.setText(String.valueOf(Z5));
        tvZ6.setText(String.valueOf(Z6));
        tvZ7.setText(String.valueOf(Z7));
        tvZ8.setText(String.valueOf(Z8));
    }

    /**
     * A row whose status equals the localized Omitted text offers Unomit, and any other status,
     * including a blank one, offers Omit. This matches the command choice in omitZone.
     */
    private void setOmitButtons() {

        if (Globals.ZONESTATUSARRAY[0].equals(getString(R.string.Omitted))) {
            btnOmit1.setText(getString(R.string.Unomit));
        } else {
            btnOmit1.setText(getString(R.string.Omit));
        }
        if (Globals.ZONESTATUSARRAY[1].equals(getString(R.string.Omitted))) {
            btnOmit2.setText(getString(R.string.Unomit));
        } else {
            btnOmit2.setText(getString(R.string.Omit));
        }
        if (Globals.ZONESTATUSARRAY[2].equals(getString(R.string.Omitted))) {
            btnOmit3.setText(getString(R.string.Unomit));
        } else {
            btnOmit3.setText(getString(R.string.Omit));
        }
        if (Globals.ZONESTATUSARRAY[3].equals(getString(R.string.Omitted))) {
            btnOmit4.setText(getString(R.string.Unomit));
        } else {
            btnOmit4.setText(getString(R.string.Omit));
        }
        if (Globals.ZONESTATUSARRAY[4].equals(getString(R.string.Omitted))) {
            btnOmit5.setText(getString(R.string.Unomit));
        } else {
            btnOmit5.setText(getString(R.string.Omit));
        }
        if (Globals.ZONESTATUSARRAY[5].equals(getString(R.string.Omitted))) {
            btnOmit6.setText(getString(R.string.Unomit));
        } else {
            btnOmit6.setText(getString(R.string.Omit));
        }
        if (Globals.ZONESTATUSARRAY[6].equals(getString(R.string.Omitted))) {
            btnOmit7.setText(getString(R.string.Unomit));
        } else {
            btnOmit7.setText(getString(R.string.Omit));
        }
        if (Globals.ZONESTATUSARRAY[7].equals(getString(R.string.Omitted))) {
            btnOmit8.setText(getString(R.string.Unomit));
        } else {
            btnOmit8.setText(getString(R.string.Omit));
        }

    }

    /**
     * May be called from any thread; runOnUiThread moves the toast onto the main thread.
     */
    public void postMessage(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {

                Toast toast = Toast.makeText(getApplicationContext(), message,
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();

            }
        });
    }

    /**
     * LCD status updates are not used on this screen.
     */
    public void onNewLCDStatus(String status) {
    }

    /**
     * Hands off to the main-thread handler, where checkConnection reads the connection flags.
     */
    public void connectionChanged() {
        runhandlerConnectionChanged.post(connectionChangedUpdater);
    }

    public void somethingChanged() {
        runhandlerSomethingChanged.post(somethingChangedUpdater);
    }


    /**
     * Flags are checked in a fixed order, and each later match overwrites the text or LED set
     * before it. So Ready wins over a failure flag, and Disconnected wins over everything. If no
     * flag is set, the text and LED stay as they were.
     */
    public void checkConnection() {

        if (connections.LoggingIn) {
            tvZoneStatus.setText(Globals.LoggingInToPanel);
        }
        if (connections.GettingPanelType) {
            tvZoneStatus.setText(Globals.CheckingPanelType);
        }
        if (connections.ConnectionFailed) {
            tvZoneStatus.setText(Globals.CannotConnect);
        }
        if (connections.LogInFailed) {
            tvZoneStatus.setText(Globals.UDLIncorrect);
        }
        if (connections.Ready) {
            tvZoneStatus.setText(Globals.Connected);
        }
        if (connections.Disconnected) {
            tvZoneStatus.setText(Globals.Disconnected);
        }
        if (connections.Connected) {
            ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledpink));
        }
        if (connections.LoggedIn) {
            ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblue));
        }
        if (connections.Ready) {
            ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.leddarkblue));
        }
        if (connections.Disconnected) {
            ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledorange));
        }
    }

    public void Disconnect() {

        // Closing goes through the shared connection, so it affects every screen using it, not
        // just this one.
        connections.DisconnectFromPanel();

    }

    public void setButtonClicks() {

        // Back behaves the same as the system back key.
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                endActivity();
            }
        });

        // The add button is hidden in onCreate, and its click does nothing.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

    }

    public void onResume() {
        super.onResume();

        Log.w(tag, "onResume() event");
        // The connection state is redrawn only when AppDelegate reports that the app reloaded on
        // resume.
        boolean appReload = AppDelegate.onAppResume(this);
        if (appReload) {
            checkConnection();
        }
    }

    /**
     * Each lifecycle step logs the event and passes this activity to the matching AppDelegate
     * hook.
     */
    public void onStart() {
        super.onStart();
        Log.w(tag, "onStart() event");
        AppDelegate.onAppStart(this);
    }

    public void onRestart() {
        super.onRestart();
        Log.w(tag, "onRestart() event");
        AppDelegate.onAppRestart(this);
    }

    public void onPause() {
        super.onPause();
        Log.w(tag, "onPause() event");
        AppDelegate.onAppPause(this);
    }

    public void onStop() {
        super.onStop();
        Log.w(tag, "onStop() event");
        AppDelegate.onAppStop(this);
    }

    public void onDestroy() {
        super.onDestroy();
        Log.w(tag, "onDestroy() event");
        AppDelegate.onAppDestroy(this);
    }

    public void onBackPressed() {

        endActivity();
    }

    /**
     * Leaving the screen closes the connection only when the app is not set to stay connected and
     * a link is up. The toast is skipped when Globals.DISCONNECTINGWARNING is set, and the
     * activity finishes in every case.
     */
    public void endActivity() {

        if (Globals.haveInternetConnection) {
            if (connections.Connected) {
                if (Globals.STAYCONNECTED == 0) {
                    if (!Globals.DISCONNECTINGWARNING) {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                getString(R.string.Disconnecting) + " " + getString(R.string.Please_wait),
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                    Disconnect();
                }
            }
            finish();
        } else {
            finish();
        }
    }

    /**
     * Overridden so that every exit, including endActivity and the back key, plays the slide-out
     * animation that reverses the one set in onCreate.
     */
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

}
