/*
 * Renders a site settings menu from strings. Any entry equal to XXX becomes an empty gap row, and
 * other entries become menutableview rows with a black label and an icon picked by position. The
 * list view calls getView per position, and each call inflates a new view rather than reusing
 * convertView.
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

public class SiteSettingsArrayAdapter  extends ArrayAdapter<String> {
	private final Context context;
	private final ArrayList<String> values;

	/**
	 * Stores the list so that getView can look entries up by position. The gap layout passed to
	 * the superclass is not used to build rows here.
	 */
	public SiteSettingsArrayAdapter(Context context, ArrayList<String> values) {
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
			// The parent is given only for layout parameters; attachToRoot false leaves adding the
			// row to the list view.
			rowView = inflater.inflate(R.layout.menutableview, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.label);
			ImageView logo = (ImageView) rowView.findViewById(R.id.logo);
			
			textView.setText(values.get(position));
			textView.setTextColor(Color.BLACK);
			
						// Positions 0 to 7 and 9 map to icons, and position 8 or anything past 9
						// gets no image from this code. If entry 8 is XXX, it takes the gap branch
						// and the row at 9 gets logo_connect.
						if(position == 0) {
											logo.setImageResource(R.drawable.icon_log);
									} else if (position == 1) {
											logo.setImageResource(R.drawable.icon_connections);
						
									} else if (position == 2) {
											logo.setImageResource(R.drawable.icon_security);
										
									} else if (position == 3) {
											logo.setImageResource(R.drawable.icon_areas);

									} else if (position == 4) {
											logo.setImageResource(R.drawable.icon_push);
								
									} else if (position == 5) {
											logo.setImageResource(R.drawable.icon_website);
			
									} else if (position == 6) {
											logo.setImageResource(R.drawable.icon_video);
				
									} else if (position == 7) {
											logo.setImageResource(R.drawable.icon_cameras);
				
									} else if (position == 9) {
											logo.setImageResource(R.drawable.logo_connect);
				
									} 
		}
			

		// The same row view is returned whichever branch built it, so a gap row never gets a label
		// or an icon.
		return rowView;
		
	}

}
