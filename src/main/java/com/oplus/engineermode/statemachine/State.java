package com.oplus.engineermode.statemachine;

import android.os.Message;

/**
 * Base of the states added to a StateMachine. Each callback does nothing by default, and a state
 * that does not override processMessage leaves every message unhandled.
 */
public class State implements IState {

    protected State() {
    }

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean processMessage(Message msg) {
        return NOT_HANDLED;
    }

    /**
     * The class's simple name, e.g. "ChargeState"; used in logs.
     */
    @Override
    public String getName() {
        String name = getClass().getName();
        int lastDollar = name.lastIndexOf('$');
        return name.substring(lastDollar + 1);
    }
}
