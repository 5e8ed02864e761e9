/*
 * Shows the tracking history of one parcel, identified by the tracking number and carrier code
 * passed in the launching Intent. Each load runs GetDataTask on a pool thread, which fills the
 * shared mTrackingPageData; its onPostExecute copies the source and target event lists into the
 * adapter-backed lists, sorted by descending getTimeOfInt, and sets panels, status badge and push
 * menu item. Company and language pickers return through onActivityResult, which reloads data or
 * resets translation. A switch starts TranslateTask, which stores translations on the event beans
 * that the adapters then show. The stored push state (0, 1 or 2) drives one menu item and
 * ChangePushInfoTask, which also routes remark edits while push is on.
 */
package net.lanvitro.trackingmore;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import net.lanvitro.trackingmore.data.CompanyType;
import net.lanvitro.trackingmore.data.DataBaseUser;
import net.lanvitro.trackingmore.data.PageStates;
import net.lanvitro.trackingmore.data.TrackingPageData;
import net.lanvitro.trackingmore.data.TrackingStateBean;
import net.lanvitro.trackingmore.data.TrackingWorker;
import net.lanvitro.trackingmore.network.HttpsNetWorker;
import net.lanvitro.trackingmore.view.CheckSwitchButton;

/**
 * HandlerLeak covers the anonymous Handler subclass created in the constructor.
 */
