/*
 * Base64-encodes text typed into edtUDLPassword when a button is pressed, shows the result and
 * lets it be sent as an email body. onCreate sets up the title bar, then calls setButtonClicks,
 * setText and setKeypress in that order. setText must come before setKeypress because it assigns
 * the button that setKeypress registers on. Once an encoding is non-empty, the title bar's btnAdd
 * and ivConnect appear with an email icon, and btnAdd sends password through an ACTION_SEND
 * intent.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatia.Valdatia_rkp.R;

public class EncryptUDLActivity extends Activity {
	
	Button btnAdd;
	Button btnBack;
	ImageView ivConnect;
	TextView tvTitle;
	
  	/**
  	 * One intent instance is reused for every send; each sendEmail call overwrites its type and
  	 * extras before starting it.
  	 */
  	final Intent emailIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
  	
	private Button btnGenerateUDLPassword;
	private TextView tvGeneratedUDLPassword;
	private EditText edtUDLPassword;
        /**
         * Holds the latest encoded string; the empty string means nothing has been encoded yet and
         * keeps the email controls hidden.
         */
        public String password;
		
		public void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);
		     overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		     Window window = getWindow();
		     window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		     window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		     window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
		     window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		     requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		     setContentView(R.layout.encryptudl);
		     getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		     
		     getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
				tvTitle = (TextView) findViewById(R.id.tvTitle);
				tvTitle.setText(getResources().getString(R.string.EncryptUDL));
				
				btnAdd = (Button) findViewById(R.id.btnAdd);
				btnAdd.setVisibility(View.INVISIBLE);
				
				ivConnect = (ImageView) findViewById(R.id.ivConnect);
				ivConnect.setVisibility(View.INVISIBLE);
				
				btnBack = (Button) findViewById(R.id.btnBack);
					
				// The back label names the Tools screen rather than a generic Back.
				btnBack.setText("< " + getResources().getString(R.string.Tools));

		        // setButtonClicks only needs the title-bar buttons found above. setKeypress needs
		        // btnGenerateUDLPassword, which setText assigns, so those two must stay in this
		        // order.
		        setButtonClicks();
		        setText();
		        setKeypress();
		
		}

        private void setText() {
        
        btnGenerateUDLPassword = (Button) findViewById(R.id.btnGenerateUDLPassword);

        tvGeneratedUDLPassword = (TextView) findViewById(R.id.tvGeneratedUDLPassword);

        edtUDLPassword = (EditText) findViewById(R.id.edtUDLPassword);

        password = "";
        
}
                
        public void setKeypress() {

                btnGenerateUDLPassword.setOnClickListener(replyClickListener);

        }

       View.OnClickListener replyClickListener = new View.OnClickListener() {
                public void onClick(View v) {

                        generateUDLPassword();

                }

        }; 

     private void generateUDLPassword() {

                 try {
                     String UDLPassword = edtUDLPassword.getText().toString();
                     // getBytes uses the platform default charset, so any non-ASCII characters
                     // encode according to it.
                     byte[] data = UDLPassword.getBytes();
                     //Base64 encode the string
                     password = Base64.encodeToString(data, Base64.DEFAULT);
                     // The two leading spaces exist only in the displayed text; password itself
                     // holds the bare encoding.
                     tvGeneratedUDLPassword.setText("  " + password);

                 }
                 catch (Exception e)
                 {
                     // error in base encoding
                 }

             // After a non-empty encoding the email controls are shown. Nothing here hides them
             // again if a later encoding is empty.
             if(!password.equals(""))
             {
                 btnAdd.setVisibility(View.VISIBLE);
                 ivConnect.setVisibility(View.VISIBLE);
                 // The title-bar connection icon is reused as an email icon next to btnAdd.
                 ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_email));
             }

        }
                
                
                
		public void setButtonClicks() {
			
			btnBack.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					endActivity();
				}
			});
			
			// btnAdd is hidden until generateUDLPassword shows it, so an email can only be started
			// after an encoding exists.
			btnAdd.setOnClickListener(new OnClickListener() {//Email
				public void onClick(View view) {
					sendEmail();
					
				}
			});
		}
		
		public void sendEmail()
		{
			String Subject = getResources().getString(R.string.EncryptedUDLPassword);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					"");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					Subject);
			// The body is the encoded string as stored, including the trailing newline from
			// Base64.DEFAULT.
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
					password);
			
			startActivity(emailIntent);
		}
		
		String tag = "";
		
		@Override
		public void onResume() {
			super.onResume();
			
			Log.w(tag, "onResume() event");

			if (AppDelegate.onAppResume(this)) {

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
		
		public void endActivity() {
			
			// Asks for the soft keyboard to be hidden before leaving. Unlike the disclaimer
			// screen, no global state is reset here.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			
			finish();
			
		}
		
		@Override
		public void finish() {
			super.finish();
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		}
		
		
		
		
}
