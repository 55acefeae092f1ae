package com.syvotix.cfph.library.model;

import java.util.ArrayList;

/**
 * One page of a list answer: {"state":true,"total":N,"rows":[...]}. total counts every matching
 * row on the server, not only the rows of this page.
 */
public class IListEntity<E> extends BaseStatus
{
	private static final long serialVersionUID = 1L;

	private int total;
	private ArrayList<E> rows;

	public int getTotal()
	{
		return total;
	}

	public void setTotal(int total)
	{
		this.total = total;
	}

	public ArrayList<E> getRows()
	{
		return rows;
	}

	public void setRows(ArrayList<E> rows)
	{
		this.rows = rows;
	}
}
