/*
 * Wraps a MediaStream for a live preview. PlayStart checks the login and channel, then a
 * background thread connects and starts the stream. That thread reports its result through a
 * Handler to the play-start listener on the looper thread. Voice and recording can start only once
 * preview is on, and PlayStop will not stop the stream while either is active. The preview, voice
 * and record flags and the play-start listener are static, so every instance shares them. Numeric
 * MediaStream error codes are routed to the registered listeners.
 */
package com.evtebex.ipc.ipcam;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtebex.ipc.ipcam.Log.LogUtil;

public class RealStreamPreview {
	private MediaStream mediaStream;
	private EventHandler mEventHandler = null;
	private Thread	     mPlayThread  = null;
	
	/**
	 * Static, so it is shared by all instances. The play thread sets it after a successful start,
	 * and only a successful PlayStop clears it. PlayStart, VoiceStart and RecordStart all check it
	 * first.
	 */
	private static boolean mbPrview ;
	private static boolean mbVoice ;
	private static boolean mbRecord ;

	private OnRecordErrorListener mOnRecordErrorListener;
    private OnPreviewErrorListener mOnPreviewErrorListener;
    private OnDiskFullListener mOnDiskFullListener;
    private OnRecordParamChangeListener mOnParamChangeListener;
    private OnRemoteUserChangeListener mOnRemoteUserChangeListener;
	/**
	 * Static, unlike the other listeners, so calling setOnPlayStartListener on any instance
	 * replaces it for every instance's EventHandler.
	 */
	private static OnPlayStartListener mOnPlayStartListener;

	
	 /**
	  * Anonymous subclass whose run supplies the real connect-and-start body. It reads the fields
	  * that setPlayParam filled in before the thread started.
	  */
	 PlayRunnable mPlayRunnable = new PlayRunnable()
	 {
	        @Override
	        public void run() 
	        {
	    		   try {   		   					
						// Connect must return 0 before start is tried. If start fails, the stream
						// is stopped again and mbPrview stays false.
						int ret = mediaStream.RealStreamConnect(mUser, mPass);
						if(ret == 0)
						{
							ret = mediaStream.RealStreamStart(mch, mmediaType);
							if(ret != 0)
							{
							       	LogUtil.e("RealStreamStart ret = !" + ret);
							       	mediaStream.RealStreamStop();
							}
							else
							{
						   		  mbPrview = true;		
							}
						}
						else
						{
							LogUtil.e("PrivewStream error ret = !" + ret);						
						}		
			    		// The code travels as arg1 to EventHandler: 0 on success, otherwise the
			    		// failing connect or start value. EventHandler hands it to the listener on
			    		// the looper thread, not this worker thread.
			    		if(mEventHandler != null)
			    		{
			    			Message m = mEventHandler.obtainMessage(0,ret,0);	    				
			    			mEventHandler.sendMessage(m);
			    		}	
						
					} catch (Exception e) {
						e.printStackTrace();
					}
		}		
	  };	
	  /**
	   * Codes map to listeners as follows: 301 preview error, 300 record error, 302 disk full, 303
	   * parameter change, and 304 remote user change with msg2 as the count. Other codes, or codes
	   * with no listener set, are ignored. True is returned in every case.
	   */
	  private MediaStream.OnErrorListener mOnErrorListener = new MediaStream.OnErrorListener() 
	    {
	        public boolean onError(MediaStream mp, int what, int msg1, int msg2)
	        {   
	        	if (what == 301 && mOnPreviewErrorListener != null) {
                    mOnPreviewErrorListener.onError();
                } else if (what == 300 && mOnRecordErrorListener != null) {
                    mOnRecordErrorListener.onError();
                }
	        	else if (what == 302 && mOnDiskFullListener != null) {
                    mOnDiskFullListener.onDiskFull();
                }
	        	else if (what == 303 && mOnParamChangeListener != null) {
                    mOnParamChangeListener.onParamChange();
                }
	        	else if (what == 304 && mOnRemoteUserChangeListener != null) {
                    mOnRemoteUserChangeListener.onUserChange(msg2);
                }
	        	return true;	      
	        }
	    };
	   private void startPlayThread(String User, String Pass, int ch, int mediaType )
	    {   
	    	// Only one play thread can be held at a time. While an earlier reference is still set,
	    	// this does nothing, yet PlayStart still returns 0.
	    	if(mPlayThread == null)
	    	{
	    		mPlayThread = new Thread(mPlayRunnable);
	    		// Parameters are stored before start(), so the new thread sees them when run
	    		// begins.
	    		mPlayRunnable.setPlayParam(User, Pass, ch, mediaType);
	    		mPlayThread.start();  	
	    	}
	    }
	   /**
	    * Waits for the thread to finish if it is still RUNNABLE. The reference is
	    * cleared in every case, so the next PlayStart can create a new thread.
	    */
	   private void stopPlayThread()
	    {  
		  try {	   
	          
	            if(mPlayThread != null)
	           {
	        	  if(Thread.State.RUNNABLE == mPlayThread.getState())
	        	  {
	        		  try {
	        			    //  wait for the play thread to finish connect and start
	                      mPlayThread.join();
	                  }
	                  catch (Exception e) {
	                	  mPlayThread = null;
	                  }
	        	  }          		   
	              
	           }
	           mPlayThread = null;
	       }catch (Exception e) {
	    	   e.printStackTrace();
	       } 
	       finally
	       {
	    	   mPlayThread = null;
	       }          
	    }   
	/**
	 * Holds the login and channel for one connect attempt. Its own run is empty; mPlayRunnable
	 * overrides it.
	 */
	private class  PlayRunnable implements Runnable
	{
		 String mUser;
		 String mPass;
		 int mch;
		 int mmediaType;
		  void setPlayParam(String User, String Pass,int ch,int mediaType)
		 {
			  mUser = User;
			  mPass = Pass;
			  mch   = ch;
			  mmediaType = mediaType;
		 }
	
