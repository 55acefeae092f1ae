/*
 * Drives a caregiver's home screen: the caregiver's profile, a work-status toggle, the order in
 * progress and a badge count per order category, with taps routed to order lists and other
 * screens. Fragment_Load sets the index URL and careId params that this class later passes to
 * onLoadData, and seeds the entity with the cached login info. LoadView binds the views and
 * renders that cached copy at once. LoadUI then renders each result and saves it back to the
 * cookie. Push and contact-change events arrive through onEvent, and a status change runs from
 * UpdateWorkStatus through a confirm dialog and PostData to PostBack, which reapplies the status
 * and reloads.
 */
package com.syvotix.cfph.client.frags;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.syvotix.cfph.client.R;
import com.syvotix.cfph.client.act.MainAct;
import com.syvotix.cfph.client.comm.LocalCookie;
import com.syvotix.cfph.client.http.HttpUrl;
import com.syvotix.cfph.client.model.OrderCount;
import com.syvotix.cfph.client.model.WorkIndex;
import com.syvotix.cfph.library.ScrollViewBaseFragment;
import com.syvotix.cfph.library.act.ImageViewsAct;
import com.syvotix.cfph.library.events.DataChangeEvent;
import com.syvotix.cfph.library.events.ImageUploadEvent;
import com.syvotix.cfph.library.model.BaseStatus;
import com.syvotix.cfph.library.model.CareBean;
import com.syvotix.cfph.library.model.LoverBean;
import com.syvotix.cfph.library.model.OrderDetailBean;
import com.syvotix.cfph.library.model.ProductBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.LocalStorage;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.TimeUtil;
import com.syvotix.cfph.library.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;

public class FirstPageFrag extends ScrollViewBaseFragment<WorkIndex> {
    TextView work_status;
    ToggleButton work_status_btn;
    TextView name;
    TextView telphone;
    TextView info;
    TextView nursing;
    TextView date;
    TextView contact;
    TextView address;
    TextView order_count;
    TextView subscribe_count;
    TextView pay_count;
    TextView comment_count;
    View mainPln;
    View newmsg_ico;
    int newMsgCount = 0;
    int mStatus = 0;// 0空闲, 1工作中, 2休假
    int changeStatus = 0;// 要切换到的状态: 0空闲, 2休假

    @Override
    protected void Fragment_Load() {
        // The cached login info is used as the starting entity, so LoadView can fill the page
        // before any network result arrives.
        mIsFirstShow = true;
        mTitle = getString(R.string.app_name);
        mLayout_View_item = R.layout.first_page;
        mApiUrl = HttpUrl.getIndexInfo;
        mEntityBean = LocalCookie.getLoginInfo();
        mParams.put("careId", LocalCookie.getUserID());
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container,
                         int layout) {
        View view = super.LoadView(inflater, container, layout);
        // Every tappable entry and the profile panel share one listener, txtClick, which tells
        // them apart by view id.
        view.findViewById(R.id.work_order_all).setOnClickListener(txtClick);
        view.findViewById(R.id.work_my_comment).setOnClickListener(txtClick);
        view.findViewById(R.id.work_new_order).setOnClickListener(txtClick);
        view.findViewById(R.id.work_subscribe).setOnClickListener(txtClick);
        view.findViewById(R.id.work_pay).setOnClickListener(txtClick);
        view.findViewById(R.id.work_wait_comment).setOnClickListener(txtClick);
        view.findViewById(R.id.work_my_message).setOnClickListener(txtClick);
        mainPln = view.findViewById(R.id.work_pnl);
        newmsg_ico = view.findViewById(R.id.my_message_ico);
        // The new-message dot starts hidden and is shown only by a push event with code 4; opening
        // the message list hides it again.
        newmsg_ico.setVisibility(View.GONE);
        mainPln.setOnClickListener(txtClick);
        work_status = (TextView) view.findViewById(R.id.work_status);
        work_status_btn = ((ToggleButton) view
                .findViewById(R.id.work_status_btn));
        name = (TextView) view.findViewById(R.id.work_name);
        telphone = (TextView) view.findViewById(R.id.work_telphone);
        info = (TextView) view.findViewById(R.id.work_info);
        nursing = (TextView) view.findViewById(R.id.work_nursing_info);
        date = (TextView) view.findViewById(R.id.work_date);
        contact = (TextView) view.findViewById(R.id.work_contact);
        address = (TextView) view.findViewById(R.id.work_address);
        order_count = (TextView) view.findViewById(R.id.work_new_order_count);
        subscribe_count = (TextView) view
                .findViewById(R.id.work_subscribe_count);
        pay_count = (TextView) view.findViewById(R.id.work_pay_count);
        comment_count = (TextView) view.findViewById(R.id.work_comment_count);
        // 初始LoadView数据
        LoadUI(mEntityBean);
        return view;
    }

