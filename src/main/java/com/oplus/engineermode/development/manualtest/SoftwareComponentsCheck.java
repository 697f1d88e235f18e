/*
 * Lists software components with two versions each, one taken from the manifest and one from the
 * image. A row shows green when the two match and red when they do not. The activity also shows
 * the region, the carrier and the OTA version. onCreate builds mComponentItemList from
 * PartitionVersionHelper, hands that same list to ComponentsAdapter, and registers mHandler with
 * ExternFunction under REGISTER_CALL_BACK_MSG. When that message arrives, the NV country code is
 * read in one of two ways: asynchronously through RadioManager.readNv, whose reply comes back as
 * EVENT_GET_CARRIER_VERSION_DONE, or directly through ExternFunction. Either way,
 * updateCountryCodeFromNv appends a country_code row and, on factory builds, fills region and
 * carrier from the key config file.
 */
package com.oplus.engineermode.development.manualtest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.featureoption.BaseFeatureOptions;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.EngineeringVersion;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.development.base.ComponentVersionInfo;
import com.oplus.engineermode.development.base.PartitionVersionHelper;
import com.oplus.engineermode.util.ExternFunction;
import com.oplus.engineermode.util.OplusFeatureConfigManager;
import com.oplus.telephony.RadioManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SoftwareComponentsCheck extends Activity {
    private static final String TAG = "SoftwareComponentsCheck";
    /**
     * NV item read for the carrier version.
     */
    private static final int NV_OEM_ITEM_1_I = 6853;
    /**
     * Only the first eight characters of the NV reply are kept as the country code.
     */
    private final static int COUNTRY_CODE_LENGTH = 8;

    private static final int REGISTER_CALL_BACK_MSG = 10000;
    private static final int RADIO_RESULT_OK = 0;
    private static final int RADIO_RESULT_ERROR = 1;
    private static final int EVENT_GET_CARRIER_VERSION_DONE = 10001;
    /**
     * Bundle keys read from the readNv reply message: the int result code and the raw NV bytes.
     */
    private static final String PARAMETER_KEY_BYTE_ARRAY = "keyByteArray";
    private static final String RADIO_MANAGER_RESULT = "result";
    /**
     * Whether the carrier version can be read through the STS interface.
     */
    private static final boolean mSupportSTSInterface = OplusFeatureConfigManager.isEnNetworkStsSupport();
    private static final boolean CURRENT_BOARD_PLATFORM_MTK =
            BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK;
    /**
     * Relative to EngineerEnvironment.getEngineerDirectory().
     */
    private static final String KEY_CONFIG_PATH = "etc/key.config";
    private TextView mRegionTv;
    private TextView mCarrierTv;
    private RadioManager mRadioManager;
    private ComponentsAdapter mComponentsAdapter;
    private ExternFunction mExternFunction;
    private List<ComponentVersionInfo> mComponentItemList;
    private boolean mIsFactoryVersion;

    /**
     * Both codes are written by mHandler and read only in updateCountryCodeFromNv. On the STS
     * path, countryCodeFromNvram keeps its previous value (null at first) when the radio read
     * fails.
     */
    private String countryCodeFromManifest;
    private String countryCodeFromNvram;

    /**
     * Requests the carrier version NV item from the radio; the result arrives
     * as EVENT_GET_CARRIER_VERSION_DONE.
     */
    private void getCarrierVersionFromSts() {
        Log.i(TAG, "getCarrierVersionFromSts enter");
        if (mSupportSTSInterface) {
            Message message = mHandler.obtainMessage(EVENT_GET_CARRIER_VERSION_DONE);
            // The reply Message comes from mHandler, so the result is handled on the main looper
            // as EVENT_GET_CARRIER_VERSION_DONE.
            mRadioManager.readNv(NV_OEM_ITEM_1_I, message);
        }
    }

    /**
     * Adds one country_code row that compares the NV code with the manifest code. An empty, null
     * or "UNKNOWN" NV code is always a mismatch; otherwise the row matches only on exact string
     * equality. The text views are looked up again here because this runs from the handler.
     */
    private void updateCountryCodeFromNv(String countryCodeFromNvram, String countryCodeFromManifest) {
        mRegionTv = (TextView) findViewById(R.id.region_textview);
        mCarrierTv = (TextView) findViewById(R.id.carrier_textview);

        boolean isMatch;
        if ("UNKNOWN".equals(countryCodeFromNvram) || TextUtils.isEmpty(countryCodeFromNvram)) {
            isMatch = false;
        } else {
            isMatch = countryCodeFromNvram.equals(countryCodeFromManifest);
        }
        Log.i(TAG, "isMatch: " + isMatch);
        ComponentVersionInfo item = new ComponentVersionInfo("country_code",
                countryCodeFromManifest, countryCodeFromNvram, isMatch);
        mComponentItemList.add(item);
        // The adapter wraps the same list object, so the new row appears once the ListView is
        // notified.
        mComponentsAdapter.notifyDataSetChanged();
        // Region and carrier come from key.config only on factory builds with a non-empty NV code.
        // Non-factory builds already set them from system properties in onCreate.
        if (mIsFactoryVersion && !TextUtils.isEmpty(countryCodeFromNvram)) {
            String[] key_operator = read_KeyConfig(KEY_CONFIG_PATH, countryCodeFromNvram, "UNKNOWN");
            // Index 0 is the region and index 1 is the carrier, matching the pair read_KeyConfig
            // builds from fields 1 and 2 of the matching line.
            if (key_operator.length == 2) {
                mRegionTv.setText(key_operator[0]);
                mCarrierTv.setText(key_operator[1]);
            } else {
                Log.e(TAG, "read_KeyConfig， " + " key_operator length =" + key_operator.length);
            }
        }
    }

    /**
     * Bound to the main looper, so list updates and view changes from both messages run on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REGISTER_CALL_BACK_MSG:
                    Log.i(TAG, "handleMessage REGISTER_CALL_BACK_MSG");
                    countryCodeFromManifest = PartitionVersionHelper.getNVIdFromManifest();
                    Log.i(TAG, "handleMessage mSupportSTSInterface: " + mSupportSTSInterface +
                        ", CURRENT_BOARD_PLATFORM_MTK: " + CURRENT_BOARD_PLATFORM_MTK);
                    // The asynchronous STS read is used only when STS is supported and the board
                    // is not MTK. Otherwise the code is read directly through ExternFunction and
                    // the row is added at once.
                    if (mSupportSTSInterface && !CURRENT_BOARD_PLATFORM_MTK) {
                        getCarrierVersionFromSts();
                    } else {
                        countryCodeFromNvram = mExternFunction.getCarrierVersion(0);
                        updateCountryCodeFromNv(countryCodeFromNvram, countryCodeFromManifest);
                    }
                    break;
                case EVENT_GET_CARRIER_VERSION_DONE: {
                    Log.i(TAG, "handleMessage EVENT_GET_CARRIER_VERSION_DONE");
                    // Starts as an error, so a reply with no Bundle is treated as a failed read.
                    int result = RADIO_RESULT_ERROR;
                    Bundle bundle = null;
                    bundle = msg.getData();
                    if (bundle != null) {
                        result = bundle.getInt(RADIO_MANAGER_RESULT);
                    }
                    Log.i(TAG, "handleMessage result: " + result);
                    // On failure or null bytes, countryCodeFromNvram is left unchanged, but a row
                    // is still added below.
                    if (result == RADIO_RESULT_OK) {
                        byte[] keybyte = bundle.getByteArray(PARAMETER_KEY_BYTE_ARRAY);
                        if (keybyte != null) {
                            countryCodeFromNvram = new String(keybyte);
                            // Decoded with the platform default charset, then cut to
                            // COUNTRY_CODE_LENGTH. substring needs at least that many characters
                            // in the decoded string.
                            countryCodeFromNvram = countryCodeFromNvram.substring(0, COUNTRY_CODE_LENGTH);
                            Log.i(TAG, "handleMessage countryCodeFromNvram: " + countryCodeFromNvram);
                        }
                    }
                    countryCodeFromManifest = PartitionVersionHelper.getNVIdFromManifest();
                    Log.i(TAG, "handleMessage countryCodeFromManifest: " + countryCodeFromManifest);
                    updateCountryCodeFromNv(countryCodeFromNvram, countryCodeFromManifest);

                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.software_check_layout);
        mRadioManager = RadioManager.getInstance();

        TextView regionTv = (TextView) findViewById(R.id.region_textview);
        TextView carrierTv = (TextView) findViewById(R.id.carrier_textview);
        TextView myManifestTv = (TextView) findViewById(R.id.my_manifest_textview);
        ListView componentsList = (ListView) findViewById(R.id.components_list);
        mIsFactoryVersion = EngineeringVersion.isFactoryVersion();

        // Non-factory builds show region and carrier from pipeline properties, with "UNKNOWN" when
        // unset. Factory builds leave these views for updateCountryCodeFromNv.
        if (!mIsFactoryVersion) {
            final String region = SystemProperties.get("ro.oplus.pipeline.region", "UNKNOWN");
            Log.i(TAG, "region=" + region);
            regionTv.setText(region);

            final String operator = SystemProperties.get("ro.oplus.pipeline.carrier", "UNKNOWN");
            Log.i(TAG, "operator =" + operator);
            carrierTv.setText(operator);
        }

        final String manifestVersion = SystemProperties.get("ro.build.version.ota", "UNKNOWN");
        myManifestTv.setText(manifestVersion);

        mComponentItemList = new ArrayList<ComponentVersionInfo>();
        final List<String> partitionList = PartitionVersionHelper.getComponentList();
        if (partitionList != null && !partitionList.isEmpty()) {
            for (String partition : partitionList) {
                final String manifestComponentVersion =
                        PartitionVersionHelper.getManifestComponentVersion(partition);
                final String imageVersion =
                        PartitionVersionHelper.getComponentImageVersion(partition);
                boolean isMatch;
                // A manifest version that is empty, null or "UNKNOWN" is always a mismatch, even
                // if the image version is the same text.
                if ("UNKNOWN".equals(manifestComponentVersion) || TextUtils.isEmpty(manifestComponentVersion)) {
                    isMatch = false;
                } else {
                    isMatch = manifestComponentVersion.equals(imageVersion);
                }
                ComponentVersionInfo item = new ComponentVersionInfo(partition, manifestComponentVersion, imageVersion, isMatch);
                Log.i(TAG, item.toString());
                mComponentItemList.add(item);
            }
        } else {
            // A null or empty partition list still produces one red "UNKNOWN" row, so the list is
            // never blank.
            ComponentVersionInfo item = new ComponentVersionInfo("UNKNOWN", "UNKNOWN", "UNKNOWN", false);
            mComponentItemList.add(item);
        }
        mComponentsAdapter = new ComponentsAdapter(this, mComponentItemList);
        componentsList.setAdapter(mComponentsAdapter);

        mExternFunction = new ExternFunction(this);
        // Registered last because the handler uses mComponentsAdapter and mExternFunction, which
        // must already be set.
        mExternFunction.registerOnServiceConnected(mHandler, REGISTER_CALL_BACK_MSG, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes mHandler's registration so no callback reaches the handler after the activity is
        // destroyed.
        if (null != mExternFunction) {
            mExternFunction.unregisterOnServiceConnected(mHandler);
        }
    }

    /**
     * Scans the key config file line by line and stops at the first line that contains pattern
     * anywhere. That line is split on ':' and fields 1 and 2 are returned; for example, "a:R:C:x"
     * gives {"R","C"}. A matching line with fewer than three fields is logged and skipped, and the
     * scan continues. A missing file, an I/O error or no usable match returns {defString,
     * defString}.
     */
    private static String[] read_KeyConfig(String fileNode, String pattern, String defString) {
        File file = new File(EngineerEnvironment.getEngineerDirectory(), fileNode);
        if (!file.exists()) {
            Log.i(TAG, "KeyConfig file not exists");
            return new String[]{defString, defString};
        }
        BufferedReader reader = null;
        String[] result = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            while (true) {
                String tempString = null;
                String[] strarray = null;
                tempString = reader.readLine();
                if (tempString == null) {
                    break;
                }
                Log.i(TAG, "KeyConfig first line :" + tempString.toString());
                if (tempString.contains(pattern)) {
                    // A limit of 6 keeps any extra colons in the last piece; only pieces 1 and 2
                    // are used.
                    strarray = tempString.split(":", 6);
                    try {
                        result = new String[]{strarray[1], strarray[2]};
                        break;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.e(TAG, "ArrayIndexOutOfBoundsException "
                                + " strarray length =" + strarray.length);
                    }
                }
            }
        } catch (FileNotFoundException e1) {
            Log.i(TAG, "key.Config file not found, " + e1);
        } catch (IOException e2) {
            Log.i(TAG, "reader.readLine, " + e2);
        } finally {
            // Closed in finally so the reader is released whether the scan breaks, ends or throws.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    Log.e(TAG, "readIntFromFile io close exception :" + e1.getMessage());
                }
            }
        }
        if (result == null) {
            result = new String[]{defString, defString};
        }
        return result;
    }

    private static class ViewHolder {
        private TextView mTitleView;
        private TextView mManifestVersionView;
        private TextView mImageVersionView;
    }

    /**
     * Holds a reference to the activity's list rather than a copy, so rows added later show up
     * after notifyDataSetChanged.
     */
    private static class ComponentsAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<ComponentVersionInfo> mComponentVersionInfoList;

        public ComponentsAdapter(Context context, List<ComponentVersionInfo> infos) {
            mContext = context;
            mComponentVersionInfoList = infos;
        }

        @Override
        public int getCount() {
            return mComponentVersionInfoList.size();
        }

        @Override
        public ComponentVersionInfo getItem(int position) {
            return mComponentVersionInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is created on each call but is replaced by the stored tag when a
            // recycled view is passed in.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.component_item_layout, null);
                holder.mTitleView = (TextView) convertView.findViewById(R.id.component_title_tv);
                holder.mManifestVersionView = (TextView) convertView.findViewById(R.id.manifest_version_tv);
                holder.mImageVersionView = (TextView) convertView.findViewById(R.id.image_version_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ComponentVersionInfo item = getItem(position);
            holder.mTitleView.setText(item.getComponentName());
            holder.mManifestVersionView.setText(item.getVersionFromManifest());
            holder.mImageVersionView.setText(item.getVersionFromImage());
            // Colors are set in both branches, so a recycled view never keeps the previous row's
            // color.
            if (item.isComponentVersionMatch()) {
                holder.mManifestVersionView.setTextColor(Color.GREEN);
                holder.mImageVersionView.setTextColor(Color.GREEN);
            } else {
                holder.mManifestVersionView.setTextColor(Color.RED);
                holder.mImageVersionView.setTextColor(Color.RED);
            }
            return convertView;
        }
    }
}
