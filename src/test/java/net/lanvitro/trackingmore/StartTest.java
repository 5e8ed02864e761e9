package net.lanvitro.trackingmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;

import net.lanvitro.trackingmore.data.CompanyBean;
import net.lanvitro.trackingmore.data.DataBaseUser;

import org.junit.Test;

public class StartTest extends AppHarness {

	@Test
	public void launcherPreparesCarriersAndPushIdThenShowsStoredNumbers() throws Exception {
		MainActivity main = startApp();
		assertEquals(View.VISIBLE, main.findViewById(R.id.nothingTrackingList).getVisibility());
		assertEquals(8, DataBaseUser.getWorker().ReadCompanyCache().size());
		assertTrue(new File(new CompanyBean("dhl").getCompanyIcon()).length() > 0);
		String rid = LoadPageActivity.getPushRid();
		assertTrue(rid.length() > 0);

		DataBaseUser.getWorker().AddTrackingHead("1234567890", "dhl");
		main = startApp();
		// The id is the same after a restart, so it is made once, not on every start.
		assertEquals(rid, LoadPageActivity.getPushRid());
		assertEquals(View.GONE, main.findViewById(R.id.nothingTrackingList).getVisibility());
		assertEquals("1234567890", TrackingListTest.text(TrackingListTest.row(main, 0), R.id.textShower));
	}

	@Test
	public void unreachableServerStillOpensMainScreen() throws Exception {
		server.stop();
		server = null;
		MainActivity main = startApp();
		assertEquals(View.VISIBLE, main.findViewById(R.id.nothingTrackingList).getVisibility());
		// With no server, nothing is cached, yet the start does not stop before the main screen.
		assertEquals(0, DataBaseUser.getWorker().ReadCompanyCache().size());
	}
}
