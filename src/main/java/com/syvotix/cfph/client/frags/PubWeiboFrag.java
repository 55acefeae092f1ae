/*
 * Composes a post of text, up to nine photos and one voice recording, and hands it to
 * UploadBBsService. Photo choice lives in the shared PhotoUploadController: each
 * PhotoSelectChangeEvent rebuilds the grid list from its selection, with a trailing null as the
 * add tile. The draft text and last recording sit in static fields, so they outlive this
 * fragment's view and instance. The title bar button checks the network and content, starts the
 * service with everything as intent extras, resets the draft and returns. EventBus registration in
 * Fragment_Load is paired with unregistration in onDestroy.
 */
package com.syvotix.cfph.client.frags;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.syvotix.cfph.client.R;
import com.syvotix.cfph.client.http.HttpUrl;
import com.syvotix.cfph.client.http.UploadBBsService;
import com.syvotix.cfph.client.view.ButtonRecord;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.MainApp;
import com.syvotix.cfph.library.act.ImageViewsAct;
import com.syvotix.cfph.library.adapter.PubweiboAdapter;
import com.syvotix.cfph.library.model.BaseStatus;
import com.syvotix.cfph.library.model.FileBean;
import com.syvotix.cfph.library.photup.PhotoSelectChangeEvent;
import com.syvotix.cfph.library.photup.PhotoUpload;
import com.syvotix.cfph.library.photup.PhotoUploadController;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.FileUtils;
import com.syvotix.cfph.library.util.NetUtils;
import com.syvotix.cfph.library.util.PlayVoice;
import com.syvotix.cfph.library.util.ScreenUtils;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;

/**
 * 发布日志
 */
public class PubWeiboFrag extends HoloBaseFragment<BaseStatus>
{
	
	private PubweiboAdapter gridAdapter;
	private EditText mEditPost;
	private GridView imageGrid;
	/**
	 * Mirrors the controller's selection plus one null placeholder at the end for the add tile.
	 */
	private ArrayList<PhotoUpload> photoPaths = null;
	private PhotoUploadController mPhotoController;
	/**
	 * Static, so the typed text is shared by every instance and restored when the view is rebuilt.
	 */
	private static String m_content; 
	private int SCREEN_WIDTH;
	/**
	 * Static current recording; its file is deleted when the recording is removed or replaced by a
	 * different one.
	 */
	private static FileBean lastVoice;
	ButtonRecord voiceBtn;
	private View voice_panle;
	private ImageView mDelVoiceBtn;
	private ImageView voiceImage;
	
	@Override
	protected void Fragment_Load()
	{
		mTitle = getString(R.string.pubweibo);
		photoPaths=new ArrayList<PhotoUpload>();
		mPhotoController = MainApp.getInstance().getPhotoUploadController();
		
		SCREEN_WIDTH =ScreenUtils.getScreenWidth();
		EventBus.getDefault().register(this);
		
		Bundle bundle=getArguments();
		if(bundle!=null)
		{
			// Defaults to -1 when absent; doSendContent uses it to pick the post URL.
			mainFrmCode= bundle.getInt("mainFrmCode",-1);
		}
		
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		 EventBus.getDefault().unregister(this);
	}
	
	public void onEvent(PhotoSelectChangeEvent event)
	{
		// E.g. two selected photos give [p1, p2, null], three grid tiles; no selection gives just
		// [null].
		ArrayList<PhotoUpload> list = mPhotoController.getSelected();

		int selectedCount = list.size();
		photoPaths.clear();
		if (selectedCount > 0)
		{
			photoPaths.addAll(list);
		}
		photoPaths.add(null);//设置用于加号显示的图片占位
		// Relies on gridAdapter, which LoadView creates before its own onEvent(null) call; the
		// event argument itself is never read.
		gridAdapter.putData(photoPaths);
	}
	