		@Override
		public void run() {
		}		
	}
	   private class EventHandler extends Handler{
			public EventHandler(Looper looper)
		    {
		    	super(looper);
		    }	
	        @Override
	        public void handleMessage(Message msg) {      	    
	        	    if(mOnPlayStartListener != null)
	        	        mOnPlayStartListener.onResult(msg.arg1);	
	        }
	   }
	   /**
	    * mediaStream and the handler are created only when SystemInit.loadLibs succeeds; otherwise
	    * both stay null. The handler binds to the calling thread's looper, falling back to the
	    * main looper.
	    */
	   public RealStreamPreview()
	   {
		   if(SystemInit.loadLibs())
		   {
			   mediaStream = new MediaStream();
			   mediaStream.setOnErrorListener(mOnErrorListener);
			   Looper looper;  
			   if ((looper = Looper.myLooper()) != null) {    
				      mEventHandler = new EventHandler(looper);  
				      } else  if ((looper = Looper.getMainLooper()) != null) {  
				        mEventHandler = new EventHandler(looper);  
				      } else {  
				        mEventHandler = null;    
			   }
		   }
		   
	   }
	   /**
	    * Checks run in order. An active preview gives 10. An empty user, any user other than
	    * Admin, or a channel other than 0 gives 4. Otherwise the thread is launched and 0 is
	    * returned at once; the real outcome arrives later through OnPlayStartListener.
	    */
	   public int  PlayStart(String User, String Pass,int ch,int mediaType)
	    {
		   int ret  = 4;
		   if(mbPrview)
		   {
			   LogUtil.e("prview is started!");
			   ret = 10;
		   }
		   else if(User.toString().isEmpty())
			{
				LogUtil.e("input User error!");
				ret = 4;
			}
			else if(!(User.toString().equals("Admin")) )
			{
				LogUtil.e("current User is only Admin!");
				ret = 4;
			}
		   else if(ch != 0)
			{
				LogUtil.e("input ch " + ch + " error!");
				ret = 4;
			}
			else
			{
				 startPlayThread(User,Pass,ch,mediaType);
					
				 ret = 0;
			}
		   
		      return ret;
	    }
	   
	   public int  PlayStop()   	  
	    {	
		   int ret  = 20;
		   // The play thread is joined first if it is still running, so its outcome is settled
		   // before mbPrview is read. Returns 0 when not previewing and 20 while recording or
		   // voice is on. Otherwise it returns the RealStreamStop result.
		   stopPlayThread();
		if (!mbPrview)
        {
        	LogUtil.d("prview is Not started!");
        	ret = 0;
        }
		else if(mbRecord )
		{
			LogUtil.e("Recording! should stop it first!");
		}
		else if(mbVoice )
		{				
			LogUtil.e("Voice! should stop it first!");
		}
		else
		{				
			 ret = mediaStream.RealStreamStop();
			 if(ret != 0)
			 {
			       	LogUtil.e("RealStreamStop failed!");		
			 }
			 else
			 {
			   	   mbPrview = false;
			   	   ret = 0;		
			 }
		}
		   
		      return ret;
	    }
	   
