/*
 * Holds the data for one tracking page: the source carrier and an optional destination carrier,
 * the destination nation, the page state, the tracking id, remarks, and one ordered list of
 * TrackingStateBean events per carrier. Callers fill it through setters. getShareString and
 * getContent then render it as text, and getContent labels the state through
 * TrackingBean.toStringByState and localized strings from MainActivity.runner.
 */
package net.lanvitro.trackingmore.data;

import java.util.LinkedList;

import net.lanvitro.trackingmore.MainActivity;
import net.lanvitro.trackingmore.R;

/**
 * Save for Page of tracking
 */
public class TrackingPageData {
	
	//source company info
	private CompanyBean mSourceCompany;
	
	public CompanyBean getSourceCompany() {
		return mSourceCompany;
	}

	public void setSourceCompany(CompanyBean mSourceCompany) {
		this.mSourceCompany = mSourceCompany;
	}

	private String mTargetNation;
	
	public String getTargetNation() {
		return mTargetNation;
	}

	public void setTargetNation(String mTargetNation) {
		this.mTargetNation = mTargetNation;
	}

	private CompanyBean mTargetCompany;
	
	public CompanyBean getTargetCompany() {
		return mTargetCompany;
	}

	public void setTargetCompany(CompanyBean mTargetCompany) {
		this.mTargetCompany = mTargetCompany;
	}

	//state of current page
	private PageStates mPageState;
	
	public PageStates getPageState() {
		return mPageState;
	}

	public void setPageState(PageStates mPageState) {
		this.mPageState = mPageState;
	}

	//list for source page 
	private LinkedList<TrackingStateBean> mSourceList;
	
	public LinkedList<TrackingStateBean> getSourceList() {
		return mSourceList;
	}

	public void setSourceList(LinkedList<TrackingStateBean> mSourceList) {
		this.mSourceList = mSourceList;
	}

	//list for target page
	private LinkedList<TrackingStateBean> mTargetList;
	
	public LinkedList<TrackingStateBean> getTargetList() {
		return mTargetList;
	}

	public void setTargetList(LinkedList<TrackingStateBean> mTargetList) {
		this.mTargetList = mTargetList;
	}
	
	//tracking number of source
	private String mTrackingId;
	
	public String getTrackingId() {
		return mTrackingId;
	}

	public void setTrackingId(String mTrackingId) {
		this.mTrackingId = mTrackingId;
	}
	
	private String mTrackRemarks;
	
	public String getTrackRemarks() {
		return mTrackRemarks;
	}

	/**
	 * set summary remarks
	 */
	public void setTrackRemarks(String trackRemarks) {
		this.mTrackRemarks = trackRemarks;
	}

	/**
	 * get share string
	 */
	public String getShareString() {
		// The link needs the source company's id, so without a source company null is returned.
		if(mSourceCompany == null)
			return null;
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append(mSourceCompany.getCompanyName());
		// The destination name is added only when a target company with a name exists. For
		// example, source "A", target "B" and id "123" give the prefix "A B 123:", and with no
		// target the prefix is "A 123:".
		if(mTargetCompany != null && mTargetCompany.getCompanyName() != null)
			sbuilder.append(" " + mTargetCompany.getCompanyName());
		sbuilder.append(" " + mTrackingId + ":");
		sbuilder.append("http://track.trackingmore.com/");
		sbuilder.append(mSourceCompany.getCompanyId());
		sbuilder.append("/");
		// The link path is the company id, then the current language and the tracking id joined by
		// a hyphen, ending in .html.
		sbuilder.append(LanguageReader.GetCurrentLanguage() + "-");
		sbuilder.append(mTrackingId);
		sbuilder.append(".html");
		return sbuilder.toString();
	}
	
	public String getContent() {
		// Returns null only when both event lists are null or empty; one non-empty list is enough
		// to build the text.
		if((mSourceList == null || mSourceList.size() == 0) && 
				(mTargetList == null || mTargetList.size() == 0))
			return null;
		StringBuilder sbuilder = new StringBuilder();
		int index = 0;
		//add traking Id
		sbuilder.append(MainActivity.runner.getString(R.string.tip_tracking_number) + ":"+mTrackingId+"\n");
		//add state
		sbuilder.append(MainActivity.runner.getString(R.string.package_state_text) + TrackingBean.toStringByState(mPageState) + "\n");
		//add carrier
		sbuilder.append(MainActivity.runner.getString(R.string.tip_transport_carriers) + ":" + 
				this.getSourceCompany().getCompanyName()+"\n");
		//package destination
		if(mTargetList != null && mTargetList.size() > 0)
		{
			// Destination events are written before source events. Their section header uses the
			// target company's nation name.
			sbuilder.append(MainActivity.runner.getString(R.string.tip_target_title) + ":" + 
					this.getTargetCompany().getNationName()+"\n");
			for(index = 0; index < mTargetList.size(); index++)
			{
				// Each event adds two lines, its time string and then its state text, in list
				// order.
				sbuilder.append(mTargetList.get(index).getTimeOfString()+"\n");
				sbuilder.append(mTargetList.get(index).getTrackingState() + "\n");							
			}
		}
		//package source
		if(mSourceList != null && mSourceList.size() > 0)
		{
			sbuilder.append(MainActivity.runner.getString(R.string.tip_source_title) + ":" + 
					this.getSourceCompany().getNationName()+"\n");
			for(index = 0; index < mSourceList.size(); index++)
			{
				sbuilder.append(mSourceList.get(index).getTimeOfString()+"\n");
				sbuilder.append(mSourceList.get(index).getTrackingState()+"\n");							
			}
		}
		// A separator line and a powered-by line always close the text.
		sbuilder.append("======================================\n");
		sbuilder.append(MainActivity.runner.getString(R.string.tip_powered)+" www.trackingmore.com");
		return sbuilder.toString();
	}

}
