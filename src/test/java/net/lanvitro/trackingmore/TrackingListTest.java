/*
 * Exercises the main tracking list. Rows are written straight to the database and shown by reload.
 * A simulated pull gesture refreshes every row while each shows a loading state, and long-press
 * deletion is checked with and without push, including server failure and deletes that overlap a
 * refresh or a pending push request. The static helpers are shared with other tests and take row
 * positions without the list header, which each helper adds back.
 */
package net.lanvitro.trackingmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;

import net.lanvitro.trackingmore.data.DataBaseUser;
import net.lanvitro.trackingmore.network.HttpsNetWorker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TrackingListTest extends AppHarness {

	/**
	 * Arguments alternate number and carrier, e.g. ("1234567890", "dhl", "1Z999AA10123456784",
	 * "ups") adds two rows; an odd count reads past the array. The rows are written after
	 * startApp, so reload is what makes them appear.
	 */
	static MainActivity startWith(String... numberAndCarrier) throws Exception {
		MainActivity main = startApp();
		for (int i = 0; i < numberAndCarrier.length; i += 2)
			DataBaseUser.getWorker().AddTrackingHead(numberAndCarrier[i], numberAndCarrier[i + 1]);
		main.reload();
		return main;
	}

	static ListView rows(MainActivity main) {
		// The pull-to-refresh view wraps the real ListView; getRefreshableView gives that inner
		// list, which owns the adapter and the header.
		return ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** A freshly drawn row, position counted without the list's header. */
	static View row(MainActivity main, int position) {
		ListView list = rows(main);
		// A null convertView makes the adapter inflate a new row from its current data; with one
		// header, position 0 asks the adapter for position 1.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void drag(View view, float fromY, float toY) {
		// Runs 100 ms of queued main-looper work before the gesture starts.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		long time = SystemClock.uptimeMillis();
		// All events use x = 100: one down, ten moves 10 ms apart and an up at 200 ms. From 50 to
		// 450 each move adds 40 px, so step 5 is at y = 250.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int step = 1; step <= 10; step++)
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * step / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullRefreshesRowsWithLoadingStatesNewestFirst() throws Exception {
		final MainActivity main = startWith("1234567890", "dhl", "1Z999AA10123456784", "ups");
		// The remark is set after startWith, so the list is reloaded again to show it.
		DataBaseUser.getWorker().SetTrackingRemarks("1234567890", "dhl", "Gift");
		main.reload();
		// The UPS number was added last and sits at row 0, so rows run newest first.
		assertEquals("1Z999AA10123456784", text(row(main, 0), R.id.textShower));

		final PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
		// A 400 px drag down from near the top starts the refresh.
		drag(pull, 50, 450);
		assertTrue(pull.isRefreshing());
		// Row 1 must show its loading indicator while the refresh runs, before the test waits for
		// it to end.
		waitFor(() -> row(main, 1).findViewById(R.id.materialLoad).getVisibility() == View.VISIBLE);
		waitFor(() -> !pull.isRefreshing());

		View gift = row(main, 1);
		// With a remark, the row shows "remark(number)", and textRemarks holds the latest event's
		// text.
		assertEquals("Gift(1234567890)", text(gift, R.id.textShower));
		assertEquals("Departed from sort facility", text(gift, R.id.textRemarks));
		assertEquals(R.drawable.ico_status_transit,
				shadowOf(((ImageView) gift.findViewById(R.id.imageOfState)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, gift.findViewById(R.id.loadingPanel).getVisibility());
		assertEquals(R.drawable.ico_status_delivered,
				shadowOf(((ImageView) row(main, 0).findViewById(R.id.imageOfState)).getDrawable()).getCreatedFromResId());

		ListView list = rows(main);
		// performItemClick takes the adapter position, so the header count is added back.
		int position = 1 + list.getHeaderViewsCount();
		list.performItemClick(gift, position, list.getAdapter().getItemId(position));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(TrackingShowerActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1234567890", detail.getStringExtra("trackingNumber"));
		assertEquals("dhl", detail.getStringExtra("carriersCode"));
	}

	@Test
	public void deletingDuringRefreshLetsRefreshFinish() throws Exception {
		// Three rows, newest first: FedEx at 0, UPS at 1, DHL at 2.
		final MainActivity main = startWith("1234567890", "dhl", "1Z999AA10123456784", "ups", "123456789012", "fedex");
		final PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
		drag(pull, 50, 450);
		waitFor(() -> row(main, 2).findViewById(R.id.materialLoad).getVisibility() == View.VISIBLE);
		// Deletes the FedEx row while the refresh is still running; the refresh must still finish,
		// leaving UPS at row 0 with its refreshed delivered icon.
		longPressAndConfirm(main, 0);
		waitFor(() -> !pull.isRefreshing());
		assertEquals("1Z999AA10123456784", text(row(main, 0), R.id.textShower));
		assertEquals(R.drawable.ico_status_delivered,
				shadowOf(((ImageView) row(main, 0).findViewById(R.id.imageOfState)).getDrawable()).getCreatedFromResId());
	}

	private static void longPressAndConfirm(MainActivity main, int position) {
		ListView list = rows(main);
		int at = position + list.getHeaderViewsCount();
		// Calls the long-click listener directly with the header-adjusted position, then confirms
		// the dialog it shows.
		list.getOnItemLongClickListener().onItemLongClick(list, row(main, position), at, list.getAdapter().getItemId(at));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs main-looper work the confirmation posted, so the list and the database are updated
		// before the caller checks them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void deleteWithoutPushRemovesRowAndShowsPlaceholder() throws Exception {
		MainActivity main = startWith("1234567890", "dhl");
		longPressAndConfirm(main, 0);
		// Without push, the record leaves the database at once, and removing the last row shows
		// the placeholder.
		assertFalse(DataBaseUser.getWorker().IsTrackingInDataBase("1234567890", "dhl"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.nothingTrackingList).getVisibility());
	}

	@Test
	public void deleteWithPushTellsServerFirstAndKeepsRowOnFailure() throws Exception {
		final MainActivity main = startWith("1234567890", "dhl", "RB123456785CN", "china-post");
		DataBaseUser.getWorker().UpdateTrackingByCompany("1234567890", "dhl", new net.lanvitro.trackingmore.data.TrackingBean("1234567890"));
		DataBaseUser.getWorker().ChangePushState("1234567890", "dhl", true);
		HttpsNetWorker.Single().SubmitPushInfo("1234567890", "dhl", null, LoadPageActivity.getPushRid(), false);
		assertEquals(1, server.subscriptions.size());
		main.reload();

		// Points requests at a local port with no listener, so the server call fails.
		HttpsNetWorker.setServer("http://127.0.0.1:1/");
		// Position 1 is the DHL row, because the china-post number was added later and sorts
		// first.
		longPressAndConfirm(main, 1);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(main.getString(R.string.tip_delete_fail), ShadowToast.getTextOfLatestToast());
		// After the failed server call the record is kept and only a toast appears.
		assertTrue(DataBaseUser.getWorker().IsTrackingInDataBase("1234567890", "dhl"));

		HttpsNetWorker.setServer(main.getString(R.string.server_url));
		longPressAndConfirm(main, 1);
		waitFor(() -> !DataBaseUser.getWorker().IsTrackingInDataBase("1234567890", "dhl"));
		assertEquals(0, server.subscriptions.size());
		// The adapter count includes header and footer views, so one remaining row gives 1 +
		// headers + footers.
		waitFor(() -> rows(main).getAdapter().getCount() == 1 + rows(main).getHeaderViewsCount() + rows(main).getFooterViewsCount());
	}

	@Test
	public void pendingPushDeleteRemovesItsOwnRow() throws Exception {
		final MainActivity main = startWith("1234567890", "dhl", "RB123456785CN", "china-post");
		DataBaseUser.getWorker().UpdateTrackingByCompany("1234567890", "dhl", new net.lanvitro.trackingmore.data.TrackingBean("1234567890"));
		DataBaseUser.getWorker().ChangePushState("1234567890", "dhl", true);
		main.reload();
		// The test deletes the China Post row only after arrived is counted down and frees release
		// only afterwards, so the DHL push delete is still pending while the other row goes.
		CountDownLatch arrived = new CountDownLatch(1), release = new CountDownLatch(1);
		HttpServer held = holdingServer("/push", "{\"success\":true}", arrived, release);
		longPressAndConfirm(main, 1);
		arrived.await();
		longPressAndConfirm(main, 0);
		release.countDown();
		// With both deletes done, the placeholder shows. The pending delete must have removed the
		// DHL record itself, not whatever row has since moved to position 1.
		waitFor(() -> main.findViewById(R.id.nothingTrackingList).getVisibility() == View.VISIBLE);
		assertFalse(DataBaseUser.getWorker().IsTrackingInDataBase("1234567890", "dhl"));
		held.stop(0);
	}
}
