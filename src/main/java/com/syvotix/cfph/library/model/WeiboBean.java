package com.syvotix.cfph.library.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A care-time post or work-log entry with its files and replies. DateTime and beginOrEnd are
 * filled by the list screen for drawing the timeline; they never come from or go to JSON.
 */
public class WeiboBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Day label shown above the row; empty when the row continues the previous day. */
	@JSONField(serialize = false, deserialize = false)
	public String DateTime;

	/** Timeline ends: 1 hides the top line, 2 the bottom line, 3 both. */
	@JSONField(serialize = false, deserialize = false)
	public int beginOrEnd;

	private String ID;
	private String content;
	private Date createdAt;
	private List<FileBean> files;
	private List<WeiboReplyBean> replys;

	public WeiboBean()
	{
	}

	public String getID()
	{
		return ID;
	}

	public void setID(String iD)
	{
		ID = iD;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public Date getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt(Date createdAt)
	{
		this.createdAt = createdAt;
	}

	public List<FileBean> getFiles()
	{
		return files;
	}

	public void setFiles(List<FileBean> files)
	{
		this.files = files;
	}

	public List<WeiboReplyBean> getReplys()
	{
		return replys;
	}

	public void setReplys(List<WeiboReplyBean> replys)
	{
		this.replys = replys;
	}
}
