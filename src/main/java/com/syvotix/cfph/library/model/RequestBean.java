/*
 * Plain serializable holder of the ordering customer's phone and name, with unchecked setters;
 * both stay null until set.
 */
package com.syvotix.cfph.library.model;

import java.io.Serializable;

/**
 * The customer who placed an order (the order's contact).
 */
public class RequestBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String phone;
	private String chineseName;

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getChineseName()
	{
		return chineseName;
	}

	public void setChineseName(String chineseName)
	{
		this.chineseName = chineseName;
	}
}
