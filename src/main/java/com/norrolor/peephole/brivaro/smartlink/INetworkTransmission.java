package com.norrolor.peephole.brivaro.smartlink;

/**
 * 网络传输接口
 */
public interface INetworkTransmission {
	/**
	 * 设置网络的IP地址和端口号
	 * @param IP
	 * @param port
	 */
	public void setParameters(String IP, int port);
	
	/**
	 * 打开网络连接
	 * @return true打开成功
	 */
	public boolean open();
	
	/**
	 * 发送数据(同步方式)
	 * @param data
	 * @return true发送成功
	 */
	public boolean send(String data);
	
	/**
	 * 关闭网络连接
	 */
	public void close();
	
	/**
	 * 接收网络数据
	 * @param data
	 * @param length
	 */
	public void onReceive(byte[] data, int length);
}
