/*
 * Keeps a lazily created singleton over one SQLite database with three tables: parcels keyed by
 * tracking number plus source carrier code, a carrier catalogue, and a one-row timestamp for the
 * catalogue refresh. The constructor opens the file at the static databasePath and creates the
 * tables, so that path must be set before the first getWorker call. Carrier rows are refreshed
 * from HttpsNetWorker at most every three days. Parcel rows are refreshed on read when over an
 * hour old, with fetched JSON stored as text and parsed back into beans when the network is
 * skipped. All times are whole seconds from NowTime.
 */
package net.lanvitro.trackingmore.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;

import net.lanvitro.trackingmore.R;
import net.lanvitro.trackingmore.network.HttpsNetWorker;
import net.lanvitro.trackingmore.network.ImageCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataBaseUser
{

	// DB 相关 //
	private SQLiteDatabase mDatabase;
	/**
	 * Must hold a writable file path before getWorker first runs; openOrCreateDatabase creates the
	 * file when it does not exist.
	 */
	public static String databasePath;
	// 静态数据库类型对象 //
	private static DataBaseUser mWorker;
	//tracking数据库name
	private String mTableName ="tracking_table";

	/**
	 * Builds the instance on the first call only, so later calls reuse the same open database and
	 * ignore any later change to databasePath.
	 */
	public static DataBaseUser getWorker(){
		if (mWorker == null)
			mWorker = new DataBaseUser();
		return mWorker;
	}

	// 私有化构造方法 //
	private DataBaseUser(){
		mDatabase = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
		createTable();
	}
	
	// 建表 //
	private void createTable()
	{
		
		// A parcel is identified by the pair tracking_number and tracking_source_company_code.
		// Reads and writes below match on both, except getRefuseCarriers (number only) and
		// FillAllTrackingHead (all rows). The schema has no unique constraint on the pair;
		// AddTrackingHead queries first and updates instead of inserting a second row.
		String tracking = "CREATE TABLE IF NOT EXISTS [tracking_table] (" +
						  "[tracking_id] INTEGER PRIMARY KEY AUTOINCREMENT," +      // 跟踪主键
						  "[tracking_number] CHAR(40),"     +                       // 跟踪编号
						  "[tracking_remark] CHAR(40)," +                            // 跟踪备注

						  "[tracking_source_company_code] CHAR(20)," +             // 来源物流商ID
						  "[tracking_target_company_code] CHAR(20)," +               // 目的物流商ID
 						  "[tracking_source_last_info] CHAR(160)," +              // 来源物流商最后一条状态
						  "[tracking_source_infos] CHAR," +                        // 来源物流商物流数据
						  "[tracking_target_infos] CHAR," +                       // 目的物流商物流数据
						  "[tracking_source_nation] CHAR(50)," +	     // 源国家
						  "[tracking_target_nation] CHAR(50)," + 			// 目的国家
           			      "[tracking_update_time] INTEGER," +	     // 更新时间
						  "[tracking_create_time] INTEGER," +			 //创建或验证时间
						  "[tracking_status] CHAR(20)," +
						  "[tracking_nation_code] CHAR(20)," +
						  "[tracking_date] CHAR(20)," +
						  "[tracking_post_code] CHAR(12)," +
						  "[tracking_ispush] BOOLEAN DEFAULT false" +
           				  ");";
		mDatabase.execSQL(tracking);
		// carriers_iscollect is read back as the bean's group type; UpdateCarriers inserts new
		// carriers with 2 and UpdateCompanyCollect overwrites it.
		String carrier = "CREATE TABLE IF NOT EXISTS [carriers_table] (" +
						 "[carriers_id] INTEGER PRIMARY KEY AUTOINCREMENT," +   // 物流商ID
						 "[carriers_code] CHAR(30)," +             // 物流商代码
						 "[carriers_ico_filename] CHAR(100)," +  // 物流商ICON
						 "[carriers_name] CHAR(50)," +              //    物流商名称
						 "[carriers_name_cn] CHAR(50)," +      //物流商中文名称
						 "[carriers_tele] CHAR(30)," +
						 "[carriers_homepage] CHAR(80)," +
            			 "[carriers_type] CHAR(10)," +
						 "[carriers_iscollect] INT" +    //  是否收藏
           				 ");";
		mDatabase.execSQL(carrier);
	
		String update_sql = "CREATE TABLE IF NOT EXISTS  [update_table] (" +
							"[update_name] CHAR(20)," +             // 选项名称
							"[update_time] INTEGER" +               //  更新时间
						    ");";                                   
		mDatabase.execSQL(update_sql);	

		// Seeds the carriers_update row with time 0 only when it is absent, so UpdateCarriers
		// finds a row whose age exceeds three days and refreshes on its first run; later opens
		// leave the stored time alone.
		Cursor cursor = mDatabase.query("update_table", new String[] {"update_time"}, "update_name=?", new String[]{"carriers_update"}, null, null, null);
		if (!cursor.moveToNext())
		{
			ContentValues cv = new ContentValues();
			cv.put("update_name", "carriers_update");
			cv.put("update_time", 0);
			mDatabase.insert("update_table", null, cv);
		}
		cursor.close();
	}

	// 取得所有的tracking头部
	public void FillAllTrackingHead(final LinkedList<TrackingBean> trackings)
	{
		// Cleared first, so afterwards the caller's list holds exactly the table's rows, or
		// nothing when the table is empty.
		trackings.clear();
		String[] columns = new String[] {"tracking_number","tracking_remark", "tracking_create_time", "tracking_status", "tracking_source_last_info", "tracking_source_company_code"};
		Cursor cursor = mDatabase.query(mTableName, columns, null, null, null, null, null);
		// Rows are walked from last to first, then reordered by the sort below.
		if(!cursor.moveToLast())
		{
			cursor.close();
		}
		else
		{
			do
			{
				TrackingBean bean = new TrackingBean(cursor.getString(cursor.getColumnIndex("tracking_number")));
				bean.setRemarks(cursor.getString(cursor.getColumnIndex("tracking_remark")));
				bean.setTrackingState(TrackingBean.toStatesByString(cursor.getString(cursor.getColumnIndex("tracking_status"))));
				bean.setLastTrack(cursor.getString(cursor.getColumnIndex("tracking_source_last_info")));
				bean.setCarriersCode(cursor.getString(cursor.getColumnIndex("tracking_source_company_code")));
				// The bean's update time is taken from tracking_create_time, which AddTrackingHead
				// refreshes each time a known parcel is added again, not from
				// tracking_update_time.
				bean.setUpdateTime(cursor.getInt(cursor.getColumnIndex("tracking_create_time")));
				trackings.add(bean);
				
			}while(cursor.moveToPrevious());
			cursor.close();
			// Sorts newest create time first. Example: times 100, 300, 200 come out as 300, 200,
			// 100; equal times keep their reverse-row order because Collections.sort is stable.
			Collections.sort(trackings,  new Comparator<TrackingBean>(){  
			    public int compare(TrackingBean trackingA, TrackingBean trackingB) {  
			        int updateTimeA = trackingA.getUpdateTime();
			        int updateTimeB = trackingB.getUpdateTime();
			        return updateTimeA>updateTimeB?-1:updateTimeB>updateTimeA?1:0;
			    }  
			}      	
			);
		}
	}

	public ArrayList<CompanyBean> getCdbCompanyByNumber(String trackingNumber)
	{
		// A null result from the network layer gives an empty list.
		JSONArray jarray = HttpsNetWorker.Single().GetCDBCarriers(trackingNumber);
		ArrayList<CompanyBean> listCompanyBean = new ArrayList<CompanyBean>();
		if (jarray != null) {
			try {
				for(int i=0; i<jarray.length(); i++)
				{
					String carrierCode = jarray.getJSONObject(i).getString("code");
					CompanyBean companyBean= new CompanyBean(carrierCode);
					// Each candidate is marked group 0 with the star icon, and kept only when the
					// CompanyBean built from its code reports a non-null company id.
					companyBean.setGroupType(0);
					companyBean.setGroupIcon(R.drawable.ico_star);
					if (companyBean.getCompanyId()!=null)
						listCompanyBean.add(companyBean);
				}
			} catch (JSONException e) {
				// A malformed element stops the loop; candidates added before it are still
				// returned.
				e.printStackTrace();
			}
		}

		return listCompanyBean;
	}
	
	//删除 tracking
	public void RemoveTrackingByNumber(String trackingNumber, String sourceCompanyCode)
	{
		String whereClause = "tracking_number=? AND tracking_source_company_code=?";
		// Deletes only the row for this number under this source carrier; the same number stored
		// under other carriers stays.
		mDatabase.delete(mTableName, whereClause, new String[]{trackingNumber, sourceCompanyCode});
	}

	public void AddTrackingHead(String trackingNumber, String sourceCompanyCode)
	{
		// The shorter overloads pass null for the missing fields, which the five-argument version
		// leaves out of the insert.
		AddTrackingHead(trackingNumber, sourceCompanyCode,null,null);
	}

	public void AddTrackingHead(String trackingNumber, String sourceCompanyCode, String date, String postCode)
	{
		AddTrackingHead(trackingNumber, sourceCompanyCode,date,postCode,null);
	}

	public Boolean IsTrackingInDataBase(String trackingNumber,String carriers)
	{
		Cursor cursor = mDatabase.query(mTableName, new String[] {"tracking_number"},
				"tracking_number=? AND tracking_source_company_code=?",
				new String[] {trackingNumber, carriers}, null, null, null);
		// True when at least one row matches; the cursor is closed on both paths.
		Boolean isIn = true;
		if(!cursor.moveToNext())
		{
			isIn = false;
		}
		cursor.close();
		return isIn;
	}

	public void ChangePushState(String trackingNumber,String carriers, Boolean isPush){
		ContentValues cv = new ContentValues();
		// Stored as 1 or 0, which IsNeedPush reads back with getInt.
		cv.put("tracking_ispush",isPush ? 1:0);
		String where = "tracking_number=? AND tracking_source_company_code=?";
		mDatabase.update(mTableName, cv, where, new String[]{trackingNumber,carriers});
	}

	/**
	 * Lists every source carrier code stored for this number in query order; an unknown number
	 * gives a zero-length array rather than null.
	 */
	public String[] getRefuseCarriers(String trackingNumber){
		LinkedList<String> refuseCarriers = new LinkedList<String>();
		Cursor cursor = mDatabase.query(mTableName, new String[]{"tracking_source_company_code"},
				"tracking_number=?",
				new String[] {trackingNumber}, null, null, null);
		while (cursor.moveToNext()){
			refuseCarriers.add(cursor.getString(0));
		}
		String[] refuseArray = new String[refuseCarriers.size()];
		for (int i=0;i<refuseCarriers.size();i++)
			refuseArray[i] = refuseCarriers.get(i);
		cursor.close();
		return refuseArray;
	}

	//添加 tracking 头部
	public void AddTrackingHead(String trackingNumber, String sourceCompanyCode, String date, String postCode, String nationCode)
	{
		Cursor cursor = mDatabase.query(mTableName, new String[] {"tracking_number"}, 
				"tracking_number=? AND tracking_source_company_code=?", 
				new String[] {trackingNumber, sourceCompanyCode}, null, null, null);
		ContentValues cv = new ContentValues();
		cv.put("tracking_create_time", NowTime());
		// A known parcel only gets its create time refreshed, which moves it to the top of
		// FillAllTrackingHead; date, postCode and nationCode are ignored on this path, so they
		// cannot be changed through this method.
		if (cursor.moveToNext())
		{
			cursor.close();
			mDatabase.update(mTableName, cv, "tracking_number=? AND tracking_source_company_code=?",
				new String[]{trackingNumber, sourceCompanyCode});
		}
		else
		{
			cursor.close();
			// A new row starts with only the key, the create time and whichever optional fields
			// are non-null; the event, status and update time columns stay unset.
			cv.put("tracking_number",trackingNumber);
			cv.put("tracking_source_company_code",sourceCompanyCode);
			if (date != null) {
				cv.put("tracking_date",date);
			}
			if (postCode != null) {
				cv.put("tracking_post_code",postCode);
			}
			if (nationCode != null) {
				cv.put("tracking_nation_code",nationCode);
			}
			mDatabase.insert(mTableName, null, cv);
 		}
		
	}
	
	//获取物流公司详细
	public void FillCompanyBean(String companyId, CompanyBean companyBean)
	{
		String []columns = {"carriers_code","carriers_ico_filename","carriers_name","carriers_name_cn",
				"carriers_tele","carriers_homepage","carriers_iscollect","carriers_type"};
		// When no row matches, the bean keeps whatever fields it already had.
		Cursor cursor = mDatabase.query("carriers_table", columns, "carriers_code=?", new String[] {companyId}, null, null, null);
		Log.d("FillCompanyBean", "CompanyId = " + companyId);
		if (cursor.moveToNext())
		{
			companyBean.setCompanyId(companyId);
			companyBean.setCompanyIcon(cursor.getString(cursor.getColumnIndex("carriers_ico_filename")));
			companyBean.setCompanyName(cursor.getString(cursor.getColumnIndex("carriers_name")));
			companyBean.setCompanyNameCN(cursor.getString(cursor.getColumnIndex("carriers_name_cn")));
			companyBean.setHomePage(cursor.getString(cursor.getColumnIndex("carriers_homepage")));
			companyBean.setTeleNumber(cursor.getString(cursor.getColumnIndex("carriers_tele")));
			// The collect flag becomes the bean's group type, the same mapping ReadCompanyCache
			// uses.
			companyBean.setGroupType(cursor.getInt(cursor.getColumnIndex("carriers_iscollect")));
			companyBean.setCompanyType(cursor.getString(cursor.getColumnIndex("carriers_type")));


		}
		cursor.close();
	}
	
	/**
	 * Converts stored or fetched event arrays into beans in array order; an element missing
	 * StatusDescription, Date or Details throws JSONException, which UpdateTrackingByCompany turns
	 * into a false result.
	 */
	private LinkedList<TrackingStateBean> toListByJSONArray(JSONArray jArray) throws JSONException
	{
		 LinkedList<TrackingStateBean> listBean = new LinkedList<TrackingStateBean>();
		 for(int i=0;i<jArray.length();i++)
		 {
			JSONObject jObject = jArray.getJSONObject(i);
			// Turns "&nbsp" (no semicolon) into a space, then collapses runs of two or more
			// spaces. For example, "In&nbsp&nbsptransit" becomes "In  transit" and then "In
			// transit". The same cleanup is applied to the fetched events before they are stored.
			TrackingStateBean cb= new TrackingStateBean(jObject.getString("StatusDescription").replace("&nbsp", " ").replaceAll(" {2,}", " "),
												        jObject.getString("Date"),
												        jObject.getString("Details").replace("&nbsp", " ").replaceAll(" {2,}", " "));
			listBean.add(cb);
		 }
		 return listBean;
	}
 	  

	//更新物流公司收藏
	public void UpdateCompanyCollect(String carriersCode, int collect)
	{
		ContentValues cv = new ContentValues();
		cv.put("carriers_iscollect", collect);
		// Updates every carriers_table row with this code; an unknown code changes nothing.
		mDatabase.update("carriers_table", cv, "carriers_code=?", new String[]{carriersCode});
	}
	
	//读取物流公司缓存
	public LinkedList<CompanyBean> ReadCompanyCache()
	{
		LinkedList<CompanyBean> companys = new LinkedList<CompanyBean>();
		String []columns = {"carriers_code","carriers_ico_filename","carriers_name","carriers_name_cn",
				"carriers_tele","carriers_homepage","carriers_iscollect","carriers_type"};
		// One bean per row in query order; an empty table gives an empty list.
		Cursor cursor = mDatabase.query("carriers_table", columns, null, null, null, null, null);
		while (cursor.moveToNext())
		{
			CompanyBean companyBean = new CompanyBean();
			companyBean.setCompanyId(cursor.getString(cursor.getColumnIndex("carriers_code")));
			companyBean.setCompanyIcon(cursor.getString(cursor.getColumnIndex("carriers_ico_filename")));
			companyBean.setCompanyName(cursor.getString(cursor.getColumnIndex("carriers_name")));
			companyBean.setCompanyNameCN(cursor.getString(cursor.getColumnIndex("carriers_name_cn")));
			companyBean.setHomePage(cursor.getString(cursor.getColumnIndex("carriers_homepage")));
			companyBean.setTeleNumber(cursor.getString(cursor.getColumnIndex("carriers_tele")));
			companyBean.setGroupType(cursor.getInt(cursor.getColumnIndex("carriers_iscollect")));
			companyBean.setCompanyType(cursor.getString(cursor.getColumnIndex("carriers_type")));
			companys.add(companyBean);
		}
		cursor.close(); 
		return companys;
	}	

	/**
	 * Linear search for the first entry whose code equals the given one. Returns null when none
	 * matches or an entry lacks code or name, so the stored Chinese name can be null.
	 */
	private String GetNameCnByCode(String code, JSONArray cnArray)
	{
		JSONObject jsonObject;
		try{
			for(int i=0; i<cnArray.length(); i++)
			{
				jsonObject = cnArray.getJSONObject(i);
				if (jsonObject.getString("code").equals(code))
				{
					return jsonObject.getString("name");
				}
			}
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return null;
	}

	//更新物流公司
	public void UpdateCarriers()
	{
		//先确认需要更新时间
		Cursor cursor = mDatabase.query("update_table",
				new String[]{"update_time"},
				"update_name=?",
				new String[]{"carriers_update"},
				null, null, null);
		if (cursor.moveToNext()){
			int updateTime = cursor.getInt(cursor.getColumnIndex("update_time"));
			cursor.close();
			// Returns early while less than 259200 seconds (three days) have passed. Example:
			// stored 1000000 and now 1200000 differ by 200000, so nothing is fetched; at now
			// 1259200 the difference equals the limit and the refresh runs.
			if (NowTime() - updateTime < 24*3600*3){
				cursor.close();
				return;
			}
		}
		cursor.close();
		
		
		// The catalogue is fetched once per language flag; both must be non-null, otherwise
		// nothing is written and the timestamp stays old, so the next call tries again.
		JSONArray jArray = HttpsNetWorker.Single().GetAllCarriers(false);
		JSONArray cnArray = HttpsNetWorker.Single().GetAllCarriers(true);
		if(jArray!=null && cnArray!=null)
		{
			try
			{
				for(int i=0; i<jArray.length(); i++)
				{
					JSONObject jsonObject = jArray.getJSONObject(i);
					String name = jsonObject.getString("name");
					String code = jsonObject.getString("code");
					String nameCN = GetNameCnByCode(code, cnArray);
					String phone = jsonObject.getString("phone");
					String homepage = jsonObject.getString("homepage");
					String type = jsonObject.getString("type");
					// The picture value is prefixed with "http:" and ImageCache maps that URL to
					// the path stored as the icon filename.
					String url = "http:"+jsonObject.getString("picture");
					cursor = mDatabase.query("carriers_table", new String[]{"carriers_code"}, "carriers_code=?", new String[]{code}, null, null, null);
					ContentValues cv = new ContentValues();
					cv.put("carriers_name", name);
					cv.put("carriers_name_cn", nameCN);
					cv.put("carriers_tele", phone);
					cv.put("carriers_homepage", homepage);
					cv.put("carriers_type", type);
					String imageUrl =ImageCache.getImagePath(url);
					cv.put("carriers_ico_filename", imageUrl);
					// Upserts by carrier code. Existing rows keep their carriers_iscollect because
					// cv does not carry it, so a value set by UpdateCompanyCollect survives
					// refreshes; new rows start at 2.
					if (cursor.moveToNext())
					{
						cursor.close();
						mDatabase.update("carriers_table", cv, "carriers_code=?", new String[]{code});
					}
					else
					{
						cursor.close();
						cv.put("carriers_code", code);
						cv.put("carriers_iscollect", 2);
						mDatabase.insert("carriers_table", null, cv);
					}
				}
				// Written only after every carrier succeeded; a JSONException part way leaves
				// earlier carriers saved under the old time, so the next call repeats the whole
				// refresh.
				ContentValues cvUpdate = new ContentValues();
				cvUpdate.put("update_time", NowTime());
				mDatabase.update("update_table", cvUpdate, "update_name=?", new String[]{"carriers_update"});
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	//判断tracking是否需要push
	public int IsNeedPush(String trackingNumber, String companyCode) {
		// Returns 0 when the parcel is unknown, its status is null, or it is delivered or expired;
		// otherwise 1 when the push flag is 0 and 2 when it is set.
		Cursor cursor = mDatabase.query(mTableName,
				new String[]{"tracking_remark", "tracking_status", "tracking_ispush"},
				"tracking_number=? AND tracking_source_company_code=?",
				new String[]{trackingNumber, companyCode},
				null, null, null);
		if (cursor.moveToNext()) {
			String remark = cursor.getString(cursor.getColumnIndex("tracking_remark"));
			String status = cursor.getString(cursor.getColumnIndex("tracking_status"));
			int isPush = cursor.getInt(cursor.getColumnIndex("tracking_ispush"));
			cursor.close();
			if (status != null) {
				PageStates pState = TrackingBean.toStatesByString(status);
				if (pState != PageStates.PStateDelivered && pState != PageStates.PStateExpired) {
					if (isPush == 0)
						return 1;
					else
						return 2;
				}
			}
		} else
			cursor.close();
		return 0;
	}


	//设定备注
	public void SetTrackingRemarks(String trackingNumber, String companyCode, String remarks) {
		ContentValues cv = new ContentValues();
		cv.put("tracking_remark", remarks);
		mDatabase.update(mTableName, cv, "tracking_number=? AND tracking_source_company_code=?",
				new String[]{trackingNumber, companyCode});
	}
	
	//Change Tracking Company
	public void ChangeTrackingCompany(String trackingNumber, String sourceCompanyCode, String companyCode)
	{
		// Re-keys the row to the new source carrier and blanks its cached events, nations and
		// status. An update time of 0 makes TimeToUpdate true on the next read. The target carrier
		// code, remark, create time and push flag are kept.
		ContentValues cv = new ContentValues();
		cv.put("tracking_source_company_code", companyCode);
		cv.put("tracking_source_last_info","");
		cv.put("tracking_source_infos","");
		cv.put("tracking_target_infos","");
		cv.put("tracking_source_nation","");
		cv.put("tracking_target_nation", "");
		cv.put("tracking_update_time", 0);
		cv.put("tracking_status", "");
		mDatabase.update(mTableName, cv, "tracking_number=? AND tracking_source_company_code=?",
				new String[]{trackingNumber, sourceCompanyCode});
	}


	//更新数据库记录 读/写 物流状态
	public Boolean UpdateTrackingByCompany(String trackingNumber, String carriersCode, Object retObj)
	{
		// Uses isFlush false and no target code, so the network is consulted only when the stored
		// data is over an hour old.
		return UpdateTrackingByCompany(trackingNumber, carriersCode, retObj, false, null);
	}
	
	//获得当前time
	private int NowTime()
	{	
		// Seconds since the Unix epoch, cast to int because the INTEGER time columns are read back
		// with getInt.
		return (int)((new Date().getTime())/1000);
	}
	
	//判断是否需要更新
	private Boolean TimeToUpdate(int time)
	{
		// True only once more than 3600 seconds have passed. Example: time 5000 needs now of at
		// least 8601; a time of 0 is always stale.
		return NowTime() > time+3600;
	}
	//更新数据库记录 读/写 物流状态

	public Boolean UpdateTrackingByCompany(String trackingNumber, String carriersCode, Object retObj, Boolean isFlush, String targetCode)
	{
		// A newly chosen targetCode takes the fetch branch that passes it, which skips the
		// delivered or expired check used in the other branch.
		Boolean isChangeTargetCode = targetCode != null;
		Boolean retBool = false;
		// Every column is read so retObj can be rebuilt without the network; no matching row
		// returns false with retObj untouched.
		Cursor cursor =  mDatabase.query(mTableName,  null, "tracking_number=? AND tracking_source_company_code=?",
					 new String[]{trackingNumber, carriersCode}, null, null, null);
		if (cursor.moveToNext())
		{
			String sourceCompanyCode = cursor.getString(cursor.getColumnIndex("tracking_source_company_code"));
			String remark = cursor.getString(cursor.getColumnIndex("tracking_remark"));
			String lastInfo = cursor.getString(cursor.getColumnIndex("tracking_source_last_info"));
			String sourceInfos = cursor.getString(cursor.getColumnIndex("tracking_source_infos"));
			String targetInfos = cursor.getString(cursor.getColumnIndex("tracking_target_infos"));
			String status = cursor.getString(cursor.getColumnIndex("tracking_status"));
			// A caller-supplied targetCode wins over the stored one, both for the fetch and for
			// the target company bean on the cached path.
			if (targetCode==null)
				targetCode = cursor.getString(cursor.getColumnIndex("tracking_target_company_code"));
			String targetNation = cursor.getString(cursor.getColumnIndex("tracking_target_nation"));
			String sourceNation = cursor.getString(cursor.getColumnIndex("tracking_source_nation"));
			int updateTime = cursor.getInt(cursor.getColumnIndex("tracking_update_time"));
			String nationCode = cursor.getString(cursor.getColumnIndex("tracking_nation_code"));
			String date = cursor.getString(cursor.getColumnIndex("tracking_date"));
			String postCode = cursor.getString(cursor.getColumnIndex("tracking_post_code"));
			cursor.close();
			// retObj must be a TrackingBean, which receives only remark, state and last event, or
			// a TrackingPageData, which also receives event lists, carriers and nation; any other
			// type fails the cast below.
			Boolean isSimple = (retObj instanceof TrackingBean);
			if (!isSimple){
				((TrackingPageData)retObj).setTrackingId(trackingNumber);
				((TrackingPageData)retObj).setTrackRemarks(remark);
			}else {
				((TrackingBean)retObj).setRemarks(remark);
			}
			JSONObject jobject = null;
			// The network is queried only when the caller forces it or the stored data is stale;
			// otherwise jobject stays null and the stored columns are used.
			if (isFlush || TimeToUpdate(updateTime))
			{
				PageStates pState = TrackingBean.toStatesByString(status);
		        if (isChangeTargetCode){
					jobject = HttpsNetWorker.Single().GetTrackingByNumber(trackingNumber, sourceCompanyCode, targetCode ,null,null,null);
				//状态未签收且未过期,并且存在来源ID时,才进行更新
				}else if(pState!=PageStates.PStateDelivered &&
						pState!=PageStates.PStateExpired &&
						sourceCompanyCode!=null &&
						!sourceCompanyCode.equals(""))
				{
					// Passes the nation code, date and post code saved by AddTrackingHead.
					jobject = HttpsNetWorker.Single().GetTrackingByNumber(trackingNumber, sourceCompanyCode,null,nationCode,date,postCode);
			    }
		    }
			// scv gathers only the columns the response supplies, plus status, last event and
			// update time; columns absent from the response keep their stored values.
			ContentValues scv = new ContentValues();
			try {
		        // Also reached when no fetch ran or it produced null; retObj is filled from stored
		        // text, the row is not written, and true is returned.
		        if (jobject == null) {
			        if (!isSimple) {
						if (sourceInfos != null && !sourceInfos.equals(""))
						{
							// The stored arrays already had the &nbsp cleanup applied when saved,
							// so they parse straight back into events.
							JSONArray sourceJArray = (JSONArray) new JSONTokener(sourceInfos).nextValue();
							((TrackingPageData) retObj).setSourceList(toListByJSONArray(sourceJArray));
						}
						if (targetInfos != null && !targetInfos.equals(""))
						{
							JSONArray targetJArray = (JSONArray) new JSONTokener(targetInfos).nextValue();
							((TrackingPageData) retObj).setTargetList(toListByJSONArray(targetJArray));
						}
						if (sourceCompanyCode != null && !sourceCompanyCode.equals(""))
						{
							CompanyBean cb = new CompanyBean(sourceCompanyCode);
							if (cb != null)
								cb.setNationName(sourceNation);
							((TrackingPageData) retObj).setSourceCompany(cb);
						}
						if (targetCode != null && !targetCode.equals(""))
						{
							CompanyBean cb = new CompanyBean(targetCode);
							if (targetNation != null)
								cb.setNationName(targetNation);
							((TrackingPageData) retObj).setTargetCompany(cb);
						}
						if (status != null && !status.equals(""))
						{
							PageStates pageState = TrackingBean.toStatesByString(status);
							((TrackingPageData) retObj).setPageState(pageState);
						}
						if (targetNation != null && !targetNation.equals(""))
							((TrackingPageData) retObj).setTargetNation(targetNation);
					} else {
						if (status != null) {
							PageStates pageState = TrackingBean.toStatesByString(status);
							((TrackingBean) retObj).setTrackingState(pageState);
						}
						if (lastInfo != null)
							((TrackingBean) retObj).setLastTrack(lastInfo);
					}
					return true;
				}
				
				//如果包含了原产国
				if(jobject.has("original_country")&&!jobject.isNull("original_country")){
					scv.put("tracking_source_nation", jobject.getString("original_country"));
				}
				// origin_info is required: getJSONObject throws when it is absent, abandoning the
				// whole update with a false result.
				JSONObject originObject = jobject.getJSONObject("origin_info");
				if (!originObject.isNull("trackinfo"))
				{
					JSONArray sTrackingInfos = originObject.getJSONArray("trackinfo");
					// Saved as text after the same cleanup toListByJSONArray applies, so the
					// cached path can parse it back later.
					scv.put("tracking_source_infos", sTrackingInfos.toString().replace("&nbsp", " ").replaceAll(" {2,}", " "));
					if(!isSimple)
						((TrackingPageData)retObj).setSourceList(toListByJSONArray(sTrackingInfos));
					// Element 0 is taken as the latest event. An empty trackinfo array throws. The
					// destination's latest event below overrides this value when present.
					lastInfo = sTrackingInfos.getJSONObject(0).getString("StatusDescription").replace("&nbsp", " ").replaceAll(" {2,}", " ");

				}
				if (!originObject.isNull("carrier_code")){
					// The stored code may change here, but the update at the end matches on the code
					// read before the fetch, so it still finds the row.
					scv.put("tracking_source_company_code",  originObject.getString("carrier_code"));
					if(!isSimple)
					{
						// getString throws if original_country is absent, even though the
						// original_country check above tolerated that.
						CompanyBean companyBean = new CompanyBean(originObject,jobject.getString("original_country"));
						((TrackingPageData)retObj).setSourceCompany(companyBean);
					}
				}
				
				//如果包含了目标国
				if(jobject.has("destination_country")&&!jobject.isNull("destination_country")){
					scv.put("tracking_target_nation", jobject.getString("destination_country"));
					if(!isSimple)
						((TrackingPageData)retObj).setTargetNation(jobject.getString("destination_country"));
				}
				
				//如果包含了目标信息
				if(jobject.has("destination_info")&&!jobject.isNull("destination_info"))
				{
					JSONObject destinationInfo = jobject.getJSONObject("destination_info");	
					if(destinationInfo.has("trackinfo")&&!destinationInfo.isNull("trackinfo"))
					{
						JSONArray tTrackingInfos = destinationInfo.getJSONArray("trackinfo");
						scv.put("tracking_target_infos", tTrackingInfos.toString().replace("&nbsp", " ").replaceAll(" {2,}", " "));
						// getString throws when destination_info has trackinfo but no
						// carrier_code, so events and carrier code are stored together or not at
						// all.
						scv.put("tracking_target_company_code", destinationInfo.getString("carrier_code"));
						// Example: an origin first event "Shipped" and a destination first event
						// "Arrived" store "Arrived".
						lastInfo =  tTrackingInfos.getJSONObject(0).getString("StatusDescription").replace("&nbsp", " ").replaceAll(" {2,}", " ");
						if(!isSimple)
							((TrackingPageData)retObj).setTargetList(toListByJSONArray(tTrackingInfos));
					}
					if (!destinationInfo.isNull("carrier_code") && !isSimple)
					{
						CompanyBean companyBean = new CompanyBean(destinationInfo,jobject.getString("destination_country"));
						((TrackingPageData)retObj).setTargetCompany(companyBean);
					}
				}

				// status is required; its absence throws and nothing is written.
				scv.put("tracking_status", jobject.getString("status"));
				PageStates pageState = TrackingBean.toStatesByString(jobject.getString("status"));
		        if(isSimple) {
					((TrackingBean) retObj).setTrackingState(pageState);
				}
				else
					((TrackingPageData)retObj).setPageState(pageState);

				// Keeps the value read before the fetch when the response carried neither event
				// list.
				scv.put("tracking_source_last_info", lastInfo);
				if (isSimple)
					((TrackingBean)retObj).setLastTrack(lastInfo);
				scv.put("tracking_update_time", NowTime());
				// Matches on the code read before the fetch, then retBool becomes true below.
				mDatabase.update(mTableName,
												 scv,
												 "tracking_number=? AND tracking_source_company_code=?", 
												 new String[]{trackingNumber, sourceCompanyCode});
			}
			catch (JSONException e) 
			{
				// Parse errors return false without writing the row, but retObj may already be
				// partly filled.
				e.printStackTrace();
				return false;
			}
			retBool = true;			
		}else{
			cursor.close();
			retBool = false;
		}
		return retBool;
	}
}
