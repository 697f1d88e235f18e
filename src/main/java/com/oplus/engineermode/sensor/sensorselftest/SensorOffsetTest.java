/*
 * Lists the calibration data of sensors that need factory calibration, plus a magnetic sensor that
 * supports soft magnetic parameters. Each appears as a two-line row of sensor name and JSON text.
 * onCreate walks the full engineer sensor list, keeps only those sensors, and starts one AsyncTask
 * per sensor that reads the data off the main thread. Each finished task posts its name/data map
 * to the main handler, which appends it to the adapter backing the ListView. Rows therefore appear
 * in completion order, not list order.
 */
package com.oplus.engineermode.sensor.sensorselftest;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.MagneticSensor;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SensorOffsetTest extends Activity {
    private static final String SENSOR_NAME = "SENSOR_NAME";
    private static final String SENSOR_CALI_DATA = "SENSOR_CALI_DATA";
    private static final String TAG = "SensorOffsetTest";

    private ItemAdapter mListAdapter;
    /**
     * Backing list handed to mListAdapter; rows are added only through the adapter, which writes
     * into this list.
     */
    private ArrayList<HashMap<String, String>> mSensorCaliDataList
            = new ArrayList<HashMap<String, String>>();

    /**
     * Reassigned for every sensor in the loop, so it only describes the sensor of the current
     * iteration.
     */
    private MagneticSensor mMagneticSensor;
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView listView = new ListView(this);
        setContentView(listView);

        mListAdapter = new ItemAdapter(this, android.R.layout.simple_list_item_2,
                mSensorCaliDataList);
        listView.setAdapter(mListAdapter);
        mHandler = new Handler(Looper.getMainLooper());

        // The list is still empty at this point; clear also notifies the adapter.
        mListAdapter.clear();
        List<EngineerSensorType> full_list =
                EngineerSensorManager.getInstance().getFullSensorList();

        for (final EngineerSensorType engineerSensorType: full_list) {
            final EngineerSensor engineerSensor =
                    EngineerSensorManager.getInstance().getEngineerSensor(
                    engineerSensorType, true);
            // Only a non-null sensor of type TYPE_MAGNETIC_FIELD is cast. Any other sensor sets
            // mMagneticSensor back to null, so a magnetic sensor seen earlier cannot make the next
            // sensor pass the check below.
            if (engineerSensor != null
                    && engineerSensor.getSensorType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mMagneticSensor = (MagneticSensor) engineerSensor;
            } else {
                mMagneticSensor = null;
            }
            // A sensor is kept if it needs factory calibration, or if it is a magnetic sensor with
            // soft magnetic parameter support; every other sensor is skipped by continue.
            if (engineerSensor != null && engineerSensor.isNeedFactoryCali()) {
                // sensor needs factory calibration, show its calibration data
            } else if (mMagneticSensor != null && mMagneticSensor.isSupportSoftMagneticParam()) {
                // magnetic sensor supports soft magnetic parameters, show them too
            } else {
                continue;
            }
            // One task per kept sensor, which is passed as the single parameter. The result maps
            // SENSOR_NAME to the platform sensor name and SENSOR_CALI_DATA to the calibration data
            // as a JSON string, or is null.
            new AsyncTask<EngineerSensor, Void, HashMap<String, String>>() {
                @Override
                protected HashMap<String, String> doInBackground(
                        EngineerSensor... engineerSensors) {
                    // A missing wrapper or a missing platform sensor yields null, and
                    // onPostExecute then adds no row for it.
                    if (engineerSensors[0] != null
                            && engineerSensors[0].getSensor() != null) {
                        String name = engineerSensors[0].getSensor().getName();
                        JSONObject dataObj = engineerSensors[0].getSensorCalibrationData();
                        Log.i(TAG, "get : " + name + dataObj.toString());
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(SENSOR_NAME, name);
                        map.put(SENSOR_CALI_DATA, dataObj.toString());
                        return map;
                    } else {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(final HashMap<String, String> result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        // onPostExecute already runs on the main thread; posting moves the add and
                        // refresh into a later message on the same looper.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListAdapter.add(result);
                                mListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }.execute(engineerSensor);
        }
    }

    /**
     * Fills the two text views of android.R.layout.simple_list_item_2: text1 with the sensor name
     * and text2 with the calibration JSON.
     */
    private class ItemAdapter extends ArrayAdapter<HashMap<String, String>> {
        private Context mContext;
        private int mResource;

        public ItemAdapter(Context context, int textViewResourceId,
                           List<HashMap<String, String>> objects) {
            super(context, textViewResourceId, objects);
            mContext = context;
            mResource = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; a new one is inflated only when convertView is null,
            // with no parent attached.
            View view = convertView;
            if (view == null) {
                LayoutInflater inf = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inf.inflate(mResource, null);
            }

            HashMap<String, String> map = getItem(position);
            Log.i(TAG, "item load : " + position);
            if (map != null) {
                TextView name = (TextView) view.findViewById(android.R.id.text1);
                // Each text view is set only when found, so a layout lacking text1 or text2 just
                // leaves that line unset.
                if (name != null) {
                    name.setText(map.get(SENSOR_NAME));
                }

                TextView data = (TextView) view.findViewById(android.R.id.text2);
                if (data != null) {
                    data.setText(map.get(SENSOR_CALI_DATA));
                }
            }
            return view;
        }
    }
}
