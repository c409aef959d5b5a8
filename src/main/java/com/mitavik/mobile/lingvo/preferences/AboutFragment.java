/*
 * Inflates the about layout and fills its version and part-number labels from format strings with
 * fixed arguments; the other lifecycle overrides only log and call through.
 */
package com.mitavik.mobile.lingvo.preferences;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.KeepElement;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;

@KeepElement
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AboutFragment extends Fragment{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.v("AboutFragment", "onCreate()");
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v("AboutFragment", "onCreateView()");
        return inflater.inflate(R.layout.about_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs after onCreateView returns, so the views are looked up in the inflated
		// about_activity layout.
		TextView versionTextView = (TextView)view.findViewById(R.id.about_version);
		// The version text comes from a literal argument rather than package info, so it has to be
		// edited by hand.
		versionTextView.setText(getString(R.string.label_about_version, "4.8.6"));
		TextView partTextView = (TextView)view.findViewById(R.id.part_number);
		partTextView.setText(getString(R.string.label_about_part, "1239/20"));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.v("AboutFragment", "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

    }
}
