/*
 * Holds the cared-for person's details as plain fields with a no-argument constructor and paired
 * getters and setters that store values unchanged, so no field is checked against the rules above.
 */
package com.syvotix.cfph.library.model;

import java.io.Serializable;

/**
 * The person cared for. sex is "男" or "女" (empty when unknown); birthDay is "yyyy-MM-dd" and age
 * the years computed from it by the server; height is in cm, 0 when unknown.
 */
public class LoverBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String nickname;
	private String phone;
	private String addr;
	/**
	 * A String, unlike height, so it keeps whatever text it is given and is null until set.
	 */
	private String age;
	/**
	 * An int, so an unset height reads 0, the same as unknown.
	 */
	private int height;
	private String sex;
	/**
	 * Kept as text; nothing here parses it or recomputes age when it changes.
	 */
	private String birthDay;
	private String relationId;
	private String headerImage;

	public LoverBean()
	{
	}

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

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getAddr()
	{
		return addr;
	}

	public void setAddr(String addr)
	{
		this.addr = addr;
	}

	public String getAge()
	{
		return age;
	}

	public void setAge(String age)
	{
		this.age = age;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public String getSex()
	{
		return sex;
	}

	public void setSex(String sex)
	{
		this.sex = sex;
	}

	public String getBirthDay()
	{
		return birthDay;
	}

	public void setBirthDay(String birthDay)
	{
		this.birthDay = birthDay;
	}

	public String getRelationId()
	{
		return relationId;
	}

	public void setRelationId(String relationId)
	{
		this.relationId = relationId;
	}

	public String getHeaderImage()
	{
		return headerImage;
	}

	public void setHeaderImage(String headerImage)
	{
		this.headerImage = headerImage;
	}
}
