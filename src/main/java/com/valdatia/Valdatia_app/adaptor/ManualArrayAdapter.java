/*
 * Builds rows for a manual list from strings. An entry equal to XXX yields a blank gap row, and
 * any other entry yields a manualtableview row that shows the string in black beside an
 * instructions icon. Each getView call inflates a fresh view, ignoring convertView, and reads the
 * entry straight from the stored list by position.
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

public class ManualArrayAdapter  extends ArrayAdapter<String> {
	private final Context context;
	private final ArrayList<String> values;

	/**
	 * Keeps its own reference to the list so that getView can read entries by index. A null entry
	 * would make the gap check throw a NullPointerException, and the check is case-sensitive, so
	 * xxx shows as a normal label.
	 */
	public ManualArrayAdapter(Context context, ArrayList<String> values) {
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

		// Inflating with the parent but attachToRoot false gives the row the parent's layout
		// parameters and leaves adding it to the list view.
		rowView = inflater.inflate(R.layout.manualtableview, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.label);
		ImageView logo = (ImageView) rowView.findViewById(R.id.logo);
		
		textView.setText(values.get(position));
		textView.setTextColor(Color.BLACK);

		// Positions 0 through 12 all set the same instructions icon, so only the label tells rows
		// apart. From position 13 on, this code sets no image.
		if(position == 0) {
					logo.setImageResource(R.drawable.icon_instructions);
		} else if (position == 1) {
					logo.setImageResource(R.drawable.icon_instructions);
		} else if (position == 2) {
					logo.setImageResource(R.drawable.icon_instructions);
		} else if (position == 3) {
					logo.setImageResource(R.drawable.icon_instructions);

		} else if (position == 4) {
					logo.setImageResource(R.drawable.icon_instructions);
	
		} else if (position == 5) {
					logo.setImageResource(R.drawable.icon_instructions);
	
		} else if (position == 6) {
					logo.setImageResource(R.drawable.icon_instructions);
	
		} else if (position == 7) {
					logo.setImageResource(R.drawable.icon_instructions);

		} else if (position == 8) {
					logo.setImageResource(R.drawable.icon_instructions);
		} else if (position == 9) {
					logo.setImageResource(R.drawable.icon_instructions);
	
		} else if (position == 10) {
					logo.setImageResource(R.drawable.icon_instructions);
			
		} else if (position == 11) {
					logo.setImageResource(R.drawable.icon_instructions);
		} else if (position == 12) {
					logo.setImageResource(R.drawable.icon_instructions);
		}
		
	}
		
		return rowView;
	}

}
