/*
 * Supplies help-menu rows from a list of strings, turning each entry into a blank gap row or a
 * labelled row whose icon depends on its position. The list view calls getView once per position,
 * and each call inflates a new view instead of reusing convertView.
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

public class HelpArrayAdapter  extends ArrayAdapter<String> {
	private final Context context;
	private final ArrayList<String> values;

	/**
	 * The gap layout passed to the superclass is not what sets the row look, because getView
	 * inflates its own layouts from the context and list kept here.
	 */
	public HelpArrayAdapter(Context context, ArrayList<String> values) {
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
			rowView = inflater.inflate(R.layout.menutableview, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.label);
			ImageView logo = (ImageView) rowView.findViewById(R.id.logo);
			textView.setText(values.get(position));
			textView.setTextColor(Color.BLACK);
			
			// Position counts gap rows too, so in the list About, XXX, Website the Website row at
			// position 2 gets icon_instructions. From position 6 on, this code sets no image.
			if(position == 0) {
						logo.setImageResource(R.drawable.icon_about);
			} else if (position == 1) {
						logo.setImageResource(R.drawable.icon_instructions);
			} else if (position == 2) {
						logo.setImageResource(R.drawable.icon_instructions);
			} else if (position == 3) {
						logo.setImageResource(R.drawable.icon_website);
			} else if (position == 4) {
						logo.setImageResource(R.drawable.icon_website);
			} else if (position == 5) {
						logo.setImageResource(R.drawable.icon_unlock);
			}
		}
		
		return rowView;
	}

}
