/*
 * Holds the application's shared state as public static fields, which the screens, AppDelegate and
 * the connection code read and write directly, so every thread sees the same values.
 * setCompileOption turns the build's option string into one of the con to rkp codes.
 * setPreferences binds sharedPref to the default preferences and calls getSettings. getSettings
 * refreshes the locale fields and then, only when sharedPref is set, copies stored keys over the
 * field defaults. The remaining helpers report network state, post toasts to the main thread and
 * set a formatter's time zone.
 */
package com.valdatia.Valdatia_app.Controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.valdatia.Valdatia_rkp.R;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State shared by every screen and by the panel connection: the stored settings, the current
 * site's details (copied to and from its JSONObject by SiteDictionary), the panel's status and
 * the constants the code compares against.
 */
public class Globals {

	// ---------------------------------------------------------------------------------------
	// Build options (R.string.compileOption) and user types
	// ---------------------------------------------------------------------------------------

	public static final int con = 1;
	/**
	 * setCompileOption maps "con", "app", "App", "eng", "smk" and "rkp" onto these codes. Only the
	 * case-sensitive match keeps app (2) and App (3) apart.
	 */
	public static final int app = 2;
	public static final int App = 3;
	public static final int eng = 4;
	public static final int smk = 5;
	public static final int rkp = 6;

	/**
	 * Stays 0, which matches none of the six codes, until setCompileOption finds a known string.
	 */
	public static int CompileOption = 0;
	public static String CompileVersion = "";
	public static String CompileNumber = "";

	public static final int none = 0;
	/**
	 * User type codes, held in UserType, are separate from the build codes above even where the
	 * numbers coincide; for example, User and con are both 1.
	 */
	public static final int User = 1;
	public static final int Engineer = 2;
	public static final int Tester = 3;
	public static final int Valdatia = 4;

	public static int UserType = none;

	// ---------------------------------------------------------------------------------------
	// Panel ranges and panel types
	// ---------------------------------------------------------------------------------------

	// PANELRANGE holds one of these as a string; "0" means no range is known yet.
	public static final int prNone = 0;
	public static final int prElite = 1;
	public static final int prPremier = 2;
	public static final int prPremierInt = 3;
	public static final int prPremInt = 4;

	/**
	 * Plain types use the model number itself, and the E types add 1000 to it; for example, ptE24
	 * is 1024 and ptE168 is 1168.
	 */
	public static final int pt24 = 24;
	public static final int pt48 = 48;
	public static final int pt88 = 88;
	public static final int pt168 = 168;
	public static final int pt412 = 412;
	public static final int pt640 = 640;
	public static final int pt816 = 816;
	public static final int pt832 = 832;
	public static final int ptE12 = 1012;
	public static final int ptE24 = 1024;
	public static final int ptE48 = 1048;
	public static final int ptE64 = 1064;
	public static final int ptE88 = 1088;
	public static final int ptE168 = 1168;
	public static final int ptE640 = 1640;

	/**
	 * Start unknown: prNone for the range, and type 0, which equals no pt constant.
	 */
	public static int ConnectedPanelRange = prNone;
	public static int ConnectedPanelType = 0;

	// ---------------------------------------------------------------------------------------
	// Server commands (sent as their number)
	// ---------------------------------------------------------------------------------------

	public static final int ADD_EVERYTHING = 1;
	/**
	 * Command numbers run from 1 to 24 with no gaps. Because they are sent as numbers, two
	 * commands sharing a value could not be told apart.
	 */
	public static final int ADD_USERS = 2;
	public static final int ADD_ZONES = 3;
	public static final int ADD_ROOMS = 4;
	public static final int ADD_CAMERAS = 5;
	public static final int ADD_DEVICE = 6;
	public static final int ADD_AREA_IMAGE = 7;
	public static final int ADD_ROOM_IMAGE = 8;
	public static final int ADD_USER_IMAGE = 9;
	public static final int UPDATE_DEVICE = 10;
	public static final int UPDATE_SITE = 11;
	public static final int UPDATE_SITES = 12;
	public static final int UPDATE_ZONES = 13;
	public static final int UPDATE_MODES = 14;
	public static final int UPDATE_RECIPES = 15;
	public static final int UPDATE_TIMERS = 16;
	public static final int UPDATE_IMMORTAL = 17;
	public static final int UPDATE_PLUGS = 18;
	public static final int UPDATE_ALERTS = 19;
	public static final int UPDATE_TOKEN = 20;
	public static final int SEND_DEVICES = 21;
	public static final int SEND_FEEDBACK = 22;
	public static final int SEND_LOGIN = 23;
	public static final int GET_DETAILS = 24;

