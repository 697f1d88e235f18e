/*
 * Shows the aging count record held by AgingCountRecordManager.INSTANCE: a total count, a failure
 * count and a list of failed items with their failure counts. onCreate binds the views, renders
 * the current record, wires the clear button and registers a change listener. Each change
 * notification re-renders the screen on the UI thread, and onDestroy unregisters that same
 * listener. A null record is shown as AgingCountRecord.INITIAL_INSTANCE.
 */
package com.oplus.engineermode.aging.record.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.oplus.engineermode.R;
import com.oplus.engineermode.record.AgingCountRecord;
import com.oplus.engineermode.aging.record.AgingCountRecordManager;
import com.oplus.engineermode.record.FailedAgingItemRecord;

import java.util.Objects;

public class AgingCountRecordActivity extends FragmentActivity {
    private static final String TAG = "AgingCountRecordActivity";

    /**
     * Tab separator placed between each label and its value and before each failed item name, e.g.
     * the total-count label, then "\t\t", then 3.
     */
    private static final String PREFIX = "\t\t";

    private TextView mTotalAgingCountView;
    private TextView mFailureAgingCountView;
    private ListView mFailedItemsView;
    private Button mClearRecordButton;
    private OnRecordChangeListener mRecordChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aging_count_record_fragment_container);

        // The views must be looked up first, since initRecordDetails and
        // initFunForClearRecordButton use these fields and would hit null otherwise.
        initViewReference();
        initRecordDetails();
        initFunForClearRecordButton();
        registerRecordListener();
    }

    @Override
    protected void onDestroy() {
        // Removes the same listener instance registered in onCreate, so the manager no longer
        // calls back into this destroyed activity.
        AgingCountRecordManager.INSTANCE.unregisterRecordListener(mRecordChangeListener);
        super.onDestroy();
    }

    private void initViewReference() {
        mTotalAgingCountView = findViewById(R.id.aging_total_count_text);
        mFailureAgingCountView = findViewById(R.id.aging_failure_count_text);
        mFailedItemsView = findViewById(R.id.failed_aging_item_list);
        mClearRecordButton = findViewById(R.id.clear_aging_count_record);
    }

    private void initRecordDetails() {
        updateRecordDetails(AgingCountRecordManager.INSTANCE.getRecord());
    }

    private void initFunForClearRecordButton() {
        // The handler only asks the manager to clear; it does not refresh the views itself, so any
        // update on screen comes through onRecordChanged.
        mClearRecordButton.setOnClickListener(view -> {
            if (view.getId() == R.id.clear_aging_count_record) {
                AgingCountRecordManager.INSTANCE.clearAgingCountRecord();
            }
        });
    }


    private void registerRecordListener() {
        mRecordChangeListener = new OnRecordChangeListener();
        AgingCountRecordManager.INSTANCE.registerRecordListener(mRecordChangeListener);
    }

    /**
     * Falls back to INITIAL_INSTANCE when the record is null, so the three update methods below
     * can read its fields without their own null checks.
     */
    private void updateRecordDetails(AgingCountRecord record) {
        if (Objects.isNull(record)) {
            record = AgingCountRecord.INITIAL_INSTANCE;
        }

        updateTotalCountOfAging(record);
        updateFailureCountOfAging(record);
        updateFailedItemsOfAging(record);
    }

    private void updateTotalCountOfAging(AgingCountRecord record) {
        final String description = getString(R.string.aging_count_record_total_count) + PREFIX + record.totalCountOfAging;
        mTotalAgingCountView.setText(description);
    }

    private void updateFailureCountOfAging(AgingCountRecord record) {
        final String description = getString(R.string.aging_count_record_failure_count) + PREFIX + record.countOfAgingFailure;
        mFailureAgingCountView.setText(description);
    }

    /**
     * A null failedItems array sets a null adapter, which empties the list instead of leaving rows
     * from an earlier record on screen.
     */
    private void updateFailedItemsOfAging(AgingCountRecord record) {
        ArrayAdapter<?> adapter = null;
        if (Objects.nonNull(record.failedItems)) {
            adapter = new FailedAgingItemAdapter(this, R.layout.aging_failed_item, record.failedItems);
        }
        mFailedItemsView.setAdapter(adapter);
    }

    /**
     * Array-backed adapter that inflates the given row layout only when no row is available for
     * reuse and caches the row's two text views in a ViewHolder tag.
     */
    private static final class FailedAgingItemAdapter extends ArrayAdapter<FailedAgingItemRecord> {
        private static final class ViewHolder {
            final TextView nameView;
            final TextView countView;

            ViewHolder(TextView nameView, TextView countView) {
                this.nameView = nameView;
                this.countView = countView;
            }
        }

        private final Context mContext;
        private final int mResource;

        public FailedAgingItemAdapter(Context context, int resource, FailedAgingItemRecord[] failedItems) {
            super(context, resource, failedItems);

            mContext = context;
            mResource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            final View contentView;
            // Without a reusable row, one is inflated against parent for its layout params but not
            // attached, and its views are cached in the tag; a recycled row gives back its cached
            // holder.
            if (Objects.isNull(convertView)) {
                contentView = LayoutInflater.from(mContext).inflate(mResource, parent, false);
                final TextView nameView = contentView.findViewById(R.id.failed_aging_item_name);
                final TextView countView = contentView.findViewById(R.id.failed_aging_item_count);
                viewHolder = new ViewHolder(nameView, countView);
                contentView.setTag(viewHolder);
            } else {
                contentView = convertView;
                viewHolder = (ViewHolder) contentView.getTag();
            }

            FailedAgingItemRecord itemRecord = getItem(position);
            // A null array element leaves the row showing whatever text it held from its earlier
            // use.
            if (Objects.nonNull(itemRecord)) {
                viewHolder.nameView.setText(PREFIX + itemRecord.name);
                viewHolder.countView.setText(String.valueOf(itemRecord.failedCount));
            }

            return contentView;
        }
    }

    /**
     * Rendering is posted with runOnUiThread so views are only touched on the main thread,
     * whatever thread the manager uses to deliver the change.
     */
    private final class OnRecordChangeListener implements AgingCountRecordManager.OnRecordChangeListener {
        @Override
        public void onRecordChanged(AgingCountRecord record) {
            runOnUiThread(() -> updateRecordDetails(record));
        }
    }
}
