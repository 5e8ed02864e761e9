/*
 * Carries one carrier's display data: name, icon, code, country, phone, home page, type and the
 * grouping fields used by CompanyReader. It is filled directly by the three-argument constructor,
 * from the database by carrier code through FillCompanyBean, or from a JSON object that adds
 * phone, web link and country on top of that database fill. It is Serializable so lists of beans
 * can travel in intent extras, as TrackingBatchActivity does.
 */
package net.lanvitro.trackingmore.data;

import java.io.Serializable;

import net.lanvitro.trackingmore.MainActivity;
import net.lanvitro.trackingmore.R;
import net.lanvitro.trackingmore.network.ImageCache;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mCompanyName;
	private String mCompanyNameCN;
	private String mCompanyIcon;
	private String mCompanyId;
	private String mNationName;
	private CompanyType mCompanyType;
	private String mTeleNumber;  
	private String mHomePage;  
	/**
	 * Group header string and drawable resource ids; 0 means the bean starts no group header.
	 */
	private int mGroupName=0;
	private int mGroupIcon=0;	
	/**
	 * Group number 0, 1 or 2 as sorted by CompanyReader; it defaults to 0.
	 */
	private int mGroupType;
	
	public CompanyBean() {
		
	}
	
	public CompanyBean(String companyId) {
		
		DataBaseUser.getWorker().FillCompanyBean(companyId, this);
	}
	

	public CompanyBean(String companyName,String companyIcon,String companyId) {
		
		this.mCompanyName=companyName;
		this.mCompanyIcon=companyIcon;
		this.mCompanyId=companyId;
	}
	
	/**
	 * A missing carrier_code key throws JSONException, which is printed and leaves the bean
	 * unfilled; phone and weblink are set only when present and not JSON null, and an empty or
	 * null country leaves the nation as the database fill left it.
	 */
	public CompanyBean(JSONObject jsonObject,String country) {
		
		 try {
			 	
			 
			 	DataBaseUser.getWorker().FillCompanyBean(jsonObject.getString("carrier_code"), this);
			 	
				if (jsonObject.has("phone") && !jsonObject.isNull("phone")) 
				{
					mTeleNumber = jsonObject.getString("phone");
					
				} 
				if (jsonObject.has("weblink") && !jsonObject.isNull("weblink")) 
				{
					mHomePage = jsonObject.getString("weblink");
					
				}
				
				if (country!=null && country.length()>0) 
				{
					mNationName = country;
					
				} 
				
			} catch (JSONException e) {
				e.printStackTrace();
			} 
	}
	
	public String getCompanyName() {
		return mCompanyName;
	}
	
	/**
	 * With name X and phone 123 this returns X(123); a null or empty phone returns the name alone.
	 */
	public String getCompanyInfo() {
		if (mTeleNumber != null && !mTeleNumber.equals("")) {
			return this.mCompanyName + "(" + this.mTeleNumber + ")";	
		}
		else {
			return this.mCompanyName;
		}
		
	}

	public void setCompanyName(String mCompanyName) {
		this.mCompanyName = mCompanyName;
	}
	
	public String getCompanyId() {
		return mCompanyId;
	}
	
	public void setCompanyId(String mCompanyId) {
		this.mCompanyId = mCompanyId;
	}

	public String getCompanyIcon() {
		// The stored icon is passed through ImageCache.GetAbsolute on each read; null stays null.
		return mCompanyIcon==null?null: ImageCache.GetAbsolute(mCompanyIcon);
	}
		
	public void setCompanyIcon(String mCompanyIcon) {
		this.mCompanyIcon = mCompanyIcon;
	}
	
	public int getGroupName() {
		return mGroupName;
	}

	public void setGroupName(int mGroupName) {
		this.mGroupName = mGroupName;
	}

	public int getGroupIcon() {
		return mGroupIcon;
	}

	public void setGroupIcon(int mGroupIcon) {
		this.mGroupIcon = mGroupIcon;
	}

	public int getGroupType() {
		return mGroupType;
	}

	public void setGroupType(int mGroupType) {
		this.mGroupType = mGroupType;
	}
	
	public String getNationName() {
		// Falls back to the localized unknown text through MainActivity.runner, which must be set.
		return mNationName==null?MainActivity.runner.getString(R.string.tip_unknown):mNationName;
	}
	
	public void setNationName(String mNationName) {
		this.mNationName = mNationName;
	}
		
	public String getTeleNumber() {
		return mTeleNumber;
	}

	public void setTeleNumber(String mTeleNumber) {
		this.mTeleNumber = mTeleNumber;
	}

	public String getHomePage() {
		return mHomePage;
	}

	public void setHomePage(String mHomePage) {
		this.mHomePage = mHomePage;
	}
	
	
	public CompanyType getCompanyType() {
		return mCompanyType;
	}
	
	public void setCompanyType(String mCompanyType) {
		// Only the exact lowercase "express" maps to CStateExpress; any other string gives
		// CStateGlobalpost, and the argument must not be null.
		if (mCompanyType.equals("express"))
			this.mCompanyType=CompanyType.CStateExpress;
		else
			this.mCompanyType=CompanyType.CStateGlobalpost;
	}
		public String getCompanyNameCN() {
		return mCompanyNameCN;
	}
	
	public void setCompanyNameCN(String mCompanyNameCN) {
		this.mCompanyNameCN = mCompanyNameCN;
	}
	

}