	/**
	 * ADD_NEW_PANEL and SETUP_COMPLETE are plain mutable ints, not command numbers, while
	 * SETUP_SCREENS_COUNT is a constant.
	 */
	public static int ADD_NEW_PANEL = 0;
	public static int SETUP_COMPLETE = 0;
	public static final int SETUP_SCREENS_COUNT = 1;

	// ---------------------------------------------------------------------------------------
	// Servers. "https://" + host + POST_x_1, with header Port: POST_x_2
	// ---------------------------------------------------------------------------------------

	public static String TEXECOMCLOUDSERVER = "localhost";
	/**
	 * Non-final, unlike the POST pairs below, so code may assign other hosts or another port at
	 * run time.
	 */
	public static String TEXECOMCONNECTSERVER = "localhost";
	public static String TEXECOMCONNECTPORT = "64446";

	/**
	 * Each pair splits one endpoint. For example, host plus POST_64442_1 gives host:64442/alarms,
	 * sent with POST_64442_2 as the Port header, so both halves of a pair must carry the same port
	 * number.
	 */
	public static final String POST_64441_1 = ":64441/account";
	public static final String POST_64441_2 = "64441";
	public static final String POST_64442_1 = ":64442/alarms";
	public static final String POST_64442_2 = "64442";
	public static final String POST_64445_1 = ":64445/notifications";
	public static final String POST_64445_2 = "64445";
	public static final String POST_64446_1 = ":64446/update";
	public static final String POST_64446_2 = "64446";
	public static final String POST_64447_1 = ":64447/disclaimer";
	public static final String POST_64447_2 = "64447";
	public static final String POST_64451_1 = ":64451/devices";
	public static final String POST_64451_2 = "64451";
	public static final String POST_8443_1 = ":8443/manuals";
	public static final String POST_8443_2 = "8443";
	/**
	 * The same ports as ints, for code that needs a number rather than path text.
	 */
	public static final int POST_443 = 443;
	public static final int POST_8443 = 8443;

	public static final String CERTIFICATE_NAME = "localhost.crt";
	public static final int CO_TIMEOUT = 10000;
	public static final int SO_TIMEOUT = 10000;

	public static final String DBNMC = "cloud";
	public static final String DBUSRC = "valdatia";
	public static final String DBPWDC = "YOUR_DATABASE_PASSWORD";

	public static int PushVersion = 1;
	public static String Passkey = "";
	public static String SECURITY_ID = "";
	public static String SECURITY_CODE = "";
	public static String OldRegistrationId = "";
	public static String MIGRATED = "0";

	// ---------------------------------------------------------------------------------------
	// Application state
	// ---------------------------------------------------------------------------------------

	public static Context ApplicationContext;
	/**
	 * AppDelegate.onAppResume points this at the screen in front, and onAppDestroy clears it when
	 * that screen goes. ApplicationContext is filled by AppDelegate.Connect when still null and
	 * then lasts as long as the process.
	 */
	public static Context IntentContext;
	/**
	 * Null until setPreferences runs with ApplicationContext set. Until then getSettings reads
	 * only the locale, and setFirstimeRun stores nothing.
	 */
	public static SharedPreferences sharedPref;
	/**
	 * Created at class load and replaced by CameraDetailsActivity each time it opens, so callers
	 * should read the field rather than keep an old reference.
	 */
	public static SiteDictionary siteDict = new SiteDictionary();

	/**
	 * Captured at class load. getSettings recomputes all four, so a language or zone change after
	 * launch appears only once it has run again.
	 */
	public static String CurrentLanguage = Locale.getDefault().getLanguage();
	public static String CountryCode = Locale.getDefault().getCountry();
	public static String TimeZone = java.util.TimeZone.getDefault().getID();
	public static java.util.TimeZone TIMEZONE = java.util.TimeZone.getDefault();
	public static String MCC = "";
	public static String OSVersion = "";

	/**
	 * Overwritten by each haveNetworkConnection call; between calls they hold its last result.
	 */
	public static boolean haveInternetConnection = false;
	public static boolean haveWIFIConnection = false;

	public static int SelectedScreen = 0;
	public static long ManualType = 0;
	public static int WebViewStarted = 0;
	public static int WhichTabview = 0;
	/**
	 * AntiCodeActivity.endActivity sets this back to 0 when that screen closes.
	 */
	public static int StartAutoLogin = 0;
	public static boolean LAYOUTCHANGED = false;
	public static boolean AccountsConverted = false;

	public static String PushTitle;
	public static String PushMessage;

	public static CountDownTimer LoginTimer;
	/**
	 * 30000, which is 30 seconds if read in milliseconds as the CountDownTimer in LoginTimer
	 * counts.
	 */
	public static long LoginTimeout = 30000;

	/**
	 * ARGB int: fully opaque, with red FF, green A5 and blue 00.
	 */
	public static int Orange = 0xFFFFA500;

