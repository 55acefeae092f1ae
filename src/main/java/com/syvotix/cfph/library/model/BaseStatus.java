package com.syvotix.cfph.library.model;

import java.io.Serializable;

/**
 * Common answer of the backend: {"state":bool,"message":str,"code":int,"returnObject":...}. Every
 * bean the app reads from the API extends it, so a failed answer still parses into the expected
 * type with state false.
 */
public class BaseStatus implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean state;
	private String message;
	private int code;
	private Object returnObject;

	public BaseStatus()
	{
	}

	public boolean getState()
	{
		return state;
	}

	public void setState(boolean state)
	{
		this.state = state;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public Object getReturnObject()
	{
		return returnObject;
	}

	public void setReturnObject(Object returnObject)
	{
		this.returnObject = returnObject;
	}
}
