/*
 * Shows the set_qrcode layout under the scanfordown title, leaving all other behaviour to
 * HoloBaseFragment.
 */
package com.syvotix.cfph.client.frags;

import com.syvotix.cfph.client.R;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.model.BaseStatus;

/**
 *  二维码分享
 */
public class QrcodeFrag
	extends HoloBaseFragment<BaseStatus>
{

	@Override
	protected void Fragment_Load()
	{
		mTitle = getString(R.string.scanfordown);
		mLayout_View_main=R.layout.set_qrcode;
	}
}
