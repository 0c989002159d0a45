/*
 * Lets the user edit the current user code, user ID and sixteen area flags, which are held in
 * Globals as strings, and saves them when the screen is left. onCreate sets up the window and
 * title bar and puts a new SiteDictionary in Globals.siteDict. It then runs initialisePage,
 * setText, hideFields and setButtonClicks in that order. setText unpacks two decimal byte strings
 * into checkBox1-8 and checkBox9-16, and saveSettings packs the boxes back the same way. The Back
 * button and the back key both go through endActivity, which saves before finishing; lifecycle
 * events are logged and passed to AppDelegate.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Controllers.SiteDictionary;
import com.valdatia.Valdatia_rkp.R;

public class SmarkeyAreasActivity extends Activity {
	
	
	private TextView textView1;
	private TextView textView2;
	private EditText editText1;
	private EditText editText2;
	
	/**
	 * checkBox1 to checkBox8 are bits 0 to 7 of USERAREASLB, and checkBox9 to checkBox16 are bits
	 * 0 to 7 of USERAREASHB; setText and saveSettings must keep this same order.
	 */
	private CheckBox checkBox1,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6,checkBox7,checkBox8;
	private CheckBox checkBox9,checkBox10,checkBox11,checkBox12,checkBox13,checkBox14,checkBox15,checkBox16;
	ImageView ivConnect;
	Button btnAdd;
	Button btnBack;
	TextView tvTitle;
	String tag="";

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Sets the slide used when this screen opens; finish plays the opposite pair on the way
	    // out.
	    this.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
	    
	    Window w = getWindow();
	    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
	    w.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    
	    // Must come before setContentView, because Android throws if a feature is requested after
	    // content exists; the title views are looked up only after setFeatureInt has installed the
	    // title layout.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    
        setContentView(R.layout.smartkeyareas);
         
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(Globals.SITENAME);
        btnAdd=(Button)findViewById(R.id.btnAdd);
        // The title bar's add button has no use here: it is hidden and blanked, and its listener
        // does nothing.
        btnAdd.setVisibility(View.INVISIBLE);
        btnAdd.setText("");
        ivConnect=(ImageView)findViewById(R.id.ivConnect);
        ivConnect.setVisibility(View.INVISIBLE);
         btnBack=(Button)findViewById(R.id.btnBack);
        btnBack.setText("< "+getResources().getString(R.string.Back));
        
		// Replaces any earlier Globals.siteDict; saveSettings writes through this new instance.
		Globals.siteDict = new SiteDictionary();
	    
	    // initialisePage must run first, because setText and hideFields use the views it finds and
	    // would throw NullPointerException on null fields.
	    initialisePage();
	    setText();
	    hideFields();
		setButtonClicks();
      
	 }

	public void initialisePage() {
        
    	textView1=(TextView)findViewById(R.id.textView1);
		textView2=(TextView)findViewById(R.id.textView2);
		editText1=(EditText)findViewById(R.id.editText1);
		editText2=(EditText)findViewById(R.id.editText2);
		
		checkBox1=(CheckBox)findViewById(R.id.checkBox1);
		checkBox2=(CheckBox)findViewById(R.id.checkBox2);
		checkBox3=(CheckBox)findViewById(R.id.checkBox3);
		checkBox4=(CheckBox)findViewById(R.id.checkBox4);
		checkBox5=(CheckBox)findViewById(R.id.checkBox5);
		checkBox6=(CheckBox)findViewById(R.id.checkBox6);
		checkBox7=(CheckBox)findViewById(R.id.checkBox7);
		checkBox8=(CheckBox)findViewById(R.id.checkBox8);
		checkBox9=(CheckBox)findViewById(R.id.checkBox9);
		checkBox10=(CheckBox)findViewById(R.id.checkBox10);
		checkBox11=(CheckBox)findViewById(R.id.checkBox11);
		checkBox12=(CheckBox)findViewById(R.id.checkBox12);
		checkBox13=(CheckBox)findViewById(R.id.checkBox13);
		checkBox14=(CheckBox)findViewById(R.id.checkBox14);
		checkBox15=(CheckBox)findViewById(R.id.checkBox15);
		checkBox16=(CheckBox)findViewById(R.id.checkBox16);

    }
	
	/**
	 * Fills the form from Globals, with each box showing one bit of a decimal string. For example,
	 * USERAREASLB "5" (binary 101) checks checkBox1 and checkBox3, and USERAREASHB "128" checks
	 * only checkBox16.
	 */
	public void setText() {
		textView1.setText(getString(R.string.UserCode));
		textView2.setText(getString(R.string.UserID));
		
		// Only the user code is masked as a password; the user ID stays plain text.
		if (Globals.HIDEUDLDETAILS)editText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editText1.setText(Globals.USERCODE);
		editText2.setText(Globals.USERID);

        int lowBits  = 0;
        int highBits = 0;
        
        // A null or non-numeric string throws NumberFormatException, which is logged and leaves
        // the affected boxes unchecked. Because the low byte is parsed first, a bad USERAREASHB
        // alone still lets checkBox1-8 show USERAREASLB.
        try{  
   	     lowBits  = Integer.valueOf(Globals.USERAREASLB);
   	     highBits = Integer.valueOf(Globals.USERAREASHB);
         }catch(Exception e){
        	 Log.w("Exception", e.toString());
     		e.printStackTrace();
         }

        // Only bits 0 to 7 are read, so a stored value above 255 loses its higher bits here, and
        // saveSettings then writes back only the low 8.
        checkBox1.setChecked((lowBits  & 0x01) != 0);
        checkBox2.setChecked((lowBits  & 0x02) != 0);
        checkBox3.setChecked((lowBits  & 0x04) != 0);
        checkBox4.setChecked((lowBits  & 0x08) != 0);
        checkBox5.setChecked((lowBits  & 0x10) != 0);
        checkBox6.setChecked((lowBits  & 0x20) != 0);
        checkBox7.setChecked((lowBits  & 0x40) != 0);
        checkBox8.setChecked((lowBits  & 0x80) != 0);
        checkBox9.setChecked((highBits & 0x01) != 0);
        checkBox10.setChecked((highBits & 0x02) != 0);
        checkBox11.setChecked((highBits & 0x04) != 0);
        checkBox12.setChecked((highBits & 0x08) != 0);
        checkBox13.setChecked((highBits & 0x10) != 0);
        checkBox14.setChecked((highBits & 0x20) != 0);
        checkBox15.setChecked((highBits & 0x40) != 0);
        checkBox16.setChecked((highBits & 0x80) != 0);

	}
	
	/**
	 * For the plain User type the boxes are hidden, not cleared. Their state from setText stays
	 * and is written back unchanged by saveSettings, and INVISIBLE keeps their layout space.
	 */
	public void hideFields() {
		if (Globals.UserType==Globals.User) {
			checkBox1.setVisibility(View.INVISIBLE);
			checkBox2.setVisibility(View.INVISIBLE);
			checkBox3.setVisibility(View.INVISIBLE);
			checkBox4.setVisibility(View.INVISIBLE);
			checkBox5.setVisibility(View.INVISIBLE);
			checkBox6.setVisibility(View.INVISIBLE);
			checkBox7.setVisibility(View.INVISIBLE);
			checkBox8.setVisibility(View.INVISIBLE);
			checkBox9.setVisibility(View.INVISIBLE);
			checkBox10.setVisibility(View.INVISIBLE);
			checkBox11.setVisibility(View.INVISIBLE);
			checkBox12.setVisibility(View.INVISIBLE);
			checkBox13.setVisibility(View.INVISIBLE);
			checkBox14.setVisibility(View.INVISIBLE);
			checkBox15.setVisibility(View.INVISIBLE);
			checkBox16.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Copies the form back into Globals and then has Globals.siteDict write and update the current
	 * site, in that order.
	 */
	public void saveSettings() {

		
		Globals.USERCODE=editText1.getText().toString();
		Globals.USERID=editText2.getText().toString();

		// Each checked box adds its bit's weight, so each result is 0 to 255. For example,
		// checkBox1 and checkBox3 give 1 + 4 = 5, stored as "5", which setText maps back to the
		// same boxes.
		int lowBits=0;
		int highBits=0;
        lowBits+= checkBox1.isChecked() ? 1 : 0;	// Changes the boolean asked to an int value
        lowBits+= checkBox2.isChecked() ? 2 : 0;
        lowBits+= checkBox3.isChecked() ? 4 : 0;
        lowBits+= checkBox4.isChecked() ? 8 : 0;
        lowBits+= checkBox5.isChecked() ? 16 : 0;
        lowBits+= checkBox6.isChecked() ? 32 : 0;
        lowBits+= checkBox7.isChecked() ? 64 : 0;
        lowBits+= checkBox8.isChecked() ? 128 : 0;
        
        highBits+= checkBox9.isChecked() ? 1 : 0;	// Changes the boolean asked to an int value
        highBits+= checkBox10.isChecked() ? 2 : 0;
        highBits+= checkBox11.isChecked() ? 4 : 0;
        highBits+= checkBox12.isChecked() ? 8 : 0;
        highBits+= checkBox13.isChecked() ? 16 : 0;
        highBits+= checkBox14.isChecked() ? 32 : 0;
        highBits+= checkBox15.isChecked() ? 64 : 0;
        highBits+= checkBox16.isChecked() ? 128 : 0;
        
        
		Globals.USERAREASLB=String.valueOf(lowBits);
		Globals.USERAREASHB=String.valueOf(highBits);

		Globals.siteDict.writeSite(Globals.SITE);
		Globals.siteDict.updateSite(Globals.SITE);
		
	}
	
	/**
	 * Back shares endActivity with the hardware back key, so both paths save.
	 */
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

	/**
	 * super is not called, so the default close never runs; endActivity saves and finishes
	 * instead.
	 */
	@Override
	public void onBackPressed(){
		endActivity();
	}

	/**
	 * Within this class saveSettings runs only from here, so the form is saved only when the
	 * screen is left by these back paths.
	 */
	public void endActivity() {
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		saveSettings();
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	    this.overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
	}
	

}
