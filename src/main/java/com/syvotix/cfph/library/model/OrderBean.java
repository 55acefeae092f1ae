/*
 * Holds one order's pricing, count, date, status and related product and care data, and formats
 * prices as yen strings for display. Plain getters and setters carry the data. The status getters
 * combine the three status fields in IsCanComment. The *String helpers turn the numeric price
 * fields into labels, rounding doubles to whole units. BaseStatus supplies no members used here.
 */
package com.syvotix.cfph.library.model;

import java.util.ArrayList;
import java.util.Date;

public class OrderBean extends BaseStatus
{
	private String PriceName;
	private String CreatedDate;
	private String SerialNumber;
	private String Id;
	private int DateType;
	private Date BeginDate;
	private Date EndDate;
	private int OrderCount;
	private double OrgUnitPrice;
	private double UnitPrice;
	private double TotalPrice;
	private int CouponsAmount;
	private double RealyTotalPrice;

	public String getPriceName()
	{
		return PriceName;
	}

	public void setPriceName(String priceName)
	{
		PriceName = priceName;
	}

	public String getRealyTotalPriceString()
	{
		// "%.0f" rounds half up to a whole number, so 129.5 becomes "¥ 130" and 129.4 becomes "¥
		// 129".
		return String.format("¥ %.0f", getRealyTotalPrice());
	}

	public String getCouponsAmountString()
	{
		// The coupon amount is an int, so no rounding happens; 20 gives "¥ 20".
		return String.format("¥ %d", getCouponsAmount());
	}

	public int getCouponsAmount()
	{
		return CouponsAmount;
	}

	public void setCouponsAmount(int couponsAmount)
	{
		CouponsAmount = couponsAmount;
	}

	public double getRealyTotalPrice()
	{
		return RealyTotalPrice;
	}

	public void setRealyTotalPrice(double realyTotalPrice)
	{
		RealyTotalPrice = realyTotalPrice;
	}

	public String getCreatedDate()
	{
		return CreatedDate;
	}

	public void setCreatedDate(String createdDate)
	{
		CreatedDate = createdDate;
	}

	public String getSerialNumber()
	{
		return SerialNumber;
	}

	public void setSerialNumber(String serialNumber)
	{
		SerialNumber = serialNumber;
	}

	public String getId()
	{
		return Id;
	}

	public int getDateType()
	{
		return DateType;
	}

	public void setDateType(int dateType)
	{
		DateType = dateType;
	}

	public int getOrderCount()
	{
		return OrderCount;
	}

	public void setOrderCount(int orderCount)
	{
		OrderCount = orderCount;
	}

	public double getOrgUnitPrice()
	{
		return OrgUnitPrice;
	}

	public void setOrgUnitPrice(double orgUnitPrice)
	{
		OrgUnitPrice = orgUnitPrice;
	}

	public double getUnitPrice()
	{
		return UnitPrice;
	}

	public void setUnitPrice(double unitPrice)
	{
		UnitPrice = unitPrice;
	}

	public double getTotalPrice()
	{
		return TotalPrice;
	}

	public String getTotalPriceString()
	{
		// Gives the same "¥ n" shape as getRealyTotalPriceString, but built by concatenation from
		// TotalPrice.
		return "¥ " + String.format("%.0f", getTotalPrice());
	}

	public void setTotalPrice(double totalPrice)
	{
		TotalPrice = totalPrice;
	}

	public int getOrderStatus()
	{
		return OrderStatus;
	}

	public void setOrderStatus(int orderStatus)
	{
		OrderStatus = orderStatus;
	}

	public int getCommentStatus()
	{
		return CommentStatus;
	}
	
	/**
	 * True only when all three status fields hold exactly these values. A freshly built bean has
	 * every status at 0, so it returns false until PayStatus and OrderStatus are set.
	 */
	public boolean IsCanComment()
	{
		return PayStatus == 1 && OrderStatus == 4 && CommentStatus == 0;
	}

	public void setCommentStatus(int commentStatus)
	{
		CommentStatus = commentStatus;
	}

	public int getPayStatus()
	{
		return PayStatus;
	}

	public void setPayStatus(int payStatus)
	{
		PayStatus = payStatus;
	}

	/**
	 * Declared below their accessors, and 0 until the setters run.
	 */
	private int OrderStatus;
	private int CommentStatus;
	private int PayStatus;

	public ProductBean getProduct()
	{
		return Product;
	}

	public void setProduct(ProductBean product)
	{
		Product = product;
	}

	public ArrayList<CareBean> getCares()
	{
		return Cares;
	}

	public void setCares(ArrayList<CareBean> cares)
	{
		Cares = cares;
	}

	/**
	 * Both are null until set. getCares hands out the same list object, so a caller's changes to
	 * it show up in this bean.
	 */
	private ProductBean Product;
	private ArrayList<CareBean> Cares;

	public void setId(String id)
	{
		this.Id = id;
	}

	/**
	 * Worked example: UnitPrice 99.4, OrderCount 2 and PriceName "Basic" give "¥ 99 x 2 (Basic)".
	 * A null PriceName prints as "(null)".
	 */
	public String getPriceString()
	{
		return String.format("¥ %.0f", getUnitPrice()) + " x "
				+ getOrderCount() + " (" + getPriceName() + ")";
	}

	/**
	 * Returns the stored Date object itself, so mutating it changes this bean's date.
	 */
	public Date getBeginDate()
	{
		return BeginDate;
	}

	public void setBeginDate(Date beginDate)
	{
		BeginDate = beginDate;
	}

	public Date getEndDate()
	{
		return EndDate;
	}

	public void setEndDate(Date endDate)
	{
		EndDate = endDate;
	}
}