	@Override
	public void setTitle()
	{
		super.setTitle();
		if (mTitleBar != null)
		{
			mTitleBar.setOKBtnClickListener(getString(R.string.pubweibo), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					doUpLoadTask();
				}
			});
		}
	}
	
	private void doUpLoadTask()
	{
		AppUtil.hideSoftInput(getActivity());
		boolean isNetworkOk = NetUtils.isConnected(getActivity());
		if (!isNetworkOk)
		{
			ToastUtil.showMessage(R.string.network_error);
			return;
		}
		String strContent = mEditPost.getText().toString().trim();
		// Rejects the post only when text, voice and photos are all absent.
		if (StringUtil.isEmpty(strContent)&&lastVoice==null&&mPhotoController.getSelectedCount()<1)
		{
			ToastUtil.showMessage(R.string.input_content);
			return;
		}

		doSendContent(strContent);

	}
	
	private void doSendContent( String strContent)
	{

		Intent params = new Intent(getActivity(), UploadBBsService.class);
		params.putExtra("formType", mainFrmCode);
	
		// Only the WorkLogFrag hash code selects the work-log URL; any other value, including -1,
		// posts to the care-time URL.
		if(mainFrmCode==WorkLogFrag.class.hashCode())
		{
			params.putExtra("postUrl", HttpUrl.pubWorkLog);
		}
		else
		{
			params.putExtra("postUrl", HttpUrl.pubCareTime);
		}
		
		// Photo file paths plus, if present, one voice entry encoded as seconds|url, e.g. a
		// 12-second clip gives "12|" followed by its url.
		params.putExtra("imgUrls", getAllFiles());
		
		params.putExtra("loverId", mKeyID);	
		params.putExtra("careId", mUserID);	
		params.putExtra("content", strContent);
			
		getActivity().startService(params);

		// lastVoice is nulled before delVoice, so delVoice only hides the panel and leaves the
		// recording file for the service to upload.
		photoPaths.clear();
		mPhotoController.reset();
		
		m_content="";
		lastVoice=null;
		delVoice();
		
		onBackPressed();
	}
	
	/**
	 * A tile counts as the add tile when it is null or has no original photo URI.
	 */
	boolean isADD_BEAN(PhotoUpload bean)
	{
		return bean==null||bean.getOriginalPhotoUri()==null;
	}
	
	ArrayList<String> getAllFiles()
	{
		ArrayList<String> paths=new ArrayList<String>();
		
		List<PhotoUpload> back_pathList = mPhotoController.getSelected();
		for(PhotoUpload bean:back_pathList)
		{
			if(!isADD_BEAN(bean))
				paths.add(bean.getOriginalFilePath());
		}
		
		if(lastVoice!=null)
		{
			paths.add(lastVoice.getSeconds()+"|"+lastVoice.getUrl());
		}
		return paths;
	}
	
	ArrayList<String> getPhotoPaths()
	{
		ArrayList<String> paths=new ArrayList<String>();
		
		List<PhotoUpload> back_pathList = mPhotoController.getSelected();
		for(PhotoUpload bean:back_pathList)
		{
			if(!isADD_BEAN(bean))
				paths.add("file://"+bean.getOriginalFilePath());
		}

		return paths;
	}
	
	private void delVoice()
	{
		// Deletes the recording's file before forgetting it, then hides the playback panel and
		// delete button.
		if(lastVoice!=null)
		{
			FileUtils.deleteFile(lastVoice.getUrl());
		}	
		
		lastVoice=null;
		voice_panle.setVisibility(View.GONE);
		mDelVoiceBtn.setVisibility(View.GONE);
	}
	private void doVoicePanle(FileBean fbean)
	{
		// The kept recording shown again keeps its file; only a replaced one is deleted.
		if(lastVoice!=null&&lastVoice!=fbean)
		{
			FileUtils.deleteFile(lastVoice.getUrl());
		}	
		
		lastVoice=fbean;
		
		voice_panle.setTag(fbean.getUrl());
		voice_panle.setVisibility(View.VISIBLE);
		mDelVoiceBtn.setVisibility(View.VISIBLE);
		
		// Width is reset to wrap content first, so a short clip never keeps a width from a longer
		// one.
		ViewGroup.LayoutParams lp=voice_panle.getLayoutParams();
		lp.width=ViewGroup.LayoutParams.WRAP_CONTENT;
		
		int sec=fbean.getSeconds();
		
		// The '' suffix marks seconds.
		aqClient.id(R.id.ct_voiceTime).text(sec+"''").visible();
		// Width grows with length over a 120-second scale: on a 1080px screen at density 3, 120dp
		// is 360px, so 30s gives 720*30/120 = 180px, above the 150px floor (50dp) and applied; 10s
		// gives 60px and stays wrap content.
		if(SCREEN_WIDTH > 0&&sec>0)
		{
			int pix = SCREEN_WIDTH -ScreenUtils.dip2px(120.0F);
			pix = pix * sec / 120; 	
			if (pix > ScreenUtils.dip2px(50.0F))
			{
				lp.width=pix;
			}
		}
	}

	
	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container, int layout)
	{
		View v= super.LoadView(inflater, container, R.layout.newweibo_pub);
	
		mEditPost= (EditText)v.findViewById(R.id.topic_content) ;
		imageGrid = (GridView)v.findViewById(R.id.image_grid);	
		voice_panle= v.findViewById(R.id.ct_voice_panle);	
		mDelVoiceBtn=(ImageView) v.findViewById(R.id.voicedel);	
		voiceImage=(ImageView) v.findViewById(R.id.ct_voiceImage);
		voiceBtn = (ButtonRecord) v.findViewById(R.id.recordingBtn);		
		
		voice_panle.setVisibility(View.GONE);
		mDelVoiceBtn.setVisibility(View.GONE);		

		voiceBtn.setOnRecordListener(new ButtonRecord.OnRecordListener()
		{
			
			@Override
			public void onRecordDone(FileBean fbean)
			{
				if(fbean!=null)
				{		
					doVoicePanle(fbean);
				}
				
			}
		});
		
		voiceBtn.setOnClickListener(onClickListener);
		voice_panle.setOnClickListener(onClickListener);
		mDelVoiceBtn.setOnClickListener(onClickListener);
		

		// Restores the static draft; the watcher copies each change back into m_content.
		mEditPost.setText(m_content);
		mEditPost.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				m_content=s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
		
		gridAdapter = new PubweiboAdapter(getActivity());
		gridAdapter.putData(photoPaths);
		
		imageGrid.setAdapter(gridAdapter);
		
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				PhotoUpload bean=photoPaths.get(position);
				
				if(isADD_BEAN(bean))
				{
					//添加图片
					AppUtil.hideSoftInput(getActivity());
					// Caps the selection at nine photos.
					if(mPhotoController.getSelectedCount()>=9)
					{
						ToastUtil.showMessage(R.string.selected_MaxNum, 9 );
					}
					else
					{
						mToastUtil.showPhotoDialog(v, 1, 1010);
					}
				}
				else
				{
					Intent i=new Intent();
					i.setClass(getActivity(), ImageViewsAct.class);
					
					// Photos come first and the add tile last, so a photo's grid position equals
					// its index in getPhotoPaths().
					i.putExtra("image_browser_index", position);	
					i.putStringArrayListExtra("image_browse_extras",getPhotoPaths());
		
					startActivityForResult(i, 1004);
				}				
			}

		});
		
		// Builds the initial grid, at least the add tile, from the controller's current selection.
		onEvent(null);
		// A kept recording is shown again with the same object, so doVoicePanle does not delete
		// its file.
		if(lastVoice!=null)
		{
			doVoicePanle(lastVoice);
		}
	
		return v;
	}

    
	
     View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			AppUtil.hideSoftInput(getActivity());
			switch(v.getId())
			{
				case R.id.voicedel:
					delVoice();	
					break;
					
				case R.id.ct_voice_panle:	
					
					// The tag holds the recording url set in doVoicePanle; only its last path
					// segment is used to find the local file, and playback starts only if that
					// file exists.
					String path=v.getTag().toString();
					String name=path;
					
					if(!StringUtil.isEmpty(name))
					{		
						name=name.substring(name.lastIndexOf("/")+1);
					}
					File file=new File(AppUtil.getLocalFile(name));
					if(file!=null&&file.exists())
					{
						PlayVoice.getInstance().Playing(path, voiceImage,R.drawable.chatfrom_voice_playing_f3,R.anim.voice_playing_from);
					}
					
				break;
			}
		}
	};

}