	// ---------------------------------------------------------------------------------------
	// Stored settings (default shared preferences)
	// ---------------------------------------------------------------------------------------

	public static String USERNAME = "Master";
	/**
	 * The same pair is passed as the fallback in getSettings, so with nothing stored these values
	 * hold both before and after a read.
	 */
	public static String USERPASSWORD = "123456";
	/**
	 * A string, not a boolean: it is "0" before any read and "true" or "false" after getSettings.
	 */
	public static String USERREMEMBER = "0";
	// The Engineer, Tester and maker accounts have no default pair (the code treats them like an
	// unlocked app): only one stored through Settings > Login logs in.
	public static String ENGINEERNAME = null;
	public static String ENGINEERPASSWORD = null;
	public static boolean ENGINEERREMEMBER = false;
	public static String TESTERNAME = null;
	public static String TESTERPASSWORD = null;
	public static boolean TESTERREMEMBER = false;
	public static String TEXECOMNAME = null;
	public static String TEXECOMPASSWORD = null;
	public static boolean TEXECOMREMEMBER = false;

	public static boolean AUTOLOGIN = false;
	public static boolean HIDEUSERCODE = false;
	public static boolean HIDEUDLDETAILS = false;
	public static boolean APPUNLOCKED = false;

	public static boolean NEWLAYOUT = false;
	/**
	 * Read with getInt, unlike the boolean options around it, so it must be stored as an int.
	 */
	public static int NEWLAYOUTWARNING = 0;
	public static boolean BASICARMING = false;
	public static boolean BASICKEYPAD = false;
	/**
	 * Stored and read as strings, for example "50" events, so code using them as numbers must
	 * parse them.
	 */
	public static String STARTUPSCREEN = "0";
	public static String NUMBEROFLOGEVENTS = "50";

	public static boolean BEEP = false;
	public static boolean VIBRATE = false;
	public static int VIBRATEVALUE = 100;
	public static boolean ENTRYEXITTONES = false;
	public static boolean ALARMSPEECH = false;
	public static boolean ARMINGSPEECH = false;
	public static boolean KEYPADSPEECH = false;
	public static int READNOTIFICATIONS = 0;

	public static boolean ACTIVEZONEWARNING = false;
	public static boolean DISCONNECTINGWARNING = false;
	public static boolean UPDATEIPADDRESS = false;
	/**
	 * UPDATEIPWARNING is read from the key UPDATEIPADDRESS, while this field, UPDATEIPADDRESS, is
	 * read from UPDATE_IP_ADDRESS; the two key names differ only in their underscores.
	 */
	public static boolean UPDATEIPWARNING = false;
	public static boolean CAMERASAREENABLED = false;

	public static int SHOWDISCLAIMER = 0;
	/**
	 * Not read by getSettings, so it keeps its start value of 1 until code sets it.
	 */
	public static int DisclaimerNew = 1;
	public static String DISCLAIMERTITLE = "";
	public static String DISCLAIMERMESSAGE = "";

	public static int STAYCONNECTED = 0;

	// ---------------------------------------------------------------------------------------
	// Sites
	// ---------------------------------------------------------------------------------------

	public static int SITE = 0;
	/**
	 * Only LASTSITE is restored by getSettings, from LAST_SITE; SITE, the index
	 * CameraDetailsActivity saves under, keeps its current value.
	 */
	public static int LASTSITE = 0;
	public static int SITESELECTED = 0;
	public static int NumberOfSites = 50;
	public static int NUMBEROFSITESINARRAY = 0;
	/**
	 * Shared mutable containers created once at class load; a change made through any reference is
	 * seen by every holder.
	 */
	public static ArrayList<JSONObject> SITESARRAY = new ArrayList<JSONObject>();
	public static JSONObject SITEDICTIONARY = new JSONObject();
	public static String READSITES = "";
	public static String SAVEDSITES = "";

	public static String SITENAME = "";
	public static String SITESUMMARY = "";
	public static String SITENAMETEMP = "";
	public static String SITESUMMARYTEMP = "";
	public static String SITEIMAGE = "";
	public static String SITEINSTALLER = "";
	public static String SITEHOMEWIFI = "";
	public static String WIFISSID = "";
	public static String LATITUDE = "";
	public static String LONGITUDE = "";

