/*
 * Shows the main menu for the selected site as a list of up to six rows: connect, sites, tools,
 * notifications, cameras and open URL. Global settings decide which rows are shown, and hidden
 * rows stay in the list as "XXX" placeholders, so a row's position always maps to the same action
 * in onListItemClick. On create and on resume, when AppDelegate.onAppResume allows it, the
 * activity reloads the site from shared preferences, copies localized strings into Globals and
 * rebuilds the list; onResume may also open a startup screen automatically. Before connecting or
 * opening cameras it may post device and account details to a cloud server in a background
 * getCloud task, which stores any returned IP address and then calls startConnect to open the
 * screen chosen by UpdateWhichIPAddress. Most shared state lives in static Globals fields,
 * together with the static progress bar and a global login timer.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Controllers.SessionsUpdate;
import com.valdatia.Valdatia_app.Controllers.SiteDictionary;
import com.valdatia.Valdatia_rkp.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuTableViewActivity extends Activity {
	TextView tvTitle;
	ImageView ivConnect;
	
	Button btnAdd;
	Button btnBack;
	public JSONObject json;
	/**
	 * Static so that the static StartConnectToSite and the getCloud task can reach it; it holds
	 * the bar of whichever instance last ran onCreate.
	 */
	static ProgressBar progressBar;

	String tag = "Menu";

    String Port;
	int PortInt;
	/**
	 * Set by startCameras from the camera update array: 1 means a camera address should be
	 * refreshed from the cloud first, 0 means open the cameras screen directly.
	 */
	int Update;
	/**
	 * Tells startConnect where to go once the cloud post finishes: 1 opens the connect screen, 2
	 * opens the cameras screen and 0 does nothing; onResume resets it to 0.
	 */
	int UpdateWhichIPAddress;
	 /**
	  * Snapshot of the system sound-effects setting taken by getSoundEffects, so that
	  * resumeSoundEffects can put the user's value back when the activity ends.
	  */
	 public boolean SoundEffectsOn;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Slide-in animation on entry; finish plays the reverse pair.
		this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		
		 // clear FLAG_TRANSLUCENT_STATUS flag:
	    Window window = getWindow();
	    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

	        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
	    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

	        // finally change the color
	    window.setStatusBarColor(ContextCompat.getColor(MenuTableViewActivity.this, R.color.gray));
	    
		getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);		
		
		// requestWindowFeature has to come before setContentView, and setFeatureInt after it; the
		// platform throws if the feature is requested once content is set, so these three calls
		// must stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tableview_spinner);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(Globals.SITENAME);
		
		
		btnAdd = (Button)findViewById(R.id.btnAdd);
		
		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivConnect.setBackgroundDrawable(getResources()
			.getDrawable(R.drawable.icon_settingsbar));

		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Login));
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	    progressBar.setVisibility(View.INVISIBLE);
	    
	    // The whole setup below runs only when AppDelegate.onAppResume returns true; otherwise
	    // listView, Title and the site globals are left unset by this activity.
	    if(AppDelegate.onAppResume(this)){
			readSiteInfo();
			// Both MQTT flags are reset to "0" before preferences are applied, because setRows and
			// startConnectToSite branch on MQTTENABLE.
			Globals.MQTTENABLE = "0";
			Globals.USINGMQTT = "0";

			setStrings();
			
			Globals.ApplicationContext = getApplicationContext();
			Port = "64446";
			PortInt = Integer.valueOf(Port);
	        
			Globals.setCompileOption();

			Globals.setPreferences();
			// Runs last so that setRows reads the globals as left by setCompileOption and
			// setPreferences.
			setAdapter();
	    }
	}
	
/**
 * Row labels in menu order; the index is the position used by the icons and by onListItemClick,
 * and "XXX" keeps a hidden row's slot.
 */
ArrayList<String> Title;

/**
 * Rebuilds Title and attaches a new adapter each time it is called, so the visible rows follow the
 * current globals after every resume.
 */
public void setAdapter(){
	listView = (ListView)findViewById(R.id.listView);
	
	setRows();
	
	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.emptytableview,Title) {
	
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View rowView;
			// "XXX" marks a hidden row
			if (Title.get(position).contentEquals("XXX"))
			{
				// Hidden rows get the empty layout and no listeners, so touching them never
				// reaches onListItemClick.
				rowView = inflater.inflate(R.layout.emptytableview, parent, false);
			}
			else
			{
				rowView = inflater.inflate(R.layout.menutableview, parent, false);
				TextView textView = (TextView) rowView.findViewById(R.id.label);
				ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);

				textView.setText(Title.get(position));			
				textView.setTextColor(Color.BLACK);
				
				// Icons are picked by position in the same fixed order setRows uses, so position 3
				// always gets the sound icon and position 4 the video icon.
				if (position == 0)
				{
					imageView.setImageResource(R.drawable.icon_areas);
				}
				else if (position == 1)
				{
					imageView.setImageResource(R.drawable.icon_home);
				}
				else if (position == 2)
				{
					imageView.setImageResource(R.drawable.icon_tools);
					
				}
				else if (position == 3)
				{
					imageView.setImageResource(R.drawable.icon_sound);
				}
				else if (position == 4)
				{
					imageView.setImageResource(R.drawable.icon_video);
				}
				else if (position == 5)
				{
					imageView.setImageResource(R.drawable.icon_website);
				}
			    // The position is stored as the view's tag so the listeners below can recover
			    // which row was touched.
			    rowView.setTag(position);
	
				rowView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View view) {
						
						int Position = Integer.valueOf(view.getTag().toString());
						return true;
					}
				});
	
				// A tap is reported on ACTION_UP; returning false leaves the event unconsumed, so
				// the view's own touch handling, including the long-click listener, still runs.
				rowView.setOnTouchListener(new View.OnTouchListener() {
				    
				    public boolean onTouch(View view, MotionEvent event) {
				    	if (event.getAction() == MotionEvent.ACTION_DOWN)
	    				{
	    				 
	    				}
				    	else if (event.getAction() == MotionEvent.ACTION_UP)
	    				{
				    		int position = Integer.valueOf(view.getTag().toString());
				    		onListItemClick(view, position);
	    				}
				        return false;
				    }
				});
			}
		    return rowView;
		}
	
	};
	listView.setAdapter(adapter);
	listView.setDividerHeight(0);
	listView.setCacheColorHint(Color.TRANSPARENT);
}
ListView listView;
/**
 * Always adds the first five slots in fixed order, each either a label or "XXX". For example, an
 * eng build that is not unlocked, for a user type other than the one named here, with MQTT off and
 * a five-character cloud account, gets "XXX" at positions 2 and 3.
 */
