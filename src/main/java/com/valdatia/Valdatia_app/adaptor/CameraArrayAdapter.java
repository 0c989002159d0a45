/*
 * Draws one row per string in values: each call inflates a fresh menutableview row, sets the black
 * label from the string at that position and shows the cameras icon.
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

/**
 * Camera list adapter: each camera name beside the cameras icon.
 */
public class CameraArrayAdapter  extends ArrayAdapter<String> {
	private final Context context;
	/**
	 * It is the same list handed to super, so the positions getView reads match the adapter's
	 * count.
	 */
	private final ArrayList<String> values;

	public CameraArrayAdapter(Context context, ArrayList<String> values) {
		super(context, R.layout.emptytableview ,values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored and a new row is built each time, and the emptytableview layout
		// given to super is never used for rows.
		View rowView = inflater.inflate(R.layout.menutableview, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.label);
		ImageView logo = (ImageView) rowView.findViewById(R.id.logo);
		textView.setText(values.get(position));
		textView.setTextColor(Color.BLACK);
		logo.setImageResource(R.drawable.icon_cameras);

		return rowView;
	}

}