	public static String HOSTIP = "";
	public static String HOSTIPINTERNAL = "";
	public static String HOSTPORT = "";
	public static String INTERNALIPADDRESS = "";
	public static String INTERNALPORT = "";
	public static String UDLPASSWORD = "";
	public static String PROTECTEDUDL = "";
	public static String DecryptedUDLPassword = "";
	public static String AESKEY = "";
	public static String AESPASSWORD = "";
	public static boolean USEAES = false;
	public static boolean USEAESWINTEX = false;
	public static int IPMODULE = 0;
	public static int SYNCCLOCK = 0;
	public static int UPDATEPANELIP = 0;
	public static int PD6662ENABLED = 0;
	public static int PANELVERSION = 0;
	public static String PANELRANGE = "0";
	public static String PANELTYPE = "";
	public static String PANELGUID = "";
	public static String PANELSERIAL = "";
	public static String PANELGUIDTEMP = "";
	public static String PANELSERIALTEMP = "";

	public static String USERCODE = "";
	public static String USERID = "";
	public static String USERNUMBER = "";
	public static String USERTYPE = "";
	public static String USERENABLED = "1";
	public static String USERADDRESS = "";
	public static String USERRECIPES = "";
	public static String USERMODES = "";
	public static String USERDEVICES = "";
	public static String USERCALENDAR = "0";
	public static String USERNOTIFICATIONS = "0";
	public static String USERFINGERPRINT = "0";
	public static String USERAREASLB = "1";
	public static String USERAREASHB = "0";
	/**
	 * Sixteen entries, indices 0 to 15, all false until set; index 16 or above throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static boolean[] USERAREASARRAY = new boolean[16];
	public static String ENGINEERCODE = "";
	public static String FINGERPRINTLOGIN = "";
	public static String EMERGENCYBUTTON = "";
	public static String CAN_CONNECT = "";
	public static String DEMO_MODE = "";
	public static String QUICKACCESSENABLED = "0";
	public static String QUICKACCESSOPTIONS = "0";
	public static String QUICKACCESSFEATURES = "0";

	public static String USINGMQTT = "0";
	public static String MQTTENABLE = "0";
	public static String MQTTHOST = "";
	public static String MQTTPORT = "";
	public static String MQTTNAME = "";
	public static String MQTTUSER = "";
	public static String MQTTPASS = "";
	public static String MQTTTLS = "0";
	public static int MQTTConnected = 0;
	public static int MQTTDisconnected = 0;
	public static int MQTTSubscribed = 0;
	public static int MQTTSubscribeFail = 0;
	public static boolean CleanSession = true;
	public static String SMARTCOMVERSION = "";
	public static String SMARTCOMUPGRADE = "0";
	public static String SMARTCOMUPGRADEJSON = "";
	public static String SMARTCOMUPGRADEPROCESS = "0";
	public static int UpgradeSmartcom = 0;
	public static String CUSTOMNAME = "";
	public static String CUSTOMNUMBER = "";

	public static String CLOUDACCOUNT = "";
	public static String CLOUDUSER = "";
	public static String CLOUDPASSWORD = "";
	public static String CLOUDEMAIL = "";
	public static String CLOUDID = "";
	public static String CLOUDSERVER = "";
	public static String CLOUDURL = "";
	public static String CLOUDUSEREMAIL = "";
	public static String CLOUDUSERPASS = "";
	public static String CLOUDUSERFIRST = "";
	public static String CLOUDUSERLAST = "";
	public static JSONArray CLOUDEMAILARRAY = new JSONArray();
	public static boolean PUSHENABLED = false;
	public static int PUSHENABLED2 = 0;
	public static boolean EMAILENABLED = false;
	public static int EMAILENABLED2 = 0;

	public static boolean CAMERASENABLED = false;
	public static boolean PTZENABLED = false;
	/**
	 * Two separate fields that both start at 4; assigning one does not change the other.
	 */
	public static int NUMBEROFCAMERAS = 4;
	public static int NumberOfCameras = 4;
	/**
	 * The 0-based index that CameraDetailsActivity uses as the slot in every camera array. It is
	 * read once in that screen's onCreate, so it must be set before that screen starts.
	 */
	public static int CameraNumber = 0;
	/**
	 * These arrays line up by index, so slot 2 of CAMERANAMEARRAY and slot 2 of CAMERAPORTARRAY
	 * describe the same camera. Writing past the end pads the gap with nulls.
	 */
	public static JSONArray CAMERANAMEARRAY = new JSONArray();
	public static JSONArray CAMERAURLARRAY = new JSONArray();
	public static JSONArray CAMERAPORTARRAY = new JSONArray();
	public static JSONArray CAMERAUSERARRAY = new JSONArray();
	public static JSONArray CAMERAPASSARRAY = new JSONArray();
	public static JSONArray CAMERACOMMARRAY = new JSONArray();
	public static JSONArray CAMERATYPEARRAY = new JSONArray();
	public static JSONArray CAMERAPTZARRAY = new JSONArray();
	public static JSONArray CAMERACTLUARRAY = new JSONArray();
	public static JSONArray CAMERACTLUSARRAY = new JSONArray();
	public static JSONArray CAMERACTLDARRAY = new JSONArray();
	public static JSONArray CAMERACTLDSARRAY = new JSONArray();
	public static JSONArray CAMERACTLLARRAY = new JSONArray();
	public static JSONArray CAMERACTLLSARRAY = new JSONArray();
	public static JSONArray CAMERACTLRARRAY = new JSONArray();
	public static JSONArray CAMERACTLRSARRAY = new JSONArray();
	public static JSONArray CAMERAZOOMARRAY = new JSONArray();
	public static JSONArray CAMERAZOOMINARRAY = new JSONArray();
	public static JSONArray CAMERAZOOMOUTARRAY = new JSONArray();
	public static JSONArray UPDATECAMERAIPARRAY = new JSONArray();
	public static JSONArray OPENURLARRAY = new JSONArray();
	public static JSONArray LASTALARMARRAY = new JSONArray();

