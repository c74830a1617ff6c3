/*
 * Plays or transcodes a local media file through native code and sends native events back to
 * listeners. The constructor loads the libraries, builds an EventHandler and passes a weak
 * reference of itself to native_setup. Start (playback) and Transcode (conversion to FinalUrl)
 * both call native_PlayStart, and mStarted becomes true only when it returns 0. GetTotalTime,
 * Pause and Rerume require mStarted, and Stop clears it. Native code reports events through
 * postEventFromNative, which queues them on the handler, so listeners run on that handler's looper
 * thread.
 */
package com.evtebex.ipc.ipcam;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtebex.ipc.ipcam.Log.LogUtil;

import java.lang.ref.WeakReference;

public class AlarmStream
{

/**
 * Never assigned in Java; handleMessage treats 0 as having no native context and drops the event.
 */
private int mNativeContext;

private EventHandler mEventHandler;

private  boolean  isLocalFile = true;
private  boolean  mStarted = false;

public interface OnDiskFullListener {
    public void onDiskFull();
}

public interface OnTranscodeResultListener {
    public boolean onResult(int result);
}


private OnDiskFullListener mOnDiskFullListener;
private OnTranscodeResultListener mOnTransCodeListener;

public AlarmStream()
{
	// When loading fails, the constructor returns early, so mEventHandler stays null and
	// native_setup is skipped.
	if(!SystemInit.loadLibs())
		return;
	
	 Looper looper;
     // The calling thread's looper is preferred, so callbacks run on the thread that created the
     // object; the main looper is the fallback.
     if ((looper = Looper.myLooper()) != null) {
         mEventHandler = new EventHandler(this, looper);
     } else if ((looper = Looper.getMainLooper()) != null) {
         mEventHandler = new EventHandler(this, looper);
     } else {
         mEventHandler = null;
     }

     // The weak reference lets native code refer back to this object without keeping it alive;
     // postEventFromNative unwraps it.
     native_setup(new WeakReference<AlarmStream>(this));

	isLocalFile = true;
}

public int  Start(boolean bLocal,String Url )
{
	int  ret = 0;
	
	// The started check comes first, so a second call returns 10 even when bLocal is false.
	if( mStarted )
	{
	  	return 10;	
	}
	
	if(bLocal !=  true)
	{
		return 16;
	}
	
	isLocalFile = bLocal;
	
	if( Url.toString().isEmpty())
	{
		return 4;
	}
	
	// true selects playback with no destination; Transcode passes false and a destination path.
	ret =  native_PlayStart(Url,true,null);
	
	// mStarted is set only on 0, so a failed start can be retried.
	if( 0 == ret )
	{
	  	mStarted  = true;
	}
		  		
	return ret;
}

public int  Transcode(boolean bLocal, String Url, String FinalUrl) 
{
	int  ret = 4;
	
	if( mStarted )
	{
	  	return 10;	
	}
	    if(bLocal !=  true)
	    {
		return 16;
	    }
	
	    isLocalFile = bLocal;
	
	    // At least 5 characters are required: "a.mp4" passes, while "x.ts" (4 characters) returns
	    // 4.
	    if(Url.length() < 5 )
	    {
		return 4;
	    }
	    
	    if(FinalUrl.toString().isEmpty())
	    {
		return 4;
	    }

	
	    ret = native_PlayStart(Url,false,FinalUrl);
	    if( 0 == ret )
	    {
	  	   mStarted = true;
	    }
	
	    return ret;
}

public int GetTotalTime()
{
	
	if( !isLocalFile )
	{
		return 16;
	}

	// Without a successful Start or Transcode, the call returns 9 and native code is not reached.
	if( ! mStarted )
	{
		return 9;
	}
		  		
	return native_GetTotalTime();
}
	
public int Pause()
{
	if( !isLocalFile )
	{
		return 16;
	}

	if( ! mStarted )
	{
		return 9;
	}
		  		
	// true pauses; Rerume passes false to resume.
	return native_PlayPause(true);
}
	
public int Rerume()
{
	if( !isLocalFile )
	{
		return 16;
	}

	if( ! mStarted )
	{
		return 9;
	}
		  		
	return native_PlayPause(false);

}
	
public int  Stop()
{
	LogUtil.i("Stop");
	// The flag is cleared before the native stop and whatever its result, so Start is allowed
	// again afterwards.
	mStarted = false;
	return native_PlayStop();

}


public void setDiskFullListener(OnDiskFullListener listener)
{
        mOnDiskFullListener = listener;
}
public void setTransCodeListener( OnTranscodeResultListener listener)
{
        mOnTransCodeListener = listener;

}

/**
 * A non-static inner class, so it reads the outer listener fields directly.
 */
private class EventHandler extends Handler {

        private AlarmStream mAS;
        public EventHandler(AlarmStream mp, Looper looper) {
                super(looper);
                mAS = mp;
        }

        @Override
        public void handleMessage(Message msg) {
                if (mAS.mNativeContext == 0) {
                        LogUtil.w("mAS went away with unhandled events");
                        return;
                }

               switch(msg.what) {
               
               case 302: // disk full
                       if(mOnDiskFullListener!=null)
                               mOnDiskFullListener.onDiskFull();
                       break;
                   
                case 305: // transcode result
                 		if(mOnTransCodeListener!=null)
                            mOnTransCodeListener.onResult(0);
                     	break;

              default:
                       LogUtil.e("Unknown message type " + msg.what);
            }
        }
}

/**
 * Native code calls this with the reference given to native_setup. It returns quietly if the
 * object was collected or has no handler, and only what, arg1 and arg2 are forwarded.
 */
private static void postEventFromNative(Object alarmStream_ref, int what, int arg1, int arg2, Object obj) 
{
 AlarmStream AS = (AlarmStream) ((WeakReference) alarmStream_ref).get();
 if (AS == null) {
     return;
 }
 if (AS.mEventHandler != null) {
     Message m = AS.mEventHandler.obtainMessage(what, arg1, arg2);
     AS.mEventHandler.sendMessage(m);
}
}

private native int native_PlayStart(String path,boolean bdown,String finalpath);
private native int native_GetTotalTime();
private native int native_PlayPause(boolean pause);
private native int native_PlayStop();
private final native void native_setup(Object weakThis);
}
