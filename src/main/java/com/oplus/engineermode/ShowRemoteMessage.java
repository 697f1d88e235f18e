/*
 * Keeps remote messages delivered through the intent extra "remote_message" in the form
 * key=message, stores them in the "remote_message" shared preferences, and lists them as
 * alternating key and value rows. The display order of keys is kept as a comma-joined string under
 * "remote_message_list" in the same preference file. onCreate and onNewIntent both call
 * updateRemoteMessage, which loads that key list, applies any incoming change, and writes the list
 * back only if its length changed. It then rebuilds mContentList, which the adapter wraps, and
 * refreshes the view.
 */
package com.oplus.engineermode;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

public class ShowRemoteMessage extends ListActivity {
    private static final String TAG = "ShowRemoteMessage";

    private ListView mListView;
    private ArrayList<String> mContentList;
    /**
     * Wraps mContentList directly, so the list is changed in place and the adapter is then
     * notified.
     */
    private ArrayAdapter<String> mAdapter;
    private ArrayList<String> mMessageKeyList;

    private static final String REMOTE_MESSAGE_PREFERENCE_NAME = "remote_message";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListView = getListView();
        mContentList = new ArrayList<String>();
        mMessageKeyList = new ArrayList<String>();
        mAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, R.id.text1,
                mContentList);
        mListView.setAdapter(mAdapter);
        updateRemoteMessage(getIntent());
    }

    private void updateRemoteMessage(Intent intent) {
        // A null or empty value means no keys are stored yet.
        String messageKeys = getRemoteMessageSP("remote_message_list", null);
        Log.i(TAG, "messageKeys : " + messageKeys);

        mMessageKeyList.clear();
        if(messageKeys != null && !messageKeys.isEmpty()) {
            String[] keys = messageKeys.split(",");
            for (int i = 0; i < keys.length; i++) {
                mMessageKeyList.add(keys[i]);
            }
        }
        // Compared later to detect whether the key list changed and must be saved again.
        int sizeBefore = mMessageKeyList.size();

        String remoteMessage = intent.getStringExtra("remote_message");
        Log.i(TAG, "remoteMessage : " + remoteMessage);

        if (remoteMessage != null) {
            EMLog.d(String.format(Locale.US, "updateRemoteMessage remoteMessage = %s", remoteMessage));
            if (remoteMessage.contains("=")) {
                String[] messages = remoteMessage.split("=");
                // Only exactly one '=' with text after it is accepted: "a=b" gives 2 parts, while
                // "a=b=c" gives 3 parts and "a=" gives 1 part (split drops the trailing empty
                // string), so both of those are ignored.
                if (messages.length == 2) {
                    String key = messages[0];
                    String message = messages[1];
                    if (message != null) {
                        // The literal value CLEAR deletes the key's message and removes it from
                        // the order list.
                        if ("CLEAR".equals(message)) {
                            removeRemoteMessageSP(key);
                            if(mMessageKeyList.contains(key)){
                                mMessageKeyList.remove(key);
                            }
                        } else {
                            message = new String(message.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
                            updateRemoteMessageSP(key, message);
                            if(!mMessageKeyList.contains(key)){
                                // New keys go to the front, so the most recent new key is listed
                                // first.
                                mMessageKeyList.add(0, key);
                            }
                        }
                        // Changing an existing key's message keeps the length the same, so the
                        // stored order is not rewritten.
                        if(sizeBefore != mMessageKeyList.size()){
                            StringBuilder keysBuilder = new StringBuilder();
                            for(int i = 0; i < mMessageKeyList.size(); i++){
                                keysBuilder.append(mMessageKeyList.get(i));
                                if(i != mMessageKeyList.size() - 1){
                                    keysBuilder.append(",");
                                }
                            }
                            updateRemoteMessageSP("remote_message_list", keysBuilder.toString());
                            sizeBefore = mMessageKeyList.size();
                        }
                    } else {
                        Log.e(TAG, "message is null");
                    }
                }
            }
        }

        // With no keys, a single placeholder row is shown.
        if(mMessageKeyList.isEmpty()){
            mContentList.clear();
            mContentList.add("nothing to be shown!");
        }else {
            mContentList.clear();
            for (int i = 0; i < mMessageKeyList.size(); i++) {
                String key = mMessageKeyList.get(i);

                mContentList.add(key);

                // A listed key with no stored message shows the placeholder text as its value.
                String value = getRemoteMessageSP(key, "nothing to be shown!");
                mContentList.add(value);
            }
        }

        // The shared list was rebuilt in place, so the adapter has to be told to redraw.
        mAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetInvalidated();
    }

    /**
     * Runs the same update on the existing instance when it receives a new intent.
     */
    @Override
    public void  onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent : intent = " + intent.toString());
        updateRemoteMessage(intent);
    }

    private void updateRemoteMessageSP(String key, String content){
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences sharedPreferences = this.getSharedPreferences(REMOTE_MESSAGE_PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, content);
        // apply() updates the in-memory preferences at once, so reads later in the same update
        // already see the new value.
        editor.apply();
    }

    private void removeRemoteMessageSP(String key){
        SharedPreferences sharedPreferences = this.getSharedPreferences(REMOTE_MESSAGE_PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    private String getRemoteMessageSP(String key, String defaultValue){
        SharedPreferences sharedPreferences = this.getSharedPreferences(REMOTE_MESSAGE_PREFERENCE_NAME, 0);
        return sharedPreferences.getString(key,defaultValue);
    }

}