	   /**
	    * Returns 9 without a preview and 10 if voice is already on. Otherwise it returns the
	    * MediaStream result, and mbVoice is set only when that result is 0.
	    */
	   public int  VoiceStart()
	    {
		   int ret  = 9;
		if (!mbPrview)
        {
        	LogUtil.d("prview is Not started!");
        	ret = 9;
        }
		else if(mbVoice)
		{
			LogUtil.d("voice is  started!");
			ret = 10;
		}
		else
		{				
			 ret = mediaStream.VoiceStart();
			 if(ret != 0)
			 {
			       	LogUtil.e("VoiceStart failed!");		
			 }
			 else
			 {
			   	   mbVoice = true;
			   	   ret = 0;		
			 }
		}
		   
		      return ret;
	    }
	   
	   /**
	    * Returns 9 when preview or voice is off. Otherwise it returns the VoiceStop result, and
	    * mbVoice is cleared only on 0.
	    */
	   public int  VoiceStop()
	    {
		   int ret  = 9;
		if (!mbPrview)
        {
        	LogUtil.d("prview is Not started!");		   
        }
		else if(!mbVoice)
		{
			LogUtil.d("voice is  started!");
			ret = 9;
		}
		else
		{				
			 ret = mediaStream.VoiceStop();
			 if(ret != 0)
			 {
			       	LogUtil.e("VoiceStop failed!");		
			 }
			 else
			 {
			   	   mbVoice = false;
			   	   ret = 0;		
			 }
		}
		   
		      return ret;
	    }
	   
	   /**
	    * Checks run in order. No preview gives 9, recording already on gives 10, an empty path
	    * gives 4, and save type 1 gives 16. Any other type goes to MediaStream with a fixed 25 as
	    * the third argument.
	    */
	   public int  RecordStart(String savepath,int  eSaveType)
	    {
		   int ret  = 9;
		   if(!mbPrview)
		   {
			   LogUtil.d("prview is Not started!");
			   ret = 9;
		   }
		   else if(mbRecord)
		   {
			   LogUtil.d("record is  started!");
			   ret = 10;
		   }
		   else if(savepath.toString().isEmpty())
			{
				LogUtil.e("input savepath error!");
				ret = 4;
			}
			else if(eSaveType == 1) // eRecord_AVI
			{
				LogUtil.e("eRecord_AVI is not implement!");
				ret = 16;
			}		
			else
			{	
						ret  = mediaStream.RecordStart(savepath,eSaveType,25);
						 if(ret != 0)
						 {
						       	LogUtil.e("RecordStart failed!");		
						 }
						 else
						 {
						   	   mbRecord = true;
						   	   ret = 0;		
						 }
			}
		      return ret;
	    }
	   
	   /**
	    * Returns 9 unless preview and recording are both on. Otherwise it returns the RecordStop
	    * result, and mbRecord is cleared only on 0.
	    */
	   public int  RecordStop()
	    {
		   int ret  = 9;
		if (!mbPrview)
        {
        	LogUtil.d("prview is Not started!");	   
        }
		else if(!mbRecord)
		{
			LogUtil.d("record is  started!");
			ret = 9;
		}
		else
		{				
			 ret = mediaStream.RecordStop();
			 if(ret != 0)
			 {
			       	LogUtil.e("RecordStop failed!");		
			 }
			 else
			 {
			   	   mbRecord = false;
			   	   ret = 0;		
			 }
		}
		   
		      return ret;
	    }
	   

  /*
   * Callback invoked when recording fails.
   */
  public interface OnRecordErrorListener {
      /**
       * Called to indicate a recording error.
       */
      void onError();
  }

	    /*
	     * Registers a callback invoked when recording fails.
	     */
public void setOnRecordErrorListener(OnRecordErrorListener listener) {
	mOnRecordErrorListener = listener;
}

public interface OnPreviewErrorListener {
    void onError();
}

public void setOnPreviewErrorListener(OnPreviewErrorListener listener) {
    mOnPreviewErrorListener = listener;
}

public interface OnDiskFullListener {
    void onDiskFull();
}

public void setDiskFullListener(OnDiskFullListener listener) {
    mOnDiskFullListener = listener;
}

public interface OnRecordParamChangeListener {
    void onParamChange();
}

public void setRecordParamChangeListener(OnRecordParamChangeListener listener) {
    mOnParamChangeListener = listener;
}

public interface OnRemoteUserChangeListener {
    void onUserChange(int RemoteUserCount);
}

/**
 * Invoked from mOnErrorListener for code 304, with msg2 as the count.
 */
public void setRemoteUserChangeListener(OnRemoteUserChangeListener listener) {
    mOnRemoteUserChangeListener = listener;
}

/**
 * Receives 0 when connect and start both succeeded, or else the non-zero code of whichever step
 * failed.
 */
public interface OnPlayStartListener {
    void onResult(int ret);
}

public void setOnPlayStartListener(OnPlayStartListener listener) {
	mOnPlayStartListener= listener;
}
}
