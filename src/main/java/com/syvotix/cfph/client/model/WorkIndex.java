/*
 * Groups the data for one home screen load: a pending care item, the order tallies and one order
 * in progress. Each is stored and returned as is through plain getters and setters, alongside the
 * status fields from BaseStatus.
 */
package com.syvotix.cfph.client.model;

import com.syvotix.cfph.library.model.BaseStatus;
import com.syvotix.cfph.library.model.CareBean;
import com.syvotix.cfph.library.model.OrderDetailBean;

/**
 * 首页信息
 */
public class WorkIndex extends BaseStatus {

  /**
   * 待处理的护理关怀 
   */
  CareBean care;

  /**
   * 全部订单数统计
   */
  OrderCount orderCount;

  /**
   * 进行中的订单
   */
  OrderDetailBean processOrder;
  
  public CareBean getCare() {
    return care;
  }
  
  public void setCare(CareBean care) {
    this.care = care;
  }
  
  public OrderCount getOrderCount() {
    return orderCount;
  }
  
  public void setOrderCount(OrderCount orderCount) {
    this.orderCount = orderCount;
  }
  
  public OrderDetailBean getProcessOrder() {
    return processOrder;
  }
  
  public void setProcessOrder(OrderDetailBean processOrder) {
    this.processOrder = processOrder;
  }
  
}
