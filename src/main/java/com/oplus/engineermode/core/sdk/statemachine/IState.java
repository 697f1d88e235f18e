package com.oplus.engineermode.core.sdk.statemachine;

import android.os.Message;

/**
 * 接口文件，用于定义状态节点操作<p>
 * 提供enter、exit、processMessage三个回调方法
 * 用于当前节点的初始化动作、退出动作的执行、以及各自状态特定消息的处理
 */
public interface IState {
    /**
     * Return values for processMessage. HANDLED keeps the message at this state, and NOT_HANDLED
     * passes it on to the parent state.
     */
    boolean HANDLED = true;

    boolean NOT_HANDLED = false;

    /**
     * 状态进入方法<p>
     * 在本状态执行特定超时动作或监听特定广播时需在此处执行具体方案
     */
    void enter();

    /**
     * 将状态从active状态下退出，退出动作设置在该函数内
     */
    void exit();

    /**
     * @param msg the message to process
     * @return {@code true} 返回true表明该点在接收到msg后将停留在当前节点<br>
     *         {@code false} 返回false，则将消息发给父节点处理
     */
    boolean processMessage(Message msg);

    /**
     * Name of State for debugging purposes.
     */
    String getName();
}
