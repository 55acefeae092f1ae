/*
 * Plain fields with paired getters and setters that store values unchecked. replyUserId and
 * replyUserName are separate strings, so nothing here keeps the name in step with the id.
 */
package com.syvotix.cfph.library.model;

import java.io.Serializable;

/**
 * A reply under a care-time post, with the replying user's id and display name.
 */
public class WeiboReplyBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String replyUserId;
	private String replyUserName;
	private String content;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getReplyUserId()
	{
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId)
	{
		this.replyUserId = replyUserId;
	}

	public String getReplyUserName()
	{
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName)
	{
		this.replyUserName = replyUserName;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}
}
