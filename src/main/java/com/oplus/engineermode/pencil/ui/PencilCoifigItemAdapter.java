/*
 * Feeds a ListView with one key/value row per map entry. The constructor copies the map's keys,
 * and its non-null values, into two lists in HashMap iteration order. getView reads both lists by
 * position into a recycled row that holds two text views. The lists are filled only once, so
 * showing new data needs a new adapter.
 */
package com.oplus.engineermode.pencil.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oplus.engineermode.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PencilCoifigItemAdapter extends BaseAdapter {     

    private static final String TAG = "PencilCoifigItemAdapter";
    private ArrayList<String> mPencilItemListKey  = new ArrayList<String>();
    private  ArrayList<String> mPencilItemListValue = new ArrayList<String>();
    private LayoutInflater mLayoutInflater;     
    private Context mContext;  
    private HashMap<String, String> mPencilItemLHashMap;  

    /**
     * Caches a row's two text views as the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {    
        public TextView itemPencilkey;
        public TextView itemPencilValue;
    }

    public PencilCoifigItemAdapter(Context context, HashMap<String, String> pencilItemLHashMap) {    
        mContext = context;      
        mLayoutInflater = LayoutInflater.from(context);     
        mPencilItemLHashMap = pencilItemLHashMap;     

        if(!mPencilItemLHashMap.isEmpty()) {
            Iterator iter = mPencilItemLHashMap.entrySet().iterator();    
            while(iter.hasNext()) {    
                Map.Entry entry = (Map.Entry) iter.next();    
                Object key = entry.getKey();     
                mPencilItemListKey.add(key.toString());
                Object val = entry.getValue();    
                if (val != null) {             
                    mPencilItemListValue.add(val.toString());
                }
            }    
        }
    }     

    @Override     
    public int getCount() {    
        // The row count comes from the live map, not from the copied lists.
        return mPencilItemLHashMap.isEmpty() ?
                0 : mPencilItemLHashMap.size();     
    }     

    @Override    
    public Object getItem(int position) {    
        // No item object or id is exposed; rows are drawn straight from the lists in getView.
        return null;     
    }     

    @Override     
    public long getItemId(int position) {    
        return 0;     
    }     

    @Override     
    public View getView(int position, View convertView, ViewGroup parent) {     
        ViewHolder holder;  
        if (convertView == null) {    
            convertView = mLayoutInflater.inflate(R.layout.pencil_config_item, null);
            holder = new ViewHolder();
            holder.itemPencilkey = (TextView) convertView .findViewById(R.id.item_pencil_key);
            holder.itemPencilValue = (TextView) convertView .findViewById(R.id.item_pencil_value);
            convertView.setTag(holder);    
        } else { 
            holder = (ViewHolder) convertView.getTag();
        }

        // When either list is empty the row is returned without setting text, so it keeps whatever
        // a recycled view showed or stays blank.
        if (!mPencilItemListKey.isEmpty() && mPencilItemListKey != null &&
                mPencilItemListValue != null && !mPencilItemListValue.isEmpty()) {
            holder.itemPencilkey.setText(mPencilItemListKey.get(position).toString());
            holder.itemPencilValue.setText(mPencilItemListValue.get(position).toString());
        }
        return convertView;     
    }
}
