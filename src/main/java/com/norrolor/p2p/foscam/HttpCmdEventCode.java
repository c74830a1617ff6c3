package com.norrolor.p2p.foscam;

/**
 * Http回调接口中Eventcode的映射
 *
 */
public class HttpCmdEventCode {

	/**
	 * 给设备添加或更改p2psever服务器上账号
	 */
	public static final int CONFIGDEVICE_P2P_ACCOUNT = 0x50201;


	/** 添加设备时p2p认证机制*/
	public static final int DEVICE_ADDING_P2P = 0x54600;
}
