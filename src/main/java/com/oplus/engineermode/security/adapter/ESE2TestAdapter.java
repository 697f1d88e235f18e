/*
 * Runs a list of test items on a background thread and shows each one in a RecyclerView row, with
 * a button carrying the item's title and a text view for its result. setItemList fills itemList
 * and builds resultList beside it, one blank result per item. testAll and onClickItem run tests on
 * the shared executor and store each result in resultList at the item's index. They then post
 * change notifications to the main looper so rows are rebound on the UI thread. The isInTest flag
 * drops new run requests while a run is still pending.
 */
package com.oplus.engineermode.security.adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.engineermode.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ESE2TestAdapter extends RecyclerView.Adapter<ESE2TestAdapter.ViewHolder> {
    /**
     * Static, so every adapter instance shares this one thread and their tests run one after
     * another.
     */
    private static final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Used to post the RecyclerView notify calls back to the main thread once a background test
     * has finished.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept the same size as itemList, so index i always holds the latest result of item i.
     */
    private final List<TestResult> resultList = new ArrayList<>();
    private final List<TestInterface> itemList = new ArrayList<>();
    /**
     * Volatile because it is set on the caller's thread and cleared on the executor thread.
     */
    private volatile boolean isInTest = false;

    public void setItemList(List<TestInterface> testInterfaceList) {
        itemList.clear();
        itemList.addAll(testInterfaceList);
        resultList.clear();
        // Each placeholder uses state 0, which setResult shows as empty text until the item has
        // been run.
        for (int i = 0; i < testInterfaceList.size(); i++) {
            resultList.add(new TestResult(0, ""));
        }
        notifyDataSetChanged();
    }

    public void testAll() {
        // A second request while a run is pending is ignored, not queued.
        if (isInTest) {
            return;
        }
        isInTest = true;
        backgroundExecutor.execute(() -> {
            for (int i = 0; i < itemList.size(); i++) {
                resultList.set(i, itemList.get(i).test());
            }
            // The list is refreshed once, after every item has run; with 3 items this posts
            // notifyItemRangeChanged(0, 3).
            mainHandler.post(() -> notifyItemRangeChanged(0, resultList.size()));
            isInTest = false;
        });
    }

    public void onClickItem(int position) {
        // Ignores positions past the end of either list, for example after setItemList has shrunk
        // the list.
        if (resultList.size() <= position || itemList.size() <= position) {
            return;
        }
        if (isInTest) {
            return;
        }

        isInTest = true;
        backgroundExecutor.execute(() -> {
            // Only the clicked item is run again, and only its row is refreshed.
            resultList.set(position, itemList.get(position).test());
            mainHandler.post(() -> notifyItemChanged(position));
            isInTest = false;
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ese2_test, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setResult(resultList.get(position));
        holder.setButtonText(itemList.get(position).getTitle());
        // The listener keeps the position it was bound with.
        holder.setOnClick(v -> onClickItem(position));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final Button testButton;
        private final TextView testResultView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            testButton = itemView.findViewById(R.id.testButton);
            testResultView = itemView.findViewById(R.id.testResult);
        }

        public void setButtonText(String text) {
            testButton.setText(text);
        }

        /**
         * Maps the state code to the display: 0 clears the text, 1 uses the pass colour and -1
         * uses the fail colour. For 1 and -1 the result text is shown, or a default pass or fail
         * string when it is empty; any other code shows a fixed literal.
         */
        public void setResult(TestResult result) {
            if (result.isSuccess() == 0) {
                testResultView.setText("");
            } else if (result.isSuccess() == 1) {
                testResultView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.test_pass));
                if (result.getResult().isEmpty()) {
                    testResultView.setText(R.string.otgtest_test_pass);
                } else {
                    testResultView.setText(result.getResult());
                }
            } else if (result.isSuccess() == -1) {
                testResultView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.test_fail));
                if (result.getResult().isEmpty()) {
                    testResultView.setText(R.string.otgtest_test_fail);
                } else {
                    testResultView.setText(result.getResult());
                }
            } else {
                testResultView.setText("unknow state");
            }
        }

        public void setOnClick(View.OnClickListener listener) {
            testButton.setOnClickListener(listener);
        }
    }

    /**
     * Immutable pair of a state code (0 not run, 1 pass, -1 fail) and an optional message, which
     * may be empty.
     */
    public static final class TestResult {
        private final int success;
        private final String result;

        public TestResult(int success, String result) {
            this.success = success;
            this.result = result;
        }

        public String getResult() {
            return result;
        }

        /**
         * Returns the int state code, not a boolean.
         */
        public int isSuccess() {
            return success;
        }
    }

    /**
     * Implemented by each test; test() is called on the executor thread, and getTitle() on the UI
     * thread during binding.
     */
    public interface TestInterface {
        TestResult test();

        String getTitle();
    }

}
