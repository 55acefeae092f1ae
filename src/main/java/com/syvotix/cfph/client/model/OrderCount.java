/*
 * Carries four order tallies (confirmed, new, awaiting comment and awaiting payment) as plain int
 * fields with getters and setters, on top of the BaseStatus parent; WorkIndex holds one of these
 * as its order summary.
 */
package com.syvotix.cfph.client.model;

import com.syvotix.cfph.library.model.BaseStatus;

public class OrderCount extends BaseStatus {

  /**
   * Each count is zero until it is set.
   */
  private int confirmedCount;
  private int newCount;
  private int waitCommentCount;
  private int waitPayCount;
  
  public int getConfirmedCount() {
    return confirmedCount;
  }
  public void setConfirmedCount(int confirmedCount) {
    this.confirmedCount = confirmedCount;
  }
  public int getNewCount() {
    return newCount;
  }
  public void setNewCount(int newCount) {
    this.newCount = newCount;
  }
  public int getWaitCommentCount() {
    return waitCommentCount;
  }
  public void setWaitCommentCount(int waitCommentCount) {
    this.waitCommentCount = waitCommentCount;
  }
  public int getWaitPayCount() {
    return waitPayCount;
  }
  public void setWaitPayCount(int waitPayCount) {
    this.waitPayCount = waitPayCount;
  }

}
