package com.oplus.engineermode.statemachine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A state machine run by a Handler: each message goes to the current state's processMessage, on
 * the machine's looper. A state changes the state with transitionTo; the change takes effect when
 * processMessage (or enter) returns: the current state's exit runs, then the new state's enter.
 * Messages a state put aside with deferMessage are queued again, ahead of the rest, after a
 * state change.
 * <p>
 * Use: add the states, set the initial state, then start(). quit() ends the machine after the
 * messages already queued, quitNow() before them; either way the current state exits and
 * onQuitting runs.
 */
public class StateMachine {
    private static final String TAG = "StateMachine";

    /** Internal commands; told apart from the machine's own messages by their obj. */
    private static final int SM_INIT_CMD = -2;
    private static final int SM_QUIT_CMD = -1;
    private static final Object SM_MARKER = new Object();

    private final String mName;
    private final Set<IState> mStates = new HashSet<>();
    private final List<Message> mDeferredMessages = new ArrayList<>();
    private HandlerThread mOwnThread;
    private SmHandler mHandler;
    private IState mInitialState;
    private volatile IState mCurrentState;
    private IState mDestState;
    private volatile boolean mQuitting;

    /**
     * The machine gets a thread of its own, which ends with the machine.
     */
    protected StateMachine(String name) {
        mOwnThread = new HandlerThread(name);
        mOwnThread.start();
        mName = name;
        mHandler = new SmHandler(mOwnThread.getLooper());
    }

    /**
     * The machine runs on the given looper.
     */
    protected StateMachine(String name, Looper looper) {
        mName = name;
        mHandler = new SmHandler(looper);
    }

    /**
     * The machine runs on the looper of the given handler.
     */
    protected StateMachine(String name, Handler handler) {
        this(name, handler.getLooper());
    }

