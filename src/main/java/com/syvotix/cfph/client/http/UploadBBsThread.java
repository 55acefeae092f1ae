/*
 * Uploads a list of local files one by one as AVFile objects, collects the returned object ids and
 * then posts the form params with those ids to postUrl. runImpl calls doInBackground, which fills
 * UploadList through getTotalLength and then loops upLoadImage and postFile per file; postFile
 * waits on this object while the save callback sets the volatile fields. Save progress flows into
 * onProgress, and each status change is sent as a ProgressChangeEvent through the service's
 * MsgHandler. Any failure ends in RetryUpload, which keeps currentIndex, totalLength and
 * mImageParams, so a later runImpl starts at the failed file; clearAll resets everything after a
 * successful post.
 */
package com.syvotix.cfph.client.http;

import android.os.Message;
import android.os.RecoverySystem;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.syvotix.cfph.client.R;
import com.syvotix.cfph.library.events.DataChangeEvent;
import com.syvotix.cfph.library.events.ProgressChangeEvent;
import com.syvotix.cfph.library.http.AqClient;
import com.syvotix.cfph.library.http.IAqCallBack;
import com.syvotix.cfph.library.http.MyThreadRunnable;
import com.syvotix.cfph.library.model.BaseStatus;
import com.syvotix.cfph.library.util.FileUtils;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UploadBBsThread extends MyThreadRunnable implements RecoverySystem.ProgressListener{
	
	/**
	 * The owning service supplies the strings, the MsgHandler for notifications and stopMySelf.
	 */
	private UploadBBsService m_context = null;
	private int mUploadingProcess = 0;
	/**
	 * totalLength is the sum of the byte arrays in UploadList, and uploadedLength is the sum of
	 * the deltas reported to onProgress; their ratio gives the percentage.
	 */
	private long totalLength = 0;
	private long uploadedLength = 0;
	private Map<String, Object> params = null;
	private List<String> photoPaths = null;
	private String postUrl;
	private int notificationId;
	private int mTotalSize = 0;
	private int formType = -1;
	/**
	 * One-based position of the file being uploaded; it is not reset by RetryUpload, so it marks
	 * where a rerun resumes.
	 */
	private int currentIndex = 1;
	private int threadID;
	
    /**
     * Bit values that NoticeMessage ORs into the event flag.
     */
    public final static int FLAG_ShowProcess = 2;
    public final static int FLAG_AutoCancel = 4;
    public final static int FLAG_RetryUpload = 8;
    
    /**
     * Object ids of finished uploads, each followed by a comma, for example "a,b,".
     */
    private StringBuilder mImageParams;
    
    public UploadBBsThread(UploadBBsService context, Map<String, Object> _params,
    		List<String> _pPaths, String pUrl, int fType, int tid){
    	m_context = context;
    	params = _params;
    	postUrl = pUrl;
    	photoPaths = _pPaths;
    	formType = fType;
    	threadID = tid;
    	// Identifies both the notification and this thread's entry in ImgUploader's fail list.
    	notificationId = hashCode();
    	mImageParams = new StringBuilder();
    	currentIndex = 1;
    }
    
    /**
     * Packs the three booleans into one int, for example showProcess with retry gives 2|8 = 10,
     * and hands the event to the service handler instead of touching the notification from this
     * thread.
     */
    private void NoticeMessage(String ntitle, String msg, int count, boolean showProcess, boolean autoCancel, boolean retry){
    	int flag = 0;
    	if(showProcess){
    		flag |= FLAG_ShowProcess;
    	}
    	if(autoCancel){
    		flag |= FLAG_AutoCancel;
    	}
    	if(retry){
    		flag |= FLAG_RetryUpload;
    	}
    	ProgressChangeEvent ev = new ProgressChangeEvent(notificationId, ntitle, msg, count, flag);
    	Message noticeMsg = new Message();
    	noticeMsg.obj = ev;
    	m_context.MsgHandler.sendMessage(noticeMsg);
    }
    
	private Boolean doInBackground() {
		try {
			mTotalSize = 0;
			if(photoPaths != null){
				mTotalSize = photoPaths.size();
				if(mTotalSize>0){
                    NoticeMessage(m_context.getString(R.string.prepare, threadID), 
                    		m_context.getString(R.string.send_progress)+mUploadingProcess+"%", 
                    		mUploadingProcess, true, false, false);
	                // totalLength is zero only on the first run or after clearAll, so the files
	                // are read only once and a rerun reuses UploadList.
	                if (totalLength <= 0){
						getTotalLength();
					}
	                // Starting at currentIndex-1 skips files whose ids are already in
	                // mImageParams.
	                for(int i=currentIndex-1; i<mTotalSize; i++){
	                	currentIndex = i+1;
	                	LogUtil.d(getClass().getSimpleName(), notificationId+
	                    		" doInBackground size:"+mTotalSize+" len:"+totalLength+" index:"+currentIndex);
	                    NoticeMessage(m_context.getString(R.string.uploading, threadID)+"("+currentIndex+"/"+mTotalSize+")", 
	                    		m_context.getString(R.string.share_progress)+mUploadingProcess+"%", 
	                    		mUploadingProcess, true, false, false);
	                	int times =0;
	                	// Each file gets up to three attempts one second apart; after the third
	                	// failure times is 3, so the check below ends the run with false.
	                	while(times<3){
	                		String resPath = upLoadImage(i);
    						if(!StringUtil.isEmpty(resPath)){
    							LogUtil.d(getClass().getSimpleName(), notificationId+
				                    		" doInBackground ok:"+resPath);
    							mImageParams.append(resPath+",");
    							break;
    						}else{
    							LogUtil.e(getClass().getSimpleName(), notificationId+
			                    		" doInBackground error: "+currentIndex+" times: "+times);
		    					times++;
    							Thread.sleep(1000);
    						}
	                	}
                    	if(times>2){
	                    	LogUtil.e(getClass().getSimpleName(), notificationId+
		                    		" doInBackground return:"+currentIndex+" times: "+times);
                    		return false;
                    	}
	                }
	                // Every id is joined into the "fileIds" param, for example "a,b,c," for three
	                // files.
	                if(currentIndex==mTotalSize && mImageParams.length()>0){
	    				params.put("fileIds", mImageParams.toString());
	    				return true;
					}
	                return false;
				}
			}
			// nothing to upload: the post goes ahead without files
			return true;
		} catch (Exception e) {
			LogUtil.e(getClass().getSimpleName(), notificationId+" error_1_1"+e.getMessage());
			LogUtil.e(getClass().getSimpleName(), notificationId+" error_1");
		}		
		return false;
	}
	
	/**
	 * Returns the thread to its constructed state, so a later doInBackground would read the files
	 * again.
	 */
	public void clearAll(){
		if(mImageParams.length()>0){
			mImageParams.delete(0, mImageParams.length());
			mImageParams.trimToSize();
		}
        if(photoPaths!=null){
        	photoPaths.clear();
        	photoPaths = null;
		}
        if(params!=null){
        	params.clear();
        	params = null;
        }
        try{
        	if(UploadList!=null){
        		UploadList.clear();
        	}
        }catch (Exception e) {
        	e.printStackTrace();
		}
		mUploadingProcess = 0;
		totalLength = 0;
		uploadedLength = 0;
		currentIndex = 1;
	}
	
	@Override
	public void runImpl() {

		// The form is posted only after every file has an id or when there was nothing to upload.
		boolean result = doInBackground();

		LogUtil.e(getClass().getSimpleName(), notificationId+" runImpl over: "+result);
		if(result){
			// Once photoPaths is null, a rerun after a failed post makes doInBackground return
			// true at once, and the params already holding fileIds are posted again without
			// re-uploading.
			if(photoPaths != null){
				photoPaths.clear();
				photoPaths = null;
			}

			LogUtil.e(getClass().getSimpleName(), notificationId+
					" postUrl: "+postUrl+" params: "+params);
            NoticeMessage(m_context.getString(R.string.shareing), m_context.getString(R.string.shareing),
            		100, true, false, false);
            
			AqClient.with(m_context).post(postUrl, params, new IAqCallBack<BaseStatus>() {
				
				@Override
				public void onHttpSuccess(BaseStatus bean) {
					try{
						// Only a true state counts as success; a false state or an exception here
						// falls through to RetryUpload.
						if(bean.getState()){
		                    NoticeMessage(m_context.getString(R.string.dialog_tit_txt), 
		                    		m_context.getString(R.string.upload_success), 
		                    		0, false, true, false);
							bean.setMessage("PushMsgArrived");
							EventBus.getDefault().post(new DataChangeEvent(formType, bean));
							clearAll();
							m_context.stopMySelf(notificationId);
		                    return;
						}else{
		                    	LogUtil.e(getClass().getSimpleName(), notificationId+
		                    			" onHttpSuccess "+bean.getMessage());
						}
	                }catch (Exception e) {
	                	LogUtil.e(getClass().getSimpleName(), notificationId+" error_7 "+e.getMessage());
	                }
					RetryUpload();
				}
				
				@Override
				public void onHttpStarted() {
				}
				
				@Override
				public void onHttpFailure(Exception e) {
					LogUtil.d(getClass().getSimpleName(), notificationId+" error_8 "+e.getMessage());
					RetryUpload();
				}
			});
			
		}else{
			RetryUpload();
		}
	}
	
	/**
	 * Progress counters restart from zero for the next attempt, while currentIndex and totalLength
	 * are kept so finished files are not sent again.
	 */
	private void RetryUpload(){
		mUploadingProcess = 0;
		uploadedLength = 0;
		ImgUploader.AddFailList(notificationId, this);
        NoticeMessage(
        		m_context.getString(R.string.clicktoRetry, threadID), 
        		m_context.getString(R.string.upload_error), 
        		0, false, false, true);
        m_context.stopMySelf(notificationId);
	}
	
	/**
	 * On success it deletes the local file if its name starts with "temp_", and on any failure it
	 * returns an empty string so the caller retries.
	 */
	private String upLoadImage(int i){
		try {
			String resImgPath = postFile(i);
			if(!StringUtil.isEmpty(resImgPath)){
				String fpath =  photoPaths.get(i);
	            if (fpath.endsWith(".amr")){
	            	// Voice entries have the form "prefix|path", and only the part after the bar
	            	// is a file path.
	            	if(fpath.indexOf("|")>0){
	            		fpath = fpath.substring(fpath.indexOf("|")+1);
	            	}
	            }
	            File file = new File(fpath);
				if(file.exists()){
	            	if(file.getName().startsWith("temp_")){
	            		file.delete();
	            	}
				}
				return resImgPath;
			}
		} catch (Exception e) {
			LogUtil.e(getClass().getSimpleName(), notificationId+" upLoadImage error "+e.toString());
		}
		return "";
	}
	
	/**
	 * Holds one entry per photoPaths index, with null for paths that were missing or not files;
	 * postFile returns "" for those.
	 */
	private ArrayList<byte[]> UploadList;
	// Set by the save callback on another thread; a late callback of an earlier try is ignored.
	volatile boolean isOver = false;
	volatile String strReturn = "";
	volatile AVFile currentFile;
	/**
	 * Bytes of the current file already counted, so each progress callback reports only the new
	 * delta.
	 */
	int lastUploadLen = 0;

	private String postFile(int i) {
		
		byte[] imgbyte = UploadList.get(i); 
		if(imgbyte==null)
			return "";
		
		try {
			strReturn = "";
			int flen = imgbyte.length;
			lastUploadLen = 0;
			isOver = false;
			int timeOut = 30;
			
			// The 30-second timeout scales with size above 1 MiB, for example a 3 MiB file gives
			// 3*1048576*30/1048576 = 90 seconds.
			if(flen > 1024 * 1024){
				timeOut = flen*timeOut / (1024 * 1024);
			}
			
	        String fpath =  photoPaths.get(i);
	        final AVFile avFile = new AVFile(fpath, imgbyte);
	        int fileType = 1;
	        if(!StringUtil.isEmpty(fpath) && fpath.toLowerCase().endsWith(".amr")){
	        	// For .amr entries the text before the bar is stored as the "seconds" metadata,
	        	// and fileType 2 marks them apart from type 1.
	        	avFile.addMetaData("seconds", fpath.substring(0, fpath.indexOf("|")));
	        	fileType = 2;
	        }
	        avFile.addMetaData("fileType", fileType);
	        
	        final int fileLen = flen;
            currentFile = avFile;
            avFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // A callback from a save that has since been replaced by a newer attempt is
                    // dropped, so it cannot change strReturn or isOver.
                    if (avFile != currentFile) {
                        return;
                    }
                    if (e == null) {
                    	strReturn = avFile.getObjectId();
                    }
                    
                    isOver = true;
                }
            },new ProgressCallback(){
				@Override
				public void done(Integer percentDone) {
					// Converts percent to bytes, for example 40% of 200000 gives 80000, and passes
					// the increase since the last callback.
					int len = fileLen*percentDone / 100;
					onProgress(len - lastUploadLen);
					if(len > lastUploadLen){
						lastUploadLen = len;
					}						
				}
			});
            
            try{
                // poll every 5 seconds until the save finishes or the size-based timeout is reached
                synchronized (this) {	                
                    int time = 0;
                    while(!isOver){
                	if(!StringUtil.isEmpty(strReturn)){
                	    return strReturn;
                	}
                	// No notify call exists in the shown code, so each wait simply lasts five
                	// seconds before the flags are checked again.
                	wait(5* 1000);
                	time+=5;
                	
                	if(time > timeOut){
                	    break;
                	}
                    }
                }
                
            }catch(Exception ex){
        	isOver = true;
            }
		} catch (Exception ex) {
			isOver = true;
			LogUtil.e(getClass().getSimpleName(), notificationId+" writeOutputStream "+ex.toString());
			return "";
		}
		// An empty result here means the save failed or the timeout ran out first.
		return strReturn;
	}
	
	@Override
	public void onProgress(int length) {
	    uploadedLength += length;
	    
        // Raising totalLength keeps the percentage at or below 100.
        if (totalLength < uploadedLength) {
        	totalLength = uploadedLength; 
        }
        // For example 150000 of 600000 bytes gives 25, and a notification is sent only when this
        // value rises.
        int iProcess = (int)(((double)uploadedLength/(double)totalLength) * 100);
        if (iProcess > mUploadingProcess) {
        	mUploadingProcess = iProcess;
            NoticeMessage(m_context.getString(R.string.uploading, threadID)+"("+currentIndex+"/"+mTotalSize+")",
            		m_context.getString(R.string.share_progress)+mUploadingProcess+"%",
            		mUploadingProcess, 
            		true, false, false);
        }

	}
	
	/**
	 * Reads each path through FileUtils.FileZipByte, keeping UploadList aligned with photoPaths
	 * index by index, and adds each array's length to totalLength.
	 */
	private void getTotalLength() {
		totalLength = 0;
		if(photoPaths != null){
			int size = photoPaths.size();
	        if (photoPaths != null && size>0) {
	        	UploadList = new ArrayList<byte[]>();
	            ArrayList<Long> cSize = new ArrayList<Long>();
	            for (String path : photoPaths) {
		            if (path.endsWith(".amr")){
		            	if(path.indexOf("|")>0){
		            		path = path.substring(path.indexOf("|")+1);
		            	}
		            }
		            File file = new File(path);
		            if(file.exists() && file.isFile()){
		            	byte[] imgbyte = FileUtils.FileZipByte(file, cSize);
		            	UploadList.add(imgbyte);
		            	totalLength += imgbyte.length;
		            }else{
		            	UploadList.add(null);
		            }
		        }
		        cSize.clear();
	        }
		}
    }
}
