/*
 * Unlock screen with a custom title bar that shows the locally stored unlock code, lets the user
 * email that code in a request, and checks an entered reply code against it. onCreate finds the
 * title views and wires the back and email buttons through setButtonClicks. It then runs
 * InitialisePage, setPreferences and SetButtonClicks in that order, because each step uses views
 * or fields the earlier one set. An unlock attempt decodes the reply to a number, and
 * MatchUnlockCode compares it with UnlockCode, storing APP_UNLOCKED only on success. Every finish
 * plays the reverse slide animation.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

import java.util.HashSet;
import java.util.Set;

public class UnlockActivityNew extends Activity
{
	private EditText etUnlockReplyCode;
	private Button btnUnlockApp;
	private TextView tvUnlockCode;
	private TextView tvAppUnlocked;
	
	public boolean AppUnlocked;
	
	public String UnlockCode;
	public String UnlockReplyCode;
	public String DecryptedUDLPassword;
	
	SharedPreferences sharedPref;
	
	Button btnAdd;
	Button btnBack;
	ImageView ivConnect;
	TextView tvTitle;
    /**
     * One send intent is kept for the activity's life; sendEmail sets its type and extras on each
     * call, replacing earlier values.
     */
    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	
	String tag = "";
	
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    	
    	Window window = getWindow();
    	window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    	window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    	window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));

    	window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	// The custom title must be requested before setContentView; setFeatureInt installs it
    	// afterwards.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.unlock);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	
    	tvTitle = (TextView) findViewById(R.id.tvTitle);
    	tvTitle.setText(getResources().getString(R.string.UnlockApp));
    	
    	btnAdd = (Button) findViewById(R.id.btnAdd);
    	
    	ivConnect = (ImageView) findViewById(R.id.ivConnect);
    	// The connection icon is given an email image, pairing it with the btnAdd email action.
    	ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_email));
    	
    	btnBack = (Button) findViewById(R.id.btnBack);
    	btnBack.setText("< " + getResources().getString(R.string.Help));
    	
    	// Wires the title-bar buttons; SetButtonClicks, which differs only in case, wires the
    	// unlock button after InitialisePage has found it.
    	setButtonClicks();
    	InitialisePage();
    	PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    	setPreferences();
    	SetButtonClicks();
    }
    
    public void InitialisePage()
    {	
    	etUnlockReplyCode = (EditText) findViewById(R.id.etUnlockReplyCode);
    	btnUnlockApp = (Button) findViewById(R.id.btnUnlockApp);
    	tvUnlockCode = (TextView) findViewById(R.id.tvUnlockCode);
    	tvAppUnlocked = (TextView) findViewById(R.id.tvAppUnlocked);
    }
    
    public void setPreferences()
    {
    	sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	UnlockCode = sharedPref.getString("UNLOCK_CODE", "");
    	Globals.APPUNLOCKED = sharedPref.getBoolean("APP_UNLOCKED", false);
    	// Loaded before any code is generated, because the generated code starts with the compile
    	// number; a missing value gives an empty prefix.
    	Globals.CompileNumber = sharedPref.getString("COMPILE_NUMBER", "");
    	
    	// First run: generate the code and commit it, so later visits and the email show the same
    	// value.
    	if (UnlockCode.equals(""))
    	{
    		GenerateUnlockCode();
    		sharedPref.edit().putString("UNLOCK_CODE", UnlockCode).commit();
    		tvUnlockCode.setText(UnlockCode);
    	}
    	else
    	{
    		tvUnlockCode.setText(UnlockCode);
    	}
    }
    
    /**
     * The suffix is one or two random numbers in 0..9998 taken from a set and joined without
     * separators; two equal draws leave one number. Only the value from the final pass is kept.
     */
    public void GenerateUnlockCode()
    {
		Set<Integer> uniqueRandomNumber = new HashSet<>();
		
		for (int i = 0; i < 2; i++)
		{
			int randomNumber = (int) (Math.random() * 9999.0);
			uniqueRandomNumber.add(randomNumber);
			String finalRandomNumber = uniqueRandomNumber.toString().replace(",", "").replace(" ", "").replace("[", "").replace("]", "");
			UnlockCode = Globals.CompileNumber + finalRandomNumber;
		}
    }
    
    public void SetButtonClicks()
    {
    	btnUnlockApp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Every unlock attempt, successful or not, shows the email button and icon, even
				// if decoding then fails.
				btnAdd.setVisibility(View.VISIBLE);
				ivConnect.setVisibility(View.VISIBLE);
				
				UnlockReplyCode = etUnlockReplyCode.getText().toString();
				UnlockReplyCode.length();
				
				try
				{
					// The reply code is Base64 of the unlock code plus a fixed offset
					String password = new String(Base64.decode(UnlockReplyCode, Base64.DEFAULT));
					// For example, decoded text "847544820" yields 12345, which MatchUnlockCode
					// compares with UnlockCode as a string. Text that is not valid Base64 or not
					// an int throws, and the catch leaves the status unchanged.
					int value = Integer.valueOf(password) - 847532475;
					DecryptedUDLPassword = String.valueOf(value);
					MatchUnlockCode();
				}
				catch (Exception ex)
				{
				}
			}
		});
    }
    
    public void MatchUnlockCode()
    {	
    	// A textual comparison with the decimal form of the decoded int.
    	if (UnlockCode.equals(DecryptedUDLPassword))
    	{
    		tvAppUnlocked.setTextColor(getResources().getColor(R.color.black));
    		tvAppUnlocked.setText(getString(R.string.AppUnlocked));
    		AppUnlocked = true;
    		// Only success is persisted, so a later failure never clears a stored unlock.
    		sharedPref.edit().putBoolean("APP_UNLOCKED", AppUnlocked).commit();
    	}
    	else
    	{
    		tvAppUnlocked.setTextColor(getResources().getColor(R.color.red));
    		tvAppUnlocked.setText(getString(R.string.UnlockFailed));
    		AppUnlocked = false;
    	}
    }
    
	public void setButtonClicks()
	{
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				endActivity();
			}
		});
		
		// btnAdd opens the email request rather than adding anything.
		btnAdd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				sendEmail();
			}
		});
	}
    
    public void sendEmail()
    {
    	String CompanyEmail = "unlock@vendor.example";
    	String Mes1 = getString(R.string.PleaseEnterYourDetails);
    	String Mes2 = getString(R.string.AnUnlockCodeWill);
    	String Code = getString(R.string.UnlockCode);
    	String Sub = getString(R.string.UnlockTools);
    	String Name = getString(R.string.YourName);
    	String Company = getString(R.string.CompanyName);
    	String Address = getString(R.string.CompanyAddress);
    	
    	// The body carries the compile number, the current UnlockCode, and labelled blank lines
    	// for the user's name, company and address.
    	String compileInfo = getString(R.string.compileOption) + "V" + Globals.CompileNumber;
        String Body = compileInfo + "\n\n" + Code + ": " + UnlockCode + "\n\n" + Mes1 + " " + Mes2 + "\n\n" + Name + ":\n\n" + Company + ":\n\n" + Address + ":\n";
    	
    	emailIntent.setType("plain/text");
    	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{CompanyEmail});
    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Sub);
    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Body);

    	// Hands the intent to whichever app handles ACTION_SEND for this type.
    	startActivity(emailIntent);
    }

    public void onResume() 
    {
        super.onResume();
        Log.w(tag, "onResume() event");
        if (AppDelegate.onAppResume(UnlockActivityNew.this))
		{
		}
    }
    
    public void onStart() 
    {
        super.onStart();
        Log.w(tag, "onStart() event");
        // Each lifecycle hook logs under the empty tag and forwards this activity to the matching
        // AppDelegate callback.
        AppDelegate.onAppStart(UnlockActivityNew.this);
    }
    
    public void onRestart() 
    {
        super.onRestart();
        Log.w(tag, "onRestart() event");
        AppDelegate.onAppRestart(UnlockActivityNew.this);
    }
    
    public void onPause() 
    {
        super.onPause();
        Log.w(tag, "onPause() event");
        AppDelegate.onAppPause(UnlockActivityNew.this);
    }
    
    public void onStop() 
    {
        super.onStop();
        Log.w(tag, "onStop() event");
        AppDelegate.onAppStop(UnlockActivityNew.this);
    }
    
    public void onDestroy() 
    {
        super.onDestroy();
        Log.w(tag, "onDestroy() event");
        AppDelegate.onAppDestroy(UnlockActivityNew.this);
    }
    
    public void onBackPressed()
    {
    	// Back sets the soft keyboard state to hidden and finishes with the exit animation.
    	endActivity();
    }
    
    public void endActivity()
    {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	finish();
    }
    
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
