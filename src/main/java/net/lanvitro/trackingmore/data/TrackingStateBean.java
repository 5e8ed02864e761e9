/*
 * Holds one tracking event: its state text, its time as a string and as epoch seconds, and a
 * translation string. The constructor parses the time, collapses blank lines in the state, and
 * merges the details text into the state.
 */
package net.lanvitro.trackingmore.data;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * one of details for tracking number
 */
public class TrackingStateBean {

	// Tracking State of this time
	private String mTrackingState;

	public String getTrackingState() {
		return mTrackingState;
	}

	public void setTrackingState(String mTrackingState) {
		this.mTrackingState = mTrackingState;
	}

	// the time of this state
	private int mTimeOfInt = 0;

	public int getTimeOfInt() {
		return mTimeOfInt;
	}

	public void setTimeOfInt(int mTimeOfInt) {
		this.mTimeOfInt = mTimeOfInt;
	}

	// time string of this state
	private String mTimeOfString;

	public String getTimeOfString() {
		return mTimeOfString;
	}

	public void setTimeOfString(String mTimeOfString) {
		this.mTimeOfString = mTimeOfString;
	}
	
	//translate state of string
	private String mTranslateString;
	
	public String getTranslateString() {
		return mTranslateString;
	}

	public void setTranslateString(String mTranslateString) {
		this.mTranslateString = mTranslateString;
	}

	@SuppressLint("SimpleDateFormat")
	public TrackingStateBean(String trackingState, String timeOfString,
			String details) {
		// set timeOfInt
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		// A null or unparsable time leaves mTimeOfInt at 0; parse errors are only printed. A
		// yyyy-MM-dd HH:mm time is read in the default time zone and stored as whole seconds.
		Date date = null;
		try {
			if (timeOfString != null)
				date = format.parse(timeOfString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date != null) {
			mTimeOfInt = (int) (date.getTime() / 1000);
		}
		mTimeOfString = timeOfString;
		// Runs of two or more newlines become one. The details then lose every newline and tab
		// before they are merged in.
		mTrackingState = trackingState.replaceAll("\n{2,}", "\n");
		String details_content = details.replace("\n", "").replace("\t", "");
		if(details_content != null && !details_content.equals(""))
		{
			// Without a time, the details replace the state. With a time, they are appended, after
			// a comma only if the state is not blank: state "Arrived" plus details "Hub" gives
			// "Arrived,Hub".
			if (mTimeOfString == null) {
				mTrackingState = details_content;
			} else {
				if (mTrackingState.trim().equals("")) {
					mTrackingState += details_content;
				} else {
					mTrackingState += ("," + details_content);
				}
			}
		}
	}

}
