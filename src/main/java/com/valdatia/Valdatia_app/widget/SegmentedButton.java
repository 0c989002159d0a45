/*
 * Lays out equal-width TextView segments in a horizontal row. Each segment's tag holds its child
 * index. A tap sets pushedIndex, repaints every segment through showPushed, then tells the
 * listener. An index with no matching child leaves no segment highlighted.
 */
package com.valdatia.Valdatia_app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of labelled segments of which one is pushed (highlighted). Tapping a segment pushes it
 * and reports its index to the OnClickListenerSegmentedButton.
 */
public class SegmentedButton extends LinearLayout {

	public interface OnClickListenerSegmentedButton {
		void onClick(int index);
	}

	private OnClickListenerSegmentedButton segmentListener = null;
	/**
	 * This index is not reset by clearButtons, so it carries over when the segments are rebuilt.
	 */
	private int pushedIndex = 0;

	public SegmentedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void clearButtons() {
		removeAllViews();
	}

	public void addButtons(String... labels) {
		for (String label : labels) {
			TextView segment = new TextView(getContext());
			segment.setText(label);
			segment.setGravity(Gravity.CENTER);
			segment.setSingleLine(true);
			segment.setPadding(4, 4, 4, 4);
			// The count is taken before addView, so the first segment gets 0. Calling addButtons
			// again without clearButtons continues the numbering: three labels and then two more
			// give tags 3 and 4.
			segment.setTag(getChildCount());
			segment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					setPushedButtonIndex(index);
					if (segmentListener != null) {
						segmentListener.onClick(index);
					}
				}
			});
			// Zero width with weight 1 splits the row equally among all segments.
			addView(segment, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		showPushed();
	}

	public void setPushedButtonIndex(int index) {
		pushedIndex = index;
		showPushed();
	}

	/**
	 * This overload takes the segment interface; the inherited View listener setter is a separate
	 * method.
	 */
	public void setOnClickListener(OnClickListenerSegmentedButton listener) {
		segmentListener = listener;
	}

	private void showPushed() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView segment = (TextView) getChildAt(i);
			boolean pushed = (i == pushedIndex);

			// Each segment gets its own new drawable on every repaint: dark fill with white text
			// when pushed, white fill with black text otherwise.
			GradientDrawable background = new GradientDrawable();
			background.setColor(pushed ? Color.DKGRAY : Color.WHITE);
			background.setStroke(1, Color.DKGRAY);
			segment.setBackgroundDrawable(background);
			segment.setTextColor(pushed ? Color.WHITE : Color.BLACK);
			segment.setSelected(pushed);
		}
	}
}