	public static JSONArray ZONETEXTARRAY = new JSONArray();
	public static JSONArray AREATEXTARRAY = new JSONArray();
	public static JSONArray PCOUTPUTTEXTARRAY = new JSONArray();
	public static JSONArray PCOUTPUTSTATEARRAY = new JSONArray();
	public static JSONArray X10OUTPUTTEXTARRAY = new JSONArray();

	public static boolean SMARTKEYAREA0 = false;
	public static boolean SMARTKEYAREA1 = false;
	public static boolean SMARTKEYAREA2 = false;
	public static boolean SMARTKEYAREA3 = false;
	public static boolean SMARTKEYAREA4 = false;
	public static boolean SMARTKEYAREA5 = false;
	public static boolean SMARTKEYAREA6 = false;
	public static boolean SMARTKEYAREA7 = false;
	public static boolean SMARTKEYAREA8 = false;
	public static boolean SMARTKEYAREA9 = false;
	public static boolean SMARTKEYAREA10 = false;
	public static boolean SMARTKEYAREA11 = false;
	public static boolean SMARTKEYAREA12 = false;
	public static boolean SMARTKEYAREA13 = false;
	public static boolean SMARTKEYAREA14 = false;
	public static boolean SMARTKEYAREA15 = false;

	// ---------------------------------------------------------------------------------------
	// Panel data
	// ---------------------------------------------------------------------------------------

	public static long UseWintexProtocol = 0;
	public static int PanelSWVersion = 0;
	public static String Panel = "";
	public static String PanelFirmware = "";
	public static int ByteLength = 1;
	public static int START = 1;
	public static int NumberOfAreas = 1;
	public static int NumberOfZones = 16;
	public static int NumberOfUsers = 8;
	public static int NumberOfKeypads = 2;
	public static int NumberOfOutputs = 0;
	public static int NumberOfPCOutputs = 1;
	public static int NumberOfX10Outputs = 0;
	public static int NumberOfRicochetDevices = 8;
	public static int HasDevices = 0;
	public static int HasRicochet = 0;
	public static int HasZones = 0;
	public static int HighestZoneNumber = 0;
	public static int LowestZoneNumber = 0;
	public static int HighestZoneRicochet = 0;
	public static int LowestZoneRicochet = 0;
	public static int SyncStages = 31;

	public static int SmartkeyAreasB1 = 0;
	public static int SmartkeyAreasB2 = 0;
	public static int SmartkeyAreasB3 = 0;
	public static int SmartkeyAreasB4 = 0;
	public static int SmartkeyAreasB5 = 0;
	public static int SmartkeyAreasB6 = 0;
	public static int SmartkeyAreasB7 = 0;
	public static int SmartkeyAreasB8 = 0;
	public static int SmartkeyAreasB12 = 0;
	public static int SmartkeyAreasB22 = 0;
	public static int SmartkeyAreasB32 = 0;
	public static int SmartkeyAreasB42 = 0;
	public static int SmartkeyAreasB52 = 0;
	public static int SmartkeyAreasB62 = 0;
	public static int SmartkeyAreasB72 = 0;
	public static int SmartkeyAreasB82 = 0;
	public static int ShowSmartkeyAreas = 0;

	/**
	 * Fixed at eight entries, indices 0 to 7, each starting as the empty string rather than null.
	 */
	public static String[] ZONESTATUSARRAY = new String[] {"", "", "", "", "", "", "", ""};
	public static String[] ZONEAREAARRAY = new String[] {"", "", "", "", "", "", "", ""};
	public static String ZONEAREASARRAY = "";
	public static ArrayList<String> ALLZONESARRAY = new ArrayList<String>();
	public static ArrayList<String> RICOCHETZONEARRAY = new ArrayList<String>();
	public static ArrayList<String> RICOCHETRAWDATA = new ArrayList<String>();
	public static ArrayList<String> EVENTLOGARRAYTIME = new ArrayList<String>();
	public static ArrayList<String> EVENTLOGARRAYEVENT = new ArrayList<String>();
	public static String EVENTLOG = "";
	public static int LOGEVENTNUMBER = 0;
	public static String LCDSTATUS = "";
	public static String BUFFERARRAY = "";
	public static JSONObject ARC_DATA = new JSONObject();

