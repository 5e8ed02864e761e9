package net.lanvitro.trackingmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.lanvitro.trackingmore.data.CompanyBean;
import net.lanvitro.trackingmore.data.DataBaseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class BatchTest extends AppHarness {

	static TrackingBatchActivity addNumbers(MainActivity main, String numbers) throws Exception {
		((EditText) main.findViewById(R.id.editTrackingNumbers)).setText(numbers);
		main.findViewById(R.id.buttonAdd).performClick();
		return follow(main, TrackingBatchActivity.class);
	}

	static String rowCarrier(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textforbatchcompanyname)).getText().toString();
	}

	/** The batch list, once the row at this position has its carrier. */
	static ListView waitForCarrier(TrackingBatchActivity batch, final int position) throws Exception {
		final ListView list = (ListView) batch.findViewById(R.id.listforbatch);
		waitFor(() -> rowCarrier(list, position).length() > 0);
		return list;
	}

	@Test
	public void numbersAreDetectedSavedAndListed() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.buttonAdd).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		TrackingBatchActivity batch = addNumbers(main, "1234567890, RB123456785CN");
		ListView list = waitForCarrier(batch, 1);
		assertEquals("DHL", rowCarrier(list, 0));
		assertEquals("China Post", rowCarrier(list, 1));

		batch.onSave(null);
		assertTrue(batch.isFinishing());
		final ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> DataBaseUser.getWorker().IsNeedPush("1234567890", "dhl") == 1);
		assertEquals(View.GONE, main.findViewById(R.id.nothingTrackingList).getVisibility());
		assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
	}

	@Test
	public void rowWithoutCarrierStaysAndSelectAllFillsIt() throws Exception {
		MainActivity main = startApp();
		TrackingBatchActivity batch = addNumbers(main, "1234567890\nNOSUCHFORMAT");
		ListView list = waitForCarrier(batch, 0);
		Thread.sleep(300);
		assertEquals("", ((TextView) list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list)
				.findViewById(R.id.textforbatchcompanyname)).getText().toString());
		batch.onSave(null);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertEquals(1, list.getChildCount());
		assertEquals("NOSUCHFORMAT", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textforbatchtrackingnumber)).getText());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(0, ((java.util.ArrayList<?>) shadowOf(batch).getNextStartedActivity().getSerializableExtra("cdbCompanys")).size());

		batch.onOptionsItemSelected(new RoboMenuItem(R.id.menuSelectAll));
		Intent selector = shadowOf(batch).getNextStartedActivity();
		assertNull(selector.getSerializableExtra("cdbCompanys"));
		shadowOf(batch).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("CompanyCode", "ups"));
		assertEquals("UPS", rowCarrier(list, 0));
		batch.onSave(null);
		assertTrue(batch.isFinishing());
		assertTrue(DataBaseUser.getWorker().IsTrackingInDataBase("NOSUCHFORMAT", "ups"));
	}

	@Test
	public void tappingRowOpensSelectorWithDetectedCarriers() throws Exception {
		MainActivity main = startApp();
		TrackingBatchActivity batch = addNumbers(main, "EA123456789CN");
		ListView list = waitForCarrier(batch, 0);
		assertEquals("China Post", rowCarrier(list, 0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = shadowOf(batch).getNextStartedActivity();
		java.util.ArrayList<?> detected = (java.util.ArrayList<?>) intent.getSerializableExtra("cdbCompanys");
		assertEquals(2, detected.size());
		assertEquals("china-ems", ((CompanyBean) detected.get(1)).getCompanyId());
		CompanySelectorActivity selector = Robolectric.buildActivity(CompanySelectorActivity.class, intent).setup().get();
		ListView companies = (ListView) selector.findViewById(R.id.listforcompany);
		assertEquals("China Post", ((CompanyBean) companies.getAdapter().getItem(0)).getCompanyName());
		assertEquals(0, ((CompanyBean) companies.getAdapter().getItem(1)).getGroupType());
	}
}
