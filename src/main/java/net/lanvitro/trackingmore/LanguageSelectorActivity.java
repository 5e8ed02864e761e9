/*
 * Shows a list of languages with the current choice marked, and returns the code of the language
 * the user taps. If the intent has a "Translate" extra, the list comes from
 * LanguageReader.ReadAllTranslator, the extra gives the marked code, and the result also includes
 * the language name. Otherwise the list comes from LanguageReader.ReadAllLanguage, and the marked
 * code is the saved "language" preference, or the system language when none is saved.
 */
package net.lanvitro.trackingmore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import net.lanvitro.trackingmore.data.LanguageBean;
import net.lanvitro.trackingmore.data.LanguageReader;
import net.lanvitro.trackingmore.utils.PreferenceUtil;

public class LanguageSelectorActivity extends BackBaseActivity {

	private class LanguageListAdapter extends ArrayAdapter<LanguageBean> {

		private int resourceId;

		public LanguageListAdapter(Context context, int resource,
				List<LanguageBean> objects) {
			super(context, resource, objects);

			resourceId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LanguageBean languageBean = getItem(position);

			LinearLayout userListItem;

			if (convertView == null) {
				userListItem = new LinearLayout(getContext());
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi.inflate(resourceId, userListItem, true);
			} else {
				userListItem = (LinearLayout) convertView;
			}

			TextView languageNameText = (TextView) userListItem
					.findViewById(R.id.language_name_text);
			ImageView ivSelectLang = (ImageView) userListItem
					.findViewById(R.id.language_is_selected);

			// Compares the language file name with selectCode. INVISIBLE keeps the check mark's
			// space, so all rows keep the same layout.
			if (selectCode != null
					&& languageBean.getLanguageFileName().equals(selectCode)) {
				ivSelectLang.setVisibility(View.VISIBLE);
			} else {
				ivSelectLang.setVisibility(View.INVISIBLE);
			}

			languageNameText.setText(languageBean.getLanguageName());

			return userListItem;
		}
	}

	ListView mListView;

	private LinkedList<LanguageBean> mListItems;

	private Boolean isTranslate = false;

	private String selectCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_language);
		setTitle(getString(R.string.language_selector_title));

		mListView = (ListView) findViewById(R.id.listforlanguage);

		// The "Translate" extra switches the activity to translator mode and also gives the code
		// to mark, which may be null.
		if (getIntent().hasExtra("Translate")) {
			isTranslate = true;
			selectCode = getIntent().getStringExtra("Translate");
		}

		if (isTranslate) {
			mListItems = LanguageReader.ReadAllTranslator();
		} else {
			mListItems = LanguageReader.ReadAllLanguage();
			// Outside translator mode, the saved "language" preference decides which row is
			// marked, with the system language as the fallback.
			selectCode = PreferenceUtil.getString("language",
					LanguageReader.CurrentSystemLanguage());
		}
		
		LanguageListAdapter llAdapter = new LanguageListAdapter(getBaseContext(), R.layout.listitem_language, mListItems);
		mListView.setAdapter(llAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// ArrayAdapter uses each row's position as its id, so casting id to int gives the
				// index of the tapped item in mListItems.
				intent.putExtra("Language", mListItems.get((int) id).getLanguageFileName());
				if (isTranslate) {
					intent.putExtra("LanguageName", mListItems.get((int) id).getLanguageName());
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
			}});
	}
	
	@Override
	public void finish() {
		super.finish();
		// Plays the left-in, right-out slide animation after finish, the same as the carrier
		// selector.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
