/*
 * Shows one row per entry of CryptoengTestItems.getInfoItems and fills in each row's value after a
 * background pass. retry empties the result map, redraws all rows blank, and queues one pass on a
 * single-thread executor that calls test on each item in array order. Each result is posted back
 * to the main thread, put into the map under its row index and redrawn by onBindViewHolder. The
 * allComplete flag makes retry return early while a pass is still running.
 */
package com.oplus.engineermode.security.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.engineermode.security.R;
import com.oplus.engineermode.security.sdk.CryptoengTestInterface;
import com.oplus.engineermode.security.sdk.CryptoengTestItems;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class GetInfoItemListAdapter extends RecyclerView.Adapter<GetInfoItemListAdapter.ViewHolder> {
    /**
     * One worker thread, so items are queried one after another and a later pass waits behind an
     * earlier one.
     */
    private final Executor backgroundThread = Executors.newSingleThreadExecutor();
    /**
     * The background loop posts its map writes and item notifications through this main-looper
     * handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 标志所有测试是否完毕
     */
    private volatile boolean allComplete = true;
    /**
     * Row index to result; rows with no entry yet bind with empty result text.
     */
    private final HashMap<Integer, CryptoengTestInterface.TestResult> testResultMap = new HashMap<>();

    @NonNull
    @Override
    public GetInfoItemListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_auto_test, parent, false);
        return new GetInfoItemListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GetInfoItemListAdapter.ViewHolder holder, int position) {
        // getTitle gives the title id; 0 keeps the title already shown.
        holder.setResult(CryptoengTestItems.getInfoItems[position].getTitle(),
                testResultMap.get(position));
    }

    @Override
    public int getItemCount() {
        return CryptoengTestItems.getInfoItems.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * 测试结果
         */
        private final TextView resultView;
        /**
         * 测试项名称
         */
        private final TextView titleView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.resultView = itemView.findViewById(R.id.testResult);
            this.titleView = itemView.findViewById(R.id.title);
        }

        /**
         * 设置测试结果
         *
         * @param titleId    标题ID 0代表不刷新
         * @param testResult 测试结果
         */
        public void setResult(int titleId, CryptoengTestInterface.TestResult testResult) {
            if (titleId != 0) {
                titleView.setText(titleId);
            }

            // A null result empties the text and leaves the previous colour on the reused view.
            if (testResult == null) {
                resultView.setText(null);
                return;
            }
            resultView.setText(testResult.getExtra());
            // Green-or-red choice comes only from isSuccess; the text itself comes from getExtra.
            if (testResult.isSuccess()) {
                resultView.setTextColor(ContextCompat.getColor(resultView.getContext(), R.color.test_pass));
            } else {
                resultView.setTextColor(ContextCompat.getColor(resultView.getContext(), R.color.test_fail));
            }
        }
    }

    /**
     * 所有信息获取项重新开始测试
     */
    public void retry(Context context) {
        // Ignored while a pass is running; pressing twice in a row still yields one pass.
        if (!allComplete) {
            return;
        }
        allComplete = false;
        int allSize = getItemCount();
        // Emptied before notifying so each rebound row gets a null result and shows nothing.
        testResultMap.clear();
        notifyItemRangeChanged(0, allSize);

        backgroundThread.execute(() ->
                getTestResultBackground(context));
    }

    /**
     * 后台测试
     */
    private void getTestResultBackground(Context context) {
        for (int i = 0; i < CryptoengTestItems.getInfoItems.length; i++) {
            // Called on the executor thread with the context passed to retry.
            final CryptoengTestInterface.TestResult testResult =
                    CryptoengTestItems.getInfoItems[i].test(context);
            // Final copy of the loop index so the posted lambda can capture it.
            final int index = i;
            handler.post(() -> {
                testResultMap.put(index, testResult);
                notifyItemChanged(index);
            });
        }
        // Posted after the result updates above, so retry on the main thread sees the pass as
        // complete only once every result of this pass has been applied.
        handler.post(() -> allComplete = true);
    }
}
