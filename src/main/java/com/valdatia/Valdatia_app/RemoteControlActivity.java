/*
 * Provides a remote keypad screen that turns button presses plus a typed area or zone into short
 * byte commands for the connected panel, and shows the panel's LCD text. onCreate sets up the
 * title bar, keypad buttons and LCD font, registers the activity on the shared Connections object
 * and starts connecting through AppDelegate. Each keypad click reads the area field into a bit
 * mask (GetAreaValues) or the omit field into a zone number (GetOmitValues). It then builds a two-
 * or three-byte array depending on Globals.ConnectedPanelRange and sends it only when there is
 * internet and the connection is Ready. The panel callbacks onNewLCDStatus, connectionChanged and
 * somethingChanged hand their work to main-thread Handlers, so view updates run on the UI thread.
 * Leaving the screen disconnects unless Globals.STAYCONNECTED is nonzero, and every lifecycle
 * event is forwarded to AppDelegate.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Interfaces.PanelInterface;
import com.valdatia.Valdatia_rkp.R;

/**
 * Acts as the PanelInterface receiver whose callback methods below push LCD text, toasts and
 * connection state onto this screen.
 */
public class RemoteControlActivity extends Activity implements PanelInterface {


    /**
     * Bit weights for areas 1 to 8 (1, 2, 4 up to 128); GetAreaValues sets at most one of them to
     * its weight and the rest to 0, and their sum becomes LowByte.
     */
    public Integer A;
    public Integer B;
    public Integer C;
    public Integer D;
    public Integer E;
    public Integer F;
    public Integer G;
    public Integer H;

    /**
     * Same scheme for areas 9 to 16, summed into HighByte.
     */
    public Integer I;
    public Integer J;
    public Integer K;
    public Integer L;
    public Integer M;
    public Integer N;
    public Integer O;
    public Integer P;

    /**
     * Area masks built by GetAreaValues; they keep their last values when the area field is empty,
     * so a click with a blank field resends the previous area (0 before any area was entered).
     */
    public int LowByte;
    public int HighByte;
    /**
     * Zone number parsed from the omit field and split into Z & 0xFF and Z / 0x100 for the omit
     * commands; it also keeps its last value when the field is empty.
     */
    public int Z;

    /**
     * Last command built by armClickListener and passed to connections.writeKeyCommand.
     */
    public byte[] text;

    public ImageView ivLED[] = new ImageView[8];
    public TextView tvLED[] = new TextView[8];

    // ================ UI ================
    private EditText etArea;
    private EditText etOmit;

    private TextView tvLCD1;
    private TextView tvArea;

    private Button btnArm;
    private Button btnDisarm;
    private Button btnPart1;
    private Button btnReset1;
    private Button btnOmit;
    private Button btnUnOmit;


    // ================ Class Instances ================
    Typeface type;
    /**
     * Shared connection object whose flags (Ready, Connected, LoggingIn and others) decide what
     * this screen sends and shows.
     */
    Connections connections = Connections.getInstance();
    TextView tvTitle;
    Button btnBack;
    ImageView ivConnect;
    Button btnAdd;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slide-in animation for entering; finish() applies the reverse pair when leaving.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // requestWindowFeature must come before setContentView or Android throws; the custom title
        // layout is then applied with setFeatureInt after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.remotecontrol);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.RemoteControl));

        btnAdd = (Button) findViewById(R.id.btnAdd);
        // The title bar's add button has no role on this screen: it is hidden and its listener in
        // setButtonClicks is empty.
        btnAdd.setVisibility(View.INVISIBLE);

        ivConnect = (ImageView) findViewById(R.id.ivConnect);
        ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText("< " + getResources().getString(R.string.Diagnostics));

        // ****** Set activity Click Listeners ******
        setButtonClicks();
        // ******
        connections.owner = this;

        type = Typeface.createFromAsset(getAssets(), "fonts/applcd.ttf");
        // setText must run before setKeypress and before the typeface line, since it looks up
        // tvLCD1 and the keypad buttons they use; swapping the order would dereference null views.
        setText();
        setKeypress();
        // Records on the shared connection object that the remote control screen is the active
        // one.
        connections.Screen = connections.REMOTE;
        tvLCD1.setTypeface(type);