    /**
     * Builds a Bundle for the target fragment: an "orderType" key picks the list filter and
     * "_title" the screen title.
     */
    private View.OnClickListener txtClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // The tapped TextView's own text is the default title. Most order cases then replace
            // it with a string resource, but "all" keeps it.
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                String title = tv.getText().toString();
                bundle.putString("_title", title);
            }
            switch (v.getId()) {
                case R.id.work_new_order:
                    bundle.putString("orderType", "new");
                    bundle.putString("_title", getString(R.string.MyOrder));
                    showFragment(OrderListFrag.class, bundle);
                    break;
                case R.id.work_subscribe:
                    bundle.putString("orderType", "confirmed");
                    bundle.putString("_title", getString(R.string.subscribe));
                    showFragment(OrderListFrag.class, bundle);
                    break;
                case R.id.work_pay: // 待支付
                    bundle.putString("orderType", "waitPay");
                    bundle.putString("_title", getString(R.string.waitforpay));
                    showFragment(OrderListFrag.class, bundle);
                    break;
                case R.id.work_wait_comment: // 待评价
                    bundle.putString("orderType", "waitComment");
                    bundle.putString("_title",
                            getString(R.string.waitforcomment));
                    showFragment(OrderListFrag.class, bundle);
                    break;
                case R.id.work_order_all: // 全部订单
                    bundle.putString("orderType", "all");
                    showFragment(OrderListFrag.class, bundle);
                    break;
                case R.id.work_my_comment: // 我的评价
                    showFragment(CareCommListFrag.class);
                    break;
                case R.id.work_my_message: // 我的消息
                    // The dot is cleared before navigating, so it stays off until the next code-4
                    // push.
                    newmsg_ico.setVisibility(View.GONE);
                    showFragment(NewsListFrag.class);
                    break;
                case R.id.work_pnl: // 个人资料
                    showFragment(UserEditFrag.class);
                    break;
            }
        }
    };

    /** 加载头像 */
    public void onEvent(ImageUploadEvent imgEvent) {
        // Events carry a Target equal to the hashCode of the class they are meant for, so uploads
        // addressed to other screens are dropped.
        if (imgEvent == null || imgEvent.Target != FirstPageFrag.class.hashCode()) {
            return;
        }
        if (getCurrentUser() != null) {
            AVFile file = imgEvent.UpFile;
            if (file != null) {
                // A 200x200 thumbnail of the uploaded file becomes the circular avatar on the
                // title bar's left button, but only while a user is signed in.
                String headurl = file.getThumbnailUrl(true, 200, 200);
                mImageLoader.loadCircleImage(headurl, mTitleBar.getLeftBtn());
            }
        }
    }

    /** 处理推送消息和联系人信息变更 */
    @Override
    public void onEvent(DataChangeEvent dataEvent) {
        if (dataEvent == null || dataEvent.Target != getClass().hashCode()) {
            return;
        }
        // The flags are reset before any branch, so even an event that changes nothing on screen
        // marks the data as stale and not yet loaded.
        isDataRefresh = true;
        isDataLoad = false;
        if (dataEvent.Result != null && dataEvent.Result.getMessage() != null) {
            // Only "PushMsgArrived" messages act here: code 1 reloads the whole index, code 4
            // shows the new-message dot, and other codes change nothing.
            if (dataEvent.Result.getMessage().equals("PushMsgArrived")) {
                if (dataEvent.Result.getCode() == 1) {
                    onLoadData(mParams, mApiUrl);
                } else if (dataEvent.Result.getCode() == 4) {
                    newmsg_ico.setVisibility(View.VISIBLE);
                }
            }
        }
        // Any return object is read as the emergency contact and fills the contact and address
        // lines independently of the push handling above.
        if (dataEvent.Result != null && dataEvent.Result.getReturnObject() != null) {
            final LoverBean lover = (LoverBean) dataEvent.Result
                    .getReturnObject();
            // With neither name nor phone, a placeholder is shown. Otherwise tap-to-call is wired
            // only when a phone exists, and the text is name and phone joined by a space.
            if (StringUtil.isEmpty(lover.getName())
                    && StringUtil.isEmpty(lover.getPhone())) {
                contact.setText("电话号码");
            } else {
                if (!StringUtil.isEmpty(lover.getPhone())) {
                    contact.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 紧急联系人电话
                            AppUtil.callPhone(getActivity(), lover.getPhone());
                        }
                    });
                }
                contact.setText(lover.getName() + " " + lover.getPhone());
            }
            address.setText(lover.getAddr());
        }
    }

    @Override
    public void setTitle() {
        // Adds a settings icon on the right of the title bar once the base title is set up.
        super.setTitle();
        if (mTitleBar != null) {
            mTitleBar.setRightButton(R.drawable.setting,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFragment(SysSettingFrag.class);
                        }
                    });
        }
    }

    @Override
    protected void LoadUI(final WorkIndex bean) {
        // Null results and results whose state is false leave the screen unchanged.
        if (bean == null || !bean.getState()) {
            return;
        }
        // After a load has completed, a result equal to the cached login info is skipped, so this
        // check depends on WorkIndex.equals.
        if (isDataLoad && bean.equals(LocalCookie.getLoginInfo())) {
            return;
        }
        // Every accepted result replaces the cached login info, which is also what the next call's
        // equality check compares against.
        LocalCookie.saveLoginInfo(bean);
        final CareBean care = bean.getCare();
        if (care != null) {
            // The push channel follows the care type kept in local storage. Example: stored "A"
            // and new "B" unsubscribes "A", stores "B", subscribes "B" with MainAct as target and
            // saves the installation. Stored "B" and new "B" does nothing. An empty stored value
            // skips only the unsubscribe.
            if (!StringUtil.isEmpty(care.getCareType())) {
                String careTypeStr = LocalStorage.getCookie("careType");
                if (StringUtil.isEmpty(careTypeStr)
                        || !care.getCareType().equals(careTypeStr)) {
                    if (!StringUtil.isEmpty(careTypeStr)) {
                        PushService.unsubscribe(getActivity(), careTypeStr);
                    }
                    LocalStorage.setCookie("careType", care.getCareType());
                    PushService.subscribe(getActivity(), care.getCareType(),
                            MainAct.class);
                    AVInstallation.getCurrentInstallation().saveInBackground();
                }
            }
            // The server's work status drives the toggle; UpdateWorkStatus also re-attaches its
            // listener.
            mStatus = care.getWorkStatus();
            UpdateWorkStatus();
            telphone.setText(LocalCookie.getLoginPhone());
            int defaultHead = R.drawable.c_head_female;
            // The male placeholder avatar is used only when sex is exactly "男"; any other value,
            // null included, gets the female one.
            if ("男".equals(care.getSex())) {
                defaultHead = R.drawable.c_head_male;
            }
            mImageLoader.loadCircleImage(care.getHeaderImage(), aqClient.id(R.id.work_head_img)
                            .getImageView(), defaultHead
            );
            name.setText(care.getName());
            // Forms one line of birthplace, age in years and years of care, separated by two
            // spaces.
            info.setText(care.getBirthPlace() + "  " + care.getAge() + "岁"
                    + "  护龄" + care.getCareAge() + "年");
            // The certificate entry is hidden first, so a profile without certificates does not
            // keep it visible from an earlier render. When certificates exist, a tap opens them in
            // ImageViewsAct.
            aqClient.id(R.id.work_certificate).gone();
            if (care.getCertList() != null && care.getCertList().size() > 0) {
                aqClient.id(R.id.work_certificate).visible().clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ImageViewsAct.class);
                        intent.putExtra("image_browse_from_bbs", true);
                        intent.putStringArrayListExtra("image_browse_extras",
                                care.getCertList());
                        startActivity(intent);
                    }
                });
            }
        }

        // The order in progress fills its own panel. Without one, the panel is hidden and the
        // stored contact object is cleared.
        final OrderDetailBean order = bean.getProcessOrder();
        if (order != null) {
            aqClient.id(R.id.work_process_order).visible();
            aqClient.id(R.id.l_telbtn).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 联系人电话
                    AppUtil.callPhone(getActivity(), order.getRegister()
                            .getPhone());
                }
            });
            // The contact line here shows the order's registrant, so it replaces whatever an
            // earlier contact-change event wrote.
            contact.setText("联  系  人: " + order.getRegister().getChineseName()
                    + "   " + order.getRegister().getPhone());
            LoverBean lover = order.getLover();
            if (lover != null) {
                // Missing parts become placeholder words. Example: empty name, age "70", height 0
                // gives "陪护对象: 姓名   70岁   身高".
                String contactStr = lover.getName();
                if (StringUtil.isEmpty(contactStr)) {
                    contactStr = "姓名";
                }
                contactStr = "陪护对象: " + contactStr;
                if (StringUtil.isEmpty(lover.getAge())) {
                    contactStr += "   年龄";
                } else {
                    contactStr += "   " + lover.getAge() + "岁";
                }
                if (lover.getHeight() > 0) {
                    contactStr += "   " + lover.getHeight() + "cm";
                } else {
                    contactStr += "   身高";
                }
                aqClient.id(R.id.work_lover).text(contactStr);
                address.setText(lover.getAddr());
                // The current contact is kept in local storage under "weibo_Lover". The else
                // branch stores null there when no order is in progress.
                LocalStorage.saveObject(lover, "weibo_Lover");
            }
            ProductBean product = order.getProduct();
            if (product != null) {
                nursing.setText(product.getName() + ": "
                        + order.getPriceString());
            }
            // Both time icons are hidden first. A second field of "0" shows only the d icon, "2"
            // only the n icon, and "1" both.
            aqClient.id(R.id.o_time_ico_d).gone();
            aqClient.id(R.id.o_time_ico_n).gone();
            String[] strTime = TimeUtil.converTowTime(order.getBeginDate(),
                    order.getEndDate());
            // When the conversion yields nothing, the date text and icons are left as they are.
            if (strTime == null || StringUtil.isEmpty(strTime[0])) {
            } else {
                date.setText(strTime[0]);
                if (strTime[1].equals("0") || strTime[1].equals("1")) {
                    aqClient.id(R.id.o_time_ico_d).visible();
                }
                if (strTime[1].equals("2") || strTime[1].equals("1")) {
                    aqClient.id(R.id.o_time_ico_n).visible();
                }
            }
            // The coupon panel appears only for a positive coupon amount, adding the original
            // total and the discount next to the final price.
            aqClient.id(R.id.o_totalprice).text(order.getRealyTotalPriceString());
            aqClient.id(R.id.coupon_pln).gone();
            if (order.getCouponsAmount() > 0) {
                aqClient.id(R.id.coupon_pln).visible();
                aqClient.id(R.id.od_org_total).text(order.getTotalPriceString());
                aqClient.id(R.id.od_coupon).text(order.getCouponsAmountString());
            }
        } else {
            LocalStorage.saveObject(null, "weibo_Lover");
            aqClient.id(R.id.work_process_order).gone();
        }
        // All four badges are hidden first and each is shown again only for a count above zero, so
        // zero or a missing OrderCount leaves them hidden.
        order_count.setVisibility(View.GONE);
        comment_count.setVisibility(View.GONE);
        subscribe_count.setVisibility(View.GONE);
        pay_count.setVisibility(View.GONE);
        OrderCount count = bean.getOrderCount();
        if (count != null) {
            if (count.getNewCount() > 0) {
                order_count.setVisibility(View.VISIBLE);
                order_count.setText("" + count.getNewCount());
            }
            if (count.getWaitPayCount() > 0) {
                pay_count.setVisibility(View.VISIBLE);
                pay_count.setText("" + count.getWaitPayCount());
            }
            if (count.getWaitCommentCount() > 0) {
                comment_count.setVisibility(View.VISIBLE);
                comment_count.setText("" + count.getWaitCommentCount());
            }
            if (count.getConfirmedCount() > 0) {
                subscribe_count.setVisibility(View.VISIBLE);
                subscribe_count.setText("" + count.getConfirmedCount());
            }
        }
    }

    /**
     * The listener is detached before setChecked so that setting state from code never starts the
     * confirm flow. Status 0 shows the toggle checked, 2 unchecked, and 1 swaps the toggle for a
     * "工作中" label.
     */
    void UpdateWorkStatus() {
        work_status_btn.setOnCheckedChangeListener(null);
        work_status_btn.setChecked(true);
        work_status_btn.setVisibility(View.VISIBLE);
        work_status.setVisibility(View.GONE);
        if (mStatus == 1) {
            work_status.setText("工作中");
            work_status.setVisibility(View.VISIBLE);
            work_status_btn.setVisibility(View.GONE);
        } else if (mStatus == 2) {
            work_status_btn.setChecked(false);
        }
        work_status_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The user's tap is reverted at once. The toggle only changes for real when
                // PostBack calls this method again after the server accepts the change.
                buttonView.setChecked(!isChecked);
                if (mStatus == 1) {
                    ToastUtil.showMessage("您当前处于工作中，不能切换状态！");
                    return;
                } else {
                    String msgAsk = "您确定要休假?";
                    // Status 0 asks to go on leave with target 2; any other status reaching here,
                    // that is 2, asks to end leave with target 0.
                    if (mStatus == 0) {
                        changeStatus = 2;
                    } else {
                        changeStatus = 0;
                        msgAsk = "您确定要结束休假?";
                    }
                    Confirm(msgAsk, new ToastUtil.OnDailogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is sent only after the dialog is confirmed, and it uses
                            // the changeStatus field as set above.
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("careId", mUserID);
                            params.put("workStatus", changeStatus);
                            // Request code 101 is how PostBack recognises the reply to this status
                            // change.
                            PostData(params, HttpUrl.setCareStatus, 101);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void PostBack(BaseStatus bean, int requestCode) {
        // Only successful replies to the status request act; failures and other request codes are
        // ignored here.
        if (bean.getState() && requestCode == 101) {
            // The reply's message holds the new status as a number string, which becomes mStatus
            // before the toggle is redrawn and the index is reloaded.
            mStatus = Integer.parseInt(bean.getMessage());
            UpdateWorkStatus();
            isDataRefresh = true;
            onLoadData(mParams, mApiUrl);
        }
    }
}
