package net.lanvitro.trackingmore.data;

/**
 * This is the load state of one item's view. TrackingBean starts at StateNormal.
 */
public enum ViewStates {
	StateNormal,	//normal
	StateStartLoad, //start to load 
	StateLoading,   //loading 
	StateLoadComplete,//load complete
	StateLoadError, //error when loading
	StateOther;
}