    private final class SmHandler extends Handler {
        SmHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj == SM_MARKER && msg.what == SM_INIT_CMD) {
                performInit();
            } else if (msg.obj == SM_MARKER && msg.what == SM_QUIT_CMD) {
                performQuit();
            } else {
                processMessageInState(msg);
            }
        }
    }

    /**
     * @return the handler the machine runs on; null after it quit.
     */
    public final Handler getHandler() {
        return mHandler;
    }

    /**
     * @return the state the machine is in; null before start and after quit.
     */
    public final IState getCurrentState() {
        return mCurrentState;
    }

    protected final void addState(State state) {
        mStates.add(state);
    }

    protected final void setInitialState(State initialState) {
        mInitialState = initialState;
    }

    /**
     * Enters the initial state, on the machine's looper, before any message already queued.
     */
    public void start() {
        SmHandler handler = mHandler;
        if (handler == null) {
            Log.w(TAG, mName + " start after quit");
            return;
        }
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(SM_INIT_CMD, SM_MARKER));
    }

    /**
     * Moves to the given state once the running processMessage or enter returns.
     */
    protected final void transitionTo(IState destState) {
        mDestState = destState;
    }

    /**
     * Keeps a copy of the message, to be handled again after the next state change.
     */
    protected final void deferMessage(Message msg) {
        Message copy = Message.obtain(msg);
        mDeferredMessages.add(copy);
    }

    /**
     * @return true when a message with this what is deferred.
     */
    protected final boolean hasDeferredMessages(int what) {
        for (Message msg : mDeferredMessages) {
            if (msg.what == what) {
                return true;
            }
        }
        return false;
    }

    protected final void removeDeferredMessages(int what) {
        Iterator<Message> iterator = mDeferredMessages.iterator();
        while (iterator.hasNext()) {
            Message msg = iterator.next();
            if (msg.what == what) {
                iterator.remove();
                msg.recycle();
            }
        }
    }

    /**
     * Called on the machine's looper once the machine has stopped.
     */
    protected void onQuitting() {
    }

    /**
     * Ends the machine after the messages already queued.
     */
    public final void quit() {
        SmHandler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(SM_QUIT_CMD, SM_MARKER));
        }
    }

    /**
     * Ends the machine before the messages already queued.
     */
    public final void quitNow() {
        SmHandler handler = mHandler;
        if (handler != null) {
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(SM_QUIT_CMD, SM_MARKER));
        }
    }

    public final Message obtainMessage(int what) {
        return Message.obtain(mHandler, what);
    }

    public final Message obtainMessage(int what, int arg1) {
        return Message.obtain(mHandler, what, arg1, 0);
    }

    public final Message obtainMessage(int what, Object obj) {
        return Message.obtain(mHandler, what, obj);
    }

    public void sendMessage(int what) {
        sendMessage(obtainMessage(what));
    }

    public void sendMessage(int what, Object obj) {
        sendMessage(obtainMessage(what, obj));
    }

    public void sendMessage(int what, int arg1) {
        sendMessage(obtainMessage(what, arg1));
    }

    public void sendMessage(int what, int arg1, int arg2) {
        sendMessage(Message.obtain(mHandler, what, arg1, arg2));
    }

    public void sendMessage(Message msg) {
        SmHandler handler = mHandler;
        if (handler == null || mQuitting) {
            Log.d(TAG, mName + " drop message " + msg.what + " after quit");
            return;
        }
        handler.sendMessage(msg);
    }

    public void sendMessageDelayed(int what, long delayMillis) {
        sendMessageDelayed(obtainMessage(what), delayMillis);
    }

    public void sendMessageDelayed(int what, Object obj, long delayMillis) {
        sendMessageDelayed(obtainMessage(what, obj), delayMillis);
    }

    public void sendMessageDelayed(int what, int arg1, long delayMillis) {
        sendMessageDelayed(obtainMessage(what, arg1), delayMillis);
    }

    private void sendMessageDelayed(Message msg, long delayMillis) {
        SmHandler handler = mHandler;
        if (handler == null || mQuitting) {
            Log.d(TAG, mName + " drop message " + msg.what + " after quit");
            return;
        }
        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * @return true while a message with this what waits in the queue (deferred ones not
     *         counted).
     */
    public final boolean hasMessages(int what) {
        SmHandler handler = mHandler;
        return handler != null && handler.hasMessages(what);
    }

    public final void removeMessages(int what) {
        SmHandler handler = mHandler;
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    private void performInit() {
        if (mInitialState == null) {
            Log.e(TAG, mName + " has no initial state");
            return;
        }
        if (!mStates.contains(mInitialState)) {
            Log.w(TAG, mName + " initial state " + mInitialState.getName() + " was not added");
        }
        mCurrentState = mInitialState;
        mCurrentState.enter();
        performTransitions();
    }

    private void processMessageInState(Message msg) {
        IState state = mCurrentState;
        if (state == null) {
            Log.w(TAG, mName + " not started, drop message " + msg.what);
            return;
        }
        if (!state.processMessage(msg)) {
            Log.d(TAG, mName + " " + state.getName() + " did not handle message " + msg.what);
        }
        performTransitions();
    }

    /**
     * Runs the state changes asked for, including those asked by an enter, then queues the
     * deferred messages again ahead of the others, in the order they were deferred.
     */
    private void performTransitions() {
        boolean changed = false;
        while (mDestState != null) {
            IState dest = mDestState;
            mDestState = null;
            if (!mStates.contains(dest)) {
                Log.w(TAG, mName + " transition to a state not added: " + dest.getName());
            }
            IState current = mCurrentState;
            if (current != null) {
                current.exit();
            }
            mCurrentState = dest;
            dest.enter();
            changed = true;
        }
        if (changed && mHandler != null) {
            for (int i = mDeferredMessages.size() - 1; i >= 0; i--) {
                mHandler.sendMessageAtFrontOfQueue(mDeferredMessages.get(i));
            }
            mDeferredMessages.clear();
        }
    }

    private void performQuit() {
        mQuitting = true;
        IState current = mCurrentState;
        if (current != null) {
            current.exit();
        }
        onQuitting();
        SmHandler handler = mHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        for (Message msg : mDeferredMessages) {
            msg.recycle();
        }
        mDeferredMessages.clear();
        mStates.clear();
        mCurrentState = null;
        mDestState = null;
        mInitialState = null;
        mHandler = null;
        if (mOwnThread != null) {
            mOwnThread.quitSafely();
            mOwnThread = null;
        }
    }
}
