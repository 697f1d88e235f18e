package com.oplus.engineermode.statemachine;

import android.os.Message;

/**
 * States form a state machine. processMessage returns HANDLED or NOT_HANDLED.
 */
public interface IState {

    /**
     * Enter the state.
     */
    void enter();

    /**
     * Exit the state.
     */
    void exit();

    /**
     * Handle message.
     *
     * @return HANDLED or NOT_HANDLED
     */
    boolean processMessage(Message msg);

    /**
     * Name of this state.
     *
     * @return Name of this state.
     */
    String getName();

    /**
     * These are the return values for processMessage. true means the state consumed the message.
     */
    boolean HANDLED = true;
    boolean NOT_HANDLED = false;
}
