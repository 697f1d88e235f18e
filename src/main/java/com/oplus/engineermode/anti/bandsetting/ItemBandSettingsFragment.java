/*
 * Lists the anti item names from one string array. On a tap it opens BandSettingsUI, passing the
 * file name at the same index of a second array and the item name as the title. The two arrays are
 * matched by index, so they must keep the same order, and the file array must be at least as long
 * as the name array. mContext is set in onAttach, which the fragment lifecycle calls before
 * onCreate, where mContext is first read. The adapter is rebuilt on every onResume.
 */
package com.oplus.engineermode.anti.bandsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.activity.OnItemClickListener;
import com.oplus.engineermode.utils.Log;

import java.util.Arrays;
import java.util.List;

public class ItemBandSettingsFragment extends Fragment {
    private static final String TAG = "ItemBandSettingsFragment";
    private ListView mAntiItemListView;
    private String[] antiItemNames;
    private Context mContext;
    /**
     * These extra keys must match the strings BandSettingsUI reads in onCreate.
     */
    private static final String EXTRA_ANTI_ITEM_ANTENNA_SETTING_FILE_KEY =
            "anti_item_antenna_setting_file";
    private static final String EXTRA_ANTI_ITEM_ANTENNA_SETTING_TITLE =
            "anti_item_antenna_setting_title";

    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onClick(int position) {
            Log.i(TAG, "onClick position : " + position);
            Intent intent = new Intent(mContext, BandSettingsUI.class);
            String fileName = getAntennaFileForModule(position);
            intent.putExtra(EXTRA_ANTI_ITEM_ANTENNA_SETTING_FILE_KEY, fileName);
            intent.putExtra(EXTRA_ANTI_ITEM_ANTENNA_SETTING_TITLE, antiItemNames[position]);
            startActivity(intent);
        }
    };

    /**
     * Indexes anti_antenna_file with the tapped row's position. A position past the end of that
     * array throws ArrayIndexOutOfBoundsException.
     */
    private String getAntennaFileForModule(int position) {
        String[] fileArray = mContext.getResources().getStringArray(R.array.anti_antenna_file);
        return fileArray[position];
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_band_settings_fragment, container, false);

        if (rootView != null) {
            mAntiItemListView = (ListView) rootView.findViewById(R.id.anti_item_list_view);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on onAttach having already stored mContext.
        antiItemNames = mContext.getResources().getStringArray(R.array.anti_item_names);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Arrays.asList wraps the array in a fixed-size list, which is enough here because the
        // adapter only reads it.
        List<String> itemNames = Arrays.asList(antiItemNames);
        ItemBandSettingsAdapter itemBandSettingsAdapter =
                new ItemBandSettingsAdapter(mContext, itemNames);
        itemBandSettingsAdapter.setOnItemClickListener(mOnItemClickListener);
        mAntiItemListView.setAdapter(itemBandSettingsAdapter);
        mAntiItemListView.invalidateViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
}
