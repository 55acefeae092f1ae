/*
 * Holds the server endpoint addresses, each built by appending a fixed path to the base address
 * from getWebServerUrl. The base is read from the host_domain string resource the first time it is
 * needed and then cached in WebServerUrl. The public fields are joined once, when the class is
 * initialised, so setWebServerUrl changes only later calls to getWebServerUrl and getUrl, not the
 * fields already built. getUrl turns relative or scheme-less addresses into full ones.
 */
package com.syvotix.cfph.client.http;

import com.syvotix.cfph.client.R;
import com.syvotix.cfph.library.util.StringUtil;

public class HttpUrl
{
	/**
	 * Cached base address, null until first read or set.
	 */
	private static String	 WebServerUrl;

	/**
	 * Every initialiser calls getWebServerUrl, so the first one loads the resource and the rest
	 * reuse the cached value.
	 */
	public static String	getIndexInfo			   = getWebServerUrl() + "/api/care/index";									    // 首页信息
	public static String	getProductFamily		   = getWebServerUrl() + "/api/product/family";									// 家政-照护产品	
	public static String	getCareList			       = getWebServerUrl() + "/api/care/list";										// 照护师查询
	public static String	getCareDefault		       = getWebServerUrl() + "/api/care/default";									// 照护师查询-默认
	public static String	getCareCommentList		   = getWebServerUrl() + "/api/order/care/comment/list";						// 照护人评论及评分
	public static String	getCareDetail			   = getWebServerUrl() + "/api/order/open";										// 推荐照护员详情
	public static String	loverSave  			       = getWebServerUrl() + "/api/lover/save";										// 关注照护员
	public static String	loverDelete			       = getWebServerUrl() + "/api/lover/delete";									// 取关照护员
	public static String	getLoverList			   = getWebServerUrl() + "/api/lover/care/list";								// 查询关注的照护员
	public static String	orderSubmit			       = getWebServerUrl() + "/api/order/submit";									// 订单提交操作
	
	public static String	requestApply			   = getWebServerUrl() + "/api/request/apply";									// 申请服务
	public static String	requestAccept			   = getWebServerUrl() + "/api/request/accept";									// 照护员应答
	public static String	requestDelete			   = getWebServerUrl() + "/api/request/delete";									// 删除应答列表
	public static String	oneLoverDelete			   = getWebServerUrl() + "/api/oneLover/delete";								// 删除一键关注的照护师
	
	public static String	getOrderList			   = getWebServerUrl() + "/api/order/care/list";								// 订单列表
	public static String	getOrderDetail			   = getWebServerUrl() + "/api/order/detail";									// 订单详情
	public static String	cancelOrder			       = getWebServerUrl() + "/api/order/cancel";									// 订单取消
	public static String	commentOrder		       = getWebServerUrl() + "/api/order/comment";									// 订单评论
	public static String	confirmOrder  		       = getWebServerUrl() + "/api/order/confirm";									// 订单支付确认
	public static String	getPayToken  		       = getWebServerUrl() + "/api/order/pay/getToken";								// 获取支付令牌

	public static String	pubCareTime			       = getWebServerUrl() + "/api/careTime/save";									// 提交照护时间
	public static String	getCareTimeList		       = getWebServerUrl() + "/api/careTime/list";									// 照护时间列表
	public static String	replyCareTime		       = getWebServerUrl() + "/api/careTime/reply";									// 响应照护时间
	public static String	deleteCareTimeReply        = getWebServerUrl() + "/api/careTime/reply/delete";							// 删除照护师应答
	public static String	deleteCareTime		       = getWebServerUrl() + "/api/careTime/delete";								// 删除照护时间
	
	public static String	pubWorkLog   		       = getWebServerUrl() + "/api/record/save";									// 保存工作记录
	public static String	getWorkLogList  		   = getWebServerUrl() + "/api/record/list";									// 工作日志列表
	public static String	deleteWorkLog  			   = getWebServerUrl() + "/api/record/delete";									// 删除工作日志

	/**
	 * Package-private and ending in a slash, because GetDetailInfo appends an id directly after
	 * it.
	 */
	static String			getDetailInfo			   = getWebServerUrl() + "/buspromotion/detailInfo/";							// 商城详情
	public static String	getNewsList				   = getWebServerUrl() + "/api/news/list";										// 新闻列表

	public static String setCareStatus = getWebServerUrl()+"/api/care/setStatus";
	
	public static String updateLocation = getWebServerUrl()+"/api/care/geo";									// 发送经纬度
	
	public static String recommendSave = getWebServerUrl()+"/api/recommend/save";      //推荐好友
	public static String getUrl(String sUrl)
	{
		String fullurl = sUrl;
		if (sUrl == null || sUrl.equalsIgnoreCase(""))
			fullurl = getWebServerUrl();
		else if (!sUrl.startsWith("http://") && !sUrl.startsWith("https://") && !sUrl.startsWith("www."))
			fullurl = getWebServerUrl() + sUrl;
		else if(sUrl.startsWith("www."))
			fullurl = "http://"+sUrl;
		return fullurl;
	}

	public static String getWebServerUrl()
	{
		// The resource is reloaded whenever the cache is empty, so setting an empty string falls
		// back to host_domain on the next call.
		if (StringUtil.isEmpty(WebServerUrl))
		{
			WebServerUrl = StringUtil.getString(R.string.host_domain);
		}
		return WebServerUrl;
	}

	public static void setWebServerUrl(String webServerUrl)
	{
		// Affects only calls made afterwards; the public address fields keep the base they were
		// built with.
		WebServerUrl = webServerUrl;
	}
	
	public static String GetDetailInfo(String fatherid)
	{
		// For fatherid "42" the result is base + "/buspromotion/detailInfo/42".
		return getDetailInfo + fatherid;
	}
}
