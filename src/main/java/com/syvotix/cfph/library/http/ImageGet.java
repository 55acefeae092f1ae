package com.syvotix.cfph.library.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

public class ImageGet {
    static ImageLoader imgloader;
    Context m_context;
    /**
     * Defaults only; init always replaces them with the sizes given to the constructor.
     */
    int m_maxWidth = 400;
    int m_maxHeight = 400;

    public ImageGet(Context context, int imageSize){
    	init(context,imageSize,imageSize);
	}
    public ImageGet(Context context,int imageWidth,int imageHeight){
    	init(context,imageWidth,imageHeight);
    }
    private void init(Context context,int imageWidth,int imageHeight){
        m_context=context;
        m_maxWidth=imageWidth;
        m_maxHeight =imageHeight;
        try {
            // Configured once per process, with the first caller's context; later instances only
            // set their own m_context and sizes.
            if (imgloader == null) {
                // Three threads, a 5 MB memory LRU, and a 100 MB / 100-file disk LRU under the
                // photo path with md5 file names. If building the disk cache throws, the loader
                // runs on its default configuration instead.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                        .threadPoolSize(3)
                        .threadPriority(Thread.NORM_PRIORITY - 2)
                        .memoryCache(
                                new LruMemoryCache(5 * 1024 * 1024))
                        .diskCache(
                                new LruDiscCache(new File(AppUtil.getStoragePathPhoto()), null,
                                        new Md5FileNameGenerator(), 100L * 1024 * 1024, 100))
                        .build();
                imgloader = ImageLoader.getInstance();
                imgloader.init(config);
            }
        }catch(IOException ex){
            ex.printStackTrace();
            imgloader = ImageLoader.getInstance();
            imgloader.init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    static int defaultResid=R.drawable.img_loading_default;
    static int defaultDegrees= 0;

    /**
     * EXACTLY with RGB_565 decodes images scaled to the target size at 2 bytes per pixel, and exif
     * orientation is applied.
     */
    static DisplayImageOptions getDisplayCfg(int imgResid){
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(imgResid)
                .showImageForEmptyUri(imgResid)
                .showImageOnFail(imgResid)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }
 

    public void loadImage(String imageUrl, ImageView imageView){
         loadImage(imageUrl,imageView,m_maxWidth,m_maxHeight, getDisplayCfg(defaultResid),defaultResid);
    }
    public void loadImage(String imageUrl, ImageView imageView,int resid){
        loadImage(imageUrl,imageView,m_maxWidth,m_maxHeight, getDisplayCfg(resid),resid);
    }
    public void loadCircleImage(String imageUrl, ImageView imageView){
        loadCircleImage(imageUrl,imageView,R.drawable.loading_img_people);
    }
    public void loadCircleImage(String imageUrl, ImageView imageView,int resid){
        DisplayImageOptions circleOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .showImageForEmptyUri(resid)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(resid)
                .build();
        loadImage(imageUrl,imageView,m_maxWidth,m_maxHeight,circleOptions,resid);
    }
    public void loadImage(String imageUrl, ImageView imageView,int imageWidth,int imageHeight,DisplayImageOptions options,int resid ){
        // A null imageView makes the whole call do nothing.
        if(imageView != null) {
            Bitmap previousbitmap = imageView.getDrawingCache();
            if(previousbitmap != null && !previousbitmap.isRecycled()){
                previousbitmap.recycle();
            }
            imageView.setImageDrawable(null);
            // request a server-side thumbnail unless the url already asks for one
            if(!StringUtil.isEmpty(imageUrl) && imageUrl.startsWith("http://") && imageUrl.indexOf("imageView")<1){
                imageUrl = MessageFormat.format("{0}?imageView/2/w/{1,number,#}/h/{2,number,#}", imageUrl, imageWidth, imageHeight);
            }
            imgloader.displayImage(imageUrl, imageView, options);
        }
    }
    
    public void loadImage(Uri imguri,ImageView imageView ){
         // Goes through the url path, so an http Uri also gets the resize query and the default
         // placeholder.
         loadImage(imguri.toString(),imageView,m_maxWidth,m_maxHeight, getDisplayCfg(defaultResid),defaultResid);
    }
    public void loadImage(File f,ImageView imageView ){

            // Skips the resize query and the placeholder options and uses the loader's default
            // display options; the view is not cleared first.
            imgloader.displayImage("file://" + f.getAbsolutePath(), imageView);

    }
    public void loadImage(int imageResid,ImageView imageView ){
       if(imageView != null) {
		Bitmap previousbitmap = imageView.getDrawingCache();
		if(previousbitmap != null && !previousbitmap.isRecycled()){
			previousbitmap.recycle();
		}

		imageView.setImageDrawable(null);
    	// Set directly without the loader, after the same clearing as the url path.
    	imageView.setImageResource(imageResid);
     }
    }
    
    }
