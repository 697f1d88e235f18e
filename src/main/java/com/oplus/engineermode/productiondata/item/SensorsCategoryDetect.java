/*
 * Builds the Sensors category (id 7) of the production data report. The constructor collects each
 * engineer sensor that needs factory calibration, and gives each one an item id equal to its
 * sensor type enum ordinal plus 7001. startDetect turns each listed sensor into an item whose
 * result is validity and calibration status and whose detail is its calibration data JSON. For the
 * wise RGB and light types it adds screen serial number checks. It then appends items for consumer
 * IR and the main RGB sensors when those features are supported. Finally it rebuilds items for
 * three RGB sensors already in the category, using data from newly created sensor objects.
 */
package com.oplus.engineermode.productiondata.item;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;
import com.oplus.engineermode.sensornew.config.EngineerSensorConfig;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.ConsumerIr;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.MainCTRGBSensorRight;
import com.oplus.engineermode.sensornew.sensor.MainRGBSensorLeft;
import com.oplus.engineermode.sensornew.sensor.MainRGBSensorRight;
import com.oplus.engineermode.sensornew.sensor.MainWiseRGBGainSensorRight;
import com.oplus.engineermode.sensornew.sensor.ScreenSn;
import com.oplus.engineermode.sensornew.sensor.WiseRGBGainSensor;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsCategoryDetect extends BaseItem {

    private static final String TAG = "SensorsCategoryDetect";

    /**
     * JSON keys used both to read the ScreenSn data and to write into the sensor detail.
     */
    private static final String SCREEN_SN = "sreen_sn";
    private static final String MAIN_SCREEN_SN = "main_sreen_sn";
    /**
     * Compared against Sensor.getType() to pick the sensors that get screen serial number
     * handling.
     */
    public static final int WISE_RGB_TYPE = 33171028;
    public static final int WISE_LIGHT_TYPE = 33171103;
    private SensorManager mSensorManager;
    /**
     * Null until initSensorList runs with a context and a SensorManager. While it is null,
     * startDetect reports no listed sensors.
     */
    private List<SensorResult> mSensorsList;

    /**
     * Pairs a report item id with the sensor it describes.
     */
    private static class SensorResult {
        private int mItemId;
        private EngineerSensor mSensor;

        SensorResult(int itemId, EngineerSensor sensor) {
            mItemId = itemId;
            mSensor = sensor;
        }

        private EngineerSensor getSensor() {
            return mSensor;
        }

        public int getItemId() {
            return mItemId;
        }
    }

    /**
     * Returns early, leaving the list null, when there is no context or no SensorManager. Example:
     * a type at ordinal 5 gets item id 7006. Sensors that are null or do not need factory
     * calibration get no item.
     */
    private void initSensorList() {
        if (getContext() == null || mSensorManager == null) {
            return;
        }
        mSensorsList = new ArrayList<>();

        List<EngineerSensorType> list = EngineerSensorManager.getInstance().getFullSensorList();
        for (EngineerSensorType type : list) {
            EngineerSensor sensor = EngineerSensorManager.getInstance().getEngineerSensor(type, true);
            if (sensor != null && sensor.isNeedFactoryCali()) {
                Log.i(TAG, "initSensorList addSensor :" + sensor.toString());
                mSensorsList.add(new SensorResult(
                        type.ordinal() + 7001,
                        sensor));
            }
        }
    }

    @Override
    public String getCategoryTitle() {
        return "Sensors";
    }

    @Override
    public void startDetect(final DetectCallback callback) {
        final ProductionDataDetailCategory category = new ProductionDataDetailCategory(
                7, getCategoryTitle());
        if (mSensorsList != null && mSensorsList.size() > 0) {
            for (SensorResult result : mSensorsList) {
                if (result == null) {
                    continue;
                }
                EngineerSensor item = result.getSensor();
                if (item == null) {
                    continue;
                }
                Sensor sensor = item.getSensor();
                ProductionDataDetailItem detailItem;
                // Named by the engineer mode sensor name when a platform Sensor backs it,
                // otherwise by the numeric sensor type.
                if (sensor != null) {
                    detailItem = new ProductionDataDetailItem(
                            result.getItemId(), item.getEngineerModeSensorName());
                } else {
                    detailItem = new ProductionDataDetailItem(
                            result.getItemId(), Integer.toString(item.getSensorType()));
                }
                // This is the default result. For the wise types on a single panel, the serial
                // number comparison below may override it.
                detailItem.setItemResult(item.isValid()
                        && item.getSensorCalibrationStatus());
                ScreenSn screenSn = new ScreenSn(null);
                if (sensor != null) {
                    // Only these two types, and only when screen SN is supported, get serial
                    // numbers merged into their detail.
                    if (SensorFeatureOptions.isScreenSnSupport() && (sensor.getType() == WISE_RGB_TYPE
                            || sensor.getType() == WISE_LIGHT_TYPE)) {
                        JSONObject data = item.getSensorCalibrationData();
                        JSONObject screenSnData = screenSn.getSensorCalibrationData();
                        Log.d(TAG, String.format(Locale.US, "screenSnCalibrationData = %s", screenSnData));

                        try {
                            String mainScreenSn = null;
                            String screenSnValue = null;
                            if (screenSnData != null) {
                                if (screenSnData.has(MAIN_SCREEN_SN)) {
                                    mainScreenSn = screenSnData.getString(MAIN_SCREEN_SN);
                                }
                                if (screenSnData.has(SCREEN_SN)) {
                                    screenSnValue = screenSnData.getString(SCREEN_SN);
                                }
                            }
                            // JSONObject.put with a null value removes the key. A serial number
                            // missing from the ScreenSn data is therefore absent from the detail
                            // rather than written as null.
                            data.put(MAIN_SCREEN_SN, mainScreenSn);
                            data.put(SCREEN_SN, screenSnValue);
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage());
                        }
                        detailItem.setItemDetail(data.toString());
                        // The serial numbers are compared only for the main display, and only on a
                        // single panel. On dual panels the default result stands.
                        if (!OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            String caliScreenSn = screenSn.getCaliSn(DisplayState.MAIN_DISPLAY_ON);
                            String currentScreenSn = screenSn.getSerialNum(DisplayState.MAIN_DISPLAY_ON);
                            // If either serial number is unavailable, the default result is kept.
                            // On a match the result becomes the calibration status alone, without
                            // the isValid term. On a mismatch the item fails.
                            if (caliScreenSn != null && currentScreenSn != null) {
                                if (caliScreenSn.equals(currentScreenSn)) {
                                    detailItem.setItemResult(item.getSensorCalibrationStatus());
                                } else {
                                    detailItem.setItemResult(false);
                                }
                            }
                            Log.i(TAG, String.format(Locale.US, "Calibration status at this time = %b",
                                    item.getSensorCalibrationStatus()));
                        } else {
                            Log.i(TAG, "isDualDisplayPanelSupport");
                        }
                    } else {
                        // Items with no backing platform Sensor get a result but no detail.
                        detailItem.setItemDetail(item.getSensorCalibrationData().toString());
                    }
                }
                category.updateDetailItem(detailItem);
            }
        }

        // Consumer IR uses the fixed id 7999 rather than an ordinal-based one. It reports only a
        // result, with no detail.
        if (SensorFeatureOptions.isConsumerIrSupport()) {
            EngineerSensorConfig config = EngineerSensorManager.getInstance().getEngineerConsumerIr();
            if (config != null) {
                ProductionDataDetailItem detailItem = new ProductionDataDetailItem(
                        7999,
                        config.getSensorName());
                ConsumerIr consumerIr = new ConsumerIr(null);
                detailItem.setItemResult(consumerIr.getSensorCalibrationStatus());
                category.updateDetailItem(detailItem);
            }
        }

        if (SensorFeatureOptions.isMainRGBSensorRightSupport()) {
            MainRGBSensorRight sensor = new MainRGBSensorRight(getContext());
            // This id comes from the sensor's own type value plus 7001, not from an enum ordinal.
            int itemId = sensor.getSensorType() + 7001;
            ProductionDataDetailItem detailItem
                    = new ProductionDataDetailItem(itemId, sensor.getEngineerModeSensorName());
            detailItem.setItemResult(sensor.getSensorCalibrationStatus());
            detailItem.setItemDetail(sensor.getSensorCalibrationData().toString());
            category.updateDetailItem(detailItem);
        }

        if (SensorFeatureOptions.isMainRGBSensorLeftSupport()) {
            MainRGBSensorLeft sensor = new MainRGBSensorLeft(getContext());
            int itemId = sensor.getSensorType() + 7001;
            ProductionDataDetailItem detailItem
                    = new ProductionDataDetailItem(itemId, sensor.getEngineerModeSensorName());
            detailItem.setItemResult(sensor.getSensorCalibrationStatus());
            detailItem.setItemDetail(sensor.getSensorCalibrationData().toString());
            category.updateDetailItem(detailItem);
        }
        // Looks up the item the loop made for this sensor by its ordinal-based id, so this block
        // runs only if that sensor was in the list. The new item keeps the earlier result but
        // takes its detail from a newly created sensor instance. It is passed to updateDetailItem
        // under the same id.
        int WiseRGBItemId = EngineerSensorType.WiseRGBGainSensor.ordinal() + 7001;
        ProductionDataDetailItem WiseRGBDetailItem
                = category.getDetailItemByItemID(WiseRGBItemId);
        if (WiseRGBDetailItem != null) {
            WiseRGBGainSensor sensor = new WiseRGBGainSensor(getContext());
            int WiseRGBitemId = WiseRGBItemId;
            ProductionDataDetailItem detailItem = new ProductionDataDetailItem(WiseRGBitemId, sensor.getEngineerModeSensorName());
            detailItem.setItemResult(WiseRGBDetailItem.getItemResult());
            detailItem.setItemDetail(sensor.getSensorCalibrationData().toString());
            category.updateDetailItem(detailItem);
        }

        // Same rebuild as above, for the main right wise RGB gain sensor.
        int MainWiseRGBItemId = EngineerSensorType.MainWiseRGBGainSensorRight.ordinal() + 7001;
        ProductionDataDetailItem MainWiseRGBDetailItem
                = category.getDetailItemByItemID(MainWiseRGBItemId);
        if (MainWiseRGBDetailItem != null) {
            MainWiseRGBGainSensorRight mainSensor = new MainWiseRGBGainSensorRight(getContext());
            int MainWiseRGBitemId = MainWiseRGBItemId;
            ProductionDataDetailItem detailItem = new ProductionDataDetailItem(MainWiseRGBitemId, mainSensor.getEngineerModeSensorName());
            detailItem.setItemResult(MainWiseRGBDetailItem.getItemResult());
            detailItem.setItemDetail(mainSensor.getSensorCalibrationData().toString());
            category.updateDetailItem(detailItem);
        }

        // Same rebuild, for the main right CT RGB sensor.
        int mainCTRGBItemId = EngineerSensorType.MainCTRGBSensorRight.ordinal() + 7001;
        ProductionDataDetailItem mainCTRGBDetailItem = category.getDetailItemByItemID(mainCTRGBItemId);
        if (mainCTRGBDetailItem != null) {
            MainCTRGBSensorRight sensor = new MainCTRGBSensorRight(getContext());
            int itemId = mainCTRGBItemId;
            ProductionDataDetailItem detailItem = new ProductionDataDetailItem(itemId, sensor.getEngineerModeSensorName());
            detailItem.setItemResult(mainCTRGBDetailItem.getItemResult());
            detailItem.setItemDetail(sensor.getSensorCalibrationData().toString());
            category.updateDetailItem(detailItem);
        }

        if (callback != null) {
            callback.detectDone(category);
        }
    }

    /**
     * The SensorManager must be set before initSensorList runs, because that method returns early
     * without it.
     */
    public SensorsCategoryDetect(int itemId, Context context) {
        super(itemId, context);
        if (context != null) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            initSensorList();
        }
    }
}
