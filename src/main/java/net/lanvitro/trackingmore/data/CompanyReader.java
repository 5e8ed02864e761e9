/*
 * Orders carrier beans into three groups and marks the first bean of each group as its header. It
 * also moves a bean between the collected and all groups, both in memory and in the database.
 */
package net.lanvitro.trackingmore.data;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import net.lanvitro.trackingmore.R;

public class CompanyReader {
		
	private static class CompanyComparator implements Comparator<CompanyBean> {
		
		
	 public int compare(CompanyBean o1, CompanyBean o2) {
		
		// The group weight of 70000 exceeds any char value, so group type decides first and the
		// first letter second: group 0 "UPS" gives 85, below group 1 "DHL" at 70068. Names must be
		// non-empty.
		int s1=o1.getGroupType()*70000+o1.getCompanyName().charAt(0);
		int s2=o2.getGroupType()*70000+o2.getCompanyName().charAt(0);

		return (s1-s2);

	 }
	}
	

	public static void SortList(LinkedList<CompanyBean> list) {
		
		Collections.sort(list,new CompanyComparator());
		
		// Headers are cleared first, so after a move only the first bean of groups 0, 1 and 2
		// carries a title and icon; other group types get none.
		Boolean[] group={false,false,false};
		for(CompanyBean item:list) {
			item.setGroupIcon(0);
			item.setGroupName(0);
		}
		for(CompanyBean item:list) {
					
			if (item.getGroupType()==0 && group[0]==false)
			{
				item.setGroupName(R.string.group_auto_title);
				item.setGroupIcon(R.drawable.ico_star);

				group[0]=true;
			}
			if (item.getGroupType()==1 && group[1]==false)
			{
				item.setGroupName(R.string.group_collect_title);
				item.setGroupIcon(R.drawable.ico_heart);
				group[1]=true;
			}
			if (item.getGroupType()==2 && group[2]==false)
			{
				item.setGroupIcon(R.drawable.ico_circle);
				item.setGroupName(R.string.group_all_title);
				group[2]=true;
			}
			
			
		}
	}
	
	
	public static LinkedList<CompanyBean> ReadCompanyCache() {
			
		return DataBaseUser.getWorker().ReadCompanyCache();
		
	}
	
	
	public static void MoveDataToCollect(LinkedList<CompanyBean> items, CompanyBean item) {
		
		// The item should already be in items, so the re-sort and headers reflect its new group
		// before the stored value is updated.
		item.setGroupType(1);
		SortList(items);
		
		DataBaseUser.getWorker().UpdateCompanyCollect(item.getCompanyId(), 1);
		
	}
	
	public static void MoveDataToAll(LinkedList<CompanyBean> items, CompanyBean item) {
		
		item.setGroupType(2);
		SortList(items);	
		
		DataBaseUser.getWorker().UpdateCompanyCollect(item.getCompanyId(), 2);
		
	}
}
