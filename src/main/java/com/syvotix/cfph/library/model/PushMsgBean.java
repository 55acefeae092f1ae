package com.syvotix.cfph.library.model;

import java.io.Serializable;

/**
 * Push payload: alert is the notification text; mt the message type MainTabFrag switches on (1 home
 * page data, 2 care time, 4 news).
 */
public class PushMsgBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String alert;
	private int mt;

	public String getAlert()
	{
		return alert;
	}

	public void setAlert(String alert)
	{
		this.alert = alert;
	}

	public int getMt()
	{
		return mt;
	}

	public void setMt(int mt)
	{
		this.mt = mt;
	}
}
