/*
 * A Tools menu that opens the anti-code reset, UDL encryption and unlock screens, showing some
 * buttons only to certain users. onCreate sets up the window and title bar and wires the Back and
 * add buttons. It then makes the Unlock and Token buttons visible or invisible from
 * Globals.UserType and Globals.CompileOption. Each of the three public handlers that take a View
 * starts one activity with a plain Intent. Back and the back key both just finish with a reverse
 * slide.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

public class ToolsActivity extends Activity {
	
	ImageView ivConnect;
	Button btnAdd;
	Button btnBack;
	/**
	 * btnAntiCode and btnEncryptUDL are looked up at the end of onCreate, and nothing else in this
	 * class uses them.
	 */
	public Button btnAntiCode;
	public Button btnUnlockApp;
	public Button btnToken;
	public Button btnEncryptUDL;
	TextView tvTitle;
	String tag="";
	
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    this.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
	    
	    Window w = getWindow();
	    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
	    w.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    
	    // Must come before setContentView; the title views are looked up only after setFeatureInt
	    // has installed the title layout.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
         
        setContentView(R.layout.tools);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.Tools));
        btnAdd=(Button)findViewById(R.id.btnAdd);
        // The add button and connect icon are hidden, and the add handler is empty.
        btnAdd.setVisibility(View.INVISIBLE);
        ivConnect=(ImageView)findViewById(R.id.ivConnect);
        ivConnect.setVisibility(View.INVISIBLE);
        btnBack=(Button)findViewById(R.id.btnBack);
        btnBack.setText("< "+getResources().getString(R.string.Menu));
        
		btnUnlockApp=(Button)findViewById(R.id.btnUnlockApp);
		btnToken=(Button)findViewById(R.id.btnToken);
	    
	    // Runs after btnBack and btnAdd are found, since it dereferences both.
	    setButtonClicks();
	    
	    // Only the Valdatia user type sees Unlock. INVISIBLE keeps the button's layout slot.
	    if (Globals.UserType==Globals.Valdatia) {
	    	btnUnlockApp.setVisibility(View.VISIBLE);
	    } else {
	    	btnUnlockApp.setVisibility(View.INVISIBLE);
	    }

	    // Token needs both the app compile option and the Valdatia user type.
	    if (Globals.CompileOption==Globals.app  && Globals.UserType==Globals.Valdatia) {
	    	btnToken.setVisibility(View.VISIBLE);
	    } else {
	    	btnToken.setVisibility(View.INVISIBLE);
	    }
	    
		btnEncryptUDL=(Button)findViewById(R.id.btnEncryptUDL);
		btnAntiCode=(Button)findViewById(R.id.btnAntiCodeReset);
	    
	 }

	/**
	 * The View parameter gives these three handlers the form Android requires for a method named
	 * in a layout's android:onClick; the view itself is not used.
	 */
	public void Anticode(View v) {	
				
	    StartAnticodeReset();
	}
	
	public void EncryptUDL(View v) {	
		
		StartEncryptUDL();
	}
	
	
	public void UnlockApp(View v) {	
		
		StartUnlockApp();
	}
	
	/**
	 * Starts the screen with a bare Intent and expects no result. This activity stays below it, so
	 * leaving that screen returns here.
	 */
	public void StartAnticodeReset() {
		Intent intent = new Intent(this, AntiCodeActivity.class);
		startActivity(intent);
	}
	
	public void StartEncryptUDL() {
		Intent intent = new Intent(this, EncryptUDLActivity.class);
		startActivity(intent);
	}
	
	public void StartUnlockApp() {
		Intent intent = new Intent(this, UnlockActivityNew.class);
		startActivity(intent);
	}


	public void setButtonClicks() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				endActivity();
			}
		});
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	@Override
	public void onResume() {
	    super.onResume();
	    Log.w(tag,"onResume() event");

	    if(AppDelegate.onAppResume(this)) {
	    }
	}

	@Override
	public void onStart() {
	    super.onStart();
	    Log.w(tag,"onStart() event");

	    AppDelegate.onAppStart(this);
	}

	@Override
	public void onRestart() {
	    super.onRestart();
	    Log.w(tag,"onRestart() event");

	    AppDelegate.onAppRestart(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    Log.w(tag,"onPause() event");

	    AppDelegate.onAppPause(this);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    Log.w(tag,"onStop() event");

	    AppDelegate.onAppStop(this);
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    Log.w(tag,"onDestroy() event");

	    AppDelegate.onAppDestroy(this);
	}

	@Override
	public void onBackPressed(){
		endActivity();
	}
	
	/**
	 * Only closes the screen; nothing is saved from it.
	 */
	public void endActivity() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	    // Runs after super.finish so the exit slide reverses the one set in onCreate.
	    this.overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
	}
	

}
