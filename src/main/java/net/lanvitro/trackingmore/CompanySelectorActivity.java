/*
 * Shows a searchable, fast-scrolling list of carriers and returns the one the user taps. onCreate
 * loads the cached carriers into mBackupListItems, removes the codes passed in "RefusesCarriers",
 * and adds any carriers passed in "cdbCompanys". searchList rebuilds mListItems from that backup
 * and sorts it. The adapter shows mListItems, and each text change filters it again and refreshes
 * the view. A tap returns the carrier name and code. The heart button moves a carrier between the
 * favourite group and the full list through CompanyReader.
 */
package net.lanvitro.trackingmore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.lanvitro.trackingmore.data.CompanyBean;
import net.lanvitro.trackingmore.data.CompanyReader;
import net.lanvitro.trackingmore.data.DataBaseUser;
import net.lanvitro.trackingmore.view.IndexableListView;

public class CompanySelectorActivity extends BackBaseActivity {

	/**
	 * Both the index letters used for fast scrolling and the list rows come from the list passed
	 * to the constructor.
	 */
	private class CompanyListAdapter extends ArrayAdapter<CompanyBean>
			implements SectionIndexer {

		private LinkedList<String> mSections = new LinkedList<String>();
		private LinkedList<Integer> mSectionIndex = new LinkedList<Integer>();
		private String[] mArraySections = null;
		private Boolean withAutoSection = false;
		private Boolean withCollectSection = false;
		private Boolean withNumber = false;

		private int resourceId;

		public CompanyListAdapter(Context context, int resource,
				List<CompanyBean> objects) {
			super(context, resource, objects);

			CompanyBean cb;
			// Builds the section index in a single pass. The first type 0 item and the first type
			// 1 item each open an unnamed section. A type 2 item opens a section for the
			// upper-case first letter of its name if no section has that letter yet, and the first
			// name that does not start with a letter opens "#". For example, types 0,0,1,2,2,2,2
			// with names DHL, DPD, 4PX, UPS give sections "", "", D, #, U at positions 0, 2, 3, 5,
			// 6.
			for (int i = 0; i < objects.size(); i++) {
				cb = objects.get(i);
				if (cb.getGroupType() == 0 && withAutoSection == false) {
					mSectionIndex.add(i);
					mSections.add("");
					withAutoSection = true;
				} else if (cb.getGroupType() == 1
						&& withCollectSection == false) {
					mSectionIndex.add(i);
					mSections.add("");
					withCollectSection = true;
				} else if (cb.getGroupType() == 2) {
					String hStr = String.valueOf(cb.getCompanyName().charAt(0))
							.toUpperCase();

					if (isNumber(hStr)) {
						if (withNumber == false) {
							withNumber = true;
							mSectionIndex.add(i);
							mSections.add("#");
						}
					} else {

						Boolean withChar = withBySections(hStr);
						if (withChar == false) {
							mSections.add(hStr);
							mSectionIndex.add(i);
						}
					}
				}
			}

			// The sections are worked out only here, from the list as it was when the adapter was
			// built; notifyDataSetChanged does not rebuild them.
			mArraySections = new String[mSections.size()];
			for (int i = 0; i < mSections.size(); i++) {
				mArraySections[i] = mSections.get(i);
			}

			resourceId = resource;
		}

		private Boolean withBySections(String headChar) {
			Boolean withgroup = false;
			for (String section : mSections) {
				if (section.equals(headChar)) {
					withgroup = true;
					return withgroup;
				}
			}
			return withgroup;
		}

		private Boolean isNumber(String headChar) {
			// Counts anything that is not an ASCII letter as a number, so digits, punctuation and
			// non-Latin first characters all fall under "#".
			return !((headChar.charAt(0) <= 'Z' && headChar.charAt(0) >= 'A') || (headChar
					.charAt(0) <= 'z' && headChar.charAt(0) >= 'a'));
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final CompanyBean companyBean = getItem(position);
			LinearLayout userListItem;

			// A new row wraps the inflated layout in a LinearLayout, and a recycled row is reused
			// as it is. This is why the group panel and the heart button are reset below before
			// each row is filled.
			if (convertView == null) {
				userListItem = new LinearLayout(getContext());
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi.inflate(resourceId, userListItem, true);
			} else {
				userListItem = (LinearLayout) convertView;
			}

			TextView tGrouptitle = (TextView) userListItem
					.findViewById(R.id.textforgrouptitle);
			LinearLayout lGroupPanel = (LinearLayout) userListItem
					.findViewById(R.id.panelforgroup);
			ImageView ivGroupIcon = (ImageView) userListItem
					.findViewById(R.id.imageforgroupico);
			ImageView ivCompanyIcon = (ImageView) userListItem
					.findViewById(R.id.imageforcompanyico);

			TextView tCompanyName = (TextView) userListItem
					.findViewById(R.id.textforcompanyname);

			ImageView ibWithInCollect = (ImageView) userListItem
					.findViewById(R.id.ibforwithcollect);

			lGroupPanel.setVisibility(View.GONE);
			ibWithInCollect.setVisibility(View.VISIBLE);

			// The group name is a string resource id, and zero means the row has no group header.
			if (companyBean.getGroupName() != 0) {
				lGroupPanel.setVisibility(View.VISIBLE);
				tGrouptitle.setText(getContext().getString(
						companyBean.getGroupName()));
				ivGroupIcon.setImageResource(companyBean.getGroupIcon());
			}

			userListItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The caller receives the tapped carrier's name and id through RESULT_OK.
					Intent intent = new Intent();
					intent.putExtra("CompanyName",
							companyBean.getCompanyName());
					intent.putExtra("CompanyCode",
							companyBean.getCompanyId());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});

