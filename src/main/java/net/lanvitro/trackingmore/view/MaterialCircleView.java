package net.lanvitro.trackingmore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Loading indicator of a list row: a circle that keeps turning while it is shown.
 */
public class MaterialCircleView extends ProgressBar {

	public MaterialCircleView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleSmall);
	}
}
