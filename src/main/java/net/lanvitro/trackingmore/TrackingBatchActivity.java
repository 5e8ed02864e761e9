/*
 * Lets the user assign a carrier to each of several tracking numbers at once, then stores them.
 * onCreate reads the numbers from the launching intent into mItemList and sizes two parallel
 * arrays to match: mCdbCompanys holds each number's candidate companies from the database, and
 * mCarrierCodes holds its chosen carrier code, all three indexed by row. A background task fills
 * the candidates and preselects codes. A row tap or the select-all menu opens
 * CompanySelectorActivity, and onActivityResult writes the returned code back. Each change posts
 * message 0 to notifyHandle, which redraws the list on the UI thread, and onSave persists finished
 * rows while keeping the rest for another pass.
 */
package net.lanvitro.trackingmore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.lanvitro.trackingmore.data.CompanyBean;
import net.lanvitro.trackingmore.data.DataBaseUser;

// 批量选择运营商
public class TrackingBatchActivity extends BackBaseActivity {
		
	/**
	 * Request code for the select-all pick; it must differ from every row index, because
	 * onActivityResult treats any other successful request code as a row position.
	 */
	private final int ALLSETTING = 0x00ffff01;
	
	private ListView mListView;
    private TrackingNumberListAdapter mAdapter;
    /**
     * Tracking numbers shown in the list; the adapter reads this same list, and entry i here
     * matches slot i in both arrays below.
     */
    private 	LinkedList<String> mItemList=new LinkedList<String>();
	/**
	 * Per-row result of getCdbCompanyByNumber, used as an ArrayList of CompanyBean; null until the
	 * background task reaches that row.
	 */
	private Object [] mCdbCompanys=null; 
	/**
	 * Per-row chosen carrier code; null means no carrier yet, which leaves the row blank and keeps
	 * it out of the save.
	 */
	private String [] mCarrierCodes=null;
	
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_trackingid_listview);   
        
        setTitle(getString(R.string.batch_selector_title));
        mListView=(ListView)findViewById(R.id.listforbatch);
       
        // Reads the numbers passed by the caller; a missing array leaves the list empty and both
        // arrays zero length.
        String[] trackingNumbers = getIntent().getExtras().getStringArray("trackingNumberArray");      
        if (trackingNumbers!=null)
        	for (String trackingNumber : trackingNumbers) 
                mItemList.add(trackingNumber);
        
        
        // Sized to match the list; onSave is the only other place they are replaced, and it
        // replaces them together with the list contents.
        mCdbCompanys=new Object [mItemList.size()];
        mCarrierCodes=new String [mItemList.size()];
        
        // ArrayAdapter keeps a reference to mItemList, so later edits to that list show after
        // notifyDataSetChanged.
        mAdapter = new TrackingNumberListAdapter(getBaseContext(), R.layout.listitem_batch_input_tracking, mItemList); 
        mListView.setAdapter(mAdapter); 
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
            @Override
            public void onItemClick(AdapterView<?> parent, View view,  
                    int position, long id) {
                         
            	    Intent intent=new Intent( TrackingBatchActivity.this, CompanySelectorActivity.class);  
         		    // For an ArrayAdapter the id is the row position; the row's cached candidates
         		    // are passed only once loaded, and the position doubles as request code so the
         		    // result returns to that row.
         		    if(mCdbCompanys[(int) id]!=null) intent.putExtra("cdbCompanys",(Serializable)mCdbCompanys[(int) id]); 
                    startActivityForResult(intent,(int) id);           	 
                   
               		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                
            	}
        });  
        // Started after the adapter is set, so each refresh it posts has a list to redraw.
        new GetDataTask().execute();
    }
    
    
    /**
     * Created on the UI thread, so messages sent from the background task are handled there;
     * message 0 redraws the list and any other value is ignored.
     */
    Handler notifyHandle = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			switch (msg.what) {
			case 0:
				mAdapter.notifyDataSetChanged();
			 break;
			default:
			}
			super.handleMessage(msg);
		}
	};
    
       
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	Log.d("onActivityResult","requestCode = "+requestCode+", resultCode = "+resultCode+", data = "+data);

    	
    	// Select-all result: the chosen code overwrites every row, including preselected or
    	// individually picked ones.
    	if (resultCode == RESULT_OK && requestCode == ALLSETTING) {
    		
    		   for(int i = 0; i < mCarrierCodes.length; i++){
    			   mCarrierCodes[i] = data.getExtras().getString("CompanyCode");
		        }
    		   
    		   notifyHandle.sendEmptyMessage(0);
		      
    	} else if (resultCode == RESULT_OK) {
    		
    		   // Any other successful result carries a row index as requestCode; a cancelled pick
    		   // changes nothing.
    		   mCarrierCodes[requestCode] = data.getExtras().getString("CompanyCode");
    		   notifyHandle.sendEmptyMessage(0);
    	}
    	
	}

    
    /**
     * For each number, this loads candidate companies and preselects the first one, unless the
     * user has already chosen one. It posts a refresh after every row, so the list fills in as
     * lookups finish. The result is unused.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> { 
    	@Override
		protected String[] doInBackground(Void... params) {
			
    		for (int i=0;i<mItemList.size() ;i++)
    		{
    			String value=mItemList.get(i);
    			// Kept in mCdbCompanys so a later row tap can hand the same list to the selector.
    			mCdbCompanys[i]=DataBaseUser.getWorker().getCdbCompanyByNumber(value);
    			ArrayList<CompanyBean> companies = (ArrayList<CompanyBean>) mCdbCompanys[i];
	            // Preselects the first candidate only when the row has no code yet, so a pick made
	            // while loading is kept; an empty or null result leaves the row blank.
	            if (companies!=null && companies.size()>0 && mCarrierCodes[i]==null)
	            	mCarrierCodes[i]=companies.get(0).getCompanyId();
	        
	            // Refreshes after each row, so every carrier appears as soon as it is resolved
	            // rather than after the whole batch.
	            notifyHandle.sendEmptyMessage(0);
	            
    		}
        	
        	return null; 
    	}
    
    	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);		
		}
    }
    
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.tracking_batch_menu, menu);
		return true;
		
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
    	 boolean result;

         switch (item.getItemId())
         {
             
        	 // Opens the selector without candidates and under ALLSETTING, so the pick applies to
        	 // all rows.
        	 case R.id.menuSelectAll:
        		 Intent intent = new Intent(TrackingBatchActivity.this, CompanySelectorActivity.class);
                 startActivityForResult(intent, ALLSETTING);
                 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);    
                 
        		result = true;
                 break;
             default:
                 result = super.onOptionsItemSelected(item);
                 break;
         }

         return result;
		
	}
    
    
    // 自定义的一个ArrayAdapter  
    private class TrackingNumberListAdapter extends ArrayAdapter<String> {  
        
    	private int resourceId;  
        public TrackingNumberListAdapter(Context context, int textViewResourceId,  
                List<String> objects) {  
            super(context, textViewResourceId, objects);  
            resourceId = textViewResourceId;  
        }  
  
   
		@Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
                    	
			
            String trackingNumber = getItem(position);   
			LinearLayout userListItem;
            // New rows inflate the item layout into a fresh LinearLayout wrapper, which is why a
            // recycled convertView can be cast back to LinearLayout.
            if (convertView == null) {
            	
            	userListItem=new LinearLayout(getContext());
            	
  				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi.inflate(resourceId,  userListItem, true);
               
            } else { 
            	userListItem= (LinearLayout) convertView; 
            }
            
            TextView tvBatchNumber=(TextView)userListItem.findViewById(R.id.textforbatchnumber);
            TextView tvBatchTracking=(TextView)userListItem.findViewById(R.id.textforbatchtrackingnumber);
            TextView tvBatchCompanyName=(TextView)userListItem.findViewById(R.id.textforbatchcompanyname);
            ImageView ivBatchCompanyIco=(ImageView)userListItem.findViewById(R.id.imageforbatchcompanyico);          

            // Numbers count down: with three rows, position 0 shows 3 and position 2 shows 1.
            tvBatchNumber.setText(String.valueOf(this.getCount()-position));
            tvBatchTracking.setText(trackingNumber);
            
            if (mCarrierCodes[position] != null)
            {
            	// The bean is filled from the database by code on every draw, and its icon path is
            	// parsed into a Uri for the image.
            	CompanyBean companyBean = new CompanyBean(mCarrierCodes[position]);            
                
                tvBatchCompanyName.setText(companyBean.getCompanyName());
                ivBatchCompanyIco.setImageURI(Uri.parse(companyBean.getCompanyIcon()));
            }
            else
            {
            	// A recycled row may still show another number's carrier.
            	tvBatchCompanyName.setText("");
            	ivBatchCompanyIco.setImageDrawable(null);
            }

            return userListItem;  
        }  
    }
    
    /**
     * Stores every row that has a carrier and reloads the main list. If all are stored, it closes.
     * Otherwise the list shrinks to the rows still lacking one, and their carrier slots start
     * empty again.
     */
    public void onSave(View v) { 
	    	
		// Rows without a carrier are gathered here, with numbers and candidate lists kept in the
		// same order.
		LinkedList<String> batchTrackingList = new LinkedList<String>();
		LinkedList<Object> batchCdbList = new LinkedList<Object>();
		
		for(int i=0; i<mItemList.size();i++) {
			
			if (	mCarrierCodes[i] != null)
			{
				String trackingNumber=mItemList.get(i);
				String carrierCode=mCarrierCodes[i];
				
				// Each row with a carrier is written as a tracking entry with that code.
				DataBaseUser.getWorker().AddTrackingHead(trackingNumber,  carrierCode);
				
			} 
			else
			{
				batchTrackingList.add(mItemList.get(i));
				batchCdbList.add(mCdbCompanys[i]);
			}
		}
				
		// Reloads the main list even when some rows remain, so the saved ones show at once.
		MainActivity.runner.reload(true);
		if (batchTrackingList.size() == 0)
		{
			 finish();
		}
		else
		{
			// Rebuilds all three in step: with rows a, b, c where only b has a code, the list
			// becomes a, c, mCdbCompanys keeps the candidates of a and c, and both codes start
			// null.
			mCarrierCodes=new String [batchTrackingList.size()];
			mCdbCompanys=batchCdbList.toArray();
			mItemList.clear();
			mItemList.addAll(batchTrackingList);			
			mAdapter.notifyDataSetChanged();
		}		 
	   	 
   }
    
       
    @Override
    public void finish() {
       super.finish();
       // Finishing always slides back the opposite way, whether it follows onSave or any other
       // close.
       overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

}
