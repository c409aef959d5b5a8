package com.mitavik.mobile.lingvo.ui.master_detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mitavik.mobile.lingvo.market.R;

/**
 * Shown in the detail container when there is no specific detail to display.
 */
public class EmptyDetailFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return layoutInflater.inflate(R.layout.fragment_empty_detail, viewGroup, false);
    }
}
