/*
 * A process-wide singleton that logs in to one device by ID on a background thread. Login checks
 * the 20-character ID, marks LOGINING, starts the thread and sets bLogin. The thread calls
 * native_Device_Login and posts the result to the static EventHandler, which passes msg.arg1 to
 * the listener only while bLogin is true. Logout is refused while a login is in progress;
 * otherwise it calls native logout when logged in and clears the thread and the flag.
 */
package com.evtebex.ipc.ipcam;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtebex.ipc.ipcam.Log.LogUtil;

public class DeviceLogin {
	
static private volatile DeviceLogin  mInstance = null;
private Thread  mInitTutkThread;
/**
 * Static; once set by Login it makes every later Login return 19 until Logout.
 */
private static boolean bLogin = false;
private String  mLoginTUTKID;

private static EventHandler    mEventHandler;
private static  OnLoginListener  mOnLoginListener;

private static int LOGINING = 1;
private static int LOGINOVER = 2; //default
/**
 * LOGINING from Login until the thread posts its result; Logout returns 20 in between.
 */
private  int  loginstatus = LOGINOVER;


public interface OnLoginListener {
    public void onResult(int result);
}

public DeviceLogin()
{
	if(!SystemInit.loadLibs())
	{
		return ;   
	}
}
   
/**
 * Double-checked locking on a volatile field. The static handler is created only here, bound to
 * the first caller's looper or else the main looper.
 */
public static DeviceLogin  getInstance() 
{
    if (mInstance == null) 
    {
    	synchronized (DeviceLogin.class)
    	{
            if (mInstance == null)
            {
            	DeviceLogin instance = new DeviceLogin();
           
            	Looper looper;
            	if ((looper = Looper.myLooper()) != null) 
            	{
            		mEventHandler = new EventHandler(looper);
            	} 
            	else if ((looper = Looper.getMainLooper()) != null) 
            	{
            		mEventHandler = new EventHandler(looper);
            	} 
            	else 
            	{
            		mEventHandler = null;
            	}
            	mInstance = instance;
            	
            }
        }
    }
    return mInstance;
}

Runnable LoginRunnable = new Runnable() {
     
	    public void run() {
	   
	    int ret = 0;
	   	try{
	   	  loginstatus = LOGINING;
        
          ret = native_Device_Login(mLoginTUTKID);
         
          // loginstatus returns to LOGINOVER only when a handler exists and no exception occurred;
          // otherwise it stays LOGINING and Logout keeps returning 20.
          if(mEventHandler != null )
          {
          	// what is 0 and arg1 carries the native login result.
          	Message m = mEventHandler.obtainMessage(0,ret,0);
    	    mEventHandler.sendMessage(m);   
    	    
    	     loginstatus = LOGINOVER;
          }
  	    }catch(Exception e)
    	  {
   	         e.printStackTrace();   
    	  }
      }
};

 public int  Login(String  TUTKID)
 {

	// bLogin is set as soon as the thread starts, so a second Login returns 19 before the first
	// finishes.
	if( bLogin )
	{
		LogUtil.e("Some Device is in use! should logout first!");
      	return 19;	
	}
	
	// The ID must be exactly 20 characters; a null argument throws instead of returning 4.
	if( TUTKID.toString().isEmpty() || TUTKID.length() != 20  )
	{
		LogUtil.e("input TUTKID error!");
		return 4;
	}
	
	mLoginTUTKID = TUTKID;
	loginstatus = LOGINING;
	
	startLoginThread();

	bLogin = true;
	    
	return 0;
	 
 }
 
 public int  Logout()
 {
	 if( loginstatus == LOGINING )
	 {
		return 20; 
	 }
	 
     LogUtil.i("bLogin = " + bLogin);
     
	 // Native logout runs only after a Login call; the local cleanup below runs in every case.
	 if( bLogin )
	 {
        native_Device_Logout();
	 }
	 
	 stopLoginThread();
     // Clearing the field lets the next Login create a fresh thread, since startLoginThread only
     // builds one when the field is null.
     mInitTutkThread = null;
	 bLogin = false;
	 
	 return 0;
	  
 }

     
 private void startLoginThread()
 {
    if( mInitTutkThread == null )
    {
       mInitTutkThread = new Thread( LoginRunnable );
       mInitTutkThread.start();
    }
 }

 private void stopLoginThread()
 {
   	try{
          // A thread is interrupted only if it is RUNNABLE, after a 500 ms wait; the field is
          // cleared in every path.
          if( mInitTutkThread != null && Thread.State.RUNNABLE == mInitTutkThread.getState())
          {
              try
              {
                  Thread.sleep(500);
                  mInitTutkThread.interrupt();
              }
              catch (Exception e)
              {
            	  mInitTutkThread = null;
              }
          }
          mInitTutkThread = null;
          
        }catch(Exception e)
        {
      	  e.printStackTrace();
        }finally
        {
      	  mInitTutkThread = null;
        }
 }

public void setmOnLoginListener( OnLoginListener listener)
{
        mOnLoginListener = listener;
}

private static class EventHandler extends Handler 
{
  public EventHandler(Looper looper) {
          super(looper);
  }

  @Override
  public void handleMessage(Message msg) {
    
	  // Results that arrive after Logout are dropped, because bLogin is false by then.
	  if( bLogin == true  )
	  {
		if(mOnLoginListener!=null)
			mOnLoginListener.onResult(msg.arg1);
	  }
   }
}

private native  int  native_Device_Login(String tutkId);
private native  int  native_Device_Logout();

}
