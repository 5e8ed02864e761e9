/*
 * Two carrier kinds; setCompanyType maps only express to the first.
 */
package net.lanvitro.trackingmore.data;

public enum CompanyType {
	
	CStateExpress,		//express
	CStateGlobalpost
	
}