			tCompanyName.setText(companyBean.getCompanyName());

			if (companyBean.getCompanyIcon() != null) {
				Uri url = Uri.parse(companyBean.getCompanyIcon());
				ivCompanyIcon.setImageURI(url);
			}

			// Type 0 rows have no heart button, type 1 rows show a filled heart, and all other
			// rows show an empty heart.
			if (companyBean.getGroupType() == 0) {
				ibWithInCollect.setVisibility(View.GONE);
			} else if (companyBean.getGroupType() == 1) {
				ibWithInCollect.setImageResource(R.drawable.ico_heart);
			} else {
				ibWithInCollect.setImageResource(R.drawable.ico_heart_empty);
			}

			ibWithInCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reads the row from mListItems, the same list the adapter shows, and moves it
					// between the groups. notifyDataSetChanged then redraws the rows.
					CompanyBean cb = mListItems.get(position);
					if (cb.getGroupType() == 1) {
						CompanyReader.MoveDataToAll(mListItems, cb);
					} else {
						CompanyReader.MoveDataToCollect(mListItems, cb);
					}
					mcla.notifyDataSetChanged();
				}
			});

			return userListItem;
		}

		@Override
		public int getPositionForSection(int section) {
			// Looks up the list position where a section starts; a section number outside
			// mSectionIndex throws IndexOutOfBoundsException.
			return mSectionIndex.get(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns section 0 for every position, whatever its letter.
			return 0;
		}

		@Override
		public Object[] getSections() {
			return mArraySections;
		}
	}

	private CompanyListAdapter mcla;

	private Boolean isWithChars(CharSequence charCache, String nameLowerCase) {
		Boolean isAdd = true;
		// This is a plain substring test, so an empty search string matches every name, because
		// indexOf("") returns 0.
		if (nameLowerCase.indexOf(charCache.toString()) < 0) {
			isAdd = false;
		}
		return isAdd;
	}

	/**
	 * Clears and refills mListItems in place, so the adapter, which holds the same list, shows the
	 * new contents after notifyDataSetChanged. A null query copies every carrier. Any other query
	 * is lower-cased and matched against the lower-cased English name first, then against the
	 * Chinese name, which is used as it is.
	 */
	private void searchList(CharSequence chars) {
		CharSequence charCache = null;
		if (chars != null) {
			charCache = chars.toString().toLowerCase();
		}
		mListItems.clear();
		for (CompanyBean item : mBackupListItems) {

			if (chars == null) {
				mListItems.add(item);
			} else {
				Boolean enWith = isWithChars(charCache, item.getCompanyName()
						.toLowerCase());

				if (enWith == true) {
					mListItems.add(item);
				} else {
					String cnName = item.getCompanyNameCN();
					if (cnName != null) {
						Boolean cnWith = isWithChars(charCache, cnName);
						if (cnWith == true) {
							mListItems.add(item);
						}
					}
				}
			}
		}
		CompanyReader.SortList(mListItems);
	}

	private LinkedList<CompanyBean> mListItems;
	private LinkedList<CompanyBean> mBackupListItems;

	IndexableListView mListView;

	/**
	 * Removes only the first carrier whose id matches; codes that match nothing are ignored.
	 */
	private void removeCarriersByCode(String carriersCode) {
		for (int i = 0; i < mBackupListItems.size(); i++) {
			if (mBackupListItems.get(i).getCompanyId().equals(carriersCode)) {
				mBackupListItems.remove(i);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_listview);
		setTitle(getString(R.string.company_selector_title));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centres the title in the custom action bar from BackBaseActivity; tvTitle is only set
		// there when the activity has an action bar.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvTitle.setLayoutParams(layoutParams);

		mListView = (IndexableListView) findViewById(R.id.listforcompany);

		mBackupListItems = DataBaseUser.getWorker().ReadCompanyCache();

		mListItems = new LinkedList<CompanyBean>();

		String[] itemView = getIntent().getStringArrayExtra("RefusesCarriers");

		if (itemView != null) {
			if (itemView.length > 0) {
				for (int i = 0; i < itemView.length; i++) {
					removeCarriersByCode(itemView[i]);
				}
			}
		}

		// Carriers from this extra are added after the refused codes have been removed, so they
		// are never filtered out by "RefusesCarriers".
		ArrayList<CompanyBean> companyBeans = (ArrayList<CompanyBean>) getIntent().getSerializableExtra("cdbCompanys");

		if(companyBeans != null){
			mBackupListItems.addAll(companyBeans);
		}
		
		// The list is filled before the adapter is created, so the sections cover the whole
		// carrier list.
		searchList(null);

		mcla = new CompanyListAdapter(getBaseContext(),
				R.layout.listitem_company, mListItems);

		mListView.setAdapter(mcla);

		mListView.setFastScrollEnabled(true);

		EditText etSearch = (EditText) findViewById(R.id.etforsearch);

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke runs a new search over the full backup, so deleting characters
				// brings carriers back.
				searchList(s);
				mcla.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
