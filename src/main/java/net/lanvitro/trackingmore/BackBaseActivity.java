/*
 * Replaces the action bar with a custom layout that holds a title text and a back button, and
 * gives subclasses that bar. setTitle copies each title into the custom text view, and the back
 * button and the home menu item both call finish. From onCreate until finish, MainActivity.action
 * refers to this activity, and finish sets it back to MainActivity.runner.
 */
package net.lanvitro.trackingmore;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class BackBaseActivity extends Activity {

	// Action Bar
	ActionBar mActionbar;

	protected TextView tvTitle;

	/**
	 * Returns false and leaves tvTitle and the back button unset when the activity has no action
	 * bar.
	 */
	private boolean initCustomActionBar() {

		mActionbar = getActionBar();
		if (mActionbar == null) {
			return false;
		}
		mActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionbar.setDisplayShowCustomEnabled(true);
		mActionbar.setCustomView(R.layout.layout_actionbar);

		tvTitle = (TextView) mActionbar.getCustomView().findViewById(
				R.id.actionbar_title);

		View mBackBtn = mActionbar.getCustomView().findViewById(
				R.id.actionbar_backButton);

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so MainActivity.action already points here while a
		// subclass builds its views.
		MainActivity.action = this;
		super.onCreate(savedInstanceState);
		initCustomActionBar();
	}

	@Override
	public void setTitle(CharSequence label) {
		super.setTitle(label);
		// Needs initCustomActionBar to have found an action bar; otherwise tvTitle is still null
		// here.
		tvTitle.setText(label);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void finish() {
		super.finish();
		MainActivity.action = MainActivity.runner;
	}
}
