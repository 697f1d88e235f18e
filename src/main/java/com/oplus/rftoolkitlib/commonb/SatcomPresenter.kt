/*
 * Controls a satellite modem for the UI. It binds SatcomRadioProxyService and sends it Messenger
 * requests: what 1001 to power on, 1002 for stopPsd, 1003 to register the listener, and 1004 to
 * carry an AT command. Results go to the UI handler as EVENT_UI_* messages. The public calls only
 * post events to mPHandler, so init() must come first. Each AT request arms a 15 s timeout that
 * its reply cancels, and a good reply either sends the next command or notifies the UI. Radio
 * state callbacks set isRadioOnFlag and switch airplane mode.
 */
package com.oplus.rftoolkitlib.commonb

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.os.SystemProperties
import android.provider.Settings
import android.util.Log
import java.util.HashMap
import kotlin.text.Charsets

/**
 *  P层代码，包含手机卡modem状态监听，启动/停止卫星modem，及命令请求响应
 */
class SatcomPresenter(context: Context, uihandler: Handler): SatcomRadioStateChangeListener {
    //常量定义
    private val LOG_TAG = SatcomPresenter::class.java.getSimpleName()
    private val mContext = context

    //IPC 通信
    private var mMessenger: Messenger? = null

    /**
     * Event ids fall into separate ranges so PresenterHandler can route them by value: replies are
     * 201 to 210, requests 301 to 307, timeouts 401 to 412 and UI results 501 to 507. getMap turns
     * any of these ids into a log name.
     */
    companion object {
        //事件
        private const val EVENT_P_TX_ON_CMD_BASE = 200
        /**
         * Reply ids start one above the base, so EVENT_P_TX_ON_CMD_RESPONSE is 201 and
         * EVENT_P_TX_GET_ADC_CMD_RESPONSE is 209. sendData hands the reply id to the service with
         * each AT command, and PresenterHandler routes replies by that id.
         */
        private const val EVENT_P_TX_ON_CMD_RESPONSE = EVENT_P_TX_ON_CMD_BASE + 1
        private const val EVENT_P_TX_OFF_CMD_RESPONSE = EVENT_P_TX_ON_CMD_BASE + 2
        private const val EVENT_P_TX_INIT_CMD_RESPONSE = EVENT_P_TX_ON_CMD_BASE + 3
        private const val EVENT_P_TX_CHAN_CMD_RESPONSE = EVENT_P_TX_ON_CMD_BASE + 4
        private const val EVENT_P_TX_WAVEFORM_CMD_RESPONSE = EVENT_P_TX_ON_CMD_BASE + 5
        private const val EVENT_P_TX_APC_CMD_RESPONSE = EVENT_P_TX_ON_CMD_BASE + 6
        private const val EVENT_P_TX_DUTY_CMD_RESPONSE = EVENT_P_TX_ON_CMD_BASE + 7
        private const val EVENT_P_TX_ANTENA_CMD_RESPONSE = EVENT_P_TX_ON_CMD_BASE + 8
        private const val EVENT_P_TX_GET_ADC_CMD_RESPONSE = EVENT_P_TX_ON_CMD_BASE + 9

        private const val EVENT_P_POWER_OFF_CMD_RESPONSE = 210
        /**
         * The public methods post these request events and runReqEvent executes them. Each one
         * sends one AT command and arms the matching timeout.
         */
        private const val EVENT_P_TX_ON = 301
        private const val EVENT_P_TX_OFF = 302
        private const val EVENT_P_TX_GET_ADC = 303
        private const val EVENT_P_TX_INIT = 304
        private const val EVENT_P_TX_CHAN = 305
        private const val EVENT_P_POWER_ON = 306
        private const val EVENT_P_POWER_OFF = 307
        private const val EVENT_P_SET_BASE = 300

        /**
         * Each timeout id guards one request or chain step. When one fires, PresenterHandler
         * forwards its id as the obj of EVENT_UI_ERR; for example, a stalled APC step reports 409.
         * EVENT_P_WAIT_RADIO_OFF (412) is the radio-off poll tick, not a timeout.
         */
        private const val EVENT_P_TIMEOUT = 400
        private const val EVENT_P_POWER_ON_TIMEOUT = EVENT_P_TIMEOUT + 1
        private const val EVENT_P_POWER_OFF_TIMEOUT = EVENT_P_TIMEOUT + 2
        private const val EVENT_P_TX_ON_TIMEOUT = EVENT_P_TIMEOUT + 3
        private const val EVENT_P_TX_OFF_TIMEOUT = EVENT_P_TIMEOUT + 4
        private const val EVENT_P_TX_GET_ADC_TIMEOUT = EVENT_P_TIMEOUT + 5
        private const val EVENT_P_TX_INIT_TIMEOUT = EVENT_P_TIMEOUT + 6
        private const val EVENT_P_TX_CHAN_TIMEOUT = EVENT_P_TIMEOUT + 7
        private const val EVENT_P_TX_WAVEFORM_TIMEOUT = EVENT_P_TIMEOUT + 8
        private const val EVENT_P_TX_APC_TIMEOUT = EVENT_P_TIMEOUT + 9
        private const val EVENT_P_TX_TXDUTY_TIMEOUT = EVENT_P_TIMEOUT + 10
        private const val EVENT_P_TX_ANTENA_TIMEOUT = EVENT_P_TIMEOUT + 11
        private const val EVENT_P_WAIT_RADIO_OFF = EVENT_P_TIMEOUT + 12

        /**
         * These are public so the UI handler can switch on them. EVENT_UI_ERR carries the failing
         * reply or timeout id in obj, and EVENT_UI_TX_GET_ADC carries the four-character reading
         * as a String.
         */
        const val EVENT_UI_ERR = 501
        const val EVENT_UI_POWER_ON = EVENT_UI_ERR + 1
        const val EVENT_UI_POWER_OFF = EVENT_UI_ERR + 2
        const val EVENT_UI_TX_CONFIG = EVENT_UI_ERR + 3
        const val EVENT_UI_TX_ON = EVENT_UI_ERR + 4
        const val EVENT_UI_TX_OFF = EVENT_UI_ERR + 5
        const val EVENT_UI_TX_GET_ADC = EVENT_UI_ERR + 6

        //超时时间
        private const val TIMEOUT_P_NO_WAIT = 0
        /**
         * Both 15000 ms limits cover a full round trip: from sending a request to its reply, or,
         * for power-on, to onServiceReady.
         */
        private const val TIMEOUT_P_NORMAL = 15*1000
        private const val TIMEOUT_P_POWER_ON = 15*1000
        /**
         * Interval in milliseconds between EVENT_P_WAIT_RADIO_OFF polls after the power-off reply.
         */
        private const val TIMEOUT_P_WAIT_RADIO_OFF = 1000
        const val MAX_WAIT_RADIO_OFF = 3
        private const val EVENT_UI_BASE = 500

        /**
         * setTxInfo uses these in place of any empty argument, and DEFAULT_TX_ANT also replaces
         * the value "65535".
         */
        const val DEFAULT_TX_CHAN = "694"
        const val DEFAULT_TX_WAVEFOR = "0"
        const val DEFAULT_TX_APC = "36"
        const val DEFAULT_TX_TXDUTY = "1"
        const val DEFAULT_TX_ANT = "0"
        /**
         * Inclusive printable ASCII range, from space to tilde, used by convertBytesToAscii and
         * convertRspAdc.
         */
        const val ASCII_VALID_CHAR_START = 0x20
        const val ASCII_VALID_CHAR_END = 0x7E

        /**
         * sendData appends a carriage return to each command. The value-taking commands get their
         * argument from the m* fields, so CMD_AT_APC plus "36" is sent as "AT+APC=36\r".
         */
        private const val CMD_AT_POWER_OFF = "AT+FAC=4"
        private const val CMD_AT_TX_MODE_INIT = "AT+TMODE=0"
        private const val CMD_AT_TXCHAN = "AT+TXCHAN="
        private const val CMD_AT_WAVEFORM = "AT+WAVEFORM="
        private const val CMD_AT_APC = "AT+APC="
        private const val CMD_AT_TXDUTY = "AT+TXDUTY="
        private const val CMD_AT_ANTENA = "AT+ZBANTENA="
        private const val CMD_AT_TX_MODE_ON = "AT+TMODE=1"
        private const val CMD_AT_TX_GET_ADC = "AT+PWRDET?"
        private const val CMD_AT_TX_MODE_OFF = "AT+TMODE=3"
    }