	public static final int EVENTS_PER_RECIPE = 8;
	public static final int EVENTGROUPS_PER_RECIPE = 7;
	public static final int OUTPUTS_PER_RECIPE = 10;
	public static final int MODES_PER_RECIPE = 8;
	public static int SelectedRecipeNumber = 1;
	public static byte ACTIVEMODE = 0;
	public static byte[] WantThisRecipe = new byte[8];
	/**
	 * Each stream only appends, so bytes from an earlier fill stay in front of new ones until
	 * reset is called.
	 */
	public static ByteArrayOutputStream RModes = new ByteArrayOutputStream();
	public static ByteArrayOutputStream ROutputs = new ByteArrayOutputStream();
	public static ByteArrayOutputStream RRecipes = new ByteArrayOutputStream();
	public static ByteArrayOutputStream REvents = new ByteArrayOutputStream();
	public static ByteArrayOutputStream RGroups = new ByteArrayOutputStream();
	public static ByteArrayOutputStream RTimers = new ByteArrayOutputStream();

	public static double VOLT1 = 13.7;
	public static double VOLT2 = 13.7;
	public static int VOLT3 = 0;
	public static int VOLT4 = 0;
	public static float BATT1 = 0;
	public static float BatterySize = 7.2f;
	public static int AlarmPeriod = 15;
	public static float StandbyTime = 0;
	public static String SysVolts = "";
	public static String BattVolts = "";
	public static String SysAmps = "";
	public static String BattAmps = "";
	public static String BattStandby = "";

	public static int SelectedArea = 0;
	public static int SelectedZone = 0;
	public static int SelectedOutput = 0;
	public static String WhichAreaName = "";
	public static int ArmingOption = 0;
	public static int ShowAreas = 0;
	public static int ShowDisconnectedAlert = 0;
	public static int EmergencyButtonPressed = 0;
	public static int PhoneLocation = 0;
	public static long GetPanelText = 0;
	public static long GotPanelText = 0;
	public static long CheckText = 0;
	public static long RefreshTable = 0;

	public static boolean GotPanelType = false;
	public static boolean GotUserAreas = false;
	public static boolean GotEventLog = false;
	public static boolean SomethingChanged = false;
	public static boolean ButtonPressed = false;
	public static boolean TextPressed = false;
	public static boolean InAlarm = false;
	public static boolean InEntry = false;
	public static boolean InExit = false;
	public static boolean ExitStart = false;
	public static boolean ExitTimerStarted = false;
	public static boolean PartArming = false;
	public static boolean BellSAB = false;
	public static boolean ArmingScreenStarted = false;
	public static boolean OutputScreenStarted = false;
	public static boolean ZoneScreenStarted = false;
	public static boolean StatusScreenStarted = false;
	public static boolean LogScreenStarted = false;

	// ---------------------------------------------------------------------------------------
	// Texts (set from the string resources by the screens)
	// ---------------------------------------------------------------------------------------

	public static String Loading = "Loading";
	/**
	 * English defaults that stay in force until a screen copies its string resources in; anything
	 * shown before then is English whatever the locale.
	 */
	public static String NotAvailable = "Not Available";
	public static String Secure = "Secure";
	public static String Active = "Active";
	public static String Tamper = "Tamper";
	public static String Fault = "Fault";
	public static String Alarmed = "Alarmed";
	public static String Shorted = "Shorted";
	public static String Omitted = "Omitted";
	public static String Masked = "Masked";
	public static String Connecting = "Connecting";
	public static String Connected = "Connected";
	public static String Disconnected = "Disconnected";
	public static String NoInternet = "No Internet";
	public static String CannotConnect = "Cannot Connect";
	public static String UDLIncorrect = "UDL Password Does Not Match";
	public static String LoggingInToPanel = "Logging In";
	public static String CheckingPanelType = "Checking Panel Type";
	public static String CheckingUserAreas = "Checking User Areas";
	public static String RequestingAccess = "Requesting Access";
	public static String SyncingClock = "Syncing Clock";
	public static String ReceivingEventLog = "Receiving Log";
	public static String EventLogReceived = "Event Log Received";
	public static String EntryStarted = "Entry Started";
	public static String ExitStarted = "Exit Started";
	public static String DataNotEncrypted = "Data Not Encrypted";
	public static String CheckPanelSettings = "Check Panel Settings";
	public static String DisarmingSegment = "Disarm";
	public static String ArmingSegment = "Arm";
	public static String PartArmingSegment = "Part";
	public static String ResettingSegment = "Reset";

