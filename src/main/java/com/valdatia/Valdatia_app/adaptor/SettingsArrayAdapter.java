/*
 * Renders a settings menu from strings. XXX entries become blank gap rows, and other entries
 * become menutableview rows with a black label and an icon chosen by position. getView inflates a
 * new view on each call and does not reuse convertView.
 */
package com.valdatia.Valdatia_app.adaptor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatia.Valdatia_rkp.R;

import java.util.ArrayList;

public class SettingsArrayAdapter  extends ArrayAdapter<String> {
	private final Context context;
	private final ArrayList<String> values;

	/**
	 * Holds the list that getView reads by index. The gap layout given to the superclass does not
	 * decide how rows look.
	 */
	public SettingsArrayAdapter(Context context, ArrayList<String> values) {
		super(context, R.layout.emptytableview ,values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//-- "XXX" marks a gap row
		if(values.get(position).contentEquals("XXX")){
			rowView = inflater.inflate(R.layout.emptytableview, parent, false);
		} else {
			// A non-gap row reuses the same menu layout as the help and site settings lists, so it
			// expects both a label and a logo view.
			rowView = inflater.inflate(R.layout.menutableview, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.label);
			textView.setText(values.get(position));
			textView.setTextColor(Color.BLACK);
			ImageView logo = (ImageView) rowView.findViewById(R.id.logo);
			
						// The index counts every entry, gap rows included, so with Login, XXX,
						// Layout the Layout row at position 2 gets icon_sound. Positions 0 to 6
						// each map to their own icon, and later positions get none from this code.
						if(position == 0) {
											logo.setImageResource(R.drawable.icon_login);
									} else if (position == 1) {
											logo.setImageResource(R.drawable.icon_layout);
						
									} else if (position == 2) {
											logo.setImageResource(R.drawable.icon_sound);
										
									} else if (position == 3) {
											logo.setImageResource(R.drawable.icon_security);

									} else if (position == 4) {
											logo.setImageResource(R.drawable.icon_advanced);
								
									} else if (position == 5) {
											logo.setImageResource(R.drawable.icon_about);
			
									} else if (position == 6) {
											logo.setImageResource(R.drawable.icon_instructions);
				
									} 
		}
			

		return rowView;
		
	}

}
