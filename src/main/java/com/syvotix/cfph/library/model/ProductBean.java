package com.syvotix.cfph.library.model;

import java.io.Serializable;

/**
 * The care product an order was placed for.
 */
public class ProductBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
