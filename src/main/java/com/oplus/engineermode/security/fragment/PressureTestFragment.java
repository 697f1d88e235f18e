/*
 * Builds a vertical RecyclerView whose rows come from a new PressureTestItemListAdapter each time
 * the view is created.
 */
package com.oplus.engineermode.security.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.engineermode.security.R;
import com.oplus.engineermode.security.adapter.PressureTestItemListAdapter;

/**
 * Lists the pressure test items; each row starts, stops and configures its own run.
 */
public class PressureTestFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout's root is cast to RecyclerView, so that layout must have one at its
        // root; attachToRoot false leaves adding the view to the fragment.
        RecyclerView resultsListView = (RecyclerView) inflater.inflate(R.layout.fragment_pressure_test, container, false);
        // With no item animator, row updates redraw in place without change animations.
        resultsListView.setItemAnimator(null);
        resultsListView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        resultsListView.setAdapter(new PressureTestItemListAdapter());
        return resultsListView;
    }
}