    //消息事件呢消息处理器
    private val mUIHandler = uihandler

    //卫星modem启动标志
    private var isRadioOnFlag = false
    /**
     * Set as soon as bindService is requested, before onServiceConnected runs; serviceStop clears
     * it.
     */
    private var mServiceInitFlag = false
    /**
     * True once AT+TMODE=0 has been answered with OK, after which setTxInfo skips the init step.
     * powerOff and the power-off reply both clear it.
     */
    private var mTxInitFlag = false
    /**
     * Created by init(). Until then msgPSend and msgPRemove do nothing, so no request or timeout
     * gets posted.
     */
    private var mPHandler: Handler? = null
    /**
     * Number of EVENT_P_WAIT_RADIO_OFF polls that found isRadioOnFlag still true.
     */
    private var mWaitRadioOffNum = 0

    //发起射频时的配置at命令参数
    private var mTxchan = ""
    private var mWaveform = ""
    private var mApc = ""
    private var mTxduty = ""
    private var mAnt = ""
    /**
     * Maps each event id to its log name; getMap fills it on its first call.
     */
    private val mMsgMap: HashMap<Int, String> = HashMap<Int, String>()
    /**
     * Written with an empty value once the radio-off poll sees the radio off.
     */
    private val SATELLITE_ZB_BOOT_PROP = "vendor.oplus.radio.ttsatellite"

    /**
     * Must run before any other call. It builds the presenter handler on the main looper, so all
     * request, reply and timeout handling runs on the main thread.
     */
    fun init() {
        Log.d(LOG_TAG, "init")
        val mLooper = mContext.mainLooper
        mPHandler = PresenterHandler(mLooper)
    }

    /**
     * The first call binds the service, and the power-on request (1001) is sent from
     * onServiceConnected; later calls send it directly. Either way a 15 s EVENT_P_POWER_ON_TIMEOUT
     * is armed, which only onServiceReady cancels. If it fires, the UI gets EVENT_UI_ERR with obj
     * 401.
     */
    fun powerOn() {
        Log.d(LOG_TAG, "powerOn mServiceInitFlag:" + mServiceInitFlag)
        if (!mServiceInitFlag) {
            serviceInit()
        } else {
            powerOnEvent()
        }

        msgPSend(EVENT_P_POWER_ON_TIMEOUT, TIMEOUT_P_POWER_ON)
    }


