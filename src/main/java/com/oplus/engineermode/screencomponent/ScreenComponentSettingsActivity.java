/*
 * A preference fragment listing screen component tests, in which a long press on a
 * ScreenComponentCheckboxPreference opens a dialog for editing that item's delay. Long presses are
 * caught by a GestureDetector that is fed from an item touch listener on the list's RecyclerView.
 * The detector maps the touch point to a child view, then to its adapter position, then to its
 * preference. The onItemLongClick callback only returns true and opens nothing.
 */
package com.oplus.engineermode.screencomponent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.ui.ScreenComponentCheckboxPreference;

import java.util.Locale;

public class ScreenComponentSettingsActivity extends EngineerFragmentCompat implements
        ScreenComponentCheckboxPreference.OnItemLongClickListener {
    private final static String TAG = "ScreenComponentSettingsActivity";

    private RecyclerView mListView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.screen_component_setting);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mListView is assigned here, after the view exists; the gesture listener reads it, so
        // long presses can be handled only after this has run.
        mListView = getListView();
        mListView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Every touch the list sees passes through the detector, which is how it notices
                // long presses; when the detector reports the event as handled, the list takes the
                // event away from its child views.
                if (mGestureDetector.onTouchEvent(e)) {
                    return true;
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });
    }

    private GestureDetector mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            // findChildViewUnder returns null for a press between or outside the rows, and then no
            // dialog opens.
            View childView = mListView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                PreferenceViewHolder holder = (PreferenceViewHolder) mListView.getChildViewHolder(childView);
                PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) mListView.getAdapter();
                Preference preference = adapter.getItem(holder.getAdapterPosition());
                // Only ScreenComponentCheckboxPreference rows open the dialog; other preference
                // types ignore the long press.
                if (preference instanceof ScreenComponentCheckboxPreference) {
                    ScreenComponentCheckboxPreference item = (ScreenComponentCheckboxPreference) preference;
                    showInputDialog(item);
                }
            }
            super.onLongPress(e);
        }
    });

    @Override
    public boolean onItemLongClick(String key) {
        return true;
    }

    private void showInputDialog(final ScreenComponentCheckboxPreference key) {
        final EditText editText = new EditText(mContext);
        // A phone-type keyboard plus a one-character limit means a single character is entered,
        // such as a digit 0 to 9; phone-pad symbols like + or * fail the parse below.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        editText.setText(String.format(Locale.US, "%d", key.getDelay()));

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.screen_component_lcd_test_delay_title);
        builder.setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(editText)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Log.i(TAG, "dialog cancel");
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // An empty field skips parsing; input that is not a number, such as +, is logged
                // and the stored delay stays as it was.
                if (editText.getText().toString().length() > 0) {
                    try {
                        int delayTime = Integer.parseInt(editText.getText().toString());
                        key.updateDelay(delayTime);

                    } catch (NumberFormatException exception) {
                        Log.d(TAG, "NumberFormatException caught");
                    }

                    dialogInterface.dismiss();
                }
            }
        });
        builder.show();
    }
}
