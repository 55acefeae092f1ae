package com.syvotix.cfph.library.events;

/**
 * Upload progress for one notification, sent to the upload service's handler as Message.obj.
 * Acation_FLAG holds the bits: 2 show progress, 4 cancel after a short delay, 8 tap to retry.
 */
public class ProgressChangeEvent {
	public int nid;
	public CharSequence ntitle;
	public String nmsg;
	public int plength;
	public int Acation_FLAG;

	public ProgressChangeEvent(int nid, String ntitle, String nmsg, int plength, int flag) {
		this.nid = nid;
		this.ntitle = ntitle;
		this.nmsg = nmsg;
		this.plength = plength;
		this.Acation_FLAG = flag;
	}
}
