/*
 * Plain data holder for one news entry: a title, a creation time and a string ID, each kept in a
 * field with a getter and setter, on top of the status fields that BaseStatus carries.
 */
package com.syvotix.cfph.client.model;

import com.syvotix.cfph.library.model.BaseStatus;

import java.util.Date;

public class NewsBean extends BaseStatus
{

    private String NewsTitle;
    private Date CreatedAt;
    private String ID;

    public String getNewsTitle()
    {
      return NewsTitle;
    }

    public void setNewsTitle(String newsTitle)
    {
      NewsTitle = newsTitle;
    }

    public Date getCreatedAt()
    {
      return CreatedAt;
    }

    public void setCreatedAt(Date createdAt)
    {
      CreatedAt = createdAt;
    }

    public String getID()
    {
      return ID;
    }

    public void setID(String iD)
    {
      ID = iD;
    }

}
