package com.garrotia.iotp.util;

import android.os.Handler;
import android.os.Message;

import com.garrotia.iotp.message.IMessageProcessor;

import java.lang.ref.WeakReference;

/**
 * The package-local Handler which handles the response
 * returned by the HTTP request.
 * 
 * The "error code" originates from the HTTP response code, or is -1 when
 * the request failed without a response.
 * Will use the request message, response message and error code as
 * arguments to run the callback.
 *  
 */
final class ResponseHandler extends Handler {

	private MyExecutors executors;
	private WeakReference executorsRef;

	public ResponseHandler(MyExecutors executors, MyExecutors mExecutors) {
		super();
		this.executors = executors;
		this.executorsRef = new WeakReference(mExecutors);
	}

	@Override
	public final void handleMessage(Message msg) {
		// The callback runs only while the weakly held executors object is still reachable. Once
		// it has been collected, the message is dropped without a callback.
		Object obj = this.executorsRef.get();
		if (obj != null) {
			super.handleMessage(msg);
			int errCode = msg.arg1;
			String respXml = (String) msg.obj;
			int reqCode = msg.what;
			// Processors are keyed by the request code as a decimal string, so request 7 is looked
			// up under "7".
			IMessageProcessor r = (IMessageProcessor) executors.processorMap.get(Integer.toString(reqCode));
			// Only 200, 201 and 202 count as success. Any other status, including other 2xx codes,
			// goes to onError.
			switch (errCode) {
			case 201:
			case 202:
			case 200:
				r.onSuccess(errCode, respXml, reqCode);
				break;
			default:
				r.onError(errCode, respXml, reqCode);
			}
		}
	}
}
