/*
 * Lists orders for the current user, sending the user id as careId and the orderType argument to
 * the order-list endpoint. The base list fragment loads the data and calls BindItemView for each
 * row, and BindItem fills the row from one OrderDetailBean. For an order in status 1, the row's
 * submit button opens a confirm dialog and posts a confirm request with request code 101. PostBack
 * then reloads the whole list with the same parameters when that request reports success.
 */
package com.syvotix.cfph.client.frags;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvotix.cfph.client.R;
import com.syvotix.cfph.client.http.HttpUrl;
import com.syvotix.cfph.library.ListViewBaseFragment;
import com.syvotix.cfph.library.model.BaseStatus;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.LoverBean;
import com.syvotix.cfph.library.model.OrderDetailBean;
import com.syvotix.cfph.library.model.RequestBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.TimeUtil;
import com.syvotix.cfph.library.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;

/**
 * 订单列表
 */
public class OrderListFrag
	extends ListViewBaseFragment<IListEntity<OrderDetailBean>, OrderDetailBean>
{

	@Override
	protected void Fragment_Load()
	{
		mainFrmCode=FirstPageFrag.class.hashCode();
		mTitle = getString(R.string.MyOrder);		
		mLayout_View_item = R.layout.order_care_item;
		mApiUrl=HttpUrl.getOrderList;
		mDataEmptyImgId=R.drawable.order_empty;
				
		// getArguments() is read without a null check, so the fragment must be created with an
		// arguments bundle; a missing orderType key puts null into the request parameters.
		mParams.put("careId", mUserID);
		mParams.put("orderType", getArguments().getString("orderType"));

	}
	
	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container, int layout)
	{
		View v= super.LoadView(inflater, container, layout);
		// The empty-data image is rescaled only when the base class has provided that view.
		if(mDataEmptyView!=null)
			mDataEmptyView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		return v;
	}
	
	@Override
	protected void PostBack(BaseStatus bean, int requestCode)
	{
		// Only a successful response triggers a reload: the load is marked as a refresh, then the
		// list is fetched again with the same params and URL.
		if(bean.getState())
		{
			isDataRefresh=true;
			super.onLoadData(mParams, mApiUrl);
		}
	}
	
	
    View BindItem(final View itemVew,final OrderDetailBean  bean)
    {
    	// Points aqClient at this row before any lookup, because every later id(...) call resolves
    	// against whatever view it was last given.
    	aqClient.recycle(itemVew);
    	
 
    	aqClient.id(R.id.od_orderNum).text(bean.getSerialNumber());//订单号
    	aqClient.id(R.id.od_orderTime).text(bean.getCreatedDate());//下单时间
   
//-------产品名称-------------------    	
    	String title=bean.getProduct().getName();
    	aqClient.id(R.id.od_product).text(title+":");
    	aqClient.id(R.id.od_price).text(bean.getPriceString());//产品金额

//-------上班时间-------------------
    	aqClient.id(R.id.o_time_ico_d).gone();
    	aqClient.id(R.id.o_time_ico_n).gone();
    	
    	// The helper returns a date text and a shift code: "0" shows only the day icon, "2" only
    	// the night icon, and "1" shows both.
    	String[] strTime=TimeUtil.converTowTime(bean.getBeginDate(), bean.getEndDate());
		if(strTime!=null&&!StringUtil.isEmpty(strTime[0]))
		{
			aqClient.id(R.id.work_date).text( strTime[0]);			
			
			// strTime[1] is compared without a null check, so a non-empty date text must always
			// come with a code.
			if(strTime[1].equals("0")||strTime[1].equals("1"))
				aqClient.id(R.id.o_time_ico_d).visible();
			
			if(strTime[1].equals("2")||strTime[1].equals("1"))
				aqClient.id(R.id.o_time_ico_n).visible();
		}

//-------保姆信息-------------------    	
		LoverBean lovbean=bean.getLover();
		if(lovbean!=null)
		{
	    	mImageLoader.loadCircleImage(lovbean.getHeaderImage(),aqClient.id(R.id.l_head_img).getImageView(), R.drawable.loading_img_people);
	    	
	    	// Placeholder labels stand in for missing fields, e.g. a height of 0 shows the 身高
	    	// label instead of "0cm".
	    	if(!StringUtil.isEmpty(lovbean.getName()))//保姆名称
	    		aqClient.id(R.id.l_nickname).text(lovbean.getName());
	    	else
	    		aqClient.id(R.id.l_nickname).text("姓名");
	    	
	    	if(lovbean.getHeight()>0)
	    		aqClient.id(R.id.l_height).text(lovbean.getHeight()+"cm");
	    	else
	    		aqClient.id(R.id.l_height).text("身高");
	    	
	    	
	    	// INVISIBLE keeps the icon's space. Any non-empty value other than 女 gets the male
	    	// drawable.
	    	aqClient.id(R.id.l_sex_ico).invisible();
	    	if(!StringUtil.isEmpty(lovbean.getSex()))
	    	{
	    		aqClient.id(R.id.l_sex_ico).visible();
		    	int resid=R.drawable.od_male;
		    	if(lovbean.getSex().equals("女"))
		    		resid=R.drawable.od_female;
		    	aqClient.id(R.id.l_sex_ico).background(resid);
	    	}
	    
	    	
	    	// The phone, if present, is prefixed to the age, e.g. phone "555" and age "30" give
	    	// "555  30岁".
	    	String phone="";
	    	if(!StringUtil.isEmpty(lovbean.getPhone()))
	    		phone=lovbean.getPhone()+"  ";

	    	if(!StringUtil.isEmpty(lovbean.getAge()))
	    		aqClient.id(R.id.l_age).text(phone+lovbean.getAge()+"岁");
	    	else
	    		aqClient.id(R.id.l_age).text(phone+"年龄");
	    	
	    	aqClient.id(R.id.l_addr).text(lovbean.getAddr());
	    	
		}		

//-------用户信息-------------------    	

		final RequestBean user=bean.getRegister();
		if(user!=null)
		{
			// Shows "ChineseName  phone" when a Chinese name exists, otherwise just the phone.
			String uname=user.getPhone();
			if(!StringUtil.isEmpty(user.getChineseName()))
				uname=user.getChineseName()+"  "+uname;
			
			aqClient.id(R.id.od_username).text(uname);
			aqClient.id(R.id.l_telbtn).clicked(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					AppUtil.callPhone(getActivity(), user.getPhone());
					
				}
			});
		}

