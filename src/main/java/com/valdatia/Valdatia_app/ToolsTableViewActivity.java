/*
 * Shows the Tools menu as a list of three rows and opens the matching tool screen when a row is
 * tapped. onCreate sets up the window, custom title bar and back button, then builds the list
 * through setAdapter only when AppDelegate.onAppResume returns true. setRows fills the shared list
 * field, which the adapter's getView reads by position, so row order in setRows must match the
 * switch in onListItemClick. Lifecycle callbacks log an event and hand the activity to the
 * matching AppDelegate method. Every finish plays the reverse slide animation.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.ArrayList;

public class ToolsTableViewActivity extends Activity
{
	Button btnAdd;
	Button btnBack;
	ImageView ivConnect;
	TextView tvTitle;
	ListView listView;
	/**
	 * Row labels in display order, rebuilt by setRows and read by the adapter, so it must be
	 * filled before setAdapter attaches the adapter.
	 */
	ArrayList<String> list;
	String tag = "";
	
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	// Entry animation: this screen slides in from the right, and finish plays the mirrored
    	// pair.
    	overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    	
    	Window window = getWindow();
    	window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    	window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    	window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
    	
    	window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	// Android throws if a window feature is requested after content is added, so this must
    	// come before setContentView; setFeatureInt installs the title layout once the content
    	// exists.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tableview);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
    	
    	// The title-bar views are looked up only after the custom title layout is installed.
    	tvTitle = (TextView) findViewById(R.id.tvTitle);
    	tvTitle.setText(getResources().getString(R.string.Tools));
    	
    	btnAdd = (Button) findViewById(R.id.btnAdd);
    	// This screen has no add action or connection icon, so both title controls are hidden with
    	// INVISIBLE and still keep their space.
    	btnAdd.setVisibility(View.INVISIBLE);
    	
    	ivConnect = (ImageView) findViewById(R.id.ivConnect);
    	ivConnect.setVisibility(View.INVISIBLE);
    	
    	btnBack = (Button) findViewById(R.id.btnBack);
    	btnBack.setText("< " + getResources().getString(R.string.Menu));
    	
    	setButtonClicks();
        
		// The list is built only when AppDelegate.onAppResume reports true; otherwise the list
		// view gets no adapter.
		if (AppDelegate.onAppResume(ToolsTableViewActivity.this))
		{
			setAdapter();
		}
    }
    
    /**
     * getView inflates a new row for every position instead of reusing convertView, and picks the
     * layout from the row's label.
     */
    public void setAdapter()
    {
		final Activity activity = this;
		
    	listView = (ListView) findViewById(R.id.listView);
	
		setRows();
		
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.emptytableview, list) 
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View rowView;
				
				// "XXX" marks a placeholder row that is shown empty
				if (list.get(position).contentEquals("XXX"))
				{				
					// Placeholder rows get no label, icon or listeners, so tapping them does
					// nothing.
					rowView= inflater.inflate(R.layout.emptytableview, parent, false);
				}
				else
				{
					rowView= inflater.inflate(R.layout.menutableview, parent, false);
					
					TextView label = (TextView) rowView.findViewById(R.id.label);
					ImageView logo = (ImageView) rowView.findViewById(R.id.logo);
					label.setText(list.get(position));
					label.setTextColor(Color.BLACK);
					
					// Icons are chosen by position, not by label: 0, 1 and 2 match the three
					// entries setRows adds.
					if (position == 0)
					{
						logo.setImageResource(R.drawable.icon_home);
					}
					else if (position == 1)
					{
						logo.setImageResource(R.drawable.icon_settings);
					}
					else if (position == 2)
					{
						logo.setImageResource(R.drawable.icon_tools);
					}
					
					// The position is stored as the row's tag so the shared click handler can
					// recover it. For example, tag 1 parses back to 1, and onListItemClick calls
					// StartEncryptUDL.
					rowView.setTag(position);
					rowView.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View view)
						{
							// Press Selected Item
							int value = Integer.valueOf(view.getTag().toString());
							ToolsTableViewActivity.this.onListItemClick(view, value);
						}
					});
					
					// Returning true consumes the long press, so the normal click does not also
					// fire.
					rowView.setOnLongClickListener(new View.OnLongClickListener()
					{
					    public boolean onLongClick(final View view) 
					    {
					        int value = Integer.valueOf(view.getTag().toString());
					        
					        return true;
					    }
					}); 
				}

				return rowView;
			}
		});
		
		// No dividers, and a cache hint colour of 0, which is transparent.
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0);		
    }
    
    /**
     * The third row is Unlock App only when Globals.UserType equals Globals.Valdatia; any other
     * type gets the "XXX" placeholder, so the list always has three rows and the positions stay
     * aligned with onListItemClick.
     */
    public void setRows()
    {
		list = new ArrayList<String>();
		list.add(getResources().getString(R.string.AnticodeReset));
		list.add(getResources().getString(R.string.GenerateUDLPassword));
		
		if (Globals.UserType == Globals.Valdatia)
		{
			list.add(getResources().getString(R.string.UnlockApp));
		}
		else
		{
			list.add("XXX");
		}
    }
    
	/**
	 * Dispatches by list position, and values outside 0..2 are ignored. Position 2 can only come
	 * from a real Unlock App row, because placeholder rows have no click listener.
	 */
	protected void onListItemClick(View v, int position) 
	{
		switch (position)
		{
			case 0:
			{
				StartAnticodeReset();
				break;
			}
			case 1:
			{
				StartEncryptUDL();
				break;
			}
			case 2:
			{
				StartUnlockApp();
				break;
			}
		}
	}
	
	public void StartAnticodeReset()
	{
		Intent intent = new Intent(this, AntiCodeActivity.class);
		startActivity(intent);
	}
	
	public void StartEncryptUDL()
	{
		Intent intent = new Intent(this, EncryptUDLActivity.class);
		startActivity(intent);
	}
	
	public void StartUnlockApp()
	{
		Intent intent = new Intent(this, UnlockActivityNew.class);
		startActivity(intent);
	}
	
	/**
	 * btnBack ends the screen through the same path as the hardware back key.
	 */
	public void setButtonClicks()
	{
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				endActivity();
			}
		});
		
		btnAdd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			}
		});
	}

    public void onResume() 
    {
        super.onResume();
        Log.w(tag, "onResume() event");
        if (AppDelegate.onAppResume(ToolsTableViewActivity.this))
		{
		}
    }
    
    public void onStart() 
    {
        super.onStart();
        Log.w(tag, "onStart() event");
        AppDelegate.onAppStart(ToolsTableViewActivity.this);
    }
    
    public void onRestart() 
    {
        super.onRestart();
        Log.w(tag, "onRestart() event");
        AppDelegate.onAppRestart(ToolsTableViewActivity.this);
    }
    
    public void onPause() 
    {
        super.onPause();
        Log.w(tag, "onPause() event");
        AppDelegate.onAppPause(ToolsTableViewActivity.this);
    }
    
    public void onStop() 
    {
        super.onStop();
        Log.w(tag, "onStop() event");
        AppDelegate.onAppStop(ToolsTableViewActivity.this);
    }
    
    public void onDestroy() 
    {
        super.onDestroy();
        Log.w(tag, "onDestroy() event");
        AppDelegate.onAppDestroy(ToolsTableViewActivity.this);
    }
    
    /**
     * Back goes through endActivity, the same path as the title back button.
     */
    public void onBackPressed()
    {
    	endActivity();
    }
    
    public void endActivity()
    {
    	finish();
    }
    
    /**
     * Overridden so each finish, from any caller, plays the slide-out-to-the-right transition.
     */
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
