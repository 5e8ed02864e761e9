/*
 * Eight shipment status values, from delivered through pending, with no data attached.
 */
package net.lanvitro.trackingmore.data;

public enum PageStates {
	
	PStateDelivered,
	PStateTransit,
	PStateUndelivered,
	PStatePickup,
	PStateException,
	PStateExpired,
	PStateNotfound,
	PStatePending
	
}
