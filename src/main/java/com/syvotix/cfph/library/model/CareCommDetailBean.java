package com.syvotix.cfph.library.model;

/**
 * One page of comments on a carer. The first page also carries the carer's summary in "care"; later
 * pages (isOnlySplit) leave it out.
 */
public class CareCommDetailBean extends IListEntity<CareCommBean>
{
	private static final long serialVersionUID = 1L;

	private CareBean care;

	public CareBean getCare()
	{
		return care;
	}

	public void setCare(CareBean care)
	{
		this.care = care;
	}
}
