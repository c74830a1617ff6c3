/*
 * Finds a device on the local network and pushes network settings to it through native code.
 * StartCheck takes a Wi-Fi multicast lock, initializes native checking, sets mbChecking and starts
 * a thread that polls native_CheckDeviceOnLine once per second; StopCheck reverses each of these
 * steps. StartDeviceConfig does the same setup without a thread and sets mbSeting, which
 * SetDeviceInfo requires before it sends a DeviceInfo, and StopDeviceConfig undoes it. Native code
 * reports results through CallbackCheckResult and CallbackConfigResult, which pass them to the
 * listeners. Both flags are static, so they are shared by every instance.
 */
package com.evtebex.ipc.ipcam;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.evtebex.ipc.ipcam.Log.LogUtil;

import java.util.TimeZone;

public class DeviceCheck
{
	
private int    mNativeContext;
private Thread mCheckThread;

/**
 * Device being checked; CallbackCheckResult compares reported IDs against it, and StopCheck also
 * uses it to decide whether cleanup is due.
 */
private String  checkdeviceID = null;
private boolean checkmacOnline =  false;

/**
 * Written by the caller and read by the polling thread, hence volatile; because it is static, only
 * one check can run across all instances.
 */
private static volatile boolean  mbChecking = false;
private static boolean  mbSeting = false;

Context       mcontext;
WifiManager.MulticastLock multicastLock;


private OnCheckDeviceListener  mCheckDeviceListener;
private OnDeviceConfigListener mDeviceConfigListener;

public  interface OnCheckDeviceListener{
	void updateResult(String deviceID);
}

public  interface OnDeviceConfigListener{
    void updateResult(String deviceID,int result);
 }

public DeviceCheck(Context     context)
{
	   mcontext = context;
	  // mcontext is already stored when loading fails, so the multicast helpers still have a
	  // context.
	  if(!SystemInit.loadLibs())
	  {
		return ;   
	  }
}

/**
 * A single instance is reused; startCheckThread sets the ID before each new thread starts.
 */
private class CheckRunnable implements Runnable {
	String mdeviceID;
	
