/*
 * Carries the outcome of fetching a device's key: a status set to one of two constants, plus the
 * key and host address strings.
 */
package com.norrolor.peephole.brivaro.event.garrotia;

/**
 * 获取到了设备的密钥
 */
public class ObtainEncryptKeyEvent {

	public static final int OBTAINENCRYPTKEY_FAILED = 0;
	public static final int OBTAINENCRYPTKEY_OK = 1;

	// 密钥
	private String encryptKey;

	// 连接名
	private String hostAddress;

	/**
	 * Defaults to 0, which equals OBTAINENCRYPTKEY_FAILED, so an unset status reads as failure.
	 */
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getEncryptKey() {
		return encryptKey;
	}

	public void setEncryptKey(String encryptKey) {
		this.encryptKey = encryptKey;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}
}