        // Connect runs last because it may write to tvLCD1, which must already be found and
        // styled.
        Connect();

    }

    // *****************************************************************************************
    //
    // TEXT AND BUTTON RELATED FUNCTIONS
    //
    // *****************************************************************************************

    private void setText() {
        // *********** KEYPAD SETTINGS *********
        tvLCD1 = (TextView) findViewById(R.id.tvLCD1);
        btnArm = (Button) findViewById(R.id.btnArm);
        btnDisarm = (Button) findViewById(R.id.btnDisarm);
        btnPart1 = (Button) findViewById(R.id.btnPart1);
        btnReset1 = (Button) findViewById(R.id.btnReset1);
        btnOmit = (Button) findViewById(R.id.btnOmit);
        btnUnOmit = (Button) findViewById(R.id.btnUnOmit);

        etArea = (EditText) findViewById(R.id.etArea);
        etOmit = (EditText) findViewById(R.id.etOmit);

        tvArea = (TextView) findViewById(R.id.tvArea);
        // ************************************

    }

    /**
     * All six keypad buttons share armClickListener, which tells them apart by comparing the
     * clicked view.
     */
    private void setKeypress() {

        btnArm.setOnClickListener(armClickListener);
        btnDisarm.setOnClickListener(armClickListener);
        btnPart1.setOnClickListener(armClickListener);
        btnReset1.setOnClickListener(armClickListener);
        btnOmit.setOnClickListener(armClickListener);
        btnUnOmit.setOnClickListener(armClickListener);

    }

    /**
     * Builds a command from the button and the typed area or zone. Area commands send [code,
     * LowByte] when the panel range equals Globals.prPremierInt and [code, LowByte, HighByte]
     * otherwise; omit commands do the same with the two bytes of Z. The leading code byte is 65,
     * 68, 89 or 82 for Arm, Disarm, Part1 and Reset1, and 66 or 85 for Omit and UnOmit.
     */
    View.OnClickListener armClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (v == btnArm) {

                // Example: area field "3" sets C = 4, so LowByte = 4 and HighByte = 0, giving {65,
                // 4} on the prPremierInt range and {65, 4, 0} on any other.
                GetAreaValues();
                if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
                    // With only the low byte sent, areas 9 to 16 cannot be addressed on this
                    // range.
                    text = new byte[]{65, (byte) LowByte};
                } else {
                    text = new byte[]{65, (byte) LowByte, (byte) HighByte};
                }

            } else if (v == btnDisarm) {

                GetAreaValues();
                if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
                    text = new byte[]{68, (byte) LowByte};
                } else {
                    text = new byte[]{68, (byte) LowByte, (byte) HighByte};
                }

            } else if (v == btnPart1) {

                GetAreaValues();
                if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
                    text = new byte[]{89, (byte) LowByte};
                } else {
                    text = new byte[]{89, (byte) LowByte, (byte) HighByte};
                }

            } else if (v == btnReset1) {

                // Reset reads the typed area like the other area commands.
                GetAreaValues();
                if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
                    text = new byte[]{82, (byte) LowByte};
                } else {
                    text = new byte[]{82, (byte) LowByte, (byte) HighByte};
                }

            } else if (v == btnOmit) {

                // A non-numeric omit entry makes Integer.valueOf throw; the click then ends
                // without building or sending anything.
                try {
                    GetOmitValues();
                } catch (NumberFormatException e) {
                    return;
                }
                if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
                    text = new byte[]{66, (byte) (Z & 0xFF)};
                } else {
                    // Example: zone 300 gives 300 & 0xFF = 44 and 300 / 0x100 = 1, so {66, 44, 1};
                    // on the prPremierInt range only 44 is sent.
                    text = new byte[]{66, (byte) (Z & 0xFF),
                            (byte) (Z / 0x100)};
                }

            } else if (v == btnUnOmit) {

                try {
                    GetOmitValues();
                } catch (NumberFormatException e) {
                    return;
                }
                if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
                    text = new byte[]{85, (byte) (Z & 0xFF)};
                } else {
                    text = new byte[]{85, (byte) (Z & 0xFF),
                            (byte) (Z / 0x100)};
                }
            }

            // Commands are written only when there is internet and the connection reports Ready;
            // otherwise the built bytes stay in text and are not sent.
            if (Globals.haveInternetConnection && connections.Ready) {
                connections.writeKeyCommand(text, 0);

            }

        }

    };

    /**
     * Turns the area field into one bit of a 16-bit mask: "1"–"8" or "A"–"H" in either case set
     * bits 0–7 of LowByte, and "9"–"16" or "I"–"P" set bits 0–7 of HighByte. Matching is exact, so
     * at most one area is selected per call, and any other text such as "17" or " 1" yields
     * LowByte = HighByte = 0.
     */
    private void GetAreaValues() {

        String Area = etArea.getText().toString();

        // An empty field skips all assignments, leaving A to P, LowByte and HighByte as they were.
        if (!Area.equals("")) {

            if (!Area.equals("1") && !Area.equals("A") && !Area.equals("a")) {
                A = 0;
            } else {
                A = 1;
            }

            if (!Area.equals("2") && !Area.equals("B") && !Area.equals("b")) {
                B = 0;
            } else {
                B = 2;
            }

            if (!Area.equals("3") && !Area.equals("C") && !Area.equals("c")) {
                C = 0;
            } else {
                C = 4;
            }

            if (!Area.equals("4") && !Area.equals("D") && !Area.equals("d")) {
                D = 0;
            } else {
                D = 8;
            }

            if (!Area.equals("5") && !Area.equals("E") && !Area.equals("e")) {
                E = 0;
            } else {
                E = 16;
            }

            if (!Area.equals("6") && !Area.equals("F") && !Area.equals("f")) {
                F = 0;
            } else {
                F = 32;
            }

            if (!Area.equals("7") && !Area.equals("G") && !Area.equals("g")) {
                G = 0;
            } else {
                G = 64;
            }

            if (!Area.equals("8") && !Area.equals("H") && !Area.equals("h")) {
                H = 0;
            } else {
                H = 128;
            }

            // Example: "h" sets H = 128 and all others 0, so LowByte = 128.
            LowByte = H + G + F + E + D
                    + C + B + A;

            if (!Area.equals("9") && !Area.equals("I") && !Area.equals("i")) {
                I = 0;
            } else {
                I = 1;
            }

            if (!Area.equals("10") && !Area.equals("J") && !Area.equals("j")) {
                J = 0;
            } else {
                J = 2;
            }

            if (!Area.equals("11") && !Area.equals("K") && !Area.equals("k")) {
                K = 0;
            } else {
                K = 4;
            }

            if (!Area.equals("12") && !Area.equals("L") && !Area.equals("l")) {
                L = 0;
            } else {
                L = 8;
            }

            if (!Area.equals("13") && !Area.equals("M") && !Area.equals("m")) {
                M = 0;
            } else {
                M = 16;
            }

            if (!Area.equals("14") && !Area.equals("N") && !Area.equals("n")) {
                N = 0;
            } else {
                N = 32;
            }

            if (!Area.equals("15") && !Area.equals("O") && !Area.equals("o")) {
                O = 0;
            } else {
                O = 64;
            }

            if (!Area.equals("16") && !Area.equals("P") && !Area.equals("p")) {
                P = 0;
            } else {
                P = 128;
            }

            // Example: "10" or "J" sets J = 2, so HighByte = 2 while LowByte = 0.
            HighByte = P + O + N + M
                    + L + K + J + I;

        }

    }

    /**
     * Reads the omit field as a decimal integer into Z. An empty field leaves Z unchanged, and a
     * non-numeric one throws NumberFormatException, which the click listener catches.
     */
    private void GetOmitValues() {

        String Omit = etOmit.getText().toString();
        if (!Omit.equals("")) {
            int ZoneByte = Integer.valueOf(Omit);
            Z = ZoneByte;
        }

    }

    // *****************************************************************************************
    //
    // INTERFACE RELATED FUNCTIONS
    //
    // *****************************************************************************************

    private void Connect() {

        // Without internet no connection is attempted and the LCD shows the no-internet message
        // instead.
        if (Globals.haveInternetConnection) {
            // Initialise the panel connection settings and connect
            AppDelegate.Connect(this);

        } else {
            tvLCD1.setText(Globals.NoInternet);
        }

    }

    /**
     * Created on the main thread along with the activity, so Runnables posted here run on the UI
     * thread and may touch views.
     */
    private Handler runhandler = new Handler();
    /**
     * Latest LCD text from onNewLCDStatus; volatile so the UI thread sees the newest value, and if
     * several updates arrive before the Runnable runs, only the latest is shown.
     */
    private volatile String LCDSTATUS = null;
    private Runnable LCDUpdater = new Runnable() {
        @Override
        public void run() {

            String LCDTop;
            String LCDBottom;
            // split LCD
            String LCD = LCDSTATUS;
            String shown;
            // Splits the text over two 16-character rows. Example: a 40-character status shows
            // characters 0–15 on top and 16–31 below; characters past 32 are not shown. Text of 16
            // characters or fewer is shown unchanged on one row.
            if (LCD.length() > 16) {
                LCDTop = LCD.substring(0, 16);
                if (LCD.length() > 32) {
                    // The end index works out to 32, so this keeps characters 16 to 31.
                    LCDBottom = LCD.substring(16, LCD.length() - (LCD.length() - 32));
                } else {
                    LCDBottom = LCD.substring(16, LCD.length());
                }
                shown = LCDTop + "\n" + LCDBottom;
            } else {
                shown = LCD;
            }
            tvLCD1.setText(shown);
        }
    };

    @Override
    public void onNewLCDStatus(String status) {

        // The status is stored before posting, so the Runnable reads this value or a newer one.
        LCDSTATUS = status;
        runhandler.post(LCDUpdater);

    }

    @Override
    public void postMessage(final String message) {

        // runOnUiThread lets this callback be called from any thread while the toast is still
        // shown on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });

    }

    // ****************************
    // NOTIFICATION HANDLING
    // ****************************

    private Handler runhandlerConnectionChanged = new Handler();
    private Runnable connectionChangedUpdater = new Runnable() {
        @Override
        public void run() {
            checkConnection();
        }
    };

    @Override
    public void connectionChanged() {
        // Defers to checkConnection on the UI thread through its own Handler.
        runhandlerConnectionChanged.post(connectionChangedUpdater);
    }

    private Handler runhandlerSomethingChanged = new Handler();
    private Runnable somethingChangedUpdater = new Runnable() {
        @Override
        public void run() {
            // Status is checked only while the connection is Ready.
            if (connections.Ready) {
                checkStatus();
            }
        }
    };

    @Override
    public void somethingChanged() {
        runhandlerSomethingChanged.post(somethingChangedUpdater);
    }

    // ****************************
    // Check if changed function
    // ****************************

    public void checkConnection() {

        // Each true flag overwrites the LCD text, so later checks win: with both LogInFailed and
        // Disconnected set, the Disconnected message is shown. With no flag set, the LCD keeps its
        // current text.
        if (connections.LoggingIn) {
            tvLCD1.setText(Globals.LoggingInToPanel);
        }
        if (connections.GettingPanelType) {
            tvLCD1.setText(Globals.CheckingPanelType);
        }

        if (connections.ConnectionFailed) {
            tvLCD1.setText(Globals.CannotConnect);
        }
        if (connections.LogInFailed) {
            tvLCD1.setText(Globals.UDLIncorrect);
        }
        if (connections.Disconnected) {
            tvLCD1.setText(Globals.Disconnected);
        }

    }

    public void checkStatus() {

        if (Globals.ConnectedPanelRange == Globals.prPremierInt) {

            // No status handling on this screen yet

        }

    }

    /**
     * Asks the shared connection object to drop the panel connection; called from endActivity.
     */
    public void Disconnect() {
        connections.DisconnectFromPanel();

    }

    // *****************************************************************************************
    //
    // OTHER FUNCTIONS
    //
    // *****************************************************************************************

    /**
     * Set the click listeners of the title bar buttons
     */
    public void setButtonClicks() {
        // Back in the title bar behaves the same as the device back button.
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                endActivity();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

    }

    // *****************************************************************************************
    //
    // ACTIVITY LIFECYCLE LOGGING
    //
    // *****************************************************************************************

    String tag = "";

    /**
     * Start of activity cycle logging
     */
    public void onResume() {
        // Each lifecycle step logs a warning under tag and passes this activity to the matching
        // AppDelegate hook; the value returned by onAppResume is not acted on.
        super.onResume();
        Log.w(tag, "onResume() event");
        if (AppDelegate.onAppResume(this)) {
        }
    }

    /**
     * Start of activity cycle logging
     */
    public void onStart() {
        super.onStart();
        Log.w(tag, "onStart() event");
        AppDelegate.onAppStart(this);
    }

    /**
     * Start of activity cycle logging
     */
    public void onRestart() {
        super.onRestart();
        Log.w(tag, "onRestart() event");
        AppDelegate.onAppRestart(this);
    }

    /**
     * End of activity cycle logging
     */
    public void onPause() {
        super.onPause();
        Log.w(tag, "onPause() event");
        AppDelegate.onAppPause(this);
    }

    /**
     * End of activity cycle logging
     */
    public void onStop() {
        super.onStop();
        Log.w(tag, "onStop() event");
        AppDelegate.onAppStop(this);
    }

    /**
     * End of activity cycle logging
     */
    public void onDestroy() {
        super.onDestroy();
        Log.w(tag, "onDestroy() event");
        AppDelegate.onAppDestroy(this);
    }

    /**
     * Used when device back button is pressed.
     */
    public void onBackPressed() {
        endActivity();
    }

    /**
     * close activity
     */
    public void endActivity() {

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Globals.haveInternetConnection) {
            // Disconnects only if connected and Globals.STAYCONNECTED is 0; with any other value
            // the link stays open after leaving this screen.
            if (connections.Connected && Globals.STAYCONNECTED == 0) {

                // The "Disconnecting, please wait" toast is skipped when
                // Globals.DISCONNECTINGWARNING is true.
                if (!Globals.DISCONNECTINGWARNING) {
                    Toast toast = Toast.makeText(this.getApplicationContext(),
                            getString(R.string.Disconnecting) + " " + getString(R.string.Please_wait),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
                Disconnect();
            }
            // The screen closes in every branch, whether or not a disconnect was requested.
            finish();
        } else {
            finish();
        }
    }

    /**
     * Transition to previous screen
     * using the pull-in-left / push-out-right animation
     */
    public void finish() {
        super.finish();
        // Must follow super.finish() to replace the default exit transition with the slide back in
        // the opposite direction.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

    }

}
