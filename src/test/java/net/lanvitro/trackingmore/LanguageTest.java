/*
 * Drives the interface-language switch from the main menu through LanguageSelectorActivity and
 * back, then checks that the choice is stored in preferences, applied to the running main screen
 * and the state texts, and still in force after a fresh start and on the batch screen.
 */
package net.lanvitro.trackingmore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import net.lanvitro.trackingmore.data.PageStates;
import net.lanvitro.trackingmore.data.TrackingBean;
import net.lanvitro.trackingmore.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class LanguageTest extends AppHarness {

	@Test
	public void chosenInterfaceLanguageIsStoredAndSwitchesTexts() throws Exception {
		MainActivity main = startApp();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.itemlanguage));
		// Robolectric only records the started intent, so the selector is built from it by hand.
		Intent request = shadowOf(main).getNextStartedActivity();
		LanguageSelectorActivity languages = Robolectric.buildActivity(LanguageSelectorActivity.class, request).setup().get();
		ListView list = (ListView) languages.findViewById(R.id.listforlanguage);
		// Six interface languages; before any choice the row at position 1 carries the selected
		// mark and position 3 does not.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.language_is_selected).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.language_is_selected).getVisibility());

		// Position 3 is the row that makes "es" the stored choice asserted below.
		list.performItemClick(null, 3, 3);
		// Nothing passes the selector's result back on its own, so it is delivered to main by
		// hand.
		shadowOf(main).receiveResult(request, shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
		// Runs main-looper work posted on receiving the result before any text is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("es", PreferenceUtil.getString("language", null));
		assertEquals("es", MainActivity.runner.currentLocal);
		assertEquals("Añadir", ((Button) MainActivity.runner.findViewById(R.id.buttonAdd)).getText().toString());
		assertEquals("En tránsito", TrackingBean.toStringByState(PageStates.PStateTransit));

		// A second start must read the stored language instead of falling back to the default.
		MainActivity again = startApp();
		assertEquals("es", again.currentLocal);
		assertEquals("Añadir", ((Button) again.findViewById(R.id.buttonAdd)).getText().toString());
		// Opens the batch screen, reached through MainActivity.action, whose title must be Spanish
		// too.
		BatchTest.addNumbers(again, "1234567890");
		assertEquals("Elegir transportistas", ((TrackingBatchActivity) MainActivity.action).tvTitle.getText().toString());
	}
}