	// ---------------------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------------------

	/**
	 * Sets CompileOption from R.string.compileOption, read through ApplicationContext when that
	 * is set, otherwise from CompileVersion (which LoginActivity sets just before the call).
	 */
	public static void setCompileOption() {
		// With ApplicationContext set, the string resource overrides any CompileVersion assigned
		// earlier. Without a context, the caller's CompileVersion is used as it is.
		if (ApplicationContext != null) {
			CompileVersion = ApplicationContext.getString(R.string.compileOption);
		}
		// Exact, case-sensitive matches: "app" gives 2 and "App" gives 3. Anything else, such as
		// "APP" or "", leaves CompileOption at its previous value.
		if (CompileVersion.equals("con")) {
			CompileOption = con;
		} else if (CompileVersion.equals("app")) {
			CompileOption = app;
		} else if (CompileVersion.equals("App")) {
			CompileOption = App;
		} else if (CompileVersion.equals("eng")) {
			CompileOption = eng;
		} else if (CompileVersion.equals("smk")) {
			CompileOption = smk;
		} else if (CompileVersion.equals("rkp")) {
			CompileOption = rkp;
		}
	}

	/**
	 * Points sharedPref at the default shared preferences of the application and reads the
	 * stored settings.
	 */
	public static void setPreferences() {
		// Without ApplicationContext, sharedPref keeps what it already held, possibly null, and
		// getSettings then refreshes only the locale.
		if (ApplicationContext != null) {
			sharedPref = PreferenceManager.getDefaultSharedPreferences(ApplicationContext);
		}
		getSettings();
	}

	/**
	 * Reads the locale and the stored settings into the fields. Keys the settings screens have
	 * never written keep the defaults above.
	 */
	public static void getSettings() {
		// The locale part runs on every call, even with no preferences, so getSettings alone is
		// enough to refresh language, country and time zone.
		CurrentLanguage = Locale.getDefault().getLanguage();
		CountryCode = Locale.getDefault().getCountry();
		TIMEZONE = java.util.TimeZone.getDefault();
		// Derived from TIMEZONE just read, so the ID string and the zone object always name the
		// same zone.
		TimeZone = TIMEZONE.getID();

		if (sharedPref == null) {
			return;
		}

		USERNAME = sharedPref.getString("USER_NAME", "Master");
		USERPASSWORD = sharedPref.getString("USER_PASSWORD", "123456");
		// String.valueOf stores the boolean preference as the text "true" or "false".
		USERREMEMBER = String.valueOf(sharedPref.getBoolean("USER_REMEMBER", false));
		// No default pair for the Engineer, Tester and maker accounts (see above).
		ENGINEERNAME = sharedPref.getString("ENGINEER_NAME", null);
		ENGINEERPASSWORD = sharedPref.getString("ENGINEER_PASSWORD", null);
		ENGINEERREMEMBER = sharedPref.getBoolean("ENGINEER_REMEMBER", false);
		TESTERNAME = sharedPref.getString("TESTER_NAME", null);
		TESTERPASSWORD = sharedPref.getString("TESTER_PASSWORD", null);
		TESTERREMEMBER = sharedPref.getBoolean("TESTER_REMEMBER", false);
		TEXECOMNAME = sharedPref.getString("VALDATIA_NAME", null);
		TEXECOMPASSWORD = sharedPref.getString("VALDATIA_PASSWORD", null);
		TEXECOMREMEMBER = sharedPref.getBoolean("VALDATIA_REMEMBER", false);

		AUTOLOGIN = sharedPref.getBoolean("AUTO_LOGIN", false);
		HIDEUSERCODE = sharedPref.getBoolean("HIDE_USER_CODE", false);
		HIDEUDLDETAILS = sharedPref.getBoolean("HIDE_UDL_DETAILS", false);
		APPUNLOCKED = sharedPref.getBoolean("APP_UNLOCKED", false);
		CompileNumber = sharedPref.getString("COMPILE_NUMBER", "");

		NEWLAYOUT = sharedPref.getBoolean("NEW_LAYOUT", false);
		// None of these reads is wrapped in a try. A key stored with another type makes getInt,
		// getBoolean or getString throw ClassCastException out of getSettings, and every later key
		// then keeps its old value.
		NEWLAYOUTWARNING = sharedPref.getInt("NEWLAYOUTWARNING", 0);
		BASICARMING = sharedPref.getBoolean("BASIC_ARMING", false);
		BASICKEYPAD = sharedPref.getBoolean("BASIC_KEYPAD", false);
		STARTUPSCREEN = sharedPref.getString("STARTUP_SCREEN", "0");
		NUMBEROFLOGEVENTS = sharedPref.getString("NUMBER_OF_LOG_EVENTS", "50");

		BEEP = sharedPref.getBoolean("BEEP", false);
		VIBRATE = sharedPref.getBoolean("VIBRATE", false);
		try {
			// Stored as a string and parsed here. "250" gives 250, while "" or "abc" throws
			// NumberFormatException, which is caught so the value falls back to 100.
			VIBRATEVALUE = Integer.valueOf(sharedPref.getString("VIBRATE_VALUE", "100"));
		} catch (Exception e) {
			VIBRATEVALUE = 100;
		}
		ENTRYEXITTONES = sharedPref.getBoolean("ENTRY_EXIT_TONES", false);
		ALARMSPEECH = sharedPref.getBoolean("ALARM_SPEECH", false);
		ARMINGSPEECH = sharedPref.getBoolean("ARMING_SPEECH", false);
		KEYPADSPEECH = sharedPref.getBoolean("KEYPAD_SPEECH", false);
		READNOTIFICATIONS = sharedPref.getInt("READNOTIFICATIONS", 0);

		ACTIVEZONEWARNING = sharedPref.getBoolean("ACTIVEZONEWARNING", false);
		DISCONNECTINGWARNING = sharedPref.getBoolean("DISCONNECTINGWARNING", false);
		UPDATEIPADDRESS = sharedPref.getBoolean("UPDATE_IP_ADDRESS", false);
		// Reads the key UPDATEIPADDRESS, while the field UPDATEIPADDRESS above comes from
		// UPDATE_IP_ADDRESS.
		UPDATEIPWARNING = sharedPref.getBoolean("UPDATEIPADDRESS", false);
		CAMERASAREENABLED = sharedPref.getBoolean("CAMERASAREENABLED", false);

		SHOWDISCLAIMER = sharedPref.getInt("SHOWDISCLAIMER", 0);
		DISCLAIMERTITLE = sharedPref.getString("DISCLAIMERTITLE", "");
		DISCLAIMERMESSAGE = sharedPref.getString("DISCLAIMERMESSAGE", "");

		// Read last, so a type failure in any earlier key leaves LASTSITE at its previous value.
		LASTSITE = sharedPref.getInt("LAST_SITE", 0);
	}

