/*
 * Lists charger test-kit features and their results. onCreate asks OplusChargerHelper for the
 * feature count, builds one Data per index with its name, and runs each feature test with a
 * callback that fills in the result and detail of that Data. All Data objects go into mDataList,
 * which the adapter shows in a ListView; each row shows whatever result and detail its Data holds
 * when drawn.
 */
package com.oplus.engineermode.charge.modeltest;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class BatteryFeatureTest extends Activity {

    private static final String TAG = "BatteryGpioCheck";
    private List<Data> mDataList = new ArrayList<>();
    /**
     * One list row: feature index, name, result word and detail text.
     */
    public class Data{
        private int index;
        private String name;
        private String result;
        private String resultDetail;

        public Data(){
        }

        public Data(int index,String name,String result,String resultDetail){
            this.index = index;
            this.name = name;
            this.result = result;
            this.resultDetail = resultDetail;
        }

        public int getIndex(){
            return index;
        }

        public String getName(){
            return name;
        }
        public String getResult(){
            return result;
        }
        public String getResultDetail(){
            return resultDetail;
        }

        public void setIndex(int index){
            this.index = index;
        }
        public void setName(String name){
            this.name = name;
        }
        public void setResult(String result){
            this.result = result;
        }
        public void setResultDetail(String resultDetail){
            this.resultDetail = resultDetail;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_gpio_check);
        setTitle(R.string.charge_feature_test);
        ListView list = (ListView) findViewById(R.id.lv);
        final int count = OplusChargerHelper.testKitGetFeatureNum();
        // A negative count is treated as no features, giving an empty list.
        if (count >= 0) {
            for (int i = 0; i < count; i++) {
                Data data = new Data();
                data.setIndex(i);
                data.setName(OplusChargerHelper.testKitGetFeatureName(i));
                OplusChargerHelper.testKitFeatureTest(i
                        , (result, detail) -> {
                    try {
                        // 0 = pass, 1 = disabled, 2 = fail
                        if (result.intValue() == 0) {
                            data.setResult("pass");
                        } else if (result.intValue() == 1) {
                            data.setResult("disable");
                        } else if (result.intValue() == 2) {
                            data.setResult("fail");
                        }
                        data.setResultDetail(detail);
                    } catch (NumberFormatException e) {
                        Log.i(TAG, e.getMessage());
                    }
                });
                mDataList.add(data);
            }
        }
        // The adapter keeps the same list, so later changes to its Data objects appear when rows
        // are redrawn.
        BatteryFeatureTestAdapter adapter = new BatteryFeatureTestAdapter(mDataList, BatteryFeatureTest.this);
        list.setAdapter(adapter);
    }
}
