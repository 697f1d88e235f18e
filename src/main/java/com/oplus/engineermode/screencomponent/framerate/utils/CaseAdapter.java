/*
 * Backs the checkbox list shown in a MultiSpinner dialog. Each row shows an option's name and a
 * checkbox, and checkedLinkedList holds the values, not the option objects, of the checked rows.
 * Checkbox clicks add or remove values and refuse new ones once the spinner's select count is
 * reached. The spinner reads the list back when its dialog is confirmed.
 */
package com.oplus.engineermode.screencomponent.framerate.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;

import java.util.LinkedList;
import java.util.List;

class CaseAdapter extends BaseAdapter implements View.OnClickListener{
    private MultiSpinner mMultiSpinner;
    private List<SimpleSpinnerOption> list;
    /**
     * Working selection for the open dialog; membership is tested with equals on the values.
     */
    private LinkedList<Object> checkedLinkedList;

    /**
     * View holder kept in each row's tag, so recycled rows skip the findViewById lookups.
     */
    class Wrapper {
        public CheckBox checkBox;
        public TextView textView;
    }

    public CaseAdapter(MultiSpinner multiSpinner, List<SimpleSpinnerOption> list) {
        this.list = list;
        this.checkedLinkedList = new LinkedList<>();
        mMultiSpinner = multiSpinner;
    }

    public void setList(List<SimpleSpinnerOption> list) {
        this.list = list;
    }

    public LinkedList<Object> getCheckedLinkedList() {
        return checkedLinkedList;
    }

    /**
     * Copies the given list, so edits in the dialog leave the caller's list untouched until it
     * takes this one back; null gives an empty selection.
     */
    public void setCheckedLinkedList(LinkedList<Object> list) {
        this.checkedLinkedList = new LinkedList<>();
        if (list != null) {
            this.checkedLinkedList.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return this.list == null ? 0 : this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list == null ? null : this.list.get(position);
    }

    /**
     * 返回位置，既下标
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 接收一个位置，创建一个View，并返回，由系统调用，在需要一个Item时调用
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleSpinnerOption data = null;
        if(this.getItem(position) != null) {
            data = (SimpleSpinnerOption)this.getItem(position);
        }

        // Only newly inflated rows get this adapter as their checkbox click listener; recycled
        // rows keep the listener they already have.
        if (convertView == null) {
            LayoutInflater mInflater;
            mInflater = LayoutInflater.from(mMultiSpinner.getContext());
            convertView = mInflater.inflate(R.layout.multi_spinner_item, null);
            Wrapper wrapper = new Wrapper();
            wrapper.textView = (TextView) convertView.findViewById(R.id.CaseNameTV);
            wrapper.checkBox = (CheckBox) convertView.findViewById(R.id.CaseChooseCB);
            wrapper.checkBox.setOnClickListener(this);
            convertView.setTag(wrapper);
        }
        Wrapper wrapper = (Wrapper) convertView.getTag();
        if (data != null) {
            wrapper.textView.setText(data.getName());
        }
        // The checked state is set on every call, because a recycled row still shows the state of
        // the row it last displayed.
        if (this.checkedLinkedList != null) {
            if ((data != null) && this.checkedLinkedList.contains(data.getValue())) {
                wrapper.checkBox.setChecked(true);
            } else {
                wrapper.checkBox.setChecked(false);
            }
        }
        // The position tag lets the shared onClick find which option the clicked checkbox belongs
        // to.
        wrapper.checkBox.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        CheckBox checkBox = (CheckBox) view;
        Integer position = (Integer) checkBox.getTag();
        if (position == null) {
            return;
        }
        SimpleSpinnerOption curOption = (SimpleSpinnerOption) this.getItem(position);
        // The checkbox has already toggled when onClick runs, so isChecked gives the new state.
        if (checkBox.isChecked()) {
            int selectCount = mMultiSpinner.getSelectCount();
            // A select count of -1 means no limit. With a limit of 2 and two values already held,
            // a third check is undone and a toast shows the limit.
            if (selectCount > -1 && this.checkedLinkedList.size() >= selectCount) {
                checkBox.setChecked(false);
                Toast.makeText(mMultiSpinner.getContext(),
                        String.format("最多只能选择 %s 个", selectCount),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            this.checkedLinkedList.add(curOption.getValue());
        } else {
            this.checkedLinkedList.remove(curOption.getValue());
        }
    }
}
