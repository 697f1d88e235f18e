/*
 * Shows, for a fixed list of security keys and certificates, whether each is supported and
 * present, each in its own TextView. onCreate queues one lookup per key on a single background
 * thread, which runs them one after another in queue order. Each lookup asks its KeyInstance for
 * support and import state, then posts the resulting text and color back to the UI thread.
 */
package com.oplus.engineermode.security;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.oplus.engineermode.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 根据 RPMB 描述类，查询对应key的当前状态，并显示UI
 */
public class RPMBStatusActivity extends Activity {
    private static final String TAG = "RPMBStatusActivity";
    /**
     * Single-thread pool created in onCreate and shut down at the end of it, so it only accepts
     * the tasks queued there.
     */
    private ExecutorService executor;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // 线程池：用于异步加载
        executor = Executors.newSingleThreadExecutor();

        // The layout must be set before the findViewById calls below; otherwise they return null
        // and the matching lookups are skipped.
        setContentView(R.layout.rpmb_status_layout);

        /**
         * 列出需要显示的key
         */
        // rpmb key
        loadKeyStatus(KeyInstanceImpl.getRpmbKey(), findViewById(R.id.security_status_rpmb_key));

        // soter key
        loadKeyStatus(KeyInstanceImpl.getSOTERKey(), findViewById(R.id.security_status_soter_key));

        // ifaa key
        loadKeyStatus(KeyInstanceImpl.getIFAAKey(), findViewById(R.id.security_status_ifaa_key));

        // crypto key
        loadKeyStatus(KeyInstanceImpl.getCryptoKey(), findViewById(R.id.security_status_crypto_key));

        // hdcp key
        loadKeyStatus(KeyInstanceImpl.getHdcpKey(), findViewById(R.id.security_status_hdcp_key));

        // widevinel1 key
        loadKeyStatus(KeyInstanceImpl.getWidevineL1Key(), findViewById(R.id.security_status_windevinel1_key));

        // google key
        loadKeyStatus(KeyInstanceImpl.getGoogleKey(), findViewById(R.id.security_status_google_key));

        // fido key
        loadKeyStatus(KeyInstanceImpl.getFidoKey(), findViewById(R.id.security_status_fido_key));

        // fido2 key
        loadKeyStatus(KeyInstanceImpl.getFido2Key(), findViewById(R.id.security_status_fido2_key));

        //pki cert
        loadKeyStatus(KeyInstanceImpl.getPKICert(), findViewById(R.id.security_status_pki_cert));

        //g pki cert
        loadKeyStatus(KeyInstanceImpl.getPKIGroupCert(), findViewById(R.id.security_status_pki_group_cert));

        //RKP default
        loadKeyStatus(KeyInstanceImpl.getRkpDefaultKey(), findViewById(R.id.rkp_default_key));

        //RKP widevine
        loadKeyStatus(KeyInstanceImpl.getRkpWidevineKey(), findViewById(R.id.rkp_widevine_key));

        //StrongBox key
        loadKeyStatus(KeyInstanceImpl.getStrongBoxKey(this), findViewById(R.id.strongbox_support_state));

        // shutdown lets the already queued lookups finish but rejects new ones, so a later
        // loadKeyStatus call throws RejectedExecutionException.
        executor.shutdown();
    }

    /**
     * 异步方式查询一个key的状态并显示在一个TextView上
     *
     * @param keyInstance 查询key的实例
     * @param tv          显示key是否存在状态的TextView
     */
    public void loadKeyStatus(KeyInstance keyInstance, TextView tv) {
        executor.execute(() -> {
            // Runs on the background thread; a missing key or view, or an activity already
            // finishing, leaves the TextView unchanged.
            if ((keyInstance == null) || (tv == null) || isFinishing()) {
                return;
            }

            boolean s = keyInstance.isSupport();
            int colorRs;
            int strRS;
            // Three outcomes: unsupported gives green "not support", supported and imported gives
            // green "pass", and supported but not imported gives red "fail", so only a supported
            // key that is absent shows red.
            if (s) {
                boolean b = keyInstance.isKeyImported();
                if (b) {
                    colorRs = Color.GREEN;
                    strRS = R.string.key_status_pass;
                } else {
                    colorRs = Color.RED;
                    strRS = R.string.key_status_fail;
                }
            } else {
                colorRs = Color.GREEN;
                strRS = R.string.key_status_not_support;
            }

            final int finalStrRS = strRS;
            final int finalColorRs = colorRs;
            // Views may only be touched on the UI thread, so the text and color are applied there
            // rather than on the executor thread.
            runOnUiThread(() -> {
                tv.setTextColor(finalColorRs);
                tv.setText(finalStrRS);
            });
        });
    }
}
