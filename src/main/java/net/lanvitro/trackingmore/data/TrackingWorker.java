package net.lanvitro.trackingmore.data;

/**
 * worker for working with data for tracking
 */
public class TrackingWorker {

	/**
	 * get tracking data
	 */
	public static void GetTrackingByNumber(String trackingNumber,String companyCode,TrackingPageData pageData,Boolean isRefresh)
	{
		// Both lists and both companies are cleared first, so pageData holds only what this query
		// fills in.
		pageData.setSourceList(null);
		pageData.setTargetList(null);
		pageData.setSourceCompany(null);
		pageData.setTargetCompany(null);
		DataBaseUser.getWorker().UpdateTrackingByCompany(
				trackingNumber, companyCode, pageData, isRefresh, null);
	}
	/**
	 * update tracking data with destination carrier
	 */
	public static void UpdateTrackingDest(String trackingNumber, String fromCompanyCode,
			String toCompanyCode,TrackingPageData pageData)
	{
		// This always refreshes and, unlike GetTrackingByNumber, keeps the current lists and
		// companies.
		DataBaseUser.getWorker().UpdateTrackingByCompany(trackingNumber, fromCompanyCode, pageData, true, toCompanyCode);
	}

}