@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class TrackingShowerActivity extends BackBaseActivity {

	 // Both come from the launching Intent extras; mCarriersCode is replaced when the user picks a
	 // different source company.
	 private String mTrackingNumber;
	 private String mCarriersCode;
	 // Set only from the target company picker and read only by loads started with isUpdateDes
	 // true.
	 private String mTargetCarriersCode;
	 // One instance for the activity's lifetime: the background task writes into it and
	 // onPostExecute reads it on the UI thread afterwards.
	 TrackingPageData mTrackingPageData;
	 PullToRefreshScrollView mPullRefreshScrollView;
	 // Its handleMessage does nothing, so any message posted to it is dropped.
	 Handler viewFlushHandler;
	 // Request codes for startActivityForResult; onActivityResult tells the three pickers apart
	 // only by these values and SELECT_LANGUAGE, so they must stay distinct.
	 private final int SourceCompanySelected = 0xff02;
	 private final int TargetCompanySelected = 0xff03;
	 // Push state read from the database by FlushMenuItem: 0 hides the push menu item, 1 and 2
	 // show it with different titles; a successful ChangePushInfoTask flips 1 to 2 and 2 to 1.
	 private int mPushType;
	 // Current remarks text; reloaded from the page data after each load and replaced after a
	 // successful edit.
	 private String mNote;
	 // Starts true and is set false only when the source company type is CStateGlobalpost; while
	 // true, tapping the target row opens no picker.
	 private Boolean isExpress = true;
	 
	 private Menu mMenu;
	 private TextView mTextForStatus = null;
	 private TextView mTvSourceNation = null;
	 private TextView mTvTargetNation = null;
	 private TextView mTvSourceCompany = null;
	 private TextView mTvTargetCompany = null;
	 private TextView mTvSourceTele = null;
	 private TextView mTvTargetTele = null;
	 private ImageView mIvSourceCompanyIco = null;
	 private ImageView mIvTargetCompanyIco = null;
	 private RelativeLayout rlhomepageTarget = null;
	 private LinearLayout mLlSource = null;
	 private LinearLayout mLlTarget = null;
	 private LinearLayout llTargetAllPanel = null;
	 private CheckSwitchButton csbOfTranslate = null;
	 private TextView textTargetLanguage;
	 private final static int SELECT_LANGUAGE = 0xf9;
	 // Language code handed to both TranslateTo and the language picker; starts as "en".
	 private String selectedLanguage = "en";
	 private LinearLayout llOfBottom = null;
	 // Set on the first ACTION_MOVE of a drag so the hide animation starts once, and cleared on
	 // ACTION_UP and when the show animation ends.
	 private Boolean isActionning = false;
	 private Animation mAnimationToDown = null;
	 private Animation mAnimationToUp = null;
	 
	 // Non-null means translation has already been started for the current lists, so checking the
	 // switch again only redraws; a refresh or a language change sets it back to null.
	 private TranslateTask translateRunner = null;
	 
	 ProgressDialog progressDialog;
	 ProgressDialog translateProgressDialog;
	 long startTime;
	 
	 private ListView mSourceList;
	 private ListView mTargetList;
	 // Lists the adapters display; itemsCopy refills them in place so the adapters keep the same
	 // list objects.
	 private LinkedList<TrackingStateBean> mSourceItems;
	 private LinkedList<TrackingStateBean> mTargetItems;
	 private TrackingStateListAdapter mSourceAdapter;
	 private TrackingStateListAdapter mTargetAdapter;
	 
	 private RelativeLayout mNothingSource; 
	 private RelativeLayout mNothingTarget; 
	 
	 private LinearLayout mPanelOfTarget;

	 public TrackingShowerActivity()
	 {
		 // Handler() binds to the Looper of the thread constructing the activity.
		 viewFlushHandler = new Handler()
		 {
			 @Override
			 public void handleMessage(Message msg)
			 {

			 }
		 };
	 }
	
	 @Override
	 public void onBackPressed()
	 {
		 super.onBackPressed();
	 }
	 
	 // Calls the network translation synchronously for each bean and stores the result on that
	 // bean, so it must run off the UI thread; with an empty list nothing happens.
	 private void TranslateList(LinkedList<TrackingStateBean> items)
	 {
		 for(TrackingStateBean tsBean : items)
		 {
			 tsBean.setTranslateString(HttpsNetWorker.Single().TranslateTo(tsBean.getTrackingState(), selectedLanguage));
		 }
	 }
	 
	 // Clears dItems rather than replacing it because the adapter holds that list object. The same
	 // bean objects are added, not copies, then sorted; for times 5, 9, 7 the order becomes 9, 7,
	 // 5.
	 private void itemsCopy(LinkedList<TrackingStateBean> sItems,LinkedList<TrackingStateBean> dItems)
	 {
		 dItems.clear();
		 for (TrackingStateBean item : sItems) {
			 dItems.add(item);
		 }
		 Collections.sort(dItems, new TrackingComparator());
	 }
	 
	 private static class TrackingComparator implements Comparator<TrackingStateBean>
	 {

		@Override
		public int compare(TrackingStateBean o1, TrackingStateBean o2) {
			int sortValue1 = o1.getTimeOfInt();
			int sortValue2 = o2.getTimeOfInt();
			// Positive when o2 has the larger value, which places o2 first and gives descending
			// order.
			return sortValue2-sortValue1;
		}
		 
	 }
	 
	 // Must run after setContentView, since every view is looked up in the inflated layout; the
	 // adapters start over empty lists.
	 private void InitViews()
	 {
		 mSourceList = (ListView)findViewById(R.id.listforsource);
		 mTargetList = (ListView)findViewById(R.id.listfortarget);
		 
		 mTvSourceCompany = (TextView)findViewById(R.id.textForSourceCompany);
		 mTvTargetCompany = (TextView)findViewById(R.id.textForTargetCompany); 
		 
		 mTvSourceTele = (TextView)findViewById(R.id.textForSourceTele);
		 mTvSourceNation = (TextView)findViewById(R.id.textForSourceNation);
		 mTvTargetNation = (TextView)findViewById(R.id.textForTargetNation);
		 
		 mIvSourceCompanyIco = (ImageView)findViewById(R.id.imageForSourceCompanyIco);
		 mIvTargetCompanyIco = (ImageView)findViewById(R.id.imageForTargetCompanyIco); 
		 
		 mLlSource = (LinearLayout)findViewById(R.id.linelayoutForSource);
		 mLlTarget = (LinearLayout)findViewById(R.id.linelayoutForTarget);
		 llTargetAllPanel = (LinearLayout)findViewById(R.id.llTargetAllPanel);
		 
		 mNothingSource = (RelativeLayout)findViewById(R.id.nothingSource);
		 mNothingTarget = (RelativeLayout)findViewById(R.id.nothingTarget);
		 
		 mPanelOfTarget = (LinearLayout)findViewById(R.id.panelOfTraget);
		 
		 mTextForStatus = (TextView)findViewById(R.id.textForStatus);
		 
		 llOfBottom = (LinearLayout)findViewById(R.id.llOfbottom);
		 
		 mSourceItems = new LinkedList<TrackingStateBean>(); 
		 mTargetItems = new LinkedList<TrackingStateBean>(); 
		 mSourceAdapter = new TrackingStateListAdapter(getBaseContext(), R.layout.lisitem_tracking_state, mSourceItems);
		 mTargetAdapter = new TrackingStateListAdapter(getBaseContext(), R.layout.lisitem_tracking_state, mTargetItems);
		 
		 csbOfTranslate = (CheckSwitchButton)findViewById(R.id.csbOfTranslate);
		 
		 textTargetLanguage = (TextView)findViewById(R.id.textTargetLanguage);
		 rlhomepageTarget = (RelativeLayout)findViewById(R.id.rlhomepageTarget);
		 
		 mSourceList.setAdapter(mSourceAdapter);
		 mTargetList.setAdapter(mTargetAdapter);
		 // Each adapter needs its ListView to resize it in setListViewHeight.
		 mSourceAdapter.setListView(mSourceList);
		 mTargetAdapter.setListView(mTargetList);
		 
		 mAnimationToDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
		 mAnimationToUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
		 
		 // The first check with no runner starts a translation; every other change, including
		 // unchecking, only redraws so rows switch between translated and original text.
		 csbOfTranslate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(translateRunner == null && isChecked)
				{
					// This dialog is dismissed by TranslateTask.onPostExecute.
					translateProgressDialog = ProgressDialog.show(TrackingShowerActivity.this, getString(R.string.tip_translate_title), getString(R.string.tip_translate_loading));
					translateRunner = new TranslateTask();
					translateRunner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else
				{
					mSourceAdapter.notifyDataSetChanged();
					mTargetAdapter.notifyDataSetChanged();
				}
			}
		});
		 
		 mAnimationToDown.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The bottom bar is removed from layout only after the slide-down animation
				// finishes.
				llOfBottom.setVisibility(View.GONE);
			}
		});
		 
		 mAnimationToUp.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Made visible at the start so the slide-up animation is seen.
				llOfBottom.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				isActionning = false;
			}
		});
		 
	 }
	 
	 public void onClickHomeSource(View view)
	 {
		 // Returns silently when there is no source company or it has no home page; otherwise
		 // opens that address with ACTION_VIEW.
		 if(mTrackingPageData.getSourceCompany() == null || mTrackingPageData.getSourceCompany().getHomePage() == null)
			 return;
		 Intent intent = new Intent();
		 intent.setAction(Intent.ACTION_VIEW);
		 Uri content_url = Uri.parse(mTrackingPageData.getSourceCompany().getHomePage());
		 intent.setData(content_url);
		 startActivity(intent);
	 }
	 
	 public void onClickHomeTarget(View view)
	 {
		 // Same as onClickHomeSource, but for the target company.
		 if(mTrackingPageData.getTargetCompany() == null || mTrackingPageData.getTargetCompany().getHomePage() == null)
			 return;
		 Intent intent = new Intent();
		 intent.setAction(Intent.ACTION_VIEW);
		 Uri content_url = Uri.parse(mTrackingPageData.getTargetCompany().getHomePage());
		 intent.setData(content_url);
		 startActivity(intent);
	 }
	    
	 @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // The target picker reloads through UpdateTrackingDest (isUpdateDes true) using the newly
		 // chosen target code.
		 if(requestCode == TargetCompanySelected && resultCode == Activity.RESULT_OK)
		 {
			 mTargetCarriersCode = data.getExtras().getString("CompanyCode");
			 StartGetDataTask(true,true);
		 }
		 else if(requestCode == SourceCompanySelected && resultCode == Activity.RESULT_OK)
		{
			String companyCode = data.getExtras().getString("CompanyCode");
			// The database change is made with the old mCarriersCode before that field is
			// overwritten; reversing these lines would pass the new code twice.
			DataBaseUser.getWorker().ChangeTrackingCompany(mTrackingNumber, mCarriersCode, companyCode);
			mCarriersCode = companyCode;
			StartGetDataTask(true);
		}
		 else if(requestCode == SELECT_LANGUAGE && resultCode == Activity.RESULT_OK)
		{
			String languageCode = data.getStringExtra("Language");
			String languageName = data.getStringExtra("LanguageName");
			textTargetLanguage.setText(languageName);
			selectedLanguage = languageCode;
			// Unchecking fires the switch listener, which only redraws with original text;
			// clearing translateRunner afterwards makes the next check translate into the new
			// language.
			csbOfTranslate.setChecked(false);
			translateRunner = null;
		}
	 }
	 
	 public void onClick(View view)
	 {
		 switch (view.getId()) {
		 case R.id.rlOfTarget:
		 {
			 // Only a non-express page (isExpress false) lets the user choose the target company.
			 if(!isExpress)
			 {
			 Intent intent = new Intent(this, CompanySelectorActivity.class);
			 startActivityForResult(intent, TargetCompanySelected);
			 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			 }
			 break;
		 }
		 case R.id.rlOfSource:
		 {
			 Intent intent = new Intent(this, CompanySelectorActivity.class);
			 // The carriers listed by the database for this number are passed to the picker as
			 // "RefusesCarriers".
			 String[] refusesCarriers = DataBaseUser.getWorker().getRefuseCarriers(mTrackingNumber);
			 intent.putExtra("RefusesCarriers", refusesCarriers);
			 startActivityForResult(intent, SourceCompanySelected);
			 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			 break;
		 }
		 default:
			 break;
		}
	 }
	 
	 public void onChangeLanguage(View view)
	 {
		 Intent intent = new Intent(this, LanguageSelectorActivity.class);
		 // The current language code is passed so the picker receives the selection in use.
		 intent.putExtra("Translate", selectedLanguage);
		 startActivityForResult(intent, SELECT_LANGUAGE);
		 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	 }
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.activity_express_infoview);
	   ActionBar actionBar = getActionBar();
	   // Shows the up affordance and hides the app icon in the action bar.
	   actionBar.setDisplayHomeAsUpEnabled(true);
	   actionBar.setDisplayShowHomeEnabled(false);
	   Intent intent = getIntent();
	   // getExtras() is dereferenced directly, so the activity must be started with these extras.
	   mTrackingNumber = intent.getExtras().getString("trackingNumber");
	   mCarriersCode = intent.getExtras().getString("carriersCode");
	   mTrackingPageData = new TrackingPageData();
	   setTitle(mTrackingNumber);
	   mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
	   mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
	   {
		   @Override
		   public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			   // A pull reloads with isFlush true and drops the translation state; translateRunner
			   // is cleared first, so unchecking the switch only redraws.
			   StartGetDataTask(true);
			   translateRunner = null;
			   csbOfTranslate.setChecked(false);
		   }
	   });
	   // Hides the bottom bar while the content is dragged and shows it again on release;
	   // returning false leaves the touch to the scroll view, so scrolling still works.
	   mPullRefreshScrollView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

		   @Override
		   public boolean onTouch(View v, MotionEvent event) {
			   switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isActionning) {
					isActionning = true;
					llOfBottom.startAnimation(mAnimationToDown);
				}
				break;
			case MotionEvent.ACTION_UP:
				isActionning = false;
				llOfBottom.startAnimation(mAnimationToUp);
				break;
			default:
				break;
			}
			return false;
		   }
	   });
	   // Views are bound only after the listeners above are set, and must be bound before the
	   // first load, whose onPostExecute uses them.
	   InitViews();
	   // The first load uses isFlush false; refreshes and company changes pass true.
	   StartGetDataTask(false);
	   }
	    
	   private void StartGetDataTask(Boolean isFlush)
	   {
		   // Defaults isUpdateDes to false, so GetTrackingByNumber is used.
		   StartGetDataTask(isFlush,false);
	   }
	   
	   private void StartGetDataTask(Boolean isFlush,Boolean isUpdateDes)
	   {
		   // Touching outside only dismisses the dialog; the task keeps running and onPostExecute
		   // still updates the views.
		   progressDialog = ProgressDialog.show(TrackingShowerActivity.this, getString(R.string.tip_loading_title), getString(R.string.tip_loading_content));
		   progressDialog.setCanceledOnTouchOutside(true);
		   GetDataTask dataTask = new GetDataTask();
		   // The two flags travel as params[0] and params[1] of doInBackground.
		   dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,isFlush,isUpdateDes);
	   } 
	   
	   private class GetDataTask extends AsyncTask<Boolean, Void, String[]> {
		   
		protected String[] doInBackground(Boolean... params) {
		   try {
			// Waits 400 ms before loading; an interruption only prints the trace and loading
			// continues.
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		   Boolean isFlush = params[0];
		   Boolean isUpdateDes = params[1];
	       // isUpdateDes selects a destination update with mTargetCarriersCode; otherwise a plain
	       // lookup honouring isFlush. Both fill mTrackingPageData and return nothing, and the
	       // null result is not read.
	       if(isUpdateDes)
	    	   TrackingWorker.UpdateTrackingDest(mTrackingNumber,mCarriersCode, mTargetCarriersCode, mTrackingPageData);
	       else
	    	   TrackingWorker.GetTrackingByNumber(mTrackingNumber,mCarriersCode, mTrackingPageData,isFlush);
	       return null;
	   }
	   
	   /**
	    * Maps the page state to a badge colour and text; null is shown like PStatePending, and a
	    * value outside these cases leaves the badge unchanged.
	    */
	   private void StatusShow(PageStates pageStates)
	   {
		   if (pageStates == null) {
			   mTextForStatus.setBackgroundResource(R.drawable.shape_radius_state_notfound);
			   mTextForStatus.setText(getString(R.string.package_state_pending));
               return;
		   }
		   switch (pageStates) {
		   case PStateTransit:
		   {
			   mTextForStatus.setBackgroundResource(R.drawable.shape_radius_state_transit);
			   mTextForStatus.setText(getString(R.string.package_state_transit));
			   break;
		   }
		   case PStateDelivered:
		   {
			   mTextForStatus.setBackgroundResource(R.drawable.shape_radius_state_delivered);
			   mTextForStatus.setText(getString(R.string.package_state_delivered));
			   break;
		   }
		   case PStateUndelivered:
		   {
			   mTextForStatus.setBackgroundResource(R.drawable.shape_radius_state_undelivered);
			   mTextForStatus.setText(getString(R.string.package_state_undelivered));
			   break;
		   }
		   case PStatePickup:
		   {
			   mTextForStatus.setBackgroundResource(R.drawable.shape_radius_state_pickup);
			   mTextForStatus.setText(getString(R.string.package_state_pickup));
			   break;
		   }
		   case PStateException:
		   {
			   mTextForStatus.setBackgroundResource(R.drawable.shape_radius_state_exception);
			   mTextForStatus.setText(getString(R.string.package_state_exception));
			   break;
		   }
		   case PStateExpired:
			   {
				   mTextForStatus.setBackgroundResource(R.drawable.shape_radius_state_expired);
				   mTextForStatus.setText(getString(R.string.package_state_expired));
				   break;
			   }
		   case PStateNotfound:
		   {
			   mTextForStatus.setBackgroundResource(R.drawable.shape_radius_state_notfound);
			   mTextForStatus.setText(getString(R.string.package_state_notfound));
			   break;
		   }
		   case PStatePending:
		   {
			   mTextForStatus.setBackgroundResource(R.drawable.shape_radius_state_notfound);
			   mTextForStatus.setText(getString(R.string.package_state_pending));
			   break;
		   }
		   default:
			    break;
	   	   }
	   }

	   @Override
	   protected void onPostExecute(String[] result) {
	     // Shown first so each load starts from a visible target panel; later steps may hide it
	     // again.
	     mPanelOfTarget.setVisibility(View.VISIBLE);
	     // A non-empty remark replaces the tracking number in the title; otherwise the title is
	     // left as is.
	     if(mTrackingPageData.getTrackRemarks() != null && !mTrackingPageData.getTrackRemarks().equals(""))
	  	      setTitle(mTrackingPageData.getTrackRemarks());
	  	 if(progressDialog != null) progressDialog.dismiss();
	  	 Boolean sourceNothing = false;
	     // A null source list hides both lists and the target placeholder and shows only the
	     // source placeholder; sourceNothing lets the target branch skip work already done.
	     if(mTrackingPageData.getSourceList() != null)
	     {
	    	 itemsCopy(mTrackingPageData.getSourceList(), mSourceItems);
	    	 mSourceList.setVisibility(View.VISIBLE);
	    	 mNothingSource.setVisibility(View.GONE);
	     }
	     else
	     {
	    	mNothingSource.setVisibility(View.VISIBLE);
	    	mSourceList.setVisibility(View.GONE);
	    	mTargetList.setVisibility(View.GONE);
	    	mNothingTarget.setVisibility(View.GONE);
	    	sourceNothing = true;
	     }
	     // A null target list hides the whole target panel.
	     if(mTrackingPageData.getTargetList() != null)
	     {
	    	 itemsCopy(mTrackingPageData.getTargetList(), mTargetItems);
	    	 mTargetList.setVisibility(View.VISIBLE);
	    	 mNothingTarget.setVisibility(View.GONE);
	     }
	     else
	     {
	    	 mPanelOfTarget.setVisibility(View.GONE);
	    	 if(!sourceNothing) mTargetList.setVisibility(View.GONE);
	     }
	     // Both adapters are refreshed after both copies, which also resets their row-height
	     // arrays to the new counts.
	     mSourceAdapter.notifyDataSetChanged();
	     mTargetAdapter.notifyDataSetChanged();
	  	 if(mTrackingPageData.getSourceCompany() != null )
	  	 {
	  		 // An express source company hides the target panel even when a target list exists.
	  		 if(mTrackingPageData.getSourceCompany().getCompanyType() == CompanyType.CStateExpress) mPanelOfTarget.setVisibility(View.GONE);
	  		 if(mTrackingPageData.getSourceCompany().getCompanyType() == CompanyType.CStateGlobalpost) isExpress = false;
	  		 mLlSource.setVisibility(View.VISIBLE);
	  		 String nationName = mTrackingPageData.getSourceCompany().getNationName();
	  		 // A null or empty nation name falls back to the unknown text.
	  		 if (nationName == null || nationName.equals("")) nationName = getString(R.string.tip_unknown);
	  		 mTvSourceNation.setText(getString(R.string.tip_source_title) + " - " + nationName);
	  		 mTvSourceCompany.setText(mTrackingPageData.getSourceCompany().getCompanyInfo());
	  		 if(mTrackingPageData.getSourceCompany().getCompanyIcon() != null)
	  		 {
	  		 // The icon string is parsed as a URI and loaded directly into the image view.
	  		 Uri uri = Uri.parse(mTrackingPageData.getSourceCompany().getCompanyIcon()); 
	  		 mIvSourceCompanyIco.setImageURI(uri);
	  		 }
	  	 }
	  	 else
	  	 {
	  		 mLlSource.setVisibility(View.GONE);
	  		 mTvSourceNation.setText(getString(R.string.tip_source_title) + " - " + getString(R.string.tip_unknown));
	  	 }
	  	 String targetNationName = null;
	  	 if(mTrackingPageData.getTargetCompany() != null )
	  	 {
	  		 mLlTarget.setVisibility(View.VISIBLE);
	  		 targetNationName = mTrackingPageData.getTargetCompany().getNationName();
	  		 mTvTargetCompany.setText(mTrackingPageData.getTargetCompany().getCompanyInfo());
	  		 if(mTrackingPageData.getTargetCompany().getCompanyIcon() != null)
	  		 {
	  		 Uri uri = Uri.parse(mTrackingPageData.getTargetCompany().getCompanyIcon()); 
	  		 mIvTargetCompanyIco.setImageURI(uri);
	  		 }
	  	 }
	  	 else
	  	 {
	  		 mLlTarget.setVisibility(View.GONE);
	  	 }
	  	 // The target company's nation wins; the page-level target nation is used only when that
	  	 // is null.
	  	 if(targetNationName == null && mTrackingPageData.getTargetNation() != null)
	  	 {
	  		 targetNationName = mTrackingPageData.getTargetNation();
	  	 }
	  	 // Both target areas are reset to visible, then at most one is hidden for express sources:
	  	 // an unknown target nation hides the whole target panel, while a known one makes the home
	  	 // page row INVISIBLE, keeping its space.
	  	 llTargetAllPanel.setVisibility(View.VISIBLE);
	  	 rlhomepageTarget.setVisibility(View.VISIBLE);
	  	 if(targetNationName == null || targetNationName.equals(""))
	  	 {
	  		targetNationName = getString(R.string.tip_unknown);
	  		if(mTrackingPageData.getSourceCompany() != null && mTrackingPageData.getSourceCompany().getCompanyType() == CompanyType.CStateExpress) llTargetAllPanel.setVisibility(View.GONE);
	  	 }
	  	 else
	  	 {
	  		 if(mTrackingPageData.getSourceCompany() != null && mTrackingPageData.getSourceCompany().getCompanyType() == CompanyType.CStateExpress) rlhomepageTarget.setVisibility(View.INVISIBLE);
	  	 }
	  	 mTvTargetNation.setText(getString(R.string.tip_target_title) + " - " + targetNationName);
	  	 StatusShow(mTrackingPageData.getPageState());
	     // Ends the pull-to-refresh indicator for every load, including loads not started by a
	     // pull.
	     mPullRefreshScrollView.onRefreshComplete();
	     super.onPostExecute(result);
	     mNote = mTrackingPageData.getTrackRemarks();
	     // Push state is read again from the database after each load, because a company change
	     // alters which record is used.
	     FlushMenuItem();
	   }
	  }
	 
	 // Translates the current rows in the background; the copied lists hold the same bean objects,
	 // so the displayed rows pick up the stored translations once the adapters redraw.
	 private class TranslateTask extends AsyncTask<Void, Void, Void> {
		 // Copies of the displayed lists, taken on the UI thread, which refills those lists on a
		 // refresh.
		 private final LinkedList<TrackingStateBean> sourceItems = new LinkedList<TrackingStateBean>(mSourceItems);
		 private final LinkedList<TrackingStateBean> targetItems = new LinkedList<TrackingStateBean>(mTargetItems);
		   
		 protected Void doInBackground(Void... params) {
		   // Works on the copies from a background thread. Empty lists are skipped.
		   if(sourceItems.size() > 0)
	       TranslateList(sourceItems);
		   if(targetItems.size() > 0)
			   TranslateList(targetItems);
	       return null;
	   }

	   @Override
	   protected void onPostExecute(Void result) {
	     super.onPostExecute(result);
	     // Redraws so getView shows the new translations while the switch is checked.
	     mSourceAdapter.notifyDataSetChanged();
	     mTargetAdapter.notifyDataSetChanged();
	     translateProgressDialog.dismiss();
	   }
	  }
	 
	 @Override
	 public void onWindowFocusChanged(boolean hasFocus)
	 {
		 super.onWindowFocusChanged(hasFocus);
	 }
	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu)
	 {
		 getMenuInflater().inflate(R.menu.tracking_page_menu, menu);
		 mMenu = menu;
		 // Index 4 is treated as the push item and stays hidden until FlushMenuItem has read the
		 // push state.
		 mMenu.getItem(4).setVisible(false);
		 return true;
	 }
	 
	 private void FlushMenuItem()
	 {
		 // Example: 1 shows the item with the menu_push_swich title, 2 with menu_push_swich_off;
		 // any other value except 0 leaves the item unchanged.
		 mPushType = DataBaseUser.getWorker().IsNeedPush(mTrackingNumber, mCarriersCode);
		 MenuItem pushItem = mMenu.getItem(4);
		 if(mPushType == 0)
			 pushItem.setVisible(false);
		 else if(mPushType == 1)
		 {
			 pushItem.setVisible(true);
			 pushItem.setTitle(getString(R.string.menu_push_swich));
		 }
		 else if(mPushType == 2)
		 {
			 pushItem.setVisible(true);
			 pushItem.setTitle(getString(R.string.menu_push_swich_off));
		 }
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem menuItem)
	 {
		 boolean isHandle = false;
		 int id = menuItem.getItemId();
		 // Builds a remarks dialog with a 100 px spacer above an edit field and 100 px side
		 // padding, prefilled with the current remark.
		 if(id == R.id.itemedit)
		 {
			 LinearLayout contentLayout = new LinearLayout(this); 
			 LinearLayout linearLayout = new LinearLayout(this);
			 final EditText inputRemarks = new EditText(this);
			 // Caps the remark at 20 characters.
			 inputRemarks.addTextChangedListener(new TextFilter(true, 0, 20));
			 LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			 contentLayout.setOrientation(LinearLayout.VERTICAL); 
	         contentLayout.setLayoutParams(paramsContent);
	         LinearLayout.LayoutParams paramEdit = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	         LinearLayout.LayoutParams paramLinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
	         paramLinear.weight = 1;
	         linearLayout.setLayoutParams(paramLinear);
	         contentLayout.addView(linearLayout);
	         contentLayout.addView(inputRemarks);
	         contentLayout.setPadding(100, 0, 100, 0);
	         inputRemarks.setLayoutParams(paramEdit);
	         if(mNote != null) inputRemarks.setText(mNote);
	         AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle(R.string.edit_remarks_title).setView(contentLayout)
			 .setNegativeButton(R.string.button_canel, null);
			 builder.setPositiveButton(R.string.button_ok,
		             new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int which) {
		                	 String remarks = inputRemarks.getText().toString();
		                	 // Remarks shorter than 2 characters are rejected with a toast and
		                	 // nothing is saved.
		                	 if(remarks.length()<2)
		                		 Toast.makeText(TrackingShowerActivity.this,getString(R.string.tip_remark_input_error), 3000).show();
		                	 else {
		                		 // With push off or unavailable the remark is saved locally only;
		                		 // with push on (2) it is sent through ChangePushInfoTask, which
		                		 // saves it locally only if the submission succeeds.
		                		 if(mPushType == 0 || mPushType == 1)
		                		 {
		                			 setTitle(remarks);
			                		 DataBaseUser.getWorker().SetTrackingRemarks(mTrackingNumber, mCarriersCode, remarks);
			                		 Toast.makeText(TrackingShowerActivity.this,getString(R.string.tip_remark_success), 3000).show();
			                		 mNote = remarks;
		                		 }
		                		 else
		                			 new ChangePushInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,remarks);
		                	 }
		                 }
		             });
			 builder.show();
			 isHandle = true;
		 }
		 else if(id == R.id.itemcopynumber)
		 {
			 MainActivity.runner.copy(mTrackingNumber);
			 Toast.makeText(TrackingShowerActivity.this,getString(R.string.tip_copy_number_success), 3000).show();
			 isHandle = true;
		 }
		 else if(id == R.id.itemcopycontent)
		 {
			 // A null content produces the failure toast instead of copying.
			 String content = mTrackingPageData.getContent();
			 if(content != null)
			 {
				 MainActivity.runner.copy(content);
				 Toast.makeText(TrackingShowerActivity.this,getString(R.string.tip_copy_content_success), 3000).show(); 
			 }
			 else
			 {
				 Toast.makeText(TrackingShowerActivity.this,getString(R.string.tip_copy_content_fail),3000).show(); 
			 }
			 isHandle = true;
		 }
		 else if(id == R.id.itemopenpush)
		 {
			 // Started without arguments, the task toggles push: state 1 turns it on, state 2
			 // turns it off.
			 new ChangePushInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			 isHandle = true;
		 }
		 else if(id == R.id.itemshare)
		 {
			 // Sends the share text as text/plain through a chooser; a null text gives the failure
			 // toast.
			 String content = mTrackingPageData.getShareString();
			 if(content != null)
			 {
				 Intent shareIntent = new Intent();
				 shareIntent.setAction(Intent.ACTION_SEND);
				 shareIntent.putExtra(Intent.EXTRA_TEXT,content);
				 shareIntent.setType("text/plain");
				 startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share_to)));
			 }
			 else
				 Toast.makeText(TrackingShowerActivity.this,getString(R.string.tip_share_fail),3000).show();
			 isHandle = true;
		 }
		 else
			 isHandle = super.onOptionsItemSelected(menuItem);
		 return isHandle;
	 }
	 
	 // Chooses one of three submissions from mPushType and the optional remark argument;
	 // isChangeNote tells onPostExecute whether a remark change or a push toggle was attempted. A
	 // state of 0 yields false without any request.
	 private class ChangePushInfoTask extends AsyncTask<String, Void, Boolean>
	 {
		 Boolean isChangeNote = false; 
		 @Override
		 protected Boolean doInBackground(String... args) {
			 String argOne = null;
			 if(args.length >= 1)
				 argOne = args[0];
			 Boolean isSucceed;
			 if(mPushType == 1)
				 isSucceed = HttpsNetWorker.Single().SubmitPushInfo(mTrackingNumber, mCarriersCode, mNote, LoadPageActivity.getPushRid(),false);
			 else if(mPushType == 2)
			 {
				 if(argOne != null)
				 {
					 isChangeNote = true;
					 isSucceed = HttpsNetWorker.Single().SubmitPushInfo(mTrackingNumber, mCarriersCode,argOne, LoadPageActivity.getPushRid(),false);
					 // mNote is replaced only after a successful submission, so onPostExecute
					 // saves the new remark.
					 if(isSucceed) mNote = argOne;
				 }
				 else
					 isSucceed = HttpsNetWorker.Single().SubmitPushInfo(mTrackingNumber, mCarriersCode, null, LoadPageActivity.getPushRid(),true);
			 }
			 else isSucceed = false;
			 return isSucceed;
			 
		 }

		 @Override
		 protected void onPostExecute(Boolean succeeded) {
			 // On success the database and mPushType are updated and the menu item retitled; a
			 // remark change leaves the push state as it is.
			 if(succeeded)
			 {
				 if(mPushType == 1)
				 {
					 DataBaseUser.getWorker().ChangePushState(mTrackingNumber, mCarriersCode, true);
					 mPushType = 2;
					 Toast.makeText(TrackingShowerActivity.this,getString(R.string.tip_open_push_succees), 3000).show(); 
				 }
				 else if(mPushType == 2)
				 {
					 if(isChangeNote)
					 {
						 setTitle(mNote);
	                	 DataBaseUser.getWorker().SetTrackingRemarks(mTrackingNumber, mCarriersCode, mNote);
	                	 Toast.makeText(TrackingShowerActivity.this,getString(R.string.tip_remark_success), 3000).show();
					 }
					 else
					 {
						 mPushType = 1;
						 DataBaseUser.getWorker().ChangePushState(mTrackingNumber, mCarriersCode, false);
						 Toast.makeText(TrackingShowerActivity.this,getString(R.string.tip_close_push_succees), 3000).show();
					 }
				 }
				 FlushMenuItem();
			 }
			 else
			 {
				 // Failure only shows a toast; state 0 shows none.
				 if(mPushType == 1)
				 {
					 Toast.makeText(TrackingShowerActivity.this,getString(R.string.tip_open_push_fail), 3000).show(); 
				 }
				 else if(mPushType == 2)
				 {
					 if(isChangeNote)
						 Toast.makeText(TrackingShowerActivity.this,getString(R.string.tip_remark_fail), 3000).show();
					 else
						 Toast.makeText(TrackingShowerActivity.this,getString(R.string.tip_close_push_fail), 3000).show();
				 }
			 }
			 super.onPostExecute(succeeded);
		 }
		 
	 }
	 
	 @Override
	 public void finish()
	 {
		 // Every exit through finish, including the back key's default handling, also calls
		 // MainActivity.runner.reload().
		 super.finish();
		 MainActivity.runner.reload();
	 }
	 
	 // Limits an Editable's length by deleting its last character when the text exceeds maxLength;
	 // a maxLength of 0 or less disables the limit.
	 private class TextFilter implements TextWatcher
	  {
		  
		  private int maxLength = 0;
		  private Boolean inputTask = false;
		  private int inputType = 0;
		  
		  public TextFilter(Boolean iTask,int inType,int maxLen)
		  {
			  inputTask = iTask;
			  inputType = inType;
			  maxLength = maxLen;
		  }

		@Override
		public void afterTextChanged(Editable edt) {
			try {
				String temp = edt.toString();
				// Editing the Editable here calls afterTextChanged again, so pasting 25 characters
				// with a limit of 20 trims one character per call until 20 remain. Any exception
				// is swallowed.
				if(temp.length()>maxLength && maxLength > 0)
				{
					edt.delete(temp.length()-1, temp.length());
					
				}
			} catch(Exception e){}
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	  }
	 
	 // Displays event rows and resizes its ListView to the sum of the measured row heights, so all
	 // rows fit without the list scrolling on its own.
	 private class TrackingStateListAdapter extends ArrayAdapter<TrackingStateBean> {

		 private int resourceId;
		 private int[] mItemHs;
		 private ListView mBaseListView;
		 private Boolean mLayoutChange = true;

		 public TrackingStateListAdapter(Context context, int resource, List<TrackingStateBean> objects) {
		  super(context, resource, objects);
		  resourceId = resource;
		  mItemHs = new int[objects.size()];
		  InitItemsHeight();
		 }
		 
		 private void InitItemsHeight()
		 {
			 // Reallocated to the current count on every notifyDataSetChanged, so positions passed
			 // to getView stay inside the array after the list grows.
			 mItemHs = new int[getCount()];
			 for(int i=0;i<mItemHs.length;i++)
			 {
				 mItemHs[i] = 0;
			 }
		 }
		 
		 @Override
		 public void notifyDataSetChanged()
		 {
			 // Must happen before super.notifyDataSetChanged, which triggers getView calls that
			 // write into the array.
			 InitItemsHeight();
			 super.notifyDataSetChanged();
		 }
		 
		 public void setListView(ListView listView)
		 {
			 mBaseListView = listView;
		 }
		 
		 public ListView getListView()
		 {
			 return mBaseListView;
		 }
		 
		 public void setListViewHeight()
		 {
			 int height = 0;
			 for(int h : mItemHs)
				 height+=h;
			    ViewGroup.LayoutParams params = mBaseListView.getLayoutParams();
			    // Example: rows measured at 60, 80 and 60 give a list height of 210.
			    params.height = height + 10;
			    mBaseListView.setLayoutParams(params);
		 }
		 
		 @Override
		 public View getView(final int position, View convertView, ViewGroup parent) {
			  final TrackingStateBean tsBean = getItem(position);// 获取当前项的ViewItem实例
			  if(tsBean == null) Log.d("getView", "tsBean is null");
			  LinearLayout userListItem;
			  // New rows inflate the item layout into a fresh LinearLayout; recycled rows are
			  // reused and only their contents are reset.
			  if (convertView == null) {
			   userListItem = new LinearLayout(getContext());
			   LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			   vi.inflate(resourceId, userListItem, true);
			  } else {
				  userListItem = (LinearLayout) convertView;
			  }
			  final LinearLayout layout = userListItem;
			  ImageView ivState = (ImageView)userListItem.findViewById(R.id.imagefortrackingstate);
			  TextView tvTracingTime = (TextView)userListItem.findViewById(R.id.textfortrackingtime);
			  TextView tvTracingState = (TextView)userListItem.findViewById(R.id.textfortrackingstate);
			  RelativeLayout rlView = (RelativeLayout)userListItem.findViewById(R.id.lineforview);
			  // The first row, which holds the largest getTimeOfInt after sorting, gets the ok
			  // icon; others get the dot.
			  if(position == 0)
				  ivState.setImageResource(R.drawable.ico_ok_sign);
			  else
			 	  ivState.setImageResource(R.drawable.ico_dot_circle_alt);
			  
			  // Translated text is used only while the switch is checked and this bean already has
			  // a translation; otherwise the original state is shown.
			  if(csbOfTranslate.isChecked() && tsBean.getTranslateString() != null)
			  {
				  tvTracingState.setText(tsBean.getTranslateString());
			  }
			  else
			  {
				  tvTracingState.setText(tsBean.getTrackingState());
			  }
			  tvTracingTime.setText(tsBean.getTimeOfString());
			  // The last row hides its line view; INVISIBLE keeps the row height unchanged.
			  rlView.setVisibility(position == getCount()-1 ? View.INVISIBLE : View.VISIBLE);
			  
			  // Record the row's measured height once laid out, then resize the list to fit all rows
			  userListItem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				mItemHs[position] = layout.getHeight();
				// The listener removes itself after one layout, so each getView records its row's
				// height once.
				layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				setListViewHeight();
			}
			});
			  
			  return userListItem;
		}

		}
	 

}
