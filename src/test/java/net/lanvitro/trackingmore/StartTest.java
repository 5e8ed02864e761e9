package net.lanvitro.trackingmore;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class StartTest extends AppHarness {

	@Test
	public void launcherOpensMainScreenWithPlaceholder() throws Exception {
		MainActivity main = startApp();
		assertEquals(View.VISIBLE, main.findViewById(R.id.nothingTrackingList).getVisibility());
	}
}
