/*
 * Base class for configuration managers that load their data on a dedicated HandlerThread and
 * notify callers once it is ready. The public methods only post messages to EventHandler.
 * EventHandler runs a small state machine over mLoaded, and once the state is LOADED it sends each
 * Message queued in registerReadyCallbacks to its target. tryLoad drives a one-shot load,
 * tryLoopLoad drives a loop that can be repeated, and checkReady lets a caller wait for either.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.RadioTech;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CommonCfgManager {
	private String MOD_TAG = "CommonCfgManager";
	
	/**
	 * The worker thread starts here, inside the base constructor, but nothing runs on it until a
	 * public method posts a message. An empty tag keeps the default log tag.
	 */
	private void Init(Context context, String tag)
	{
		mCtxt = context;
		mLoaded = CfgLoadState.NOT_LOADED;
		if(!tag.isEmpty()){
			MOD_TAG = tag;
		}
		/*we use single thread*/
		registerReadyCallbacks = new LinkedBlockingQueue<Message>(10);
		Log.d(MOD_TAG, "start handler thread ...");
		workHandlerThread = new HandlerThread(MOD_TAG + "-thread");
		workHandlerThread.start();
		mAsyncEventsHandler = new EventHandler(workHandlerThread.getLooper());
	}
	
	protected CommonCfgManager(Context context, String tag)
	{
		Init(context,tag);
	}
	
	/**
	 * Return codes of the hooks. NEXTLOOP posts another loadloopHandle call and STOPLOOP ends the
	 * loop as LOADED. WAITING posts nothing, so the loop stays idle until a later message handled
	 * by handleCfgMsg returns one of the other two.
	 */
	protected static final int INTERNAL_EVT_NEXTLOOP = 1;
	protected static final int INTERNAL_EVT_WAITING  = 2;//used for derived method return value.
	protected static final int INTERNAL_EVT_STOPLOOP = 3;
	protected int handleCfgMsg(int what, Bundle params) { Log.d(MOD_TAG, "do nothing ...");return INTERNAL_EVT_STOPLOOP;}
	protected int loadloopHandle() { Log.d(MOD_TAG, "load loop ...");return INTERNAL_EVT_STOPLOOP;}
	protected int initloopHandle() { Log.d(MOD_TAG, "init loop ...");return INTERNAL_EVT_STOPLOOP;}
	protected boolean loadDefault() { Log.d(MOD_TAG, "load Default ...");return true;}
	protected boolean loadProjects() { Log.d(MOD_TAG, "load Projects ...");return true;}
	protected boolean loadUser() { Log.d(MOD_TAG, "load User ...");return true;}
	protected List<Band> getCaseBandCap(RadioTech rt) {Log.d(MOD_TAG, "load getCaseBandCap ...");return null;}
	public enum CfgLoadState {
		NOT_LOADED,
		LOADING,
		LOADED,
	}
	protected Context mCtxt;
	protected CfgLoadState mLoaded;
	
	/* registerReadyCallbacks holds the callback messages registered by callers.
	 *  All the callback messages are used asynchronously:
	 *  once loading is ready, callbacks will be notified.
	 * */
	private LinkedBlockingQueue<Message> registerReadyCallbacks;
	
	protected Handler mAsyncEventsHandler;
	private HandlerThread workHandlerThread;
	private static final int EVENT_TRY_LOAD = 100;
	private static final int EVENT_START_LOADING = 101;
	private static final int EVENT_TRY_LOOP = 102;
	private static final int EVENT_START_LOOP = 103;
	private static final int EVENT_END_LOOP = 104;
	private static final int EVENT_CHECK_REAY = 105;
	
	class EventHandler extends Handler 
	{
		public EventHandler(Looper looper) {
			super(looper);
		}
		
		private void next(int evt)
		{
			if(evt == INTERNAL_EVT_STOPLOOP){
				this.sendEmptyMessage(EVENT_END_LOOP);
			}else if(evt == INTERNAL_EVT_NEXTLOOP){
				this.sendEmptyMessage(EVENT_START_LOOP);
			}
		}
		
		@Override
		public void handleMessage(Message msg) {
			Log.d(MOD_TAG, "handle message = " + msg.what);
			switch(msg.what) {
			// Acts only from NOT_LOADED, so repeated tryLoad calls during or after loading do
			// nothing.
			case EVENT_TRY_LOAD:
				if (mLoaded == CfgLoadState.NOT_LOADED){
					mLoaded = CfgLoadState.LOADING;
					this.sendEmptyMessage(EVENT_START_LOADING);
				}
				break;
			case EVENT_START_LOADING:
				// The loaders run in a fixed order and their return values are ignored; the state
				// becomes LOADED even if one of them failed.
				loadDefault();
				loadProjects();
				loadUser();
				mLoaded = CfgLoadState.LOADED;
				notifyCallbacks();
				break;
			case EVENT_TRY_LOOP:
				// Unlike a one-shot load, a finished loop can be started again; only a loop still
				// in progress blocks a new start.
				if(mLoaded != CfgLoadState.LOADING) {
					mLoaded = CfgLoadState.LOADING;
					next(initloopHandle());
				}
				break;
			case EVENT_START_LOOP:
				int evt = loadloopHandle();
				Log.d(MOD_TAG, "get evt = " + evt);
				next(evt);
				break;
			case EVENT_END_LOOP:
				mLoaded = CfgLoadState.LOADED;
				notifyCallbacks();
				break;
			case EVENT_CHECK_REAY:
				// If loading is not yet done, the callback stays queued and is sent when loading
				// ends.
				if (mLoaded == CfgLoadState.LOADED) {
					notifyCallbacks();
				}
				break;
			default:
				next(handleCfgMsg(msg.what, msg.getData()));
				break;
			}
		}
	}
	
	/**
	 * Drains the queue until a poll times out. Each call therefore holds the worker thread for
	 * about 500 ms after the last callback, and callbacks queued during that wait are sent too.
	 */
	private void notifyCallbacks() {
		Log.d(MOD_TAG, "notify callbacks.");
		synchronized(registerReadyCallbacks) {
			Message callback = null;
			do {
				try {
					callback = registerReadyCallbacks.poll(500, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					Log.e(MOD_TAG, "queue poll " + e.toString());
				}
				if(null != callback) {
					callback.sendToTarget();
				}
			} while(null != callback);
		}
	}
	
	public void checkReady(Message msg) {
		synchronized(registerReadyCallbacks) {
			registerReadyCallbacks.offer(msg);
		}
		mAsyncEventsHandler.obtainMessage(EVENT_CHECK_REAY).sendToTarget();
	}
	
	public void tryLoopLoad(Message msg) {
		synchronized(registerReadyCallbacks) {
			registerReadyCallbacks.offer(msg);
		}
		mAsyncEventsHandler.obtainMessage(EVENT_TRY_LOOP).sendToTarget();
	}
	
	public void tryLoad() {
		mAsyncEventsHandler.obtainMessage(EVENT_TRY_LOAD).sendToTarget();
	}
}