    /**
     * Sends what 1001 with this presenter as obj. If there is no messenger yet, nothing is sent
     * and no error is raised, so the power-on timeout is what reports the failure.
     */
    private fun powerOnEvent() {
        val msg = Message.obtain(null, 1001)
        msg.what = 1001
        msg.obj = this@SatcomPresenter
        try {
            if(mMessenger != null) {
                mMessenger!!.send(msg)
            }
            Log.d(LOG_TAG,"powerOnEvent send message to service")
        } catch (e: RemoteException) {
            Log.e(LOG_TAG,"powerOnEvent message to service exception:" + e.message)
        }
    }

    /**
     * Clears mTxInitFlag at once so that a later setTxInfo restarts from the init command. It then
     * posts EVENT_P_POWER_OFF, and runReqEvent sends AT+FAC=4 and arms a 15 s timeout.
     */
    fun powerOff() {
        Log.d(LOG_TAG, "powerOff")
        mTxInitFlag = false

        msgPSend(EVENT_P_POWER_OFF, TIMEOUT_P_NO_WAIT)
    }

    /**
     * Stores the five settings and starts the configuration chain. The order is init (only if not
     * yet done), then channel, waveform, APC, duty and antenna, each sent after the previous one
     * replies OK, ending in EVENT_UI_TX_CONFIG. For example, setTxInfo("", "2", "", "", "65535")
     * stores 694, 2, 36, 1 and 0.
     */
    fun setTxInfo(txchan: String, waveform: String, apc: String, txduty: String, ant: String) {
        mTxchan = if (txchan.isEmpty()) DEFAULT_TX_CHAN else txchan
        mWaveform = if (waveform.isEmpty()) DEFAULT_TX_WAVEFOR else waveform
        mApc= if(apc.isEmpty()) DEFAULT_TX_APC else apc
        mTxduty = if (txduty.isEmpty()) DEFAULT_TX_TXDUTY else txduty
        //65535 按未设置处理，使用默认天线
        mAnt = if (ant.isEmpty() || "65535".equals(ant)) DEFAULT_TX_ANT else ant

        // Once the init command has succeeded, later configurations start directly at the channel
        // step.
        if (!mTxInitFlag){
            msgPSend(EVENT_P_TX_INIT, TIMEOUT_P_NO_WAIT)
        }else{
            msgPSend(EVENT_P_TX_CHAN, TIMEOUT_P_NO_WAIT)
        }

        // Logs the raw ant argument, so "65535" or an empty value appears here even though mAnt
        // holds the default.
        Log.d(LOG_TAG,"setTxInfo mTxInitFlag:" + mTxInitFlag + " txchan:" + mTxchan
                + " waveform:" + mWaveform + " apc:" + mApc + " txduty:" + mTxduty + " ant:" + ant)
    }

    /**
     * Posts EVENT_P_TX_ON; runReqEvent sends AT+TMODE=1, and an OK reply yields EVENT_UI_TX_ON.
     */
    fun setTxOn() {
        Log.d(LOG_TAG, "setTxOn")
        msgPSend(EVENT_P_TX_ON, TIMEOUT_P_NO_WAIT)
    }

    /**
     * Sends AT+TMODE=3 through runReqEvent, and an OK reply yields EVENT_UI_TX_OFF.
     */
    fun setTxOff() {
        Log.d(LOG_TAG, "setTxOff")
        msgPSend(EVENT_P_TX_OFF, TIMEOUT_P_NO_WAIT)
    }

    /**
     * Posts EVENT_P_TX_GET_ADC. The reply is parsed by convertRspAdc rather than checked for OK.
     */
    fun getTxAdc() {
        Log.d(LOG_TAG, "getTxAdc")
        msgPSend(EVENT_P_TX_GET_ADC, TIMEOUT_P_NO_WAIT)
    }

