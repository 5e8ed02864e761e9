package net.lanvitro.trackingmore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Two-state switch: checked and unchecked are drawn differently.
 */
public class CheckSwitchButton extends Switch {

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
