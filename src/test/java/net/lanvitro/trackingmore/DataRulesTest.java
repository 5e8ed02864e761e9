package net.lanvitro.trackingmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

import net.lanvitro.trackingmore.data.CompanyBean;
import net.lanvitro.trackingmore.data.CompanyReader;
import net.lanvitro.trackingmore.data.DataBaseUser;
import net.lanvitro.trackingmore.data.PageStates;
import net.lanvitro.trackingmore.data.TrackingBean;
import net.lanvitro.trackingmore.data.TrackingPageData;
import net.lanvitro.trackingmore.data.TrackingStateBean;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class DataRulesTest extends AppHarness {

	static SQLiteDatabase database() {
		return ReflectionHelpers.getField(DataBaseUser.getWorker(), "mDatabase");
	}

	static TrackingBean fetch(String number, String carrier, boolean force) {
		TrackingBean bean = new TrackingBean(number);
		DataBaseUser.getWorker().UpdateTrackingByCompany(number, carrier, bean, force, null);
		return bean;
	}

	@Test
	public void eventTimeIsParsedAndDetailsJoined() throws Exception {
		TrackingStateBean event = new TrackingStateBean("Delivered\n\n\nat door", "2026-12-01 10:30", "Chicago,\n IL\t");
		assertEquals("Delivered\nat door,Chicago, IL", event.getTrackingState());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-01 10:30").getTime() / 1000, event.getTimeOfInt());
		TrackingStateBean blank = new TrackingStateBean(" ", "yesterday", "Left at door");
		assertEquals(" Left at door", blank.getTrackingState());
		assertEquals(0, blank.getTimeOfInt());
		assertEquals("yesterday", blank.getTimeOfString());
		assertEquals("Left at door", new TrackingStateBean("Out", null, "Left at door").getTrackingState());
		assertEquals("Sorted", new TrackingStateBean("Sorted", "2026-12-01 10:30", "\n").getTrackingState());
	}

	@Test
	public void statusWordsMapExactly() {
		assertEquals(PageStates.PStateTransit, TrackingBean.toStatesByString("transit"));
		assertEquals(PageStates.PStateExpired, TrackingBean.toStatesByString("expired"));
		assertEquals(PageStates.PStateNotfound, TrackingBean.toStatesByString("Delivered"));
		assertEquals(PageStates.PStateNotfound, TrackingBean.toStatesByString(null));
	}

	@Test
	public void sortGivesOneHeaderPerGroup() {
		LinkedList<CompanyBean> list = new LinkedList<CompanyBean>();
		for (String spec : new String[] {"2Zeta", "0Beta", "2Alpha", "1Gamma", "0Delta"}) {
			CompanyBean bean = new CompanyBean(spec.substring(1), null, spec);
			bean.setGroupType(spec.charAt(0) - '0');
			bean.setGroupName(R.string.group_all_title);
			list.add(bean);
		}
		CompanyReader.SortList(list);
		StringBuilder order = new StringBuilder();
		for (CompanyBean bean : list)
			order.append(bean.getCompanyName()).append(bean.getGroupName() == 0 ? " " : "* ");
		assertEquals("Beta* Delta Gamma* Alpha* Zeta ", order.toString());
		assertEquals(R.drawable.ico_heart, list.get(2).getGroupIcon());
	}

	@Test
	public void numbersAreKeptPerCarrierAndReAddingRefreshesOrder() throws Exception {
		startApp();
		DataBaseUser worker = DataBaseUser.getWorker();
		worker.AddTrackingHead("N1", "dhl");
		worker.AddTrackingHead("N1", "ups");
		worker.AddTrackingHead("N2", "dhl");
		Thread.sleep(1100);
		worker.AddTrackingHead("N1", "dhl");
		LinkedList<TrackingBean> heads = new LinkedList<TrackingBean>();
		worker.FillAllTrackingHead(heads);
		StringBuilder order = new StringBuilder();
		for (TrackingBean bean : heads)
			order.append(bean.getTrackingNumber()).append('/').append(bean.getCarriersCode()).append(' ');
		assertEquals("N1/dhl N2/dhl N1/ups ", order.toString());
		assertEquals(Arrays.asList("dhl", "ups"), Arrays.asList(worker.getRefuseCarriers("N1")));
		worker.RemoveTrackingByNumber("N1", "dhl");
		assertEquals(Arrays.asList("ups"), Arrays.asList(worker.getRefuseCarriers("N1")));
	}

	@Test
	public void pushIsOfferedOnlyForOpenShipments() throws Exception {
		startApp();
		DataBaseUser worker = DataBaseUser.getWorker();
		worker.AddTrackingHead("1234567890", "dhl");
		assertEquals(0, worker.IsNeedPush("1234567890", "dhl"));
		fetch("1234567890", "dhl", true);
		assertEquals(1, worker.IsNeedPush("1234567890", "dhl"));
		worker.ChangePushState("1234567890", "dhl", true);
		assertEquals(2, worker.IsNeedPush("1234567890", "dhl"));
		worker.AddTrackingHead("1Z999AA10123456784", "ups");
		fetch("1Z999AA10123456784", "ups", true);
		worker.ChangePushState("1Z999AA10123456784", "ups", true);
		assertEquals(0, worker.IsNeedPush("1Z999AA10123456784", "ups"));
	}

	@Test
	public void freshDataComesFromDatabaseUnlessForcedOrOld() throws Exception {
		startApp();
		DataBaseUser.getWorker().AddTrackingHead("1234567890", "dhl");
		assertEquals("Departed from sort facility", fetch("1234567890", "dhl", false).getLastTrack());
		database().execSQL("UPDATE tracking_table SET tracking_source_last_info = ?", new Object[] {"cached"});
		assertEquals("cached", fetch("1234567890", "dhl", false).getLastTrack());
		assertEquals("Departed from sort facility", fetch("1234567890", "dhl", true).getLastTrack());
		database().execSQL("UPDATE tracking_table SET tracking_source_last_info = ?, tracking_update_time = tracking_update_time - ?",
				new Object[] {"cached", 3601});
		assertEquals("Departed from sort facility", fetch("1234567890", "dhl", false).getLastTrack());
	}

	@Test
	public void answerWithoutStatusLeavesRowAsItWas() throws Exception {
		startApp();
		DataBaseUser.getWorker().AddTrackingHead("1234567890", "dhl");
		fetch("1234567890", "dhl", true);
		HttpServer broken = holdingServer("/track", "{\"origin_info\":{\"carrier_code\":\"dhl\",\"trackinfo\":[{\"Date\":\"2026-12-09 10:00\",\"StatusDescription\":\"Lost\",\"Details\":\"\"}]}}",
				new CountDownLatch(1), new CountDownLatch(0));
		try {
			fetch("1234567890", "dhl", true);
		} finally {
			broken.stop(0);
		}
		TrackingBean stored = fetch("1234567890", "dhl", false);
		assertEquals("Departed from sort facility", stored.getLastTrack());
		assertEquals(PageStates.PStateTransit, stored.getTrackingState());
	}

	@Test
	public void carrierListIsFetchedEveryThreeDaysKeepingFavourites() throws Exception {
		startApp();
		DataBaseUser worker = DataBaseUser.getWorker();
		worker.UpdateCompanyCollect("ups", 1);
		database().execSQL("UPDATE carriers_table SET carriers_name = ?", new Object[] {"old"});
		worker.UpdateCarriers();
		assertEquals("old", new CompanyBean("ups").getCompanyName());
		database().execSQL("UPDATE update_table SET update_time = update_time - ?", new Object[] {259200});
		worker.UpdateCarriers();
		CompanyBean ups = new CompanyBean("ups");
		assertEquals("UPS", ups.getCompanyName());
		assertEquals("UPS快递", ups.getCompanyNameCN());
		assertEquals(1, ups.getGroupType());
	}

	@Test
	public void contentAndShareText() throws Exception {
		startApp();
		TrackingPageData page = new TrackingPageData();
		page.setTrackingId("RB123456785CN");
		assertNull(page.getShareString());
		page.setSourceCompany(new CompanyBean("china-post"));
		assertNull(page.getContent());
		page.setPageState(PageStates.PStateTransit);
		page.getSourceCompany().setNationName("China");
		page.setSourceList(new LinkedList<TrackingStateBean>(Arrays.asList(new TrackingStateBean("Accepted", "2026-12-03 09:40", ""))));
		page.setTargetCompany(new CompanyBean("usps"));
		page.getTargetCompany().setNationName("United States");
		page.setTargetList(new LinkedList<TrackingStateBean>(Arrays.asList(new TrackingStateBean("Delivered", "2026-12-09 11:25", "Seattle"))));
		assertEquals("Tracking number:RB123456785CN\nStatus:In transit\nCarrier:China Post\n"
				+ "Destination:United States\n2026-12-09 11:25\nDelivered,Seattle\n"
				+ "Origin:China\n2026-12-03 09:40\nAccepted\n"
				+ "======================================\nPowered by www.trackingmore.com", page.getContent());
		assertEquals("China Post USPS RB123456785CN:http://track.trackingmore.com/china-post/en-RB123456785CN.html", page.getShareString());
		MainActivity.runner.currentLocal = "zh";
		assertEquals("China Post USPS RB123456785CN:http://track.trackingmore.com/china-post/cn-RB123456785CN.html", page.getShareString());
	}
}
