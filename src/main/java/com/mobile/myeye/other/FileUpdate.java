/*
 * Holds one process-wide relay that forwards video and image file-update events to at most one
 * listener of each kind, with each setter replacing the previous listener.
 */
package com.mobile.myeye.other;

public class FileUpdate {
	private OnVideoUpdateListener mVideoUpdateLs;
	private OnImageUpdateListener mImageUpdateLs;
	private static FileUpdate instance = null;
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized FileUpdate getInstance(){
		if(instance == null)
			instance = new FileUpdate();
		return instance;
	}
	private FileUpdate(){
		
	}

	public void setOnVideoUpdateListener(OnVideoUpdateListener videoUpdateListener){
		mVideoUpdateLs = videoUpdateListener;
		
	}
	public void setOnImageUpdateListener(OnImageUpdateListener imageUpdateListener){
		mImageUpdateLs = imageUpdateListener;
	}
	public void onUpdateVideoFile(int type,String filepath){
		if(mVideoUpdateLs != null && filepath!=null&&!filepath.isEmpty()){
			mVideoUpdateLs.onVideoUpdate(type,filepath);
		}
	}	
	/**
	 * Unlike the video path, this passes the file path on even when it is null or empty.
	 */
	public void onUpdateImageFile(int type,String filepath){
		if(mImageUpdateLs != null)
			mImageUpdateLs.onImageUpdate(type,filepath);
	}
	public interface OnVideoUpdateListener{
		public void onVideoUpdate(int type,String filepath);
	} 
	
	public interface OnImageUpdateListener{
		public void onImageUpdate(int type,String filepath);
	}
}