//-------费用信息-------------------    	
		aqClient.id(R.id.coupon_pln).gone();		
		// The original total and coupon amount appear only when a coupon reduced the price; the
		// amount actually paid is always shown.
		if(bean.getCouponsAmount()>0)
		{
			aqClient.id(R.id.coupon_pln).visible();
			aqClient.id(R.id.od_org_total).text(bean.getTotalPriceString());//总金额
			aqClient.id(R.id.od_coupon).text(bean.getCouponsAmountString());//优惠券金额
		}
		aqClient.id(R.id.od_totalprice).text(bean.getRealyTotalPriceString());//实际支付

//-------订单状态-------------------    
				
		aqClient.id(R.id.o_orderStatus).gone();
		aqClient.id(R.id.o_btnSubmit).gone();
		aqClient.id(R.id.o_orderStatus).clicked(null);
		aqClient.id(R.id.o_btnSubmit).clicked(null);
		aqClient.id(R.id.o_IsOver).gone();
		
		String strStatus="";
		boolean canPay=false;
		
		// Unknown status codes leave the label empty.
		switch(bean.getOrderStatus())
		{
			case 1://待确认
				strStatus ="待确认";
				aqClient.id(R.id.o_btnSubmit).visible()
							.clicked(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View arg0)
					{
						// Confirming posts with request code 101; the answer comes back through
						// PostBack, which reloads the list.
						Confirm(R.string.order_ask, new ToastUtil.OnDailogClickListener()
						{
							
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
								Map<String,Object> params = new HashMap<String, Object>();
								params.put("orderId", bean.getId());
								params.put("currentUserId", mUserID);
								PostData(params, HttpUrl.confirmOrder, 101);
							}
						});
						
					}
				});
			break;
			
			case 2://已预约
				strStatus ="已预约";
			break;
			case 3:
				strStatus ="服务中";
			break;
			case 4:
				strStatus ="已完成";
	    		canPay=true;
			break;
			
			case 99:
				strStatus ="已取消";
			break;
		}
		
		
		// For status 1 only the confirm button shows. Otherwise the label may be overridden in
		// priority order: completed (4) with payStatus 0 becomes 待付款; else a commentable order
		// becomes 待评价; else a completed order keeps 已完成 and shows the o_IsOver marker.
		if(bean.getOrderStatus()!=1)
		{
			
		   	if(canPay&&bean.getPayStatus()==0)//未付款且订单已完成状态
	    	{
	    		strStatus ="待付款";
	    	}
	    	else if(bean.IsCanComment())//待评价
	    	{
	    		strStatus ="待评价";
	    	}
	    	else if(bean.getOrderStatus()==4)//订单已完成
	    	{
	    		aqClient.id(R.id.o_IsOver).visible();
	    	}
	    	
	    aqClient.id(R.id.o_orderStatus).text(strStatus);
	    aqClient.id(R.id.o_orderStatus).visible();
		}
		        
        return itemVew;
    }    

    @Override
    public View BindItemView(int position, View itemVew, ViewGroup parent)
    {
		// The row is bound from mEntityBean; position is not used here.
		return BindItem(itemVew, mEntityBean);
    }

}
