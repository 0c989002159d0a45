/*
 * Shows one list row whose text depends on Globals.SelectedScreen. Screens 70 and 71 show
 * Globals.DISCLAIMERMESSAGE, and screen 72 shows the "files/Change Log" asset, read line by line.
 * onCreate sets up the custom title bar, hides the add button and the connection icon, and looks
 * up the accept, decline and OK buttons. It then registers the click handlers and, last, calls
 * addSettingsToArray, which needs those buttons and listView already assigned. Accept persists the
 * disclaimer choice. Every exit goes through endActivity, which resets SelectedScreen to 0 before
 * finishing.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DisclaimerActivity extends Activity {

    Button btnAdd;
    Button btnBack;
    Button btnAccept;
    Button btnDecline;
    Button btnOK;
    ImageView ivConnect;
    public ListView listView;
    TextView tvTitle;

    String tag = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the slide-in pair for opening; finish applies the mirrored pair when the screen
        // closes.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // requestWindowFeature has to run before setContentView, or the platform throws.
        // setFeatureInt then installs the title layout once the content view exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.disclaimer);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.Disclaimer));

        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setVisibility(View.INVISIBLE);

        ivConnect = (ImageView) findViewById(R.id.ivConnect);
        ivConnect.setVisibility(View.INVISIBLE);

        btnBack = (Button) findViewById(R.id.btnBack);

        btnBack.setText("< " + getResources().getString(R.string.Back));

        btnAccept = (Button) findViewById(R.id.btnAccept);
        btnDecline = (Button) findViewById(R.id.btnDecline);
        btnOK = (Button) findViewById(R.id.btnOk);

        // Every button it wires, including btnAccept, btnDecline and btnOK, must already be found,
        // so this call stays after the lookups above.
        setButtonClicks();

        listView = (ListView) findViewById(R.id.listView);

        // This sets visibility on the three dialog buttons and an adapter on listView, so it must
        // come after both are assigned.
        addSettingsToArray();
    }

    private void addSettingsToArray() {
        // The single empty string only makes the adapter report exactly one row; getView
        // overwrites that row's text, so the item value is never shown.
        final List<String> SiteName = new ArrayList<String>();
        SiteName.add("");

        // Screen 70 offers accept/decline; 72 shows the change log
        if (Globals.SelectedScreen == 70) {
            // Only screen 70 offers accept and decline, with OK hidden. Any value other than 70,
            // 71 or 72 leaves the layout's own button visibility and gets no adapter below, so the
            // list stays empty.
            btnAccept.setVisibility(View.VISIBLE);
            btnDecline.setVisibility(View.VISIBLE);
            btnOK.setVisibility(View.INVISIBLE);
        } else if (Globals.SelectedScreen == 71) {
            // On screen 71 all three buttons are removed, so the back button and the system back
            // key are the only ways out.
            btnAccept.setVisibility(View.GONE);
            btnDecline.setVisibility(View.GONE);
            btnOK.setVisibility(View.GONE);
        }else if (Globals.SelectedScreen == 72) {
            btnAccept.setVisibility(View.GONE);
            btnDecline.setVisibility(View.GONE);
            btnOK.setVisibility(View.GONE);
		}

        // Screens 70 and 71 share the same disclaimer text and differ only in the buttons set
        // above.
        if (Globals.SelectedScreen == 70 || Globals.SelectedScreen == 71) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, android.R.id.text1, SiteName) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    // simple_list_item_1 holds its TextView under android.R.id.text1, which is why
                    // that id is passed to the adapter and looked up here.
                    TextView text1 = (TextView) view.findViewById(android.R.id.text1);

                    text1.setTextColor(Color.BLACK);

                    text1.setText(Globals.DISCLAIMERMESSAGE);

                    return view;
                }
            };
            listView.setAdapter(adapter);
            listView.setCacheColorHint(Color.TRANSPARENT);

        }else if (Globals.SelectedScreen == 72) {
        	 // For screen 72 the asset is reopened and reread on every getView call, that is, each
        	 // time the list binds the row.
        	 ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, android.R.id.text1, SiteName) {
                 @Override
                 public View getView(int position, View convertView, ViewGroup parent) {
                     View view = super.getView(position, convertView, parent);

                     TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                     text1.setTextColor(Color.BLACK);
                     
                     try
                     {
                    	 // The path includes a space. If the open or a read fails, the catch below
                    	 // runs and the row keeps the empty text from super.getView.
                    	 final InputStream Asset1= getApplicationContext().getAssets().open("files/Change Log");
                    	 final DataInputStream in = new DataInputStream(Asset1);
                    	 final BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    	 String Text = "";
                    	 String strLine = null;

                    	 //Read Changelog
                    	 while ((strLine = br.readLine()) != null)   {
                    	   // Print the content on the console
                    	   System.out.println(strLine);
                    	   // Every line, the last one included, gets a trailing newline. For
                    	   // example, lines "a" and "b" give "a\nb\n".
                    	   Text = Text + strLine + "\n";
                    	 }
                    	 
                    	 text1.setText(Text);
                    	 
                    	 //Close the input stream
                    	 in.close();
                     }
                     catch (IOException e)
                     {
                    	 e.printStackTrace();
                     }
                     
                     return view;
                 }
             };
             listView.setAdapter(adapter);
             listView.setCacheColorHint(Color.TRANSPARENT);
		}
    }

    public void setButtonClicks() {

        btnBack.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                endActivity();
            }
        });

        btnAdd.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

            }
        });

        btnAccept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies DisclaimerNew into SHOWDISCLAIMER and writes it synchronously with
                // commit, so the stored value is on disk before the screen closes.
                Globals.SHOWDISCLAIMER = Globals.DisclaimerNew;
                Globals.sharedPref.edit().putInt("SHOWDISCLAIMER", Globals.SHOWDISCLAIMER).commit();

                endActivity();
            }
        });

        btnDecline.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining writes nothing, so SHOWDISCLAIMER and its stored preference keep their
                // earlier value.
                endActivity();
            }
        });

        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                endActivity();
            }
        });

    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.w(tag, "onResume() event");

		// The result of onAppResume is ignored here, since the branch is empty.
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

		// The back key goes through endActivity too, so SelectedScreen is reset however the screen
		// is left.
		endActivity();
		
	}

	public void endActivity() {
		// A later start that does not set SelectedScreen again will match none of 70, 71 or 72 and
		// show no content.
		Globals.SelectedScreen = 0;
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// This is applied after super.finish so the exit uses the reverse slide of the one set in
		// onCreate.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

}
