/*
 * Holds no state; isHasNet reads the shared ComBase.HAS_NET flag at call time.
 */
package com.norrolor.peephole.brivaro.event.garrotia;

import com.ralsanix.ComBase;

/**
 * Eques网络变化事件
 */
public class NetConnectivityChangeEvent {
	
	public boolean isHasNet(){
		return ComBase.HAS_NET;
	}
}