    /**
     * The flag makes repeated calls bind only once. The connection callback then registers the
     * listener and sends the power-on request.
     */
    private fun serviceInit() {
        Log.d(LOG_TAG, "serviceInit mServiceInitFlag:" + mServiceInitFlag)
        if (!mServiceInitFlag) {
            mServiceInitFlag = true
            val intent= Intent(mContext, SatcomRadioProxyService::class.java)
            mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Unbinds and drops every queued or delayed message on mPHandler, so no pending timeout or
     * chain step fires afterwards. Does nothing if no bind was requested.
     */
    fun serviceStop() {
        Log.d(LOG_TAG, "serviceStop mServiceInitFlag:" + mServiceInitFlag)
        if (mServiceInitFlag) {
            mServiceInitFlag = false
            mContext.unbindService(mServiceConnection)
            if (mPHandler != null) {
                mPHandler!!.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Sends what 1002 with this presenter as obj; onRadioOff calls it.
     */
    private fun stopPsd() {
        Log.d(LOG_TAG, "stopPsd")
        val msg = Message.obtain(null, 1002)
        msg.what = 1002
        msg.obj = this@SatcomPresenter
        try {
            if(mMessenger != null) {
                mMessenger!!.send(msg)
            }
            Log.d(LOG_TAG,"stopPsd send message to service")
        } catch (e: RemoteException) {
            Log.e(LOG_TAG,"stopPsd message to service exception:" + e.message)
        }
    }

    /**
     * Log helper that builds the table on first use. It returns "NA" for any id not in the table,
     * such as EVENT_P_SET_BASE (300).
     */
    fun getMap(mMsg:Int): String {
        if(mMsgMap.size == 0) {
            mMsgMap.put(EVENT_P_TX_ON_CMD_RESPONSE , "P_TX_ON_CMD_RESPONSE")
            mMsgMap.put(EVENT_P_TX_OFF_CMD_RESPONSE , "P_TX_OFF_CMD_RESPONSE")
            mMsgMap.put(EVENT_P_TX_INIT_CMD_RESPONSE , "P_TX_INIT_CMD_RESPONSE")
            mMsgMap.put(EVENT_P_TX_CHAN_CMD_RESPONSE , "P_TX_CHAN_CMD_RESPONSE")
            mMsgMap.put(EVENT_P_TX_WAVEFORM_CMD_RESPONSE , "P_TX_WAVEFORM_CMD_RESPONSE")
            mMsgMap.put(EVENT_P_TX_APC_CMD_RESPONSE , "P_TX_APC_CMD_RESPONSE")
            mMsgMap.put(EVENT_P_TX_DUTY_CMD_RESPONSE , "P_TX_DUTY_CMD_RESPONSE")
            mMsgMap.put(EVENT_P_TX_GET_ADC_CMD_RESPONSE , "P_TX_GET_ADC_CMD_RESPONSE")

            mMsgMap.put(EVENT_P_POWER_OFF_CMD_RESPONSE , "P_POWER_OFF_CMD_RESPONSE")
            mMsgMap.put(EVENT_P_TX_ANTENA_CMD_RESPONSE , "P_TX_ANTENA_CMD_RESPONSE")
            mMsgMap.put(EVENT_P_TX_ON , "P_TX_ON")
            mMsgMap.put(EVENT_P_TX_OFF , "P_TX_OFF")
            mMsgMap.put(EVENT_P_TX_GET_ADC , "P_TX_GET_ADC")
            mMsgMap.put(EVENT_P_TX_INIT , "P_TX_INIT")
            mMsgMap.put(EVENT_P_TX_CHAN , "P_TX_CHAN")
            mMsgMap.put(EVENT_P_POWER_ON , "P_POWER_ON")
            mMsgMap.put(EVENT_P_POWER_OFF , "P_POWER_OFF")

            mMsgMap.put(EVENT_P_POWER_ON_TIMEOUT , "POWER_ON_TIMEOUT")
            mMsgMap.put(EVENT_P_POWER_OFF_TIMEOUT , "POWER_OFF_TIMEOUT")
            mMsgMap.put(EVENT_P_TX_ON_TIMEOUT , "TX_ON_TIMEOUT")
            mMsgMap.put(EVENT_P_TX_OFF_TIMEOUT , "TX_OFF_TIMEOUT")
            mMsgMap.put(EVENT_P_TX_GET_ADC_TIMEOUT , "TX_GET_ADC_TIMEOUT")
            mMsgMap.put(EVENT_P_TX_INIT_TIMEOUT , "TX_INIT_TIMEOUT")
            mMsgMap.put(EVENT_P_TX_CHAN_TIMEOUT , "TX_CHAN_TIMEOUT")
            mMsgMap.put(EVENT_P_TX_WAVEFORM_TIMEOUT , "TX_WAVEFORM_TIMEOUT")
            mMsgMap.put(EVENT_P_TX_APC_TIMEOUT , "TX_APC_TIMEOUT")
            mMsgMap.put(EVENT_P_TX_TXDUTY_TIMEOUT , "TX_TXDUTY_TIMEOUT")
            mMsgMap.put(EVENT_P_TX_ANTENA_TIMEOUT , "TX_ANTENA_TIMEOUT")
            mMsgMap.put(EVENT_P_WAIT_RADIO_OFF , "WAIT_RADIO_OFF")

            mMsgMap.put(EVENT_UI_ERR , "UI_ERR")
            mMsgMap.put(EVENT_UI_POWER_ON , "UI_POWER_ON")
            mMsgMap.put(EVENT_UI_POWER_OFF , "UI_POWER_OFF")
            mMsgMap.put(EVENT_UI_TX_CONFIG , "UI_TX_CONFIG")
            mMsgMap.put(EVENT_UI_TX_ON , "UI_TX_ON")
            mMsgMap.put(EVENT_UI_TX_OFF , "UI_TX_OFF")
            mMsgMap.put(EVENT_UI_TX_GET_ADC , "UI_TX_GET_ADC")

        }
        return mMsgMap.getOrDefault(mMsg,"NA")
    }

    /**
     * Sends what 1003 with this presenter as obj; the presenter implements
     * SatcomRadioStateChangeListener. onServiceConnected calls it right before the power-on
     * request.
     */
    private fun registerRadioStateListener() {
        Log.d(LOG_TAG, "registerRadioStateListener")
        val msg = Message.obtain(null, 1003)
        msg.obj = this@SatcomPresenter
        try {
            if(mMessenger != null) {
                mMessenger!!.send(msg)
            }
            Log.d(LOG_TAG,"registerRadioStateListener send message to service")
        }catch (e: RemoteException) {
            Log.d(LOG_TAG,"registerRadioStateListener message to service exception:" + e.message)
        }
    }

    /**
     * Only logs. The presenter instead marks the radio on in onServiceReady.
     */
    override fun onRadioOn() {
        Log.d(LOG_TAG, "onRadioOn  isRadioOnFlag:" + isRadioOnFlag)
    }

    /**
     * Acts only on a change from on to off. It clears the flag the radio-off poll is waiting for,
     * sends stopPsd, and turns airplane mode back off if it is on.
     */
    override fun onRadioOff() {
        Log.d(LOG_TAG, "onRadioOff isRadioOnFlag:" + isRadioOnFlag)
        if (isRadioOnFlag) {
            isRadioOnFlag = false
            stopPsd()
            if (isAirModeOn()) {
                setAirPlaneMode(false)
            }
        }
    }

    /**
     * Acts only while the radio is marked off. It cancels the power-on timeout, sends
     * EVENT_UI_POWER_ON to the UI, and turns airplane mode on if it is off.
     */
    override fun onServiceReady() {
        Log.d(LOG_TAG, "onServiceReady isRadioOnFlag:" + isRadioOnFlag)
        if (!isRadioOnFlag) {
            isRadioOnFlag = true
            msgPRemove(EVENT_P_POWER_ON_TIMEOUT)
            val msg = mUIHandler.obtainMessage(EVENT_UI_POWER_ON)
            msgUiDone(msg)
            if (!isAirModeOn()) {
                setAirPlaneMode(true)
            }
        }
    }

    /**
     * The service is reached only through this connection. The messenger is set here and cleared
     * on disconnect; while it is null, every send is skipped.
     */
    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Log.d(LOG_TAG, "onServiceConnected name = " + className)
            mMessenger = Messenger(service)
            // Registration is sent before the power-on request, so the listener message reaches
            // the service first.
            registerRadioStateListener()
            powerOnEvent()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            Log.d(LOG_TAG, "onServiceDisconnected name = " + className)
            mMessenger = null
        }
    }

    /**
     * Uses sendEmptyMessage for a zero delay and sendEmptyMessageDelayed otherwise. For example,
     * msgPSend(EVENT_P_TX_APC_TIMEOUT, 15000) delivers 409 after 15 s unless it is removed first.
     */
    private fun msgPSend(msgId: Int, delayTime: Int) {
        Log.d(LOG_TAG, "msgPSend:" + msgId + " map:" + getMap(msgId) + " timeout:" + delayTime)
        if(delayTime == 0) {
            if (mPHandler != null) {
                mPHandler!!.sendEmptyMessage(msgId)
            }
        } else {
            if (mPHandler != null) {
                mPHandler!!.sendEmptyMessageDelayed(msgId, delayTime.toLong())
            }
        }
    }

    /**
     * Cancels a pending event, normally a timeout, when its reply arrives. If none is queued it
     * only logs, so a reply that arrives after its timeout has fired is still processed.
     */
    private fun msgPRemove(msgId: Int) {
        Log.d(LOG_TAG,"msgPRemove:" + msgId + " map:" + getMap(msgId))
        if(mPHandler != null && mPHandler!!.hasMessages(msgId)) {
            if(mPHandler != null) {
                mPHandler!!.removeMessages(msgId)
            }
        } else {
            Log.d(LOG_TAG,"msgPRemove:" + msgId + " map:" + getMap(msgId) + " not remove")
        }
    }

    /**
     * Every result passes through here. An EVENT_UI_ERR also turns airplane mode off if it is on.
     */
    private fun msgUiDone(msg: Message) {
        Log.d(LOG_TAG, "msgUiDone:" + msg + ".what map:" + getMap(msg.what))
        mUIHandler.sendMessage(msg)
        if (msg.what == EVENT_UI_ERR) {
            if (isAirModeOn()) {
                setAirPlaneMode(false)
            }
        }
    }

    private fun  convertBytesToAscii(bytes: ByteArray): String {
        val sb = StringBuilder()

        for (byte in bytes) {
            val asciiValue = byte.toInt() and 0xFF

            if (asciiValue in ASCII_VALID_CHAR_START..ASCII_VALID_CHAR_END) {
                sb.append(asciiValue.toChar())
            } else {
                sb.append("?").append(byte.toInt())
            }
        }

        return sb.toString()
    }

    // 取第二个逗号之后的前4个可见字符
    private fun convertRspAdc(rspdata: ByteArray): StringBuilder {
        // For "+PWRDET:1,2,0123\r" the result is "0123", and the loop returns early at the
        // carriage return. Fewer than two commas, or fewer than four printable bytes after the
        // second comma, gives a shorter result, which runRspEvent reports as an error.
        val sb = StringBuilder()

        var counter = 0
        for (i in rspdata.indices) {
            // Once counter reaches 2 it stops increasing, so any later comma is kept as a
            // character.
            if(counter == 2) {
                if (sb.length == 4) {
                    return sb
                }
                val asciiValue = rspdata[i].toInt() and 0xFF
                if (asciiValue in ASCII_VALID_CHAR_START..ASCII_VALID_CHAR_END) {
                    sb.append(asciiValue.toChar())
                }
            } else {
                if(rspdata[i] == ','.toByte() ) {
                    counter += 1
                }
            }
        }

        return sb
    }

    /**
     * Success means the reply is exactly the two bytes O and K, so even "OK\r\n" fails. On failure
     * it sends EVENT_UI_ERR with failMsgId as obj and returns false, which stops the chain in
     * runRspEvent.
     */
    private fun  isRsqOk(rspdata: ByteArray, failMsgId: Int): Boolean {
        var result = true
        val targetBytes = byteArrayOf('O'.toByte(), 'K'.toByte())

        if (!rspdata.contentEquals(targetBytes)) {
            result = false
            val msg = mUIHandler.obtainMessage(EVENT_UI_ERR)
            msg.obj = failMsgId
            msgUiDone(msg)
        }
        Log.d(LOG_TAG,"msg:isRsqOk failMsgId:" + failMsgId + " rspData: " + convertBytesToAscii(rspdata) + " result:" + result)
        return result
    }

    /**
     * The power-off reply is never checked for OK; any reply starts the radio-off poll.
     */
    private fun satcomPowerOff() {
        Log.d(LOG_TAG,"satcomPowerOff")
        sendData(CMD_AT_POWER_OFF, EVENT_P_POWER_OFF_CMD_RESPONSE)
    }

    private fun satcomTxInit() {
        Log.d(LOG_TAG,"satcomTxInit")
        sendData(CMD_AT_TX_MODE_INIT, EVENT_P_TX_INIT_CMD_RESPONSE)
    }
    
    /**
     * The channel, waveform, APC, duty and antenna commands each append the matching value saved
     * by setTxInfo.
     */
    private fun satcomTxChan() {
        Log.d(LOG_TAG,"satcomTxCnan txchan:" + mTxchan)
        sendData(CMD_AT_TXCHAN + mTxchan, EVENT_P_TX_CHAN_CMD_RESPONSE)
    }

    private fun satcomTxWave() {
        Log.d(LOG_TAG,"satcomTxWave waveform:" + mWaveform)
        sendData(CMD_AT_WAVEFORM + mWaveform, EVENT_P_TX_WAVEFORM_CMD_RESPONSE)
    }

    private fun satcomTxApc() {
        Log.d(LOG_TAG,"satcomTxApc apc:" + mApc)
        sendData(CMD_AT_APC + mApc, EVENT_P_TX_APC_CMD_RESPONSE)
    }

    private fun satcomTxDuty() {
        Log.d(LOG_TAG,"satcomTxDuty txduty:" + mTxduty)
        sendData(CMD_AT_TXDUTY + mTxduty, EVENT_P_TX_DUTY_CMD_RESPONSE)
    }

    private fun satcomTxAnt () {
        Log.d(LOG_TAG,"satcomTxAnt ant:" + mAnt)
        sendData(CMD_AT_ANTENA + mAnt, EVENT_P_TX_ANTENA_CMD_RESPONSE)
    }

    private fun satcomTxOn() {
        Log.d(LOG_TAG,"satcomTxOn")
        sendData(CMD_AT_TX_MODE_ON, EVENT_P_TX_ON_CMD_RESPONSE)
    }

    private fun satcomGetAdc() {
        Log.d(LOG_TAG,"satcomGetAdc")
        sendData(CMD_AT_TX_GET_ADC, EVENT_P_TX_GET_ADC_CMD_RESPONSE)
    }

    private fun satcomTxOff() {
        Log.d(LOG_TAG,"satcomTxOff")
        sendData(CMD_AT_TX_MODE_OFF, EVENT_P_TX_OFF_CMD_RESPONSE)
    }

    /**
     * Encodes the command plus a carriage return as UTF-8; "AT+TXCHAN=694\r", for example, is 14
     * bytes. It sends them as what 1004 inside SatcomZbUserObj, together with the reply id and
     * mPHandler, and runRspEvent reads the reply's obj as a ByteArray. With no messenger nothing
     * is sent, and the timeout armed by the caller reports the failure.
     */
    private fun sendData(reqCmd: String, rspMsg: Int) {
        val data = "$reqCmd\r".toByteArray(Charsets.UTF_8)
        Log.d(LOG_TAG,"sendData reqCmd:" + reqCmd + "\r" + " rspMsg:" + rspMsg)
        val userObj = SatcomZbUserObj(data, rspMsg, mPHandler)
        val msg = Message.obtain(null, 1004)
        msg.obj = userObj
        try {
            if(mMessenger != null) {
                mMessenger!!.send(msg)
            }
            Log.d(LOG_TAG,"messenger send message to service sendData")
        } catch (e: RemoteException) {
            Log.d(LOG_TAG,"sendData RemoteException")
        }
    }

    /**
     * A missing setting counts as off.
     */
    private fun isAirModeOn(): Boolean {
        return Settings.Global.getInt(mContext.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1
    }

    /**
     * Writes the global setting and broadcasts ACTION_AIRPLANE_MODE_CHANGED with the new state in
     * the "state" extra. Callers check isAirModeOn first, so the setting is only written when it
     * changes.
     */
    private fun setAirPlaneMode(enable:Boolean) {
        Log.d(LOG_TAG,"setAirPlaneMode " + enable)
        Settings.Global.putInt(mContext.contentResolver, Settings.Global.AIRPLANE_MODE_ON, if (enable) 1 else 0);
        val intent = Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED)
        intent.putExtra("state", enable)
        mContext.sendBroadcast(intent)
    }

    /**
     * Runs one posted request: it sends the AT command, then arms that request's 15 s timeout.
     */
    private fun runReqEvent(msg: Message) {
        when (msg.what) {
            EVENT_P_POWER_OFF -> {
                satcomPowerOff()
                msgPSend(EVENT_P_POWER_OFF_TIMEOUT, TIMEOUT_P_NORMAL)
            }
            EVENT_P_TX_INIT -> {
                satcomTxInit()
                msgPSend(EVENT_P_TX_INIT_TIMEOUT, TIMEOUT_P_NORMAL)
            }
            EVENT_P_TX_CHAN -> {
                satcomTxChan()
                msgPSend(EVENT_P_TX_CHAN_TIMEOUT, TIMEOUT_P_NORMAL)
            }
            EVENT_P_TX_GET_ADC -> {
                satcomGetAdc()
                msgPSend(EVENT_P_TX_GET_ADC_TIMEOUT, TIMEOUT_P_NORMAL)
            }
            EVENT_P_TX_OFF -> {
                satcomTxOff()
                msgPSend(EVENT_P_TX_OFF_TIMEOUT, TIMEOUT_P_NORMAL)
            }
            EVENT_P_TX_ON -> {
                satcomTxOn()
                msgPSend(EVENT_P_TX_ON_TIMEOUT, TIMEOUT_P_NORMAL)
            }
            else -> {}
        }
    }

    /**
     * Each reply first cancels its own timeout, even if the reply is a failure, and then checks
     * it. On OK, the configuration replies send the next command and arm its timeout directly,
     * while the other replies notify the UI.
     */
    private fun runRspEvent(msg: Message) {
        var uiMsg: Message
        var adcString: StringBuilder
        when (msg.what) {
            EVENT_P_TX_INIT_CMD_RESPONSE -> {
                msgPRemove(EVENT_P_TX_INIT_TIMEOUT)
                if(!isRsqOk(msg.obj as ByteArray,msg.what)) return
                mTxInitFlag = true
                // The chain continues through a posted EVENT_P_TX_CHAN, the same path setTxInfo
                // takes once init is done.
                msgPSend(EVENT_P_TX_CHAN, TIMEOUT_P_NO_WAIT)
            }
            EVENT_P_TX_CHAN_CMD_RESPONSE -> {
                msgPRemove(EVENT_P_TX_CHAN_TIMEOUT)
                if (!isRsqOk(msg.obj as ByteArray,msg.what)) return
                satcomTxWave()
                msgPSend(EVENT_P_TX_WAVEFORM_TIMEOUT, TIMEOUT_P_NORMAL)
            }
            EVENT_P_TX_WAVEFORM_CMD_RESPONSE -> {
                msgPRemove(EVENT_P_TX_WAVEFORM_TIMEOUT)
                if (!isRsqOk(msg.obj as ByteArray, msg.what)) return
                satcomTxApc()
                msgPSend(EVENT_P_TX_APC_TIMEOUT, TIMEOUT_P_NORMAL)
            }
            EVENT_P_TX_APC_CMD_RESPONSE -> {
                msgPRemove(EVENT_P_TX_APC_TIMEOUT)
                if (!isRsqOk(msg.obj as ByteArray, msg.what)) return
                satcomTxDuty()
                msgPSend(EVENT_P_TX_TXDUTY_TIMEOUT, TIMEOUT_P_NORMAL)
            }
            EVENT_P_TX_DUTY_CMD_RESPONSE -> {
                msgPRemove(EVENT_P_TX_TXDUTY_TIMEOUT)
                if (!isRsqOk(msg.obj as ByteArray, msg.what)) return
                satcomTxAnt()
                msgPSend(EVENT_P_TX_ANTENA_TIMEOUT, TIMEOUT_P_NORMAL)
            }
            EVENT_P_TX_ANTENA_CMD_RESPONSE -> {
                msgPRemove(EVENT_P_TX_ANTENA_TIMEOUT)
                if (!isRsqOk(msg.obj as ByteArray, msg.what)) return
                uiMsg =  mUIHandler.obtainMessage(EVENT_UI_TX_CONFIG)
                msgUiDone(uiMsg)
            }
            EVENT_P_TX_ON_CMD_RESPONSE -> {
                msgPRemove(EVENT_P_TX_ON_TIMEOUT)
                if (!isRsqOk(msg.obj as ByteArray, msg.what)) return
                uiMsg =  mUIHandler.obtainMessage(EVENT_UI_TX_ON)
                msgUiDone(uiMsg)
            }
            EVENT_P_TX_OFF_CMD_RESPONSE -> {
                msgPRemove(EVENT_P_TX_OFF_TIMEOUT)
                if (!isRsqOk(msg.obj as ByteArray, msg.what)) return
                uiMsg =  mUIHandler.obtainMessage(EVENT_UI_TX_OFF)
                msgUiDone(uiMsg)
            }
            EVENT_P_TX_GET_ADC_CMD_RESPONSE -> {
                msgPRemove(EVENT_P_TX_GET_ADC_TIMEOUT)
                adcString = convertRspAdc(msg.obj as ByteArray)
                // A reading is accepted only if it has exactly four characters; otherwise the UI
                // gets EVENT_UI_ERR with obj 209.
                if(adcString.length != 4) {
                    uiMsg =  mUIHandler.obtainMessage(EVENT_UI_ERR)
                    uiMsg.obj = msg.what
                } else {
                    uiMsg =  mUIHandler.obtainMessage(EVENT_UI_TX_GET_ADC)
                    uiMsg.obj = adcString.toString()
                }
                msgUiDone(uiMsg)
            }
            // Clears mTxInitFlag so the next setTxInfo starts with the init command, then starts
            // polling for onRadioOff.
            EVENT_P_POWER_OFF_CMD_RESPONSE -> {
                msgPRemove(EVENT_P_POWER_OFF_TIMEOUT)
                mTxInitFlag = false
                msgPSend(EVENT_P_WAIT_RADIO_OFF, TIMEOUT_P_NO_WAIT)
            }
            else -> {}
        }
    }

    //P层
    inner class PresenterHandler(looper: Looper): Handler(looper) {
        /**
         * Routes by event group: requests go to runReqEvent, timeouts become EVENT_UI_ERR with the
         * timeout id as obj, replies go to runRspEvent, and the radio-off poll is handled inline.
         */
        override  fun  handleMessage(msg: Message) {
            super.handleMessage(msg)
            Log.d(LOG_TAG,"PresenterHandler handleMessage what: " + msg?.what + " map:" + getMap(msg?.what!! ))

            when(msg.what) {
                // 命令请求事件
                EVENT_P_TX_INIT, EVENT_P_TX_CHAN, EVENT_P_TX_GET_ADC, EVENT_P_TX_OFF
                    , EVENT_P_TX_ON, EVENT_P_POWER_OFF -> {
                    runReqEvent(msg)
                }
                // 超时事件
                EVENT_P_POWER_ON_TIMEOUT, EVENT_P_POWER_OFF_TIMEOUT, EVENT_P_TX_INIT_TIMEOUT
                    , EVENT_P_TX_CHAN_TIMEOUT, EVENT_P_TX_WAVEFORM_TIMEOUT, EVENT_P_TX_APC_TIMEOUT
                    , EVENT_P_TX_TXDUTY_TIMEOUT, EVENT_P_TX_ANTENA_TIMEOUT, EVENT_P_TX_ON_TIMEOUT
                    , EVENT_P_TX_GET_ADC_TIMEOUT, EVENT_P_TX_OFF_TIMEOUT -> {
                    // For example, a TX on request with no reply within 15 s arrives here as 403.
                    val uiMsg =  mUIHandler.obtainMessage(EVENT_UI_ERR)
                    uiMsg.obj = msg.what
                    msgUiDone(uiMsg)
                }
                //响应事件
                EVENT_P_TX_INIT_CMD_RESPONSE, EVENT_P_TX_CHAN_CMD_RESPONSE
                    , EVENT_P_TX_WAVEFORM_CMD_RESPONSE, EVENT_P_TX_APC_CMD_RESPONSE
                    , EVENT_P_TX_DUTY_CMD_RESPONSE, EVENT_P_TX_ANTENA_CMD_RESPONSE
                    , EVENT_P_TX_ON_CMD_RESPONSE, EVENT_P_TX_OFF_CMD_RESPONSE
                    , EVENT_P_TX_GET_ADC_CMD_RESPONSE, EVENT_P_POWER_OFF_CMD_RESPONSE-> {
                    runRspEvent(msg)
                }

                // This polls isRadioOnFlag, which onRadioOff clears. The first check runs at once,
                // then one check every 1000 ms. After four checks that still see the radio on, the
                // counter is 4. The fifth check, about 4 s after the reply, reports EVENT_UI_ERR.
                // The counter is reset on both the error and the success branch.
                EVENT_P_WAIT_RADIO_OFF -> {
                    if(mWaitRadioOffNum > MAX_WAIT_RADIO_OFF) {
                        mWaitRadioOffNum = 0
                        val uiMsg =  mUIHandler.obtainMessage(EVENT_UI_ERR)
                        uiMsg.obj = msg.what
                        msgUiDone(uiMsg)
                    } else if (!isRadioOnFlag) {
                        mWaitRadioOffNum = 0
                        // Writes an empty value to SATELLITE_ZB_BOOT_PROP before reporting
                        // EVENT_UI_POWER_OFF.
                        SystemProperties.set(SATELLITE_ZB_BOOT_PROP, "")
                        val uiMsg =  mUIHandler.obtainMessage(EVENT_UI_POWER_OFF)
                        msgUiDone(uiMsg)
                    } else {
                        mWaitRadioOffNum += 1
                        if (mPHandler != null) {
                            mPHandler!!.sendEmptyMessageDelayed(EVENT_P_WAIT_RADIO_OFF, TIMEOUT_P_WAIT_RADIO_OFF.toLong())
                        }
                    }
                }
                //其他事件
                else -> {}
            }
        }
    }

    /**
     * True only when a bind has been requested and onServiceReady has run without a later
     * onRadioOff.
     */
    fun isPowerOn(): Boolean {
        return mServiceInitFlag && isRadioOnFlag
    }
}
