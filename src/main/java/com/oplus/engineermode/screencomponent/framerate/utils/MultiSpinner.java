/*
 * A text view that, when clicked, opens an AlertDialog listing its options as checkboxes through a
 * CaseAdapter. Opening the dialog hands the adapter a copy of the confirmed selection. The
 * positive button takes the adapter's list as the new confirmed selection and passes its string
 * form to the listener, while cancel leaves the selection unchanged. setDataList supplies the
 * options, and selectCount caps how many may be checked.
 */
package com.oplus.engineermode.screencomponent.framerate.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.LinkedList;
import java.util.List;

public class MultiSpinner extends AppCompatTextView
        implements View.OnClickListener, DialogInterface.OnClickListener {

    private String title;
    private List<SimpleSpinnerOption> dataList;
    /**
     * Confirmed selection; null until the positive button is first pressed.
     */
    private LinkedList<Object> checkedLinkedList = null;
    private ListView listView;
    private CaseAdapter caseAdapter;
    private Context context;
    /**
     * Maximum number of checked options; -1 means no limit.
     */
    private int selectCount = -1;
    private OnShowCaseNameListener mOnShowCaseNameListener = null;

    public MultiSpinner(Context context) {
        // Delegates to the two-argument constructor, so this form gets the full setup.
        this(context, null);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this constructor sets the context, click listener, list view and adapter. Views built
     * with the three-argument constructor have none of these.
     */
    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setOnClickListener(this);
        this.listView = new ListView(context);
        this.listView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.caseAdapter = new CaseAdapter(this, null);
        this.listView.setAdapter(this.caseAdapter);
    }

    private boolean isEmpty() {
        return this.dataList == null ? true : this.dataList.isEmpty();
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LinkedList<Object> getCheckedSet() {
        return checkedLinkedList;
    }

    public List<SimpleSpinnerOption> getDataList() {
        return dataList;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public void setDataList(List<SimpleSpinnerOption> optionList) {
        this.dataList = optionList;
        // When an adapter already exists, the list is swapped and the adapter is told to redraw
        // its rows.
        if (caseAdapter == null) {
            caseAdapter = new CaseAdapter(MultiSpinner.this, optionList);
            listView.setAdapter(caseAdapter);
        } else {
            caseAdapter.setList(optionList);
            caseAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View view) {
        // Every dialog reuses the same ListView, and a view can have only one parent, so it is
        // detached from the previous dialog's layout before setView.
        ViewGroup vg = (ViewGroup) listView.getParent();
        if (vg != null) {
            vg.removeView(listView);
        }
        if (this.dataList == null) {
            Log.d("MultiSpinner", "no data to show");
        }
        // Starts the dialog from a copy of the confirmed selection, so checking boxes and then
        // cancelling changes nothing.
        this.caseAdapter.setCheckedLinkedList(checkedLinkedList);

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton("确定", this)
                .setNegativeButton("取消", this)
                .setView(listView)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            LinkedList<Object> caseSet = this.caseAdapter.getCheckedLinkedList();
            // Keeps the adapter's list itself; the next opening gives the adapter a fresh copy, so
            // this list is not edited again.
            this.checkedLinkedList = caseSet;
            if (mOnShowCaseNameListener != null) {
                // LinkedList.toString produces text such as [60, 90].
                mOnShowCaseNameListener.showCaseName(caseSet.toString());
            }
        }
    }

    /**
     * setOnShowCaseNameListener.
     *
     * @param listener listener.
     */
    public void setOnShowCaseNameListener(OnShowCaseNameListener listener) {
        this.mOnShowCaseNameListener = listener;
    }
}
