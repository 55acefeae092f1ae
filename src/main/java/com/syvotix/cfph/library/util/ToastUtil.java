/*
 * Per-activity helper that swaps fragments into a main or tab container, drives back navigation,
 * and shows toasts, dialogs, a photo-source popup and a waiting dialog; static helpers start
 * activities. Fragments are tagged with "main_" or "tab_" plus their class name. popFragment
 * treats a "tab_" entry on top as the bottom of navigation and falls back to a two-press exit.
 * That exit uses a static counter shared by all instances. Each instance builds its dialogs lazily
 * on first use and reuses them, while a single static toast is shared by every instance.
 */
package com.syvotix.cfph.library.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.act.PhotoSelectAct;
import com.syvotix.cfph.library.dialog.MyPopupWindow;
import com.syvotix.cfph.library.dialog.ProgressWaitDialog;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

public class ToastUtil
{
	private Activity mContext;
	private FragmentManager mFragmentManager;
	/**
	 * Static, so presses counted by any instance add up; the timer in popFragment resets it to 0.
	 */
	private static int mBackClickCount = 0;
	/**
	 * The fragment most recently shown or looked up; onBackPressed forwards to it.
	 */
	private HoloBaseFragment<?> mCurrentFragment;

	/**
	 * -1 means no container. The fragment-showing methods throw IllegalArgumentException when the
	 * id they need is -1, and this class has no setter, so the ids are fixed by the constructor.
	 */
	private int mainID = -1;
	private int tabID = -1;

	public ToastUtil(Activity context, FragmentManager fm, int mID, int tID)
	{
		mContext = context;
		mainID = mID;
		tabID = tID;
		mFragmentManager = fm;
		mWaitingDialog = null;
		mAlertDialog = null;
		mConfirmDialog = null;
	}

	public void setCurrentFragment(HoloBaseFragment<?> fragment)
	{
		mCurrentFragment = fragment;
	}

	/**
	 * Leaves both container ids at -1, so the first-frag, tab and main fragment methods throw for
	 * this instance.
	 */
	public ToastUtil(Activity context)
	{
		this(context, context.getSupportFragmentManager(), -1, -1);
	}

	public ToastUtil(Activity context, int mID, int tID)
	{
		this(context, context.getSupportFragmentManager(), mID, tID);
	}

	/**
	 * Returns null when there is no manager or no fragment with that tag. The cast throws
	 * ClassCastException if the tagged fragment is not a HoloBaseFragment.
	 */
	public HoloBaseFragment<?> findFragmentByTag(String tagName)
	{
		if (mFragmentManager != null)
		{
			Fragment frm = mFragmentManager.findFragmentByTag(tagName);
			if (frm != null)
			{
				return (HoloBaseFragment<?>) frm;
			}
		}
		return null;
	}
	/**
	 * Always builds a fresh instance. Any existing "FirstFrag" is removed and the new one added in
	 * the same transaction, with no back-stack entry, so back presses never return to the old one.
	 * It always returns true, and isAdd is only logged.
	 */
	public <T extends HoloBaseFragment<?>> boolean showFirstFrag(Class<T> classz, Bundle args)
	{ 
		if (mainID == -1)
		{
			throw new IllegalArgumentException("mainID 没有初始化");
		}
		AppUtil.hideSoftInput(mContext);
		if (args == null)
		{
			args = new Bundle();
		}

		mCurrentFragment = (HoloBaseFragment<?>) mFragmentManager.findFragmentByTag("FirstFrag");

		FragmentTransaction trans = mFragmentManager.beginTransaction();

		int isAdd = 0;
		if (mCurrentFragment != null)
		{
			isAdd = 1;
			trans.remove(mCurrentFragment);
			mCurrentFragment = null;
		}
		// Always true here, because the previous block clears mCurrentFragment.
		if (mCurrentFragment == null)
		{
			LogUtil.i(getClass().getSimpleName(), "==============>showFirstFrag==============> Fragment null, isAdd:" + isAdd);
			mCurrentFragment = org.holoeverywhere.app.Fragment.instantiate(classz, args);
			mCurrentFragment.setRetainInstance(true);
			mCurrentFragment.setArguments(args);
		}
		trans.add(mainID, mCurrentFragment, "FirstFrag");

		// commitAllowingStateLoss lets this run after the activity saved its state, but the change
		// can then be lost if that state is restored.
		trans.commitAllowingStateLoss();

		return true;
	}