	void setCheckID(String deviceID)
	{
		mdeviceID = deviceID;
	}
    public void run() {
    	int   ret = 0;
    	try{
    	   // The loop exits when mbChecking clears, when native returns nonzero, or when an
    	   // interrupt during sleep lands in the catch.
    	   while(mbChecking)
           {
    	            ret = native_CheckDeviceOnLine(mdeviceID);
    	         
    	            if( ret != 0 )
    	            {
    	               LogUtil.e("native_CheckDeviceOnLine  ret = "+ret);
    	   		       break;
    	            }
                    Thread.sleep(1000);
           } 
    	  }catch(Exception e)
    	  { 
    		 e.printStackTrace();   
    	  }
    }
}

//创建线程处理对象
CheckRunnable  mCheckRunnable = new CheckRunnable();

public  int  StartCheck(String deviceID) 
{
	if(mbChecking)
	{
		 LogUtil.e("StartCheck is started!");
		 return 10;	
	}
	if( deviceID.toString().isEmpty() )
	{
	     LogUtil.e("input deviceID error!");
          return 4;
	}
	
	int ret = 0;
	// The lock is taken before native init and released if init fails, so a failure leaves no lock
	// held.
	allowMulticast();
	
	ret = native_InitDeviceCheck();
	
	if(ret != 0)
	{
		LogUtil.e("native_InitDeviceCheck  ret = "+ret);
		disableMulticast();
		return 7;
	}
	
	// Must be true before the thread starts, or the loop exits at once.
	mbChecking = true;
	startCheckThread(deviceID);

    checkdeviceID = deviceID;
    checkmacOnline =  false;
	
	return 0;
}

public  void  StopCheck() 
{
  // Also runs when a callback has already cleared mbChecking, because checkdeviceID is still set
  // and native deinit and the lock release are still due.
  if(mbChecking || checkdeviceID != null)
  {
	  mbChecking = false;
	  stopCheckThread();
	  native_DeInitDeviceCheck();
	  disableMulticast();
      
	   checkdeviceID = null;
	  checkmacOnline =  false;
  }

}

public  int   StartDeviceConfig() 
{
	
	// Configuration is refused with 19 while a check is active.
	if(mbChecking)
	{
		 LogUtil.e("current is IN checking!");
		 return 19;	
	}
    
	allowMulticast();
	
	int ret = 0;
	ret = native_InitDeviceCheck();
	
	if(ret != 0)
	{
		LogUtil.e("native_InitDeviceCheck  ret = "+ret);
		disableMulticast();
		return 7;
	}
	
	mbSeting  = true;
	
	return 0;

}

public  void  StopDeviceConfig() 
{
  if(mbSeting == true )
  {
	native_DeInitDeviceCheck();
	disableMulticast();
	mbSeting =  false;
  }	
}

/**
 * Needs StartDeviceConfig first, otherwise it returns 9. deviceID must be exactly 19 characters
 * and TUTKID exactly 20; Server, User and EncKey must be non-empty; Passwd is not checked. A null
 * argument throws before any return code.
 */
public  int   SetDeviceInfo(String  deviceID, String Server,int     port,String  User,String  Passwd,String  EncKey,String  TUTKID)
{
		if(!mbSeting)
		{
			LogUtil.e("should InitDeviceConfig");
				return 9;	
		}
		
		if( deviceID.toString().isEmpty() || deviceID.length() != 19)
		{
			LogUtil.e("input deviceID error! "+deviceID );
			return 4;
		}
		
		if( Server.toString().isEmpty() )
		{
			LogUtil.e("input Server error!");
			return 4;
		}
		
		if( User.toString().isEmpty() )
		{
			LogUtil.e("input User error!");
			return 4;
		}
		
		if( EncKey.toString().isEmpty() )
		{
			LogUtil.e("input User error!");
			return 4;
		}
		
		if( TUTKID.toString().isEmpty() || TUTKID.length() != 20 )
		{
			LogUtil.e("input TUTKID error!");
			return 4;
		}
		
		DeviceInfo  deviceInfo = new DeviceInfo();
		deviceInfo.sServer  = Server;
		deviceInfo.Port     = port;
		deviceInfo.sUser    = User;
		deviceInfo.sPasswd  = Passwd;
		deviceInfo.sEncKey  = EncKey;
		deviceInfo.sTUTKID  = TUTKID;
		// The raw offset leaves out daylight saving and is converted from milliseconds to seconds,
		// so UTC+8 gives 28800000/1000 = 28800.
		deviceInfo.Timezone  = TimeZone.getDefault().getRawOffset()/1000;
	     
		int ret = 0;
		ret = native_SetDeviceConfig(deviceID,deviceInfo);
		
		if(ret != 0)
		{
			LogUtil.e("native_SetDeviceConfig  ret = "+ret);
			return 7;
		}
		
		return  0;
}

private void   allowMulticast() 
{
  WifiManager manager = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
  // A lock that is already held is kept, so allowMulticast and disableMulticast
  // must be called in pairs.
  if(multicastLock != null && multicastLock.isHeld())
  {
	  return;
  }
  // Acquiring a Wi-Fi multicast lock lets the app receive multicast packets, which are otherwise
  // filtered.
  multicastLock = manager.createMulticastLock("multicast.test");
  multicastLock.acquire();
}

private void  disableMulticast() 
{
  multicastLock.release();
  return;
}
private void CallbackCheckResult(String deviceID)
{
	// A null or different ID leaves checkmacOnline unchanged, but the listener is still notified.
	if(deviceID != null && deviceID.equals(checkdeviceID) )
    {
        
		checkmacOnline =  true;
	}
	   
	if(mCheckDeviceListener != null )
	{
		// With a listener set, any reported result ends polling; without one, polling continues.
		stopCheckThread();
		mCheckDeviceListener.updateResult(deviceID);
	}

}

private void CallbackConfigResult(String deviceID ,int result)
{	
	if(mDeviceConfigListener !=null )
	{
		mDeviceConfigListener.updateResult(deviceID,result);
	}
}

public void setCheckDeviceListener(OnCheckDeviceListener listener)
{
	mCheckDeviceListener = listener;
}

public void setDeviceConfigListener(OnDeviceConfigListener listener)
{
	mDeviceConfigListener = listener;
}

private void startCheckThread( String deviceid )
{
    // A new thread is started only when none is recorded; stopCheckThread clears the field.
    if( mCheckThread == null )
    {
        mCheckThread = new Thread( mCheckRunnable );
        mCheckRunnable.setCheckID(deviceid);
        mCheckThread.start();
    }
}

private void stopCheckThread()
{
	try{
        mbChecking = false;
        // Only a RUNNABLE thread is interrupted, after a 500 ms wait. A thread asleep in its loop
        // is TIMED_WAITING and instead exits at its next check because mbChecking is already
        // false.
        if( mCheckThread != null && Thread.State.RUNNABLE == mCheckThread.getState())
        {
            try
            {
                Thread.sleep(500);
                mCheckThread.interrupt();
            }
            catch (Exception e)
            {
               mCheckThread = null;
            }
        }
        mCheckThread = null;
        
      }catch(Exception e)
      {
    	  e.printStackTrace();
      }finally
      {
    	  mCheckThread = null;
      }
    
	
}

private native int  native_InitDeviceCheck();
private native int  native_DeInitDeviceCheck();
private native int  native_CheckDeviceOnLine(String deviceId);
private native  int  native_SetDeviceConfig(String  deviceId, DeviceInfo  deviceInfo );

}
