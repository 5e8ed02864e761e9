/*
 * Tests the tracking detail screen opened from the main list. It covers the status, origin and
 * destination panels, changing carriers through CompanySelectorActivity, translation through
 * LanguageSelectorActivity and the translate switch, and remarks, copy, share and push from the
 * options menu. Helpers open the detail with a real list click, and waitLoaded treats the closing
 * of the latest dialog as the end of each fetch. Selector results are always handed back with
 * receiveResult, since Robolectric starts no real selector activity.
 */
package net.lanvitro.trackingmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import net.lanvitro.trackingmore.data.CompanyBean;
import net.lanvitro.trackingmore.data.DataBaseUser;
import net.lanvitro.trackingmore.network.HttpsNetWorker;
import net.lanvitro.trackingmore.view.CheckSwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TrackingShowerTest extends AppHarness {

	/**
	 * Writes one row with startWith, clicks it at header-adjusted position 0, takes the detail
	 * activity that the click started, then waits for its first load.
	 */
	static TrackingShowerActivity openDetail(String number, String carrier) throws Exception {
		MainActivity main = TrackingListTest.startWith(number, carrier);
		ListView list = TrackingListTest.rows(main);
		int at = list.getHeaderViewsCount();
		list.performItemClick(TrackingListTest.row(main, 0), at, list.getAdapter().getItemId(at));
		TrackingShowerActivity shower = follow(main, TrackingShowerActivity.class);
		waitLoaded();
		return shower;
	}

	static void waitLoaded() throws Exception {
		// A dialog must have been shown already: with none, getLatestDialog is null and the check
		// throws. If another dialog was shown last, the wait is on that dialog instead.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String event(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// Inflates a new row for the event at that position and reads its state text.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textfortrackingstate)).getText().toString();
	}

	static int count(Activity activity, int listId) {
		return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
	}

	/** Pulls the detail screen down from its top, as a user refreshes it. */
	static void pullToRefresh(TrackingShowerActivity shower) {
		com.handmark.pulltorefresh.library.PullToRefreshScrollView pull =
				(com.handmark.pulltorefresh.library.PullToRefreshScrollView) shower.findViewById(R.id.pull_refresh_scrollview);
		// The inner scroll view has to sit at its top for the drag to count as a pull rather than
		// a scroll.
		pull.getRefreshableView().scrollTo(0, 0);
		TrackingListTest.drag(pull, 50, 450);
	}

	/** Picks a carrier in the selector that the activity opened and hands the result back. */
	static Intent choose(Activity from, String code) throws Exception {
		Intent request = shadowOf(from).getNextStartedActivity();
		CompanySelectorActivity selector = Robolectric.buildActivity(CompanySelectorActivity.class, request).setup().get();
		ListView list = (ListView) selector.findViewById(R.id.listforcompany);
		// Searches the selector's carriers by getCompanyId. If the code is absent, nothing is
		// clicked, and the result handed back is whatever the selector holds without a choice.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((CompanyBean) list.getAdapter().getItem(i)).getCompanyId().equals(code)) {
				// Clicks the row view itself, so the choice goes through the row's own click
				// handling.
				list.getAdapter().getView(i, null, list).performClick();
				break;
			}
		shadowOf(from).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		// The request is returned so callers can check what the detail sent to the selector.
		return request;
	}

	@Test
	public void detailShowsStatusOriginAndEventsNewestFirst() throws Exception {
		TrackingShowerActivity shower = openDetail("1234567890", "dhl");
		assertEquals("In transit", text(shower, R.id.textForStatus));
		// The status background shape follows the status, here the transit shape.
		assertEquals(R.drawable.shape_radius_state_transit,
				shadowOf(shower.findViewById(R.id.textForStatus).getBackground()).getCreatedFromResId());
		assertEquals("Origin - China", text(shower, R.id.textForSourceNation));
		assertEquals("DHL(400-810-8000)", text(shower, R.id.textForSourceCompany));
		assertEquals(3, count(shower, R.id.listforsource));
		// Event text joins the description and the location with a comma, newest first.
		assertEquals("Departed from sort facility,Leipzig, Germany", event(shower, R.id.listforsource, 0));
		assertEquals("Arrived at sort facility,Hong Kong", event(shower, R.id.listforsource, 1));
		// The destination panel stays hidden until a destination carrier is chosen.
		assertEquals(View.GONE, shower.findViewById(R.id.panelOfTraget).getVisibility());

		shower.onClickHomeSource(null);
		Intent home = shadowOf(shower).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		// The carrier's homepage opens as an ACTION_VIEW intent.
		assertEquals("https://www.dhl.com", home.getDataString());
	}

	@Test
	public void changingOriginCarrierMovesRecordAndFetchesAgain() throws Exception {
		TrackingShowerActivity shower = openDetail("EA123456789CN", "china-post");
		assertEquals("Not found", text(shower, R.id.textForStatus));
		assertEquals(View.VISIBLE, shower.findViewById(R.id.nothingSource).getVisibility());

		shower.onClick(shower.findViewById(R.id.rlOfSource));
		Intent request = choose(shower, "china-ems");
		// RefusesCarriers carries the current origin carrier, here china-post, to the selector.
		assertEquals(Arrays.asList("china-post"), Arrays.asList(request.getStringArrayExtra("RefusesCarriers")));
		waitLoaded();
		assertEquals("Pick up", text(shower, R.id.textForStatus));
		assertEquals("Ready for pick up,Milan, Italy", event(shower, R.id.listforsource, 0));
		// Changing the origin carrier moves the record to the new number and carrier pair rather
		// than copying it.
		assertTrue(DataBaseUser.getWorker().IsTrackingInDataBase("EA123456789CN", "china-ems"));
		assertFalse(DataBaseUser.getWorker().IsTrackingInDataBase("EA123456789CN", "china-post"));
	}

	@Test
	public void choosingDestinationCarrierFetchesDestinationEvents() throws Exception {
		TrackingShowerActivity shower = openDetail("RB123456785CN", "china-post");
		assertEquals("Destination - United States", text(shower, R.id.textForTargetNation));
		assertEquals(View.GONE, shower.findViewById(R.id.panelOfTraget).getVisibility());

		// For this postal origin, a tap on the destination row opens the selector; for an express
		// carrier such as DHL it does not.
		shower.onClick(shower.findViewById(R.id.rlOfTarget));
		choose(shower, "usps");
		waitLoaded();
		assertEquals("USPS(1-800-275-8777)", text(shower, R.id.textForTargetCompany));
		assertEquals(View.VISIBLE, shower.findViewById(R.id.panelOfTraget).getVisibility());
		assertEquals(2, count(shower, R.id.listfortarget));
		assertEquals("Out for delivery,Seattle, WA", event(shower, R.id.listfortarget, 0));
		// A refresh shows the loading dialog again, and the destination panel is still visible
		// after it.
		pullToRefresh(shower);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitLoaded();
		assertEquals(View.VISIBLE, shower.findViewById(R.id.panelOfTraget).getVisibility());

		shower.onClickHomeTarget(null);
		assertEquals("https://www.usps.com", shadowOf(shower).getNextStartedActivity().getDataString());
	}

	@Test
	public void expressOriginDoesNotOpenDestinationSelector() throws Exception {
		TrackingShowerActivity shower = openDetail("1234567890", "dhl");
		shower.onClick(shower.findViewById(R.id.rlOfTarget));
		assertNull(shadowOf(shower).getNextStartedActivity());
	}

	@Test
	public void translationUsesChosenLanguageAndNewChoiceResetsSwitch() throws Exception {
		TrackingShowerActivity shower = openDetail("1234567890", "dhl");
		shower.onChangeLanguage(null);
		Intent request = shadowOf(shower).getNextStartedActivity();
		LanguageSelectorActivity languages = Robolectric.buildActivity(LanguageSelectorActivity.class, request).setup().get();
		ListView list = (ListView) languages.findViewById(R.id.listforlanguage);
		// The translation list has 51 languages, with position 0 selected by default; position 13
		// is French.
		assertEquals(51, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.language_is_selected).getVisibility());
		list.performItemClick(null, 13, 13);
		shadowOf(shower).receiveResult(request, shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
		assertEquals("French", text(shower, R.id.textTargetLanguage));

		CheckSwitchButton translate = (CheckSwitchButton) shower.findViewById(R.id.csbOfTranslate);
		// Turning the switch on starts a translation fetch, waited for through its dialog.
		translate.setChecked(true);
		waitLoaded();
		assertEquals("parti du tri centre,Leipzig, Germany", event(shower, R.id.listforsource, 0));
		assertEquals("arrivé au tri centre,Hong Kong", event(shower, R.id.listforsource, 1));

		shower.onChangeLanguage(null);
		request = shadowOf(shower).getNextStartedActivity();
		// The result is given directly, without building the selector. Picking German turns the
		// switch off and brings back the untranslated events.
		shadowOf(shower).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("Language", "de").putExtra("LanguageName", "German"));
		assertFalse(translate.isChecked());
		assertEquals("Departed from sort facility,Leipzig, Germany", event(shower, R.id.listforsource, 0));
	}

	@Test
	public void refreshDuringTranslationLetsTranslationFinish() throws Exception {
		TrackingShowerActivity shower = openDetail("1234567890", "dhl");
		CountDownLatch arrived = new CountDownLatch(1), release = new CountDownLatch(1);
		// The held endpoint keeps the translate request open. A full refresh runs while it is
		// held, and once the request is released, the translation dialog, read from the private
		// translateProgressDialog, must still close.
		HttpServer held = holdingServer("/translate", "{\"text\":\"x\"}", arrived, release);
		((CheckSwitchButton) shower.findViewById(R.id.csbOfTranslate)).setChecked(true);
		final ProgressDialog translating = org.robolectric.util.ReflectionHelpers.getField(shower, "translateProgressDialog");
		arrived.await();
		pullToRefresh(shower);
		waitLoaded();
		release.countDown();
		waitFor(() -> !translating.isShowing());
		held.stop(0);
	}

	static void editRemark(TrackingShowerActivity shower, String remark) {
		shower.onOptionsItemSelected(new RoboMenuItem(R.id.itemedit));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The remark dialog's view is a LinearLayout whose child at index 1 is the text field.
		EditText input = (EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(1);
		input.setText(remark);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void remarksNeedTwoCharactersAndGoWithPushInfoWhenPushIsOn() throws Exception {
		TrackingShowerActivity shower = openDetail("1234567890", "dhl");
		// "A" has one character, below the 2 to 20 range, so it is rejected with a toast.
		editRemark(shower, "A");
		assertEquals("A remark needs 2 to 20 characters", ShadowToast.getTextOfLatestToast());
		editRemark(shower, "Gift box");
		assertEquals("Remark saved", ShadowToast.getTextOfLatestToast());
		assertEquals("Gift box", shower.tvTitle.getText().toString());

		shower.onOptionsItemSelected(new RoboMenuItem(R.id.itemopenpush));
		waitFor(() -> "Push turned on".equals(ShadowToast.getTextOfLatestToast()));
		// The remark is 25 characters, so the first 20, "Birthday present for", is saved, both in
		// the title and in the server's push subscription for number, carrier and push id.
		editRemark(shower, "Birthday present for Anna");
		waitFor(() -> "Remark saved".equals(ShadowToast.getTextOfLatestToast()));
		String saved = "Birthday present for";
		assertEquals(saved, server.subscriptions.get("1234567890|dhl|" + LoadPageActivity.getPushRid()));
		assertEquals(saved, shower.tvTitle.getText().toString());
	}

	@Test
	public void copyNumberAndContent() throws Exception {
		TrackingShowerActivity shower = openDetail("1234567890", "dhl");
		ClipboardManager clipboard = (ClipboardManager) shower.getSystemService(Context.CLIPBOARD_SERVICE);
		shower.onOptionsItemSelected(new RoboMenuItem(R.id.itemcopynumber));
		assertEquals("1234567890", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		shower.onOptionsItemSelected(new RoboMenuItem(R.id.itemcopycontent));
		String content = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		// Copied content starts with the number, status, carrier and origin lines, then each
		// event's time and text, newest first.
		assertTrue(content, content.startsWith("Tracking number:1234567890\nStatus:In transit\nCarrier:DHL\nOrigin:China\n2026-12-03 16:20\nDeparted from sort facility,Leipzig, Germany\n"));

		// This number has no events, so copying content gives only a toast.
		TrackingShowerActivity empty = openDetail("5555555555", "dhl");
		empty.onOptionsItemSelected(new RoboMenuItem(R.id.itemcopycontent));
		assertEquals("No events to copy", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTextOrToastsWithoutCarrier() throws Exception {
		MainActivity main = TrackingListTest.startWith("1234567890", "dhl");
		// Built directly and used before waitLoaded, so share is tried before the first fetch has
		// filled in the carrier.
		TrackingShowerActivity early = Robolectric.buildActivity(TrackingShowerActivity.class,
				new Intent(main, TrackingShowerActivity.class).putExtra("trackingNumber", "1234567890").putExtra("carriersCode", "dhl")).setup().get();
		early.onOptionsItemSelected(new RoboMenuItem(R.id.itemshare));
		assertEquals("Nothing to share without a carrier", ShadowToast.getTextOfLatestToast());
		waitLoaded();
		early.onOptionsItemSelected(new RoboMenuItem(R.id.itemshare));
		Intent chooser = shadowOf(early).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Once loaded, share wraps an ACTION_SEND intent, whose text starts with the carrier name
		// and number, in a chooser.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("DHL 1234567890:"));
	}

	@Test
	public void pushTogglesWithServerAndMenuTitle() throws Exception {
		TrackingShowerActivity shower = openDetail("1234567890", "dhl");
		// The activity's private menu; item 4 is the push item.
		Menu menu = (Menu) org.robolectric.util.ReflectionHelpers.getField(shower, "mMenu");
		assertTrue(menu.getItem(4).isVisible());
		assertEquals("Turn on push", menu.getItem(4).getTitle().toString());

		HttpsNetWorker.setServer("http://127.0.0.1:1/");
		shower.onOptionsItemSelected(new RoboMenuItem(R.id.itemopenpush));
		waitFor(() -> "Could not turn on push".equals(ShadowToast.getTextOfLatestToast()));
		// IsNeedPush still gives 1 after the failed attempt and gives 2 once push is on.
		assertEquals(1, DataBaseUser.getWorker().IsNeedPush("1234567890", "dhl"));

		HttpsNetWorker.setServer(shower.getString(R.string.server_url));
		shower.onOptionsItemSelected(new RoboMenuItem(R.id.itemopenpush));
		waitFor(() -> "Push turned on".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, DataBaseUser.getWorker().IsNeedPush("1234567890", "dhl"));
		assertEquals("Turn off push", menu.getItem(4).getTitle().toString());
		assertTrue(server.subscriptions.containsKey("1234567890|dhl|" + LoadPageActivity.getPushRid()));

		shower.onOptionsItemSelected(new RoboMenuItem(R.id.itemopenpush));
		waitFor(() -> "Push turned off".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(server.subscriptions.containsKey("1234567890|dhl|" + LoadPageActivity.getPushRid()));
		assertEquals("Turn on push", menu.getItem(4).getTitle().toString());
	}

	@Test
	public void pushItemHiddenForDeliveredNumbers() throws Exception {
		TrackingShowerActivity shower = openDetail("1Z999AA10123456784", "ups");
		assertEquals("Delivered", text(shower, R.id.textForStatus));
		// For a delivered number the push item is hidden.
		assertFalse(((Menu) org.robolectric.util.ReflectionHelpers.getField(shower, "mMenu")).getItem(4).isVisible());
	}
}
