/*
 * Extends an order with a RequestBean and a LoverBean, both null until their setters are called.
 */
package com.syvotix.cfph.library.model;

public class OrderDetailBean extends OrderBean
{
	private RequestBean Register;

	public RequestBean getRegister()
	{
		return Register;
	}

	public void setRegister(RequestBean register)
	{
		Register = register;
	}
	
	public LoverBean getLover()
	{
		return lover;
	}

	public void setLover(LoverBean lover)
	{
		this.lover = lover;
	}

	private LoverBean lover;
}