public void setRows(){
	
	Title = new ArrayList<String>();
	
	Title.add(getResources().getString(R.string.ConnectTo));
	Title.add(getResources().getString(R.string.MySites));
	
	// Only the eng and app builds can show Tools, and only when the app is unlocked or the user
	// type is Valdatia.
	if(((Globals.CompileOption== Globals.eng) || (Globals.CompileOption== Globals.app)) && (Globals.APPUNLOCKED ||  (Globals.UserType == Globals.Valdatia) )) {
		Title.add(getResources().getString(R.string.Tools));
	}else{
		Title.add("XXX");
	}
	
	try {

		// Notifications appear when MQTT is "1" or the cloud account is exactly six characters
		// long. A null flag or account throws here; the catch still adds "XXX" so the later
		// positions do not shift.
		if (Globals.MQTTENABLE.equals("1"))
		{
			Title.add(getResources().getString(R.string.Notifications));
		}
		else if(Globals.CLOUDACCOUNT.length() == 6)
		{
			Title.add(getResources().getString(R.string.Notifications));
		}
		else
		{
			Title.add("XXX");
		}
	} catch (Exception e) {
		Log.i("Exception", e.toString());
		e.printStackTrace();
		Title.add("XXX");
	}
	
	if (Globals.CAMERASENABLED)
	{
		Title.add(getResources().getString(R.string.Cameras));
	}
	else
	{
		Title.add("XXX");
	}
	
	try {
		// The row is shown as soon as any of the first four URL entries is non-empty; && stops
		// reading at the first non-empty entry. If a read throws JSONException, nothing is added
		// and the list ends with five rows.
		if(Globals.OPENURLARRAY.getString(0).equals("") && Globals.OPENURLARRAY.getString(1).equals("") && Globals.OPENURLARRAY.getString(2).equals("") && Globals.OPENURLARRAY.getString(3).equals(""))
		{
			Title.add("XXX");
		}
		else
		{
			Title.add(getResources().getString(R.string.OpenURL));
		}
	} catch (JSONException e) {
		e.printStackTrace();
		Log.i("Exception", e.toString());
	}
		
}
	/**
	 * The cases match the slot order from setRows; hidden slots never call this method.
	 */
	protected void onListItemClick(View v, int position) {
	
		switch (position) {
		case 0:  //Areas
			connectToSite();
			
			break;

		case 1: //Sites
			startSites();
			break;
			
		case 2: //Tools
			startTools();
			break;

		case 3: //Alarm
			// Refreshes Globals.haveInternetConnection so the check below reads a current value.
			haveNetworkConnection();
			if (Globals.haveInternetConnection)
			{
				startAlarms();
			}
			else
			{
				showToast2();
			}
			break;
			
		case 4: //Camera
			haveNetworkConnection();
			// Position 4 gives screen 34, which is set before the network check, so it is stored
			// even when no connection is found.
			Globals.SelectedScreen = position + 30;
			if (Globals.haveInternetConnection)
			{
				startCameras();
			}
			else
			{
				showToast2();
			}
			break;
			
		case 5: //OpenURL
			startOpenURL();
			break;
			
		}  
	}
	
	/**
	 * A host IP and a port are both required, plus at least one of UDLPASSWORD and PROTECTEDUDL.
	 * If any is missing, an alert lists only the problems found; for example, an empty IP with a
	 * UDL password set lists only the missing IP line. Otherwise the connection is attempted if a
	 * network is up.
	 */
	public void connectToSite(){
		//check for site OK here
		if (Globals.HOSTIP.equals("")
				|| Globals.HOSTPORT.equals("")
				||((Globals.UDLPASSWORD.equals("")) 
						&& (Globals.PROTECTEDUDL.equals("")))
				)
		{
			String UITitle = getString(R.string.NoAreaSettings);
			String UIMessage = getString(R.string.TheFollowingProblems);
			
			
			String UIMessage1 = getString(R.string.NoIPAddress);
			String UIMessage2 = getString(R.string.NoPortNumber);
			String UIMessage3 = getString(R.string.NoUDLPassword);
			String UIMessage4 = getString(R.string.DoYouWantToCorrectThisNow);
			// The message is built as header, a blank line, one line per problem, then a blank
			// line and the question.
			UIMessage = UIMessage + "\n";
			
			if (Globals.HOSTIP.equals(""))
    		{
				UIMessage = UIMessage + "\n" + UIMessage1;
    		}
			
			if (Globals.HOSTPORT.equals(""))
    		{
				UIMessage = UIMessage + "\n" + UIMessage2;
    		}
			
			if ((Globals.UDLPASSWORD.equals("")) && (Globals.PROTECTEDUDL.equals("")))
    		{
				UIMessage = UIMessage + "\n" + UIMessage3;
    		}
				
			UIMessage = UIMessage + "\n\n" + UIMessage4;
	    	
			showUIAlert(UITitle, UIMessage);
		}
		else
		{
			haveNetworkConnection();
	
			if (Globals.haveInternetConnection)
			{
				startConnectToSite();
			}
			else
			{
				showToast2();
			}
		}
	}
	public void showToast() { 
		// No toast is shown while UPDATEIPWARNING is true.
		if (!Globals.UPDATEIPWARNING)
		{
		Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.UpdatingIPAddress), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
		}
		} 
	public void showToast2() { 
		Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.NoInternet) + " " + getString(R.string.Connection), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
		} 
	
	/**
	 * Resets the panel version and sets RefreshTable to 1, then picks a route. Each route that
	 * opens the connect screen directly first sets RefreshTable back to 0. The cloud route leaves
	 * it at 1, because startConnect does not touch it.
	 */
	public void startConnectToSite(){
    	Globals.PanelSWVersion = 0;
    	
        Globals.RefreshTable = 1;
       
        if (Globals.MQTTENABLE.equals("0"))
        {
	        // Without MQTT, the panel address is fetched from the cloud only when UPDATEPANELIP is
	        // 1 and the account has at least six characters; getCloud then opens the connect
	        // screen through startConnect.
	        if (Globals.UPDATEPANELIP == 1)
	        {
	        	if (Globals.CLOUDACCOUNT != null && Globals.CLOUDACCOUNT.length() >= 6 )
	        	{
	        		UpdateWhichIPAddress = 1;
	        		
					postToURL();
	        	}
	        	else
	        	{
	        		Globals.RefreshTable = 0;
	        		Intent Connect = new Intent(this, ConnectToSiteTableViewActivity.class);
					startActivity(Connect);
	        	}
	        }
	        else
	        {
	        	Globals.RefreshTable = 0;
	        	Intent Connect = new Intent(this, ConnectToSiteTableViewActivity.class);
				startActivity(Connect);
	        }
        }
        else
        {
        	// With MQTT, a details request is sent only when GUID and serial are set and no login
        	// timer is running. While the timer runs, a second tap skips the request and opens the
        	// connect screen directly.
        	if (Globals.PANELGUID.length() > 0 && Globals.PANELSERIAL.length() > 0 && Globals.LoginTimer == null)
        	{
        		startLoginTimer();
        		MenuTableViewActivity.progressBar.setVisibility(View.VISIBLE);
	        	SessionsUpdate.GetUpdateFromServer.getUpdateFromServer(this, Globals.GET_DETAILS);
        	}
        	else
        	{
        		Globals.RefreshTable = 0;
        		Intent Connect = new Intent(this, ConnectToSiteTableViewActivity.class);
				startActivity(Connect);
        	}
        }
    }
	
	/**
	 * Creates the global countdown for LoginTimeout milliseconds, ticking every second. onFinish
	 * clears the global so the next connect can send a new request, and cancelLoginTimer clears it
	 * early when another screen is opened.
	 */
	public void startLoginTimer()
	{
		if (Globals.LoginTimer == null)
		{
			Globals.LoginTimer = new CountDownTimer(Globals.LoginTimeout, 1000) {

				public void onTick(long millisUntilFinished) {
					// Integer division: 14500 ms remaining logs 14 seconds.
					Log.w(tag, "Login Timer..........Seconds remaining: " + millisUntilFinished / 1000);
				}

				public void onFinish() {
					Log.w(tag, "Login Timer Finished");
					if (Globals.LoginTimer != null)
					{
						Globals.LoginTimer.cancel();
						Globals.LoginTimer = null;
					}
				}
			}.start();
		}
	}
	

	/**
	 * Static entry point that takes a context and a status. It always hides the shared progress
	 * bar but opens the connect screen only for "OK"; status must not be null.
	 */
	public static void StartConnectToSite(Context mContext, String status){
			progressBar.setVisibility(View.INVISIBLE);
			
				if (status.equals("OK")) {
					Globals.RefreshTable = 0;
		        	Intent Connect = new Intent(mContext, ConnectToSiteTableViewActivity.class);
		        	mContext.startActivity(Connect);
				}
    }
	
    /**
     * The request runs in a getCloud task, and its result comes back to onPostExecute on the UI
     * thread.
     */
    public void postToURL()
    {
    	showToast();
    	
    	String NewURL;
    	 NewURL = "https://" + Globals.TEXECOMCLOUDSERVER + Globals.POST_64446_1;
    	 new getCloud().execute(new String[] { NewURL });
    
    }
    public void cancelLoginTimer()
	{
		if (Globals.LoginTimer != null)
		{
			Globals.LoginTimer.cancel();
			Globals.LoginTimer = null;
		}
	}
    public void startSites(){
    	cancelLoginTimer();
    	Intent Sites = new Intent(this, SitesTableViewActivity.class);
		startActivity(Sites);
    }
    
    public void startTools(){
    	cancelLoginTimer();
    	Intent Tools = new Intent(this, ToolsTableViewActivity.class);
		startActivity(Tools);
    }
    
    public void startAlarms(){
    	cancelLoginTimer();
    	if (Globals.MQTTENABLE.equals("1"))
    	{
    		Intent Alarms = new Intent(this, NotificationActivity.class);
    		startActivity(Alarms);
    	}
    	else
    	{
    		Intent Alarms = new Intent(this, AlarmsActivity.class);
    		startActivity(Alarms);
    	}
    }
    
    public void startCameras(){

		cancelLoginTimer();
    	

    	// The break after the first successful read means only index 0 decides Update. If that
    	// read throws, the loop tries the next index. With no cameras, or if every read fails,
    	// Update keeps its previous value, which starts at 0.
    	for(int i = 0; i < Globals.NumberOfCameras; i ++)
    	{
	    	try {
				if(Globals.UPDATECAMERAIPARRAY.getInt(i) == 1)
				{
					Update = 1;
				}
				else
				{
					Update = 0;
				}
				break;
			} catch (JSONException e) {
				Log.i("Exception", e.toString());
				e.printStackTrace();
			}
    	}
    	
    	// Posts to the cloud only when an update is wanted and an account is set. For example, an
    	// update array of [1,0] with account "123456" gives Update 1, so the post runs with
    	// UpdateWhichIPAddress 2 and the cameras screen opens later from startConnect.
    	if ((Update == 0) || (Globals.CLOUDACCOUNT == null) || (Globals.CLOUDACCOUNT.equals("")))
	  	{
			/////Start Camera Screen
			Globals.SelectedScreen = 34;
			Intent Alarms = new Intent(this, CamerasActivity.class);
			startActivity(Alarms);
	  	}
	  	else
	  	{
	  		/////Post to Cloud
	  		UpdateWhichIPAddress = 2;
	    	postToURL();
	  	}
    }
    
    public void startOpenURL(){
    	cancelLoginTimer();
    	Intent OpenURL = new Intent(this, OpenURLTableViewActivity.class);
		startActivity(OpenURL);
    }
    
    //Check for wifi network connection
    public void haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        Globals.haveInternetConnection =  haveConnectedWifi || haveConnectedMobile;
    }
    
    /**
     * Copies localized text into Globals so that code without a Context can show it. It runs again
     * on every resume, so the copies follow the current resources.
     */
    public void setStrings(){
		
		Globals.CompileVersion = getString(R.string.compileOption);
	
		Globals.EntryStarted = getString(R.string.Entry_Started);
		Globals.ExitStarted = getString(R.string.Exit_Started);
	
		Globals.Connecting = getString(R.string.Connecting) + " " + getString(R.string.Please_wait);
		Globals.NoInternet = getString(R.string.NoInternet) + " " + getString(R.string.Connection);
    	Globals.CannotConnect = getString(R.string.CannotConnect) + " " + getString(R.string.CheckSettings);
    	Globals.UDLIncorrect = getString(R.string.UDLPassword) + " " + getString(R.string.DoesNotMatch);
    	Globals.Disconnected = getString(R.string.Disconnected) + " " + getString(R.string.Press_Back);
		Globals.Connected = getString(R.string.Connected);
	
    	Globals.NotAvailable = getString(R.string.NotAvailable);
		Globals.ReceivingEventLog = getString(R.string.ReceivingLog);
		Globals.EventLogReceived = getString(R.string.EventLogReceived);
	
    	Globals.CheckingPanelType = getString(R.string.Checking) + " " + getString(R.string.PanelType);
    	Globals.CheckingUserAreas = getString(R.string.Checking) + " " + getString(R.string.UserAreas);
    	Globals.LoggingInToPanel = getString(R.string.LoggingIn) + " " + getString(R.string.ToPanel);
	
		Globals.DisarmingSegment = getString(R.string.Disarm);
		Globals.ArmingSegment = getString(R.string.Arm);
		Globals.PartArmingSegment = getString(R.string.Part);
		Globals.ResettingSegment = getString(R.string.Reset);
		
		Globals.Secure = getString(R.string.Secure);
		Globals.Active = getString(R.string.Active);
		Globals.Tamper = getString(R.string.Tamper);
		Globals.Omitted = getString(R.string.Omitted);
		Globals.Shorted = getString(R.string.Shorted);
		Globals.Fault = getString(R.string.Fault);
		 Globals.Alarmed = getString(R.string.Alarmed);
		 Globals.Masked = getString(R.string.Masked);
		 Globals.Loading = getString(R.string.Loading);
		Globals.SyncingClock = getString(R.string.SyncingClock);
		Globals.DataNotEncrypted = getString(R.string.DataNotEncrypted);
		
			Globals.CheckPanelSettings = getString(R.string.CheckPanelSettings);
			Globals.RequestingAccess = getString(R.string.RequestingAccess);
			

        // Colour resolved from resources and kept globally next to the strings.
        Globals.Orange = getResources().getColor(R.color.orange);
        
	}

    /**
     * Turns the system sound-effects setting on when the app wants beeps and the snapshot says it
     * was off. Any failure, such as a missing settings-write permission, is swallowed and leaves
     * the setting unchanged.
     */
    public void setSoundEffects(){
        try
        {
            if(Globals.BEEP && !SoundEffectsOn)
            {
                Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);

            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Reads the system setting, with 0 when it is absent, into SoundEffectsOn; onResume calls this
     * before setSoundEffects so the snapshot holds the user's value, not the one this activity
     * writes.
     */
    public void getSoundEffects(){
        int Test = 0;
        try
        {
            Test = Settings.System.getInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);

        }
        catch (Exception e) {
        }
        if (Test == 1)
        {
            SoundEffectsOn = true;
        }
        else
        {
            SoundEffectsOn = false;
        }
    }

    /**
     * Undoes what setSoundEffects did. For example, if the system value was off and BEEP is on,
     * setSoundEffects wrote 1 and this writes 0; it writes 1 for the opposite mismatch.
     */
    public void resumeSoundEffects(){
        try
        {
            if(SoundEffectsOn && !Globals.BEEP)
            {
                Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);

            }
            else if (!SoundEffectsOn && Globals.BEEP)
            {
                Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);

            }
        }
        catch (Exception e) {
        }
    }
    
    public void startSettings(){
    	Intent AllSettings = new Intent(this, SettingsTableViewActivity.class);
		startActivity(AllSettings);
    }
    
    public void startAnticode(){
    	Intent AntiCode = new Intent(this, AntiCodeActivity.class);
		startActivity(AntiCode);
    }
    /**
     * Called on every resume, so each call replaces the previous listeners.
     */
    public void setButtonClicks(){
    	
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				endActivity();
			}
		});
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startSettings();
			}
		});

	}
    
	/**
	 * setDefaultValues with readAgain false fills only unset keys. The shared preferences are
	 * stored in Globals before the site dictionary loads the details and reads the current SITE.
	 */
	public void readSiteInfo(){
		    	
		Globals.siteDict = new SiteDictionary();
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		Globals.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		Globals.siteDict.getSiteDetails();
	    Globals.siteDict.readSite(Globals.SITE);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		Log.w(tag, "onResume() event");
		if(AppDelegate.onAppResume(this)){
			setButtonClicks();
			readSiteInfo();
			
			haveNetworkConnection();

			getSoundEffects();
			
			setStrings();
			
			Globals.setCompileOption();
			
			Globals.setPreferences();
			tvTitle.setText(Globals.SITENAME);
			setAdapter();


	        setSoundEffects();

	        // A changed layout closes this menu via endActivity.
	        if (Globals.LAYOUTCHANGED)
	        {
	        	endActivity();
	        }

			//startup screen
			UpdateWhichIPAddress = 0;
			
			// Startup screen "3" opens the anticode screen; on eng and app builds that are not
			// unlocked it is changed to "0", so nothing opens.
			if(((Globals.CompileOption== Globals.eng) || (Globals.CompileOption== Globals.app)) && (!Globals.APPUNLOCKED) && (Globals.STARTUPSCREEN.equals("3"))){
				Globals.STARTUPSCREEN = "0";
			}
			
			// Auto-start runs only while StartAutoLogin is 1, which endActivity clears. The values
			// "1", "2" and "4" connect, "5" opens cameras when enabled and "3" opens the anticode
			// screen; each value matches at most one branch.
			if(Globals.StartAutoLogin == 1)
			{
				if (Globals.STARTUPSCREEN.equals("1") || Globals.STARTUPSCREEN.equals("2") || Globals.STARTUPSCREEN.equals("4"))
				{
					connectToSite();
				} 
				
				if ((Globals.CAMERASENABLED) && (Globals.STARTUPSCREEN.equals("5")))
				{
					startCameras();
				} 
				else if ((Globals.STARTUPSCREEN.equals("3")))
				{
					startAnticode();
				} 
			}
			
		}
	}
    
    @Override
	public void onStart() {
		super.onStart();
		Log.w(tag, "onStart() event");
		// Each lifecycle callback logs itself and forwards the same event to AppDelegate.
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
    
    /**
     * Back goes through endActivity so the flags are cleared and the sound setting is restored
     * before closing.
     */
    @Override 
	public void onBackPressed() {
    	endActivity();
	}
    
	/**
	 * Clears the auto-login flag and any pending push title and message and restores the sound
	 * setting before closing.
	 */
	public void endActivity(){
		
		Globals.StartAutoLogin = 0;
		Globals.PushTitle = null;
		Globals.PushMessage = null;
		resumeSoundEffects();
		finish();
	}
	
	/**
	 * Called after every cloud post, whatever its outcome, and routes on the value set before the
	 * post.
	 */
	public void startConnect(){
		if (UpdateWhichIPAddress == 1)
		{
			Intent Connect = new Intent(this, ConnectToSiteTableViewActivity.class);
			startActivity(Connect);
		}
		else if (UpdateWhichIPAddress == 2)
		{
			Globals.SelectedScreen = 34;
			Intent Alarms = new Intent(this, CamerasActivity.class);
			startActivity(Alarms);
		}
    }
    
    @Override
	public void finish() 
	{
		super.finish();
		// Reverse slide animations, matching the ones set in onCreate.
		overridePendingTransition( R.anim.pull_in_left, R.anim.push_out_right );
	}
    
    /**
     * Information alert with a single OK button that only dismisses it.
     */
    public void showUIAlert2(String Title, String Message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(MenuTableViewActivity.this,R.style.AlertDialogCustom));
		alertDialog.setTitle(Title);
		alertDialog.setMessage(Message);
		
		alertDialog.setNeutralButton(getString(R.string.OK),new
				DialogInterface.OnClickListener()
		{
		      public void onClick(DialogInterface dialog, int which)
		      {
	                  dialog.dismiss();
		          }
		});
		
		alertDialog.show();
	}
    
    /**
     * Yes opens the site details screen. A missing IP or port sets screen 51, and that takes
     * precedence over a missing UDL password, which sets 52; No only closes the alert.
     */
    public void showUIAlert(String Title, String Message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(MenuTableViewActivity.this,R.style.AlertDialogCustom));
		alertDialog.setTitle(Title);
		alertDialog.setMessage(Message);
		
		alertDialog.setPositiveButton(getResources().getString(R.string.Yes),new
				DialogInterface.OnClickListener() 
		{
	              public void onClick(DialogInterface dialog,int id)
	              {
	                  dialog.cancel();
	                  if (Globals.HOSTIP.equals("")
					    		|| Globals.HOSTPORT.equals(""))
    		      {
                      Globals.SelectedScreen = 51;
                  }
    		      else if ((Globals.UDLPASSWORD.equals("")) && (Globals.PROTECTEDUDL.equals("")))
    		      {
                      Globals.SelectedScreen = 52;
                  }
                  startSiteDetails();
	              
	              }
	          });
			alertDialog.setNeutralButton(getResources().getString(R.string.No),new
		    DialogInterface.OnClickListener() 
		    {
		          public void onClick(DialogInterface dialog,int id) 
		          {
		              dialog.cancel();
		          }
		    });
		
		AlertDialog dialog=alertDialog.create();
		dialog.show();
	}
	
	public void startSiteDetails(){
    	Intent SiteDetails = new Intent(this, SiteDetailsActivity.class);
		startActivity(SiteDetails);
    }
	
    /**
     * Runs postDataOld off the UI thread and handles its two-element result on the UI thread. The
     * first element is "JSON", "null" or "EXCEPT", and the second is the body or the error text.
     */
    public class getCloud extends AsyncTask<String, Integer, String[]> {
    	@Override
        protected String[] doInBackground(String... urls) {

    		String[] s = postToCloud(urls[0]);
    		
        	return s;
        }

        // This is called when doInBackground() is finished
        protected void onPostExecute(String[] result) {
        	MenuTableViewActivity.progressBar.setVisibility(View.INVISIBLE);
        	// "null" means the response had no entity, so nothing is stored.
        	if (result[0].equals("null"))
    		{
    			// no response body
		    }
		    else if (result[0].equals("JSON"))
		    {
		    	try {
		    		
					// A missing "ip_address" key throws JSONException, and the catch below skips
					// all updates; org.json's getString turns a JSON null into the text "null",
					// which is checked next.
					json  = new JSONObject(result[1]);
			    	
			    	Object ipAddress2 = json.getString("ip_address");
			    	String ipAddress = (String) ipAddress2;
					if (ipAddress.equals("null"))
					{
						// no address returned
					}
					else
					{
						//check if it needs updating
						//if yes, then update it
						if (Globals.UPDATEPANELIP == 1)
						{
							// The panel address is replaced only when UPDATEPANELIP is 1, and each
							// camera flagged with 1 gets the same address; the site is then
							// written and updated whenever an address came back.
							Globals.HOSTIP = ipAddress;
							Globals.HOSTIPINTERNAL = ipAddress;
						}
						
						try {
							for(int i = 0; i < Globals.NumberOfCameras; i ++)
							{
								if(Globals.UPDATECAMERAIPARRAY.getInt(i) == 1)
								{
									Globals.CAMERAURLARRAY.put(i, ipAddress);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						Globals.siteDict.writeSite(Globals.SITE);
						Globals.siteDict.updateSite(Globals.SITE);
					}
			    	
				} catch (JSONException e) {
					Log.i("Exception", e.toString());
					e.printStackTrace();
				}
		    }
		    else if (result[0].equals("EXCEPT"))
		    {
		    	// The server host is replaced with "Server" in the error text before it is shown.
		    	result[1] = result[1].replace("https://" + Globals.TEXECOMCLOUDSERVER, "Server");
		    	showUIAlert2(getString(R.string.ServerError), result[1]);
		    }
					
        	// Runs for every result type, so the next screen opens even after an empty or failed
        	// post.
        	startConnect();
        }
        
        private String[] postToCloud(String Message) {
    		
            String[] s = postDataOld(Message);
            return s;
        }
    }
    
    
    /**
     * Builds the form fields from Globals and the app's preferences, posts them to url and returns
     * {type, body}. It is called from the background task and must not touch views.
     */
    public String[] postDataOld(String url) 
    {
    	 String site = Globals.SITENAME;
    	 String user = Globals.CLOUDUSER;
    	 String password = Globals.CLOUDPASSWORD;
    	 String email = Globals.CLOUDEMAIL;
    	 String accountid = Globals.CLOUDACCOUNT;
    	 String cameraid = "camera";
    	 String imageid = "030231";
    	 String userid = Globals.CLOUDID;
    	 String valdatia = "Acme";
    	 
    	 String currentLanguage = Globals.CurrentLanguage;

    	 String pass = "PASSWORD";
    	
    	 String locale = Globals.CurrentLanguage;
    	 
    	 
    	 // Preferences file named after AppDelegate's simple class name; an empty registration id
    	 // falls back to a fixed token string.
    	 SharedPreferences prefs = this.getSharedPreferences(AppDelegate.class.getSimpleName(), Context.MODE_PRIVATE);
    	    String registrationId = prefs.getString("registration_id", "");
    	    
    	    String PushToken = registrationId;
    	    String device_id = prefs.getString("DEVICEGUID", "");
    	    String app_id = prefs.getString("APPGUID", "");
    	    
    	    if (PushToken.equals(""))
    	    {
    	    	PushToken = "12fsgfasgsdhb34";
    	    }
    	 
    	 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    	 
    	 nameValuePairs.add(new BasicNameValuePair("deviceGUID", device_id));
    	 nameValuePairs.add(new BasicNameValuePair("appGUID", app_id));
    	 
    	 // The previous token is sent only when one is recorded.
    	 if (!Globals.OldRegistrationId.equals(""))
    	 {
    		 nameValuePairs.add(new BasicNameValuePair("oldtoken", Globals.OldRegistrationId));
    	 }
    	 nameValuePairs.add(new BasicNameValuePair("accountid", accountid));
	        nameValuePairs.add(new BasicNameValuePair("cameraid", cameraid));
	        nameValuePairs.add(new BasicNameValuePair("imageid", imageid));
    		 nameValuePairs.add(new BasicNameValuePair("sitename", site));
	        nameValuePairs.add(new BasicNameValuePair("username", user));
	        nameValuePairs.add(new BasicNameValuePair("userpassword", password));
	        nameValuePairs.add(new BasicNameValuePair("useremail", email));
	        nameValuePairs.add(new BasicNameValuePair("userid", userid));
	        
	        nameValuePairs.add(new BasicNameValuePair("security1", "Security1"));
	        nameValuePairs.add(new BasicNameValuePair("security2", "Security2"));
	        nameValuePairs.add(new BasicNameValuePair("security3", "Security3"));
	        nameValuePairs.add(new BasicNameValuePair("security4", "Security4"));
	        nameValuePairs.add(new BasicNameValuePair("command1", "Command1"));
	        nameValuePairs.add(new BasicNameValuePair("command2", "Command2"));
	        nameValuePairs.add(new BasicNameValuePair("command3", "Command3"));
	        nameValuePairs.add(new BasicNameValuePair("command4", "Command4"));
	        nameValuePairs.add(new BasicNameValuePair("option1", "1"));
	        nameValuePairs.add(new BasicNameValuePair("option2", "2"));
	        nameValuePairs.add(new BasicNameValuePair("option3", "3"));
	        nameValuePairs.add(new BasicNameValuePair("option4", "4"));
	        long NOTIFICATIONSOUND1 = 1;
    	    long NOTIFICATIONSOUND2 = 2;
    	    long NOTIFICATIONSOUND3 = 3;
    	    long NOTIFICATIONSOUND4 = 4;
	        nameValuePairs.add(new BasicNameValuePair("sound1", String.valueOf(NOTIFICATIONSOUND1)));
	        nameValuePairs.add(new BasicNameValuePair("sound2", String.valueOf(NOTIFICATIONSOUND2)));
	        nameValuePairs.add(new BasicNameValuePair("sound3", String.valueOf(NOTIFICATIONSOUND3)));
	        nameValuePairs.add(new BasicNameValuePair("sound4", String.valueOf(NOTIFICATIONSOUND4)));
	        
	        nameValuePairs.add(new BasicNameValuePair("timezone", String.valueOf(Globals.TimeZone)));
	        nameValuePairs.add(new BasicNameValuePair("servername", "localhost"));
	        nameValuePairs.add(new BasicNameValuePair("databasename", "cloud"));
	        nameValuePairs.add(new BasicNameValuePair("databasepassword", "DATABASE_PASSWORD"));
	        nameValuePairs.add(new BasicNameValuePair("databaseuser", "acme"));
	        String deviceName = "";
	        // Stays empty when the device name cannot be read, for example when getDefaultAdapter
	        // returns null on a device without Bluetooth.
	        try {
	        	deviceName = BluetoothAdapter.getDefaultAdapter().getName();
	        } catch (Exception e) {
	        	Log.i("Exception", e.toString());
				e.printStackTrace();
	        }
	        
	        nameValuePairs.add(new BasicNameValuePair("language", String.valueOf(Globals.CurrentLanguage)));
	        nameValuePairs.add(new BasicNameValuePair("country", String.valueOf(Globals.CountryCode)));
	        nameValuePairs.add(new BasicNameValuePair("version", "2.0.9.1"));
	        nameValuePairs.add(new BasicNameValuePair("devicetype", String.valueOf(android.os.Build.MODEL)));
	        nameValuePairs.add(new BasicNameValuePair("devicename", String.valueOf(deviceName)));
	        nameValuePairs.add(new BasicNameValuePair("os", String.valueOf(android.os.Build.VERSION.RELEASE)));
	        nameValuePairs.add(new BasicNameValuePair("passkey", Globals.Passkey));
	        nameValuePairs.add(new BasicNameValuePair("token", PushToken));
	        nameValuePairs.add(new BasicNameValuePair("type", "0"));

	        nameValuePairs.add(new BasicNameValuePair("device", "Android"));
	        nameValuePairs.add(new BasicNameValuePair("app", String.valueOf(Globals.PushVersion)));
	        nameValuePairs.add(new BasicNameValuePair("valdatia", valdatia));
	        nameValuePairs.add(new BasicNameValuePair("password", pass));
	        nameValuePairs.add(new BasicNameValuePair("locale", locale));

	        nameValuePairs.add(new BasicNameValuePair("timezone", String.valueOf(Globals.TimeZone)));
	        
	        String resultType;
	        String responseBody;
	        
    	 // Execute HTTP Post Request
    	try {
    		// Fields are form-encoded as UTF-8 in the order they were added.
    		UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
    		
    		 HttpPost httpPost = new HttpPost(url);
    		 httpPost.setHeader("Signature", "Connect");
    		 httpPost.setHeader("Security_Name",  "SECURITY_NAME");
    		 httpPost.setHeader("Security_Key",  "SECURITY_KEY");
    		 httpPost.setHeader("Port", Globals.POST_64446_2);
    		 httpPost.setEntity(ent);

    		 // The client is null when its TLS setup failed; execute then throws
    		 // NullPointerException, which the outer catch reports as "EXCEPT".
    		 HttpClient cloudClient = _getNewHttpClientOld();
    		 try {
           			HttpEntity resEntity = cloudClient.execute(httpPost).getEntity();
	        
    	    if(resEntity!=null)
    	    {
    	        	
    	        resultType = "JSON";
    	    	// The whole body is read here, before the finally shuts the connection manager
    	    	// down.
    	    	responseBody = EntityUtils.toString(resEntity);
    	    }
    	    else
    	    {
    	    	resultType = "null";
    	    	responseBody = "";
    	    }
    		 } finally {
    			 // Each call builds its own client, and shutting down its manager releases the
    			 // connections.
    			 if (cloudClient != null)
    			 {
    				 cloudClient.getConnectionManager().shutdown();
    			 }
    		 }
    	} catch (Exception e) {
    		resultType = "EXCEPT";
    		// Some exceptions have no message, so toString is used instead so the alert is never
    		// empty.
    		responseBody = e.getMessage() != null ? e.getMessage() : e.toString();
    		Log.i("Exception", e.toString());
    		e.printStackTrace();
    	}
    	
    	return new String[] {resultType, responseBody};
    }
    
    
  /**
   * Builds an Apache client that trusts only the CA in assets/certificates/ named by
   * CERTIFICATE_NAME, with strict hostname checks and timeouts from Globals. Any failure is
   * printed and null is returned.
   */
  public HttpClient _getNewHttpClientOld() {
    	
    	HttpClient httpClient = null;
    	
    	try {
    	    // Load the CA from the bundled certificate asset
    	    CertificateFactory cf = CertificateFactory.getInstance("X.509");
    	    
    	    String Name = Globals.CERTIFICATE_NAME;

    	    InputStream caInput = new BufferedInputStream(getAssets().open("certificates/" + Name));
    	    Certificate ca;
    	    try {
    	        ca = cf.generateCertificate(caInput);
    	    } finally {
    	        caInput.close();
    	    }
    	    System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());

    	    // Create a KeyStore containing our trusted CAs
    	    String keyStoreType = KeyStore.getDefaultType();
    	    KeyStore trustStore = KeyStore.getInstance(keyStoreType);
    	    // load(null, null) creates an empty key store, which must happen before an entry can
    	    // be added.
    	    trustStore.load(null, null);
	
    	    trustStore.setCertificateEntry("ca", ca);

    	    // Create a TrustManager that trusts the CAs in our KeyStore
    	    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
    	    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
    	    tmf.init(trustStore);

    	    // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLSv1.2","AndroidOpenSSL");

    	    context.init(null, tmf.getTrustManagers(), null);


        X509HostnameVerifier hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
  
        HttpParams params1;
	        int timeoutConnection;
	        int timeoutSocket;
        
        // This client serves only as the source of parameters; the timeouts set on its params
        // reach both the connection manager and the returned client.
        HttpClient client1 = new DefaultHttpClient();
        
        ClientConnectionManager mgr;
   
	    timeoutConnection = Globals.CO_TIMEOUT;
	    timeoutSocket = Globals.SO_TIMEOUT;
		params1 = client1.getParams();

		HttpConnectionParams.setConnectionTimeout(params1, timeoutConnection);
		HttpConnectionParams.setSoTimeout(params1, timeoutSocket);
		
		SchemeRegistry registry = new SchemeRegistry();
    	org.apache.http.conn.ssl.SSLSocketFactory socketFactory = new org.apache.http.conn.ssl.SSLSocketFactory(trustStore);
    	socketFactory.setHostnameVerifier(hostnameVerifier);
	    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    // https uses the port held in POST_443 together with the CA-only socket factory; http
	    // stays plain on port 80.
	    registry.register(new Scheme("https", socketFactory, Globals.POST_443));
    	
    	mgr = new ThreadSafeClientConnManager(client1.getParams(), registry);
    	httpClient = new DefaultHttpClient(mgr, client1.getParams());
        
        // Sets the process-wide default verifier, so it also applies to every HttpsURLConnection
        // the app opens later.
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

    } catch (Exception e) {
    	
    	System.out.println("e=" + e);
		e.printStackTrace();
	}
    	
    	return httpClient;
    }

}
