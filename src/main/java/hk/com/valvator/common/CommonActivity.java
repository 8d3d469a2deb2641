/*
 * Abstract Activity base that binds, on each resume, to the service class a subclass names, and
 * then swaps Messengers with it. Once bound it sends MSG_REGISTER_CLIENT carrying its own
 * messenger; the service's MSG_CONNECTED_TOACTIVITY reply makes it also start that service. Other
 * service messages go to ASConnectionHandleMessage. Separately, requestWebService runs
 * executeRequest on an AsyncTask, retries once after renewSession when allowed, and posts a result
 * code to ActivityHandleWebMessage through a Handler. mIsBind and mBindRequested together decide
 * whether unbinding is needed.
 */
package hk.com.valvator.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

public abstract class CommonActivity extends Activity {
	
	private boolean mIsWaitForResult = false;
	
	public void setWaitForResult(boolean isWaiting) {
		mIsWaitForResult = isWaiting;
	}
	
	public boolean isWaitForResult() {
		return mIsWaitForResult;
	}
	
	protected void DefaultBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Binding runs before super.onResume on every resume; when already bound it only
		// re-registers this activity's messenger.
		doBindService();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Both flags are checked because a bind that was requested but never finished registering
		// still has to be released.
		if (mIsBind || mBindRequested) {
			doUnbindService();
		}
		super.onDestroy();
	}

	/******************************************************************************************************/
	/************************************* Activity and service ********************************************/
	/******************************************************************************************************/
	boolean mIsBind = false;
	/**
	 * Set once bindService accepts the request. It stays set after onServiceDisconnected, so the
	 * connection is still unbound later.
	 */
	private boolean mBindRequested = false;
	public abstract boolean ActivityHandleWebMessage(Message msg);
	public abstract boolean ASConnectionHandleMessage(Message msg);

	Messenger mServiceMessenger = null;
	private CommonService.LocalBinder mServiceBinder = null;
	private CommonService mService = null;
	/**
	 * Reply channel handed to the service in MSG_REGISTER_CLIENT; its handler runs on the looper
	 * of the thread that constructs the activity.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	// ----------------------------------------------------------
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommonService.MSG_CONNECTED_TOACTIVITY:
				// Starting the already bound service keeps it running after this activity unbinds,
				// because a started service runs until it is stopped.
				startService(new Intent(CommonActivity.this, getServiceClass()));
				break;
			default:
				// Every other code goes to the subclass first; a false return means it was not
				// handled.
				if (!ASConnectionHandleMessage(msg)) {
					super.handleMessage(msg);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			CUtil.logd("onServiceConnected");

			// The cast succeeds only when getServiceClass names a CommonService subclass in this
			// process, because only then is the binder its LocalBinder.
			mServiceBinder = (CommonService.LocalBinder) service;
			mService = mServiceBinder.getService();

			mServiceMessenger = new Messenger(mServiceBinder.getServiceMessenger());
			// Registration for a fresh bind happens here because the service's messenger only
			// becomes available in this callback.
			doBindMessengerConnection();
		}

		public void onServiceDisconnected(ComponentName className) {
			CUtil.logd("onServiceDisconnected");
			// Clearing mIsBind makes the next doBindService call bindService again.
			mServiceMessenger = null;
			mIsBind = false;
			CUtil.logd("" + className);
		}
	};

	/**
	 * Must return the CommonService subclass to use; it is used both for the bind intent and for
	 * startService.
	 */
	public abstract Class getServiceClass();

	protected void doBindService() {
		if (!mIsBind) {
			// If bindService returns false no flag is set, so the next resume tries again.
			if (bindService(new Intent(this, getServiceClass()), mConnection, Context.BIND_AUTO_CREATE)) {
				mBindRequested = true;
			}
		}
		
		// True only after an earlier registration succeeded; a fresh bind instead registers from
		// onServiceConnected.
		if (mIsBind) {
			doBindMessengerConnection();
		}
	}

	void doBindMessengerConnection() {
		try {
			// If mServiceMessenger is still null, send throws, the catch logs it, and mIsBind
			// stays false.
			Message msg = Message.obtain(null, CommonService.MSG_REGISTER_CLIENT);
			msg.replyTo = mMessenger;
			mServiceMessenger.send(msg);
			mIsBind = true; // set here because onSeviceConnected not run after unbindservice
		} catch (Exception e) {
			CUtil.loge("mServiceMessenger. get control");
		}
	}

	protected void doUnbindService() {
		if (mIsBind || mBindRequested) {
			// The service is told to drop its reply messenger before the binding is released,
			// while the messenger can still reach it.
			doUnbindMessenegerConnection();
			unbindService(mConnection);
			mIsBind = false;
			mBindRequested = false;
		}
	}

	void doUnbindMessenegerConnection() {
		//we assume only a single activiy attach to a service (singleton service)
		if (mServiceMessenger != null) {
			try {
				// The third argument becomes msg.obj, an Integer 0; the service's handler only
				// clears its client and does not read it.
				mServiceMessenger.send(Message.obtain(null, CommonService.MSG_UNREGISTER_CLIENT, 0));
			} catch (Exception e) {
				CUtil.loge("MMT", "doUnbindService excp: " + e.getMessage());
			}
		}
	}

	protected void sendMsgToService(int action) {
		if (mIsBind && mServiceMessenger != null) {
			try {
				CUtil.logd("MMT", "Service->Activity:" + action);
				mServiceMessenger.send(Message.obtain(null, action));
			} catch (Exception e) {
				CUtil.loge("MMT", "sendEmptyMsgToService: " + e.getMessage());
			}
		} else {
			CUtil.logw("cannot send empty Msg cuz not bind");
		}
	}

	/**
	 * Integer values travel in arg1. Boolean, Long, String and Float go into the data Bundle under
	 * "Key". Anything else, including null, sends an empty Bundle after a warning. For example,
	 * (5, 42) sends what 5 with arg1 42, and (5, "ab") sends what 5 with "Key" = "ab". When
	 * unbound, nothing is sent or logged.
	 */
	protected void sendMsgToService(int action, Object value) {
		if (mIsBind && mServiceMessenger != null) {
			try {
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
				mServiceMessenger.send(msg);
			} catch (Exception e) {
				CUtil.loge("MMT", "sendStringMsgToUI excp: " + e.getMessage());
			}
		}
	}

	/******************************************************************************************************/
	/************************************* call web service ********************************************/
	/******************************************************************************************************/
	public boolean RetrySessionID = true;
	/**
	 * Returns the value it was given, not the previous one.
	 */
	public boolean setRetryOnFail(boolean bRetry) { RetrySessionID = bRetry; return bRetry; }
	/**
	 * Runs on the AsyncTask background thread; a false return counts as a failure that may be
	 * retried once.
	 */
	public abstract boolean executeRequest(int request) throws Exception;
	public abstract boolean renewSession() throws Exception;
	
	private AsyncTask<Integer, Void, Integer> connectTask = null;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Receives request results on the handler's own thread, with what as the request code
			// and arg1 as the result code.
			ActivityHandleWebMessage(msg);
			super.handleMessage(msg);
		}
	};

	public void requestWebService(Activity activity, int request, int loadingMsg) {
		requestWebService(activity, request, getString(loadingMsg));
	}
	
	public void requestWebService(Activity activity, int request, String loadingMsg) {
		CUtil.dismissProgressDialog();
		CUtil.createProgressDialog(activity, loadingMsg);
		requestWebService(request);
	}

	public void requestWebService(int request) {
		CUtil.logd("requestWebService: " + request);
		
			// A new task is created for each call, and connectTask only keeps the latest one.
			connectTask = new AsyncTask<Integer, Void, Integer>() {

				// Background Thread
				@Override
				protected Integer doInBackground(Integer... arg) {
					int result;
					try {
						boolean succ = executeRequest(arg[0]);
						// There is only one retry: after a false result, and only while
						// RetrySessionID is true, the session is renewed and the same request runs
						// again.
						if (!succ && RetrySessionID) {
							renewSession();
							succ = executeRequest(arg[0]);
						}
						// Result codes are 0 for success, 1 when the request is still false, and 2
						// when either call throws. For example, request 7 fails, renewSession
						// succeeds and the retry succeeds, so the handler gets what 7 and arg1 0;
						// if renewSession throws, arg1 is 2.
						result = (succ ? 0 : 1);
					} catch (Exception ex) {
						CUtil.logv("AsyncTask: " + ex.getMessage());
						result = 2;
					}

					// The message is sent from the background thread and mHandler delivers it on
					// its own thread, so onPostExecute has nothing left to do.
					mHandler.obtainMessage(arg[0], result, 0).sendToTarget();
					return result;
				}

				// UI Thread
				@Override
				protected void onPostExecute(Integer succ) {
				}

			};
			connectTask.execute(request);
		
	}
}
