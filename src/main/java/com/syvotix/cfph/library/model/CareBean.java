/*
 * Holds a carer's profile as plain fields, each with a getter and a setter that store and return
 * the value unchanged, with no validation. Being Serializable, a whole bean can be kept with
 * LocalStorage.saveObject and read back with getObject.
 */
package com.syvotix.cfph.library.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carer profile. workStatus uses 0 idle, 1 working (an order in service), 2 on leave; sex is "男"
 * or "女"; certList holds the certificate image URLs; commentsRate is the share of good comments
 * in percent.
 */
public class CareBean implements Serializable
{
	/**
	 * Kept fixed so compatible field changes still read old copies; changing it makes
	 * LocalStorage.getObject fail on copies saved earlier and return null.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String sex;
	private int age;
	private int careAge;
	private String birthPlace;
	private String careType;
	/**
	 * The setter takes any int, so values outside 0, 1 and 2 are stored as they are.
	 */
	private int workStatus;
	private String headerImage;
	/**
	 * getCertList returns this same list, so a caller's changes to it show in the bean; it is null
	 * until set.
	 */
	private ArrayList<String> certList;
	private int commentsNumber;
	/**
	 * The int stays 0 until set, which reads the same as a rate of zero percent.
	 */
	private int commentsRate;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getSex()
	{
		return sex;
	}

	public void setSex(String sex)
	{
		this.sex = sex;
	}

	public int getAge()
	{
		return age;
	}

	public void setAge(int age)
	{
		this.age = age;
	}

	public int getCareAge()
	{
		return careAge;
	}

	public void setCareAge(int careAge)
	{
		this.careAge = careAge;
	}

	public String getBirthPlace()
	{
		return birthPlace;
	}

	public void setBirthPlace(String birthPlace)
	{
		this.birthPlace = birthPlace;
	}

	public String getCareType()
	{
		return careType;
	}

	public void setCareType(String careType)
	{
		this.careType = careType;
	}

	public int getWorkStatus()
	{
		return workStatus;
	}

	public void setWorkStatus(int workStatus)
	{
		this.workStatus = workStatus;
	}

	public String getHeaderImage()
	{
		return headerImage;
	}

	public void setHeaderImage(String headerImage)
	{
		this.headerImage = headerImage;
	}

	public ArrayList<String> getCertList()
	{
		return certList;
	}

	public void setCertList(ArrayList<String> certList)
	{
		this.certList = certList;
	}

	public int getCommentsNumber()
	{
		return commentsNumber;
	}

	public void setCommentsNumber(int commentsNumber)
	{
		this.commentsNumber = commentsNumber;
	}

	public int getCommentsRate()
	{
		return commentsRate;
	}

	public void setCommentsRate(int commentsRate)
	{
		this.commentsRate = commentsRate;
	}
}
