package com.syvotix.cfph.library.model;

import java.io.Serializable;

/**
 * A file attached to a post: fileType 1 is an image, 2 a voice clip of the given seconds. url is
 * the file's address (a local path while a post is being written).
 */
public class FileBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int fileType;
	private String url;
	private int seconds;

	public FileBean()
	{
	}

	public int getFileType()
	{
		return fileType;
	}

	public void setFileType(int fileType)
	{
		this.fileType = fileType;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public int getSeconds()
	{
		return seconds;
	}

	public void setSeconds(int seconds)
	{
		this.seconds = seconds;
	}
}
