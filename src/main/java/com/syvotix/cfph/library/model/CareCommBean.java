/*
 * A comment row as plain fields behind getters and setters that store values unchecked, so score
 * is not held to the 0–5 range.
 */
package com.syvotix.cfph.library.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A customer's comment on a carer; score runs from 0 to 5 stars.
 */
public class CareCommBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String commentUserName;
	private int score;
	private String content;
	/**
	 * getCreateAt returns the stored Date itself, which a caller can change in place.
	 */
	private Date createAt;

	public String getCommentUserName()
	{
		return commentUserName;
	}

	public void setCommentUserName(String commentUserName)
	{
		this.commentUserName = commentUserName;
	}

	public int getScore()
	{
		return score;
	}

	public void setScore(int score)
	{
		this.score = score;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public Date getCreateAt()
	{
		return createAt;
	}

	public void setCreateAt(Date createAt)
	{
		this.createAt = createAt;
	}
}
