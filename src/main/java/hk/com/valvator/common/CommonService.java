/*
 * Abstract Service base that in-process clients bind to; its LocalBinder hands out both this
 * service and its Messenger. A client registers by sending MSG_REGISTER_CLIENT with a replyTo
 * messenger. The service keeps only the latest such messenger, answers with
 * MSG_CONNECTED_TOACTIVITY, and uses it for sendMsgToActivity until MSG_UNREGISTER_CLIENT clears
 * it. Other incoming codes go to ASConnectionHandleMessage. requestWebService runs executeRequest
 * on an AsyncTask, or skips it when CUtil.hasActiveConnection is false, and posts a result code to
 * ServiceHandleWebMessage.
 */
package hk.com.valvator.common;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public abstract class CommonService extends Service {

	// Message type for the handler
	public static final int MSG_REGISTER_CLIENT = 1;
	/**
	 * Codes 1 and 2 are taken by this service's handler, and 3 by CommonActivity's, before custom
	 * handlers see them, so custom message codes should use other values.
	 */
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_CONNECTED_TOACTIVITY = 3;

	public static final String SP_Key_Status_Service = "SP_Key_Status_Service";

	public abstract boolean ServiceHandleWebMessage(Message msg);
	public abstract boolean ASConnectionHandleMessage(Message msg);
	public abstract boolean executeRequest(int request) throws Exception;
	public abstract boolean renewSession() throws Exception;
	
	private boolean RetrySessionID = true;
	/**
	 * Returns the new value; when it is false, a failed request is not retried.
	 */
	protected boolean setRetrySessionID(boolean bRetryOnFail) { RetrySessionID = bRetryOnFail; return RetrySessionID; }
	private AsyncTask<Integer, Void, Integer> connectTask = null;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the looper of the thread that created the service, with what as the request
			// code and arg1 as the result code.
			ServiceHandleWebMessage(msg);
			super.handleMessage(msg);
		}
	};

	@Override
	public LocalBinder onBind(Intent intent) {
		// Every bind gets the same binder instance.
		return mBinder;
	}

	@Override
	public void onDestroy() {
		try {
			// The message goes to this service's own messenger, so IncomingHandler clears
			// mActivityMessenger when it processes it.
			mMessenger.send(Message.obtain(null, MSG_UNREGISTER_CLIENT));
		} catch (RemoteException e) {
			CUtil.loge("CommonService onDestory: " + e.getStackTrace());
		} 
		super.onDestroy();
	}

	/******************************************************************************************************/
	/************************************* Activity and service ********************************************/
	/******************************************************************************************************/
	private final Messenger mMessenger = new Messenger(new IncomingHandler());
	private LocalBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public IBinder getServiceMessenger() {
			// The client wraps this binder in its own Messenger to reach IncomingHandler.
			return mMessenger.getBinder();
		}

		public CommonService getService() {
			return CommonService.this;
		}
	}

	private class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_REGISTER_CLIENT:
					// indicate service connected to activity
					// Activity will start the service if needed
					mActivityMessenger = msg.replyTo;
					// Any earlier client is replaced, so only one activity messenger is held at a
					// time.
					sendMsgToActivity(MSG_CONNECTED_TOACTIVITY);
					break;
				case MSG_UNREGISTER_CLIENT:
					mActivityMessenger = null;
					break;
				default:
					// handle other then custom handler
					if (!ASConnectionHandleMessage(msg)) {
						super.handleMessage(msg);
					}
					break;
				}
			} catch (Exception ex) {
				// Exceptions from ASConnectionHandleMessage are logged here rather than
				// propagated.
				CUtil.loge("MMT", "IncomingHandler_Service: " + ex.getMessage());
			}
		}
	}

	private Messenger mActivityMessenger = null;

	protected void sendMsgToActivity(int action) {
		// With no registered client the message is dropped silently.
		if (mActivityMessenger != null) {
			try {
				CUtil.logd("MMT", "Service->Activity:" + action);
				mActivityMessenger.send(Message.obtain(null, action));
			} catch (Exception e) {
				CUtil.loge("MMT", "sendStringMsgToActivity excp: " + e.getMessage());
			}
		}
	}

	/**
	 * Packs value the same way as CommonActivity.sendMsgToService. An Integer goes in arg1;
	 * Boolean, Long, String and Float go under "Key" in the data Bundle; other values are sent
	 * with an empty Bundle.
	 */
	protected void sendMsgToActivity(int action, Object value) {
		Messenger mActivityMessenger = this.mActivityMessenger;
		try {
			if (mActivityMessenger != null) {
				CUtil.logd("MMT", "Service->Activity:" + action + " " + value);
				Message msg = Message.obtain(null, action);
				Bundle b = new Bundle();
				if (value instanceof Boolean)
					b.putBoolean("Key", (Boolean) value);
				else if (value instanceof Integer)
					msg.arg1 = (Integer) (value);
				else if (value instanceof Long)
					b.putLong("Key", (Long) value);
				else if (value instanceof String)
					b.putString("Key", value.toString());
				else if (value instanceof Float)
					b.putFloat("Key", (Float) value);
				else
					CUtil.logw("UnknownType");

				msg.setData(b);
				this.mActivityMessenger.send(msg);
			}
		} catch (Exception e) {
			CUtil.loge("MMT", "sendStringMsgToUI excp: " + e.getMessage());
		}
	}

	/******************************************************************************************************/
	/****************************************** call web service ******************************************/
	/******************************************************************************************************/
	protected void requestWebService(int request) {
		CUtil.logd("requestWebService: " + request);

		// Without an active connection no task runs, and the handler gets arg1 2 at once, the same
		// code as an exception. For example, request 4 while offline delivers what 4 with arg1 2.
		if (CUtil.hasActiveConnection(getApplicationContext())) {
			connectTask = new AsyncTask<Integer, Void, Integer>() {

				// Background Thread
				@Override
				protected Integer doInBackground(Integer... arg) {
					int result;
					try {
						boolean succ = executeRequest(arg[0]);
						// There is one retry, only after a false result and only while
						// RetrySessionID is true.
						if (!succ && RetrySessionID) {
							renewSession();
							succ = executeRequest(arg[0]);
						}
						// 0 means success, 1 means still false after any retry, and 2 means an
						// exception.
						result = (succ ? 0 : 1);
					} catch (Exception ex) {
						CUtil.logv("AsyncTask: " + ex.getMessage());
						result = 2;
					}

					mHandler.obtainMessage(arg[0], result, 0).sendToTarget();
					return result;
				}

				// UI Thread
				@Override
				protected void onPostExecute(Integer succ) {
				}
			};
			connectTask.execute(request);
		} else {
			mHandler.obtainMessage(request, 2, 0).sendToTarget();
		}
	}
}
