/*
 * Sets the report title and places a NeedHelpFragment in R.id.frame.
 */
package com.jalrato.qnews.ui;

import android.os.Bundle;

import com.jalrato.qnews.R;
import com.jalrato.qnews.application.QmediaAppCompatActivity;
import com.jalrato.qnews.fragment.NeedHelpFragment;

/**
 * Hosts the report form, NeedHelpFragment.
 */
public class ReportActivity extends QmediaAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        getSupportActionBar().setTitle(R.string.report);
        // On recreation the fragment manager restores the fragment it already holds, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new NeedHelpFragment()).commit();
        }
    }
}
