/*
 * Lists info query results through GetInfoItemListAdapter, in the same layout and the same way as
 * the automatic test screen. The RecyclerView is vertical with no item animator. retry runs once
 * on view creation and again on each retry-button press. Each new view gets a fresh adapter, so
 * earlier results are dropped when the view is recreated.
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
import com.oplus.engineermode.security.adapter.GetInfoItemListAdapter;

public class GetInfoTestFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_get_info, container, false);
        RecyclerView resultsListView = view.findViewById(R.id.recyclerView);
        resultsListView.setItemAnimator(null);
        resultsListView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        GetInfoItemListAdapter getInfoItemListAdapter = new GetInfoItemListAdapter();
        resultsListView.setAdapter(getInfoItemListAdapter);

        Button retryButton = view.findViewById(R.id.retryButton);
        retryButton.setOnClickListener(v -> getInfoItemListAdapter.retry(getContext()));
        // The queries start right away, so results appear without user action.
        getInfoItemListAdapter.retry(getContext());
        return view;
    }
}
