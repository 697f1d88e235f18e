/*
 * Lists one row per CryptoengTestItems.pressureTestItems entry, each backed by its own TaskInfo
 * holding state, repeat count, interval in milliseconds, last result and the running Future. A
 * row's start/stop button calls startTask or stopTask depending on that state, and its settings
 * button opens a PressureInputDialog that writes a new count and interval back into the TaskInfo.
 * startTask runs a loop in a FutureTask on a four-thread pool: it calls test up to the set count,
 * sleeps the interval between runs, tallies passes and failures, and posts the final state and
 * summary to the main thread. stopTask cancels and clears the Future, which the loop checks at the
 * top of each run.
 */
package com.oplus.engineermode.security.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.engineermode.security.R;
import com.oplus.engineermode.security.dialog.PressureInputDialog;
import com.oplus.engineermode.security.sdk.CryptoengPressureTestInterface;
import com.oplus.engineermode.security.sdk.CryptoengTestInterface;
import com.oplus.engineermode.security.sdk.CryptoengTestItems;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

public final class PressureTestItemListAdapter extends
        RecyclerView.Adapter<PressureTestItemListAdapter.ViewHolder> {
    /**
     * Four threads, so up to four rows can run at once; a fifth started row waits in the pool's
     * queue.
     */
    private final ExecutorService taskWorkThread = Executors.newFixedThreadPool(4);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Indexed like pressureTestItems; these objects outlive the view holders, so a row's state and
     * settings survive recycling.
     */
    private final TaskInfo[] taskArray = new TaskInfo[CryptoengTestItems.pressureTestItems.length];

    /**
     * Filled up front so onBindViewHolder and the click lambdas never meet a null entry.
     */
    public PressureTestItemListAdapter() {
        for (int i = 0; i < taskArray.length; i++) {
            taskArray[i] = new TaskInfo();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pressure_test, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The listeners below capture this TaskInfo and item, and each bind replaces the holder's
        // runnables, so a recycled holder drives only its current row.
        final TaskInfo taskInfo = taskArray[position];
        final CryptoengPressureTestInterface cpti =
                CryptoengTestItems.pressureTestItems[position];
        holder.updateTaskInfo(taskInfo);
        holder.setTitle(cpti.getTitle());
        holder.setPreCondition(cpti.getPreCondition(holder.itemView.getContext()));
        holder.setOnChangeTaskState(() -> {
            // Any state other than RUNNING, including COMPLETE, starts a fresh run; RUNNING means
            // the click stops it.
            if (taskInfo.getTaskState() != TaskInfo.TASK_STATUS_RUNNING) {
                startTask(holder, taskInfo, cpti);
            } else {
                stopTask(taskInfo);
            }
        });
        holder.setOnClickSetting(() -> {
            PressureInputDialog pressureInputDialog = new PressureInputDialog(holder.itemView.getContext(),
                    (testTimes, testInterval) -> {
                        // The loop copies the count once when it starts but reads the interval
                        // before every sleep, so a new interval affects a running task while a new
                        // count waits for the next start.
                        taskInfo.setTestTimes(testTimes);
                        taskInfo.setTestInterval(testInterval);
                        holder.updateTaskInfo(taskInfo);
                    });
            // Prefills the dialog with the row's current values.
            pressureInputDialog.setTestInterval(taskInfo.getTestInterval());
            pressureInputDialog.setTestTimes(taskInfo.getTestTimes());
            pressureInputDialog.show();
        });
    }

    @Override
    public int getItemCount() {
        return taskArray.length;
    }

    /**
     * 开启测试任务
     *
     * @param holder   视图
     * @param taskInfo 任务信息
     * @param cpti     任务项
     */
    private void startTask(ViewHolder holder, TaskInfo taskInfo, CryptoengPressureTestInterface cpti) {
        // Marked RUNNING before the task is queued, so the stop icon shows at once and the next
        // click goes to stopTask.
        taskInfo.setTaskState(TaskInfo.TASK_STATUS_RUNNING);
        holder.updateTaskInfo(taskInfo);
        // 为此任务创建子线程
        final FutureTask<Void> future = new FutureTask<>(() -> {
            // Working copy of the count; with the default 10 the loop runs at most ten tests
            // unless it is stopped or a failure ends it.
            int testTimesBak = taskInfo.getTestTimes();

            // AtomicInteger gives counters that stay mutable after capture, read later by the
            // lambdas posted to the main thread.
            final AtomicInteger successTimes = new AtomicInteger(0);
            final AtomicInteger failedTimes = new AtomicInteger(0);
            while (testTimesBak > 0) {
                try {
                    // 判断任务是否结束
                    final Future<?> currentFuture = taskInfo.getFuture();
                    // After stopTask the stored future is null or cancelled; the run then reports
                    // as a failure with the counts so far, for example 4 passes and 1 failure.
                    if ((currentFuture == null) || (currentFuture.isCancelled())) {
                        handler.post(() -> {
                            taskInfo.setTaskState(TaskInfo.TASK_STATUS_COMPLETE);
                            String extra = holder.itemView.getContext()
                                    .getString(R.string.cryptoeng_test_test_canceled,
                                            successTimes.get(), failedTimes.get());
                            taskInfo.setTestResult(new CryptoengTestInterface.TestResult(
                                    false, extra
                            ));
                            holder.updateTaskInfo(taskInfo);
                        });
                        // Returning here skips the completed summary posted after the loop.
                        return;
                    }

                    // 测试次数减一
                    --testTimesBak;
                    // 执行测试
                    final CryptoengTestInterface.TestResult testResult =
                            cpti.test(holder.itemView.getContext());
                    // With continueWithFail true, ten runs with three failures end as 7 passed and
                    // 3 failed, shown as a failure.
                    if (testResult.isSuccess()) {
                        // 成功次数加一
                        successTimes.incrementAndGet();
                    } else {
                        // 失败次数加一
                        failedTimes.incrementAndGet();
                        // 如果没有连续测试功能，直接结束整个测试
                        if (!cpti.continueWithFail()) {
                            // Leaves the loop at the first failure and goes on to the completed
                            // summary, so the counts cover runs up to that failure.
                            break;
                        }
                    }
                    try {
                        // Also sleeps after the last run. cancel(true) interrupts the worker,
                        // which ends this sleep early; the interrupt is dropped and the next loop
                        // check sees the cancel.
                        Thread.sleep(taskInfo.getTestInterval());
                    } catch (InterruptedException ignored) {

                    }
                } catch (UnsupportedOperationException e) {
                    /* 暂时不支持该项测试 */
                    handler.post(() -> {
                        // A test that throws UnsupportedOperationException ends the task as a pass
                        // with the unsupported text, not as a failure.
                        taskInfo.setTaskState(TaskInfo.TASK_STATUS_COMPLETE);
                        String extra = holder.itemView.getContext().getString(
                                R.string.unsupport
                        );
                        taskInfo.setTestResult(new CryptoengTestInterface.TestResult(
                                true, extra
                        ));
                        holder.updateTaskInfo(taskInfo);
                    });
                    return;
                }
            }
            // Reached when the count runs out or a failure breaks the loop; the result is a pass
            // only when no run failed.
            handler.post(() -> {
                taskInfo.setTaskState(TaskInfo.TASK_STATUS_COMPLETE);
                String extra = holder.itemView.getContext().getString(
                        R.string.cryptoeng_test_test_completed,
                        successTimes.get(), failedTimes.get()
                );
                taskInfo.setTestResult(new CryptoengTestInterface.TestResult(
                        failedTimes.get() == 0,
                        extra
                ));
                holder.updateTaskInfo(taskInfo);
            });
        }, null);
        // Stored before the run starts, since the worker's cancel check reads it from TaskInfo at
        // once; stopTask reads it there too.
        taskInfo.setFuture(future);
        taskWorkThread.execute(future);
    }

    /**
     * 取消任务线程
     *
     * @param taskInfo 任务信息
     */
    private void stopTask(TaskInfo taskInfo) {
        // cancel(true) also interrupts the worker thread if the test is already running.
        final Future<?> future = taskInfo.future;
        if (future != null) {
            future.cancel(true);
        }
        // Cleared so the loop's null check fires; until the worker posts COMPLETE the state stays
        // RUNNING, and another click here only clears the field again.
        taskInfo.future = null;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageButton startAndStopButton;
        private final ImageButton settingButton;
        private final TextView resultView;
        private final TextView testTimesView;
        private final TextView testIntervalView;
        private final TextView titleView;
        private final TextView preConditionView;
        /**
         * 开始和停止任务-点击事件
         */
        private Runnable onChangeTaskState = null;
        /**
         * 开始配置弹窗-点击事件
         */
        private Runnable onClickSetting = null;

        public ViewHolder(View itemView) {
            super(itemView);
            this.startAndStopButton = itemView.findViewById(R.id.startAndStop);
            this.settingButton = itemView.findViewById(R.id.setting);
            this.testTimesView = itemView.findViewById(R.id.testTimes);
            this.testIntervalView = itemView.findViewById(R.id.testInterval);
            this.resultView = itemView.findViewById(R.id.testResult);
            this.titleView = itemView.findViewById(R.id.title);
            this.preConditionView = itemView.findViewById(R.id.preCondition);
            initOnClick();
        }

        /**
         * Installed once per holder; each listener runs whatever runnable the latest bind stored.
         */
        private void initOnClick() {
            this.startAndStopButton.setOnClickListener((view) -> {
                if (onChangeTaskState != null) {
                    onChangeTaskState.run();
                }
            });
            this.settingButton.setOnClickListener((view) -> {
                if (onClickSetting != null) {
                    onClickSetting.run();
                }
            });
        }

        /**
         * 0 means no title id and leaves the current text.
         */
        public void setTitle(int title) {
            if (title == 0) {
                return;
            }
            titleView.setText(title);
        }

        public void setPreCondition(String preCondition) {
            preConditionView.setText(preCondition);
        }

        /**
         * RUNNING shows the in-test text and stop icon; NOT_START blanks the result text and
         * leaves icon and colour unchanged; COMPLETE shows the result's extra in pass or fail
         * colour with the start icon.
         */
        public void updateTaskInfo(TaskInfo taskInfo) {
            final Context context = resultView.getContext();
            testTimesView.setText(context.getString(R.string.cryptoeng_test_test_times,
                    taskInfo.testTimes));
            testIntervalView.setText(context.getString(R.string.cryptoeng_test_test_interval,
                    taskInfo.testInterval));
            if (taskInfo.taskState == TaskInfo.TASK_STATUS_RUNNING) {
                startAndStopButton.setImageResource(R.drawable.ic_stop);
                resultView.setText(R.string.cryptoeng_test_in_test);
                resultView.setTextColor(ContextCompat
                        .getColor(context, R.color.testing));
            } else if (taskInfo.taskState == TaskInfo.TASK_STATUS_NOT_START) {
                resultView.setText("");
            } else {
                resultView.setText(taskInfo.getTestResult().getExtra());
                if (taskInfo.getTestResult().isSuccess()) {
                    resultView.setTextColor(ContextCompat
                            .getColor(context, R.color.test_pass));
                } else {
                    resultView.setTextColor(ContextCompat
                            .getColor(context, R.color.test_fail));
                }
                startAndStopButton.setImageResource(R.drawable.ic_start);
            }
        }

        public void setOnChangeTaskState(Runnable onChangeTaskState) {
            this.onChangeTaskState = onChangeTaskState;
        }

        public void setOnClickSetting(Runnable onClickSetting) {
            this.onClickSetting = onClickSetting;
        }
    }

    public static class TaskInfo {
        /**
         * startTask moves a task to RUNNING and the worker's posts move it to COMPLETE; a start
         * from COMPLETE goes back to RUNNING, and nothing here sets NOT_START again.
         */
        public static final int TASK_STATUS_NOT_START = 0;
        public static final int TASK_STATUS_RUNNING = 1;
        public static final int TASK_STATUS_COMPLETE = 2;
        /**
         * 任务状态
         */
        private int taskState = TASK_STATUS_NOT_START;
        /**
         * 任务测试次数
         */
        private int testTimes = 10;
        /**
         * 任务测试间隔
         */
        private int testInterval = 100;
        /**
         * 结果
         */
        private CryptoengTestInterface.TestResult testResult
                = new CryptoengTestInterface.TestResult(false, null);
        /**
         * 耗时任务
         */
        private Future<?> future = null;

        /**
         * Defaults are ten runs 100 ms apart, a failed placeholder result with null extra, and no
         * future.
         */
        public TaskInfo() {
        }

        /**
         * 获取任务状态
         *
         * @return 任务状态
         */
        public int getTaskState() {
            return this.taskState;
        }

        /**
         * 设置任务状态
         *
         * @param taskState 任务状态
         */
        public void setTaskState(int taskState) {
            this.taskState = taskState;
        }

        /**
         * 获取测试次数
         *
         * @return 测试次数
         */
        public int getTestTimes() {
            // Read once by the worker at the start of each run.
            return this.testTimes;
        }

        /**
         * 设置测试次数
         *
         * @param testTimes 测试次数
         */
        public void setTestTimes(int testTimes) {
            this.testTimes = testTimes;
        }

        /**
         * 获取测试间隔 单位ms
         *
         * @return 测试间隔
         */
        public int getTestInterval() {
            // Read by the worker before every sleep, in milliseconds.
            return this.testInterval;
        }

        /**
         * 设置测试间隔 单位ms
         *
         * @param testInterval 测试间隔
         */
        public void setTestInterval(int testInterval) {
            this.testInterval = testInterval;
        }

        /**
         * 获取任务结果
         *
         * @return 任务结果
         */
        public CryptoengTestInterface.TestResult getTestResult() {
            // updateTaskInfo calls getExtra on this in the COMPLETE state; every setTestResult
            // call here passes a new result.
            return this.testResult;
        }

        /**
         * 设置任务结果
         *
         * @param testResult 任务结果
         */
        public void setTestResult(CryptoengTestInterface.TestResult testResult) {
            this.testResult = testResult;
        }

        /**
         * 获取耗时任务
         *
         * @return 耗时任务
         */
        public Future<?> getFuture() {
            // Polled by the worker at the top of each loop pass to detect a stop.
            return this.future;
        }

        /**
         * 设置耗时任务
         *
         * @param future 耗时任务
         */
        public void setFuture(Future<?> future) {
            this.future = future;
        }
    }
}