	/**
	 * Stores how many first-run setup screens have been completed.
	 */
	public static void setFirstimeRun(int screens) {
		// Without sharedPref the count is dropped silently. commit writes synchronously, so the
		// calling thread waits until it is stored.
		if (sharedPref != null) {
			sharedPref.edit().putInt("FIRST_TIME_RUN", screens).commit();
		}
	}

	/**
	 * True when a WIFI, MOBILE or ETHERNET network is connected. Also sets haveInternetConnection
	 * and haveWIFIConnection.
	 */
	public static boolean haveNetworkConnection(Context context) {
		// All three start false, so if the system service call throws, the method reports no
		// connection instead of failing.
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		boolean haveConnectedEthernet = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Lists every network the device knows, connected or not, and each one is matched by
			// its type name ignoring case.
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			for (NetworkInfo ni : netInfo) {
				// Any one connected WIFI, MOBILE or ETHERNET entry sets its flag. Other types are
				// ignored, so a device online only through them reports false.
				if (ni.getTypeName().equalsIgnoreCase("WIFI"))
					if (ni.isConnected())
						haveConnectedWifi = true;
				if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					if (ni.isConnected())
						haveConnectedMobile = true;
				if (ni.getTypeName().equalsIgnoreCase("ETHERNET"))
					if (ni.isConnected())
						haveConnectedEthernet = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both statics are overwritten on every call, including after an exception, so they always
		// match the value this call returns.
		haveWIFIConnection = haveConnectedWifi;
		// For example, WIFI disconnected and MOBILE connected gives haveWIFIConnection false and
		// haveInternetConnection true.
		haveInternetConnection = haveConnectedWifi || haveConnectedMobile || haveConnectedEthernet;
		return haveInternetConnection;
	}

	/**
	 * Shows a toast on the main thread, so it may be called from a worker thread.
	 */
	public static void showToast(final Context context, final String message, final int duration) {
		// A null context returns before anything is posted: no toast and no error.
		if (context == null) {
			return;
		}
		// Posting to the main looper lets a worker thread call this. The toast appears later, on
		// the UI thread, after this method has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, message, duration).show();
			}
		});
	}

	/**
	 * Applies the time zone to the formatter and returns it.
	 */
	public static SimpleDateFormat setTimeZone(SimpleDateFormat formatter, java.util.TimeZone timeZone) {
		// A null zone leaves the formatter's own zone in place. The same formatter is changed and
		// returned, so the call can be chained.
		if (timeZone != null) {
			formatter.setTimeZone(timeZone);
		}
		return formatter;
	}
}