	/**
	 * Tab fragments always use the open transition, and their "tab_" tags are what popFragment
	 * treats as the bottom of the stack.
	 */
	public <T extends HoloBaseFragment<?>> boolean showTabFrag(Class<T> classz, Bundle args)
	{
		return showFrag(classz, args, tabID, "tab_", true);
	}

	public <T extends HoloBaseFragment<?>> boolean showFragment(Class<T> classz, Bundle args, boolean is_FRAGMENT_OPEN)
	{
		return showFrag(classz, args, mainID, "main_", is_FRAGMENT_OPEN);
	}

	private <T extends HoloBaseFragment<?>> boolean showFrag(Class<T> classz, Bundle args, int tagetId, String tagHead,
			boolean is_FRAGMENT_OPEN)
	{
		AppUtil.hideSoftInput(mContext);
		if (tagetId == -1)
		{
			throw new IllegalArgumentException("tagetId 没有初始化");
		}
		// Only the key's presence matters; even a stored false forces the open transition.
		if (args != null && args.containsKey("is_FRAGMENT_OPEN"))
		{
			is_FRAGMENT_OPEN = true;
		}
		if (args == null)
		{
			args = new Bundle();
		}
		// For example "main_" plus "com.a.HomeFrag" gives "main_com.a.HomeFrag", so each container
		// holds at most one tracked instance per class.
		String tagFrame = tagHead + classz.getName();
		mCurrentFragment = (HoloBaseFragment<?>) mFragmentManager.findFragmentByTag(tagFrame);

		FragmentTransaction trans = mFragmentManager.beginTransaction();
		if (is_FRAGMENT_OPEN)
		{
			trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		}
		else
		{
			trans.setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_left_enter,
					R.anim.fragment_slide_right_exit);
		}

		boolean isAdd = false;
		// A reused fragment gets its old argument bundle emptied and refilled in place. If that
		// bundle is null, the new args are not applied.
		if (mCurrentFragment != null)
		{
			// reuse the existing fragment with the new arguments
			Bundle oldArgs = mCurrentFragment.getArguments();
			if (oldArgs != null)
			{
				oldArgs.clear();
				oldArgs.putAll(args);
			}
			isAdd = true;
		}
		if (mCurrentFragment == null)
		{
			mCurrentFragment = org.holoeverywhere.app.Fragment.instantiate(classz, args);
			mCurrentFragment.setRetainInstance(true);
			mCurrentFragment.setArguments(args);
		}
		// New fragments are pushed onto the back stack under their tag. Reused ones are put back
		// without a new back-stack entry.
		if (isAdd == false)
		{
			trans.replace(tagetId, mCurrentFragment, tagFrame);
			trans.addToBackStack(tagFrame);
		}
		else
		{
			if (mCurrentFragment.isAdded())
			{
				trans.remove(mCurrentFragment);
				trans.replace(tagetId, mCurrentFragment, tagFrame);
			}
			else
			{
				trans.replace(tagetId, mCurrentFragment);
			}
		}

