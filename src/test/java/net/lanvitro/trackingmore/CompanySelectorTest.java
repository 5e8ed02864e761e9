package net.lanvitro.trackingmore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lanvitro.trackingmore.data.CompanyBean;
import net.lanvitro.trackingmore.data.DataBaseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CompanySelectorTest extends AppHarness {

	static CompanySelectorActivity open(Intent intent) throws Exception {
		startApp();
		return Robolectric.buildActivity(CompanySelectorActivity.class, intent).setup().get();
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((CompanyBean) list.getAdapter().getItem(i)).getCompanyName());
		return names;
	}

	static String header(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textforgrouptitle)).getText().toString();
	}

	@Test
	public void groupsSectionsFavouritesAndChoice() throws Exception {
		Intent intent = new Intent().putExtra("cdbCompanys", DataBaseUser.getWorker().getCdbCompanyByNumber("1234567890"));
		CompanySelectorActivity selector = open(intent);
		ListView list = (ListView) selector.findViewById(R.id.listforcompany);
		assertEquals("[DHL, China Post, China EMS, DHL, Deutsche Post, FedEx, SF Express, UPS, USPS]", names(list).toString());
		assertEquals("Detected", header(list, 0));
		assertEquals("All carriers", header(list, 1));
		SectionIndexer index = (SectionIndexer) list.getAdapter();
		assertArrayEquals(new Object[] {"", "C", "D", "F", "S", "U"}, index.getSections());
		assertEquals(7, index.getPositionForSection(5));

		list.getAdapter().getView(7, null, list).findViewById(R.id.ibforwithcollect).performClick();
		assertEquals("[DHL, UPS, China Post, China EMS, DHL, Deutsche Post, FedEx, SF Express, USPS]", names(list).toString());
		assertEquals("Favourites", header(list, 1));
		assertEquals(R.drawable.ico_heart, shadowOf(((android.widget.ImageView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.ibforwithcollect)).getDrawable()).getCreatedFromResId());
		assertEquals(1, new CompanyBean("ups").getGroupType());

		list.getAdapter().getView(1, null, list).findViewById(R.id.ibforwithcollect).performClick();
		assertEquals(2, new CompanyBean("ups").getGroupType());

		list.getAdapter().getView(2, null, list).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		assertEquals("china-ems", shadowOf(selector).getResultIntent().getStringExtra("CompanyCode"));
		assertEquals("China EMS", shadowOf(selector).getResultIntent().getStringExtra("CompanyName"));
	}

	@Test
	public void searchMatchesEnglishInAnyCaseAndChineseNamesAndLeavesOutRefused() throws Exception {
		CompanySelectorActivity selector = open(new Intent().putExtra("RefusesCarriers", new String[] {"usps"}));
		ListView list = (ListView) selector.findViewById(R.id.listforcompany);
		EditText search = (EditText) selector.findViewById(R.id.etforsearch);
		search.setText("Post");
		assertEquals("[China Post, Deutsche Post]", names(list).toString());
		search.setText("邮政");
		assertEquals("[China Post, Deutsche Post]", names(list).toString());
		assertEquals("All carriers", header(list, 0));
		search.setText("");
		assertEquals(7, list.getAdapter().getCount());
	}
}
