/*
 * Holds the summary of one tracked number: the number itself, user remarks, the latest tracking
 * line, carrier code, update time, tracking state and a view state for the list UI. Static helpers
 * convert between status words, the PageStates enum and localized display strings looked up
 * through MainActivity.runner. setImageStatus turns the stored tracking state into a status icon
 * on a given ImageView.
 */
package net.lanvitro.trackingmore.data;

import android.widget.ImageView;

import net.lanvitro.trackingmore.MainActivity;
import net.lanvitro.trackingmore.R;

/**
 * Save for summary of tracking number 
 */
public class TrackingBean {
		
	/**
	 * To String of states
	 */
	public static String toStringByState(PageStates pState)
	{
		// Each known state picks its own localized string. The default branch reuses the pending
		// text, so any other value still gets a label.
		String retString = null;
		switch (pState) {
		case PStateDelivered:
			retString = MainActivity.runner.getString(R.string.package_state_delivered);
			break;
		case PStateException:
			retString = MainActivity.runner.getString(R.string.package_state_exception);
			break;
		case PStateExpired:
			retString = MainActivity.runner.getString(R.string.package_state_expired);
			break;
		case PStateNotfound:
			retString = MainActivity.runner.getString(R.string.package_state_notfound);
			break;
		case PStatePending:
			retString = MainActivity.runner.getString(R.string.package_state_pending);
			break;
		case PStatePickup:
			retString = MainActivity.runner.getString(R.string.package_state_pickup);
			break;
		case PStateTransit:
			retString = MainActivity.runner.getString(R.string.package_state_transit);
			break;
		case PStateUndelivered:
			retString = MainActivity.runner.getString(R.string.package_state_undelivered);
			break;

		default:
			retString = MainActivity.runner.getString(R.string.package_state_pending);
			break;
		}
		return retString;
	}
	
	/**
	 * string to states
	 */
	public static PageStates toStatesByString(String stateStr)
	{
		// Matching is exact and case-sensitive. Null, an unlisted word such as "Delivered", and
		// the literal "notfound" all map to PStateNotfound.
		if(stateStr == null)
			return PageStates.PStateNotfound;
		else if(stateStr.equals("pending"))
			return PageStates.PStatePending;
		else if(stateStr.equals("notfound"))
			return PageStates.PStateNotfound;
		else if(stateStr.equals("transit"))
			return PageStates.PStateTransit;
		else if(stateStr.equals("pickup"))
			return PageStates.PStatePickup;
		else if(stateStr.equals("delivered"))
			return PageStates.PStateDelivered;
		else if(stateStr.equals("undelivered"))
			return PageStates.PStateUndelivered;
		else if(stateStr.equals("exception"))
			return PageStates.PStateException;
		else if(stateStr.equals("expired"))
			return PageStates.PStateExpired;
		else
			return PageStates.PStateNotfound;
	}
	
	
	/**
	 * Tracks the row's loading progress in the UI, separate from the package state. The
	 * constructor starts it at StateNormal.
	 */
	private ViewStates mStateOfView;
	
	public ViewStates getStateOfView() {
		return mStateOfView;
	}

	public void setStateOfView(ViewStates mStateOfView) {
		this.mStateOfView = mStateOfView;
	}

	//TrackingNumber
	private String mTrackingNumber;
	
	public String getTrackingNumber() {
		return mTrackingNumber;
	}

	//remarks to add by user it
	private String mRemarks;
	
	public String getRemarks() {
		return mRemarks;
	}

	public void setRemarks(String mRemarks) {
		this.mRemarks = mRemarks;
	}

	//tracking details to lasted time
	private String mLastTrack;

	public String getLastTrack() {
		return mLastTrack;
	}

	public void setLastTrack(String mLastTrack) {
		this.mLastTrack = mLastTrack;
	}

	//tracking state
	private PageStates mTrackingState;

	public PageStates getTrackingState() {
		return mTrackingState;
	}

	public void setTrackingState(PageStates mTrackingState) {
		this.mTrackingState = mTrackingState;
	}
	
	//set tracking number, view state starts as normal
	public TrackingBean(String trackingNumber)
	{
		// Only the number and the view state are set here. Remarks, last track, carrier code and
		// tracking state stay null, and update time stays 0, until their setters run.
		mTrackingNumber = trackingNumber;
		mStateOfView = ViewStates.StateNormal;
	}
	
	//set the image for express state 
	public void setImageStatus(ImageView imageView)
	{
		// Pending and not-found share one icon. Any state without its own case leaves the image
		// view's current picture unchanged.
		switch (mTrackingState) {
		case PStateDelivered:
			imageView.setImageResource(R.drawable.ico_status_delivered);
			break;
		case PStateException:
			imageView.setImageResource(R.drawable.ico_status_exception);
			break;
		case PStateExpired:
			imageView.setImageResource(R.drawable.ico_status_expired);
			break;
		case PStateNotfound:
		case PStatePending:
			imageView.setImageResource(R.drawable.ico_status_notfound);
			break;
		case PStatePickup:
			imageView.setImageResource(R.drawable.ico_status_pickup);
			break;
		case PStateTransit:
			imageView.setImageResource(R.drawable.ico_status_transit);
			break;
		case PStateUndelivered:
			imageView.setImageResource(R.drawable.ico_status_undelivered);
			break;
		default:
			break;
		}
	}
	
	//save carrier code for query
	private String mCarriersCode;
	
	public String getCarriersCode() {
		return mCarriersCode;
	}

	public void setCarriersCode(String mCarriersCode) {
		this.mCarriersCode = mCarriersCode;
	}
	
	/**
	 * Plain int with no unit conversion in this class; it is 0 right after construction.
	 */
	private int mUpdateTime;

	//update timer for user to see the tracking
	public int getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(int mUpdateTime) {
		this.mUpdateTime = mUpdateTime;
	}
	

}
