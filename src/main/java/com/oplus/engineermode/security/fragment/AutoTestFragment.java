/*
 * Shows automatic test results in a list fed by AutoTestItemListAdapter. On view creation it sets
 * up a vertical RecyclerView without an item animator. It runs the adapter's retry once to start
 * the tests, and the retry button runs it again. Each new view gets a fresh adapter, so results do
 * not carry over when the view is recreated.
 */
package com.oplus.engineermode.security.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.engineermode.security.R;
import com.oplus.engineermode.security.adapter.AutoTestItemListAdapter;

public class AutoTestFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_get_info, container, false);
        RecyclerView resultsListView = view.findViewById(R.id.recyclerView);
        // Without an animator, rows change in place with no default change animation as results
        // update.
        resultsListView.setItemAnimator(null);
        resultsListView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        AutoTestItemListAdapter autoTestItemListAdapter = new AutoTestItemListAdapter();
        resultsListView.setAdapter(autoTestItemListAdapter);

        Button retryButton = view.findViewById(R.id.retryButton);
        retryButton.setOnClickListener(v -> autoTestItemListAdapter.retry(getContext()));
        // The first run starts as soon as the view exists, so the list fills without a button
        // press.
        autoTestItemListAdapter.retry(getContext());
        return view;
    }
}