		trans.commitAllowingStateLoss();
		return true;
	}

	public <T extends HoloBaseFragment<?>> void showFragment(Class<T> classz)
	{
		showFragment(classz, null);
	}

	public <T extends HoloBaseFragment<?>> void showFragment(Class<T> classz, Bundle args)
	{
		showFragment(classz, args, false);
	}

	/**
	 * The waiting dialog opens before the transaction; the caller must close it with
	 * dismissWaitingDialog.
	 */
	public <T extends HoloBaseFragment<?>> void showWaitingFragment(Class<T> classz, Bundle args, boolean is_FRAGMENT_OPEN)
	{
		showWaitingDialog();
		showFragment(classz, args, is_FRAGMENT_OPEN);
	}

	/**
	 * Pops every back-stack entry and forgets the current fragment.
	 */
	public void ClearFragments()
	{
		if (mFragmentManager != null)
		{
			// allow popping the back stack even after the state was saved
			try
			{
				// Looked up by reflection on the manager's runtime class. If the lookup or call
				// fails, the exception is only printed and popping continues.
				Method m = mFragmentManager.getClass().getMethod("noteStateNotSaved");
				m.invoke(mFragmentManager);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}

			int size = mFragmentManager.getBackStackEntryCount();
			if (size > 0)
			{
				// Walks from the top down. An inclusive pop by name removes the named entry and
				// everything above it.
				for (int i = size - 1; i > -1; i--)
				{
					FragmentManager.BackStackEntry backstatck = mFragmentManager.getBackStackEntryAt(i);
					LogUtil.e("Fragment backstatck==============>",backstatck.getName());
					
					boolean popped = mFragmentManager.popBackStackImmediate(backstatck.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
					LogUtil.e("Fragment backstatck==============> isok :", popped + "");
				}
			}
		}
		mCurrentFragment = null;
	}

	/**
	 * The current fragment decides what back does; popFragment runs only when no fragment is
	 * tracked.
	 */
	public void onBackPressed()
	{
		if (mCurrentFragment != null)
		{
			mCurrentFragment.onBackPressed();
		}
		else
		{
			popFragment();
		}
	}

	public void popFragment(IPopBackAsk popBack)
	{
		AppUtil.hideSoftInput(mContext);
		// A null callback, or one that returns true, allows the pop; returning false cancels it.
		if (popBack == null || popBack.onPopBack())
		{
			popFragment();
		}
	}

	public void popFragment()
	{
		AppUtil.hideSoftInput(mContext);

		int size = mFragmentManager.getBackStackEntryCount();
		// Pops only when the top entry is not a "tab_" entry. An empty stack or a tab on top falls
		// through to the exit logic.
		if (size > 0 && (mFragmentManager.getBackStackEntryAt(size - 1).getName().startsWith("tab_") == false))
		{
			mFragmentManager.popBackStackImmediate();
		}
		else
		{
			// press back twice within 2.5 seconds to exit
			switch (mBackClickCount++)
			{
			case 0:
				ToastUtil.showMessage(R.string.press_again_exit);
				final Timer timer = new Timer();
				timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						mBackClickCount = 0;
						// Ends the timer's thread with its only task.
						timer.cancel();
					}
				}, 2500);
				break;

			case 1:
				AppUtil.AppExit();
				break;
			}
		}
	}

	/**
	 * Shared by all instances; showMessage cancels the previous toast so messages replace each
	 * other instead of queueing.
	 */
	private static Toast mToast = null;

	static public void showMessage(int resId, int numToFormat)
	{
		showMessage(StringUtil.getString(resId, numToFormat));
	}

	static public void showMessage(int resId)
	{
		showMessage(StringUtil.getString(resId));
	}

	static public void showMessage(CharSequence text)
	{
		if (mToast != null)
		{
			mToast.cancel();
			mToast = null;
		}

		// Uses the application context, and restyles the toast view with the tip background and
		// 50/20 padding.
		mToast = Toast.makeText(AppUtil.getAppContext(), text, Toast.LENGTH_SHORT);
		mToast.getView().setBackgroundResource(R.drawable.base_tip_bg);
		mToast.getView().setPadding(50, 20, 50, 20);
		mToast.show();
	}

	public abstract static class OnDailogClickListener implements DialogInterface.OnClickListener
	{
	}

	private AlertDialog mAlertDialog;

	/**
	 * One dialog per instance, reused with each new message; its button closes it without a
	 * listener.
	 */
	public void Alert(CharSequence msg)
	{
		if (mAlertDialog == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setNegativeButton(android.R.string.ok, null);
			mAlertDialog = builder.create();
		}
		mAlertDialog.setMessage(msg);
		mAlertDialog.show();
	}

	private AlertDialog mConfirmDialog;

	/**
	 * OK sits on the negative button and cancel on the positive one. setButton rebinds OK on every
	 * call, so a reused dialog always reports to the latest listener.
	 */
	public void Confirm(String msg, OnDailogClickListener okListener)
	{
		if (mConfirmDialog == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setNegativeButton(android.R.string.ok, okListener);
			builder.setPositiveButton(android.R.string.cancel, null);

			mConfirmDialog = builder.create();
		}

		mConfirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getString(android.R.string.ok), okListener);

		mConfirmDialog.setMessage(msg);
		mConfirmDialog.show();
	}

	public void Confirm(int resid, OnDailogClickListener okListener)
	{
		Confirm(mContext.getString(resid), okListener);
	}

	public interface IPopBackAsk
	{
		boolean onPopBack();
	}

	MyPopupWindow mPhotoDialog;

	/**
	 * One listener serves both popup buttons; showPhotoDialog overwrites its fromType and
	 * requestCode before each showing.
	 */
	PhotoClick photoClick = new PhotoClick();

	/**
	 * The popup is inflated once per instance, with its own OK button hidden, then reused.
	 */
	public void showPhotoDialog(View parent, int fromType, int requestCode)
	{
		if (mPhotoDialog == null)
		{
			View v = LayoutInflater.from(mContext).inflate(R.layout.takephoto_dialog);
			v.findViewById(R.id.btn_camera).setOnClickListener(photoClick);
			v.findViewById(R.id.btn_gallery).setOnClickListener(photoClick);
			mPhotoDialog = new MyPopupWindow(mContext, v);
			mPhotoDialog.getBtn_ok().setVisibility(View.GONE);
		}
		photoClick.setFormType(fromType);
		photoClick.setRequestCode(requestCode);
		mPhotoDialog.show(parent);
	}

	class PhotoClick implements View.OnClickListener
	{
		int fromType = 0;
		int requestCode = 0;

		public int getRequestCode()
		{
			return requestCode;
		}

		public void setRequestCode(int requestCode)
		{
			this.requestCode = requestCode;
		}

		public int getFormType()
		{
			return fromType;
		}

		public void setFormType(int type)
		{
			fromType = type;
		}

		@Override
		public void onClick(View btn)
		{
			// Camera gives 2 and any other button gives 1. The activity is started through the
			// NEW_TASK helper, so requestCode reaches PhotoSelectAct only as an extra.
			int btnType = 1;
			if (btn.getId() == R.id.btn_camera)
				btnType = 2;
			Bundle bundle = new Bundle();
			bundle.putInt("formType", fromType);
			bundle.putInt("btnType", btnType);
			bundle.putInt("requestCode", requestCode);
			ToastUtil.startActivity(mContext, PhotoSelectAct.class, bundle);
			mPhotoDialog.dismiss();
		}

	}

	public void showPostDialog()
	{

		showWaitingDialog(R.string.action_post_waiting);
	}

	private ProgressWaitDialog mWaitingDialog;

	public void showWaitingDialog()
	{
		showWaitingDialog(-1);
	}

	/**
	 * The dialog is created once per instance; each call shows it again with the given resource
	 * id, and the no-arg form passes -1.
	 */
	public void showWaitingDialog(int resid)
	{
		if (mWaitingDialog == null)
		{
			mWaitingDialog = new ProgressWaitDialog(mContext);
		}

		mWaitingDialog.show(resid);
	}

	/**
	 * Does nothing if the dialog was never shown.
	 */
	public void dismissWaitingDialog()
	{
		if (mWaitingDialog != null)
			mWaitingDialog.dismiss();
	}

	public static void startActivity(Context act, Class<?> classz)
	{
		if (classz != null)
		{
			startActivity(act, classz, null);
		}
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK to every intent, which lets a non-activity context start it; a
	 * null intent is ignored.
	 */
	public static void startActivity(Context act, Intent it)
	{
		if (it != null)
		{
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			act.startActivity(it);
		}
	}

	/**
	 * A null class starts nothing, and a null bundle means no extras.
	 */
	public static void startActivity(Context act, Class<?> classz, Bundle bundle)
	{
		if (classz != null)
		{
			Intent it = new Intent(act, classz);
			if(bundle != null)
			{
				it.putExtras(bundle);
			}

			startActivity(act, it);
		}
	}

	/**
	 * Passes the intent straight through without the NEW_TASK flag, so the result returns to act.
	 */
	public static void startActivityForResult(Activity act, Intent it, int requestCode)
	{
		act.startActivityForResult(it, requestCode);
	}
}
