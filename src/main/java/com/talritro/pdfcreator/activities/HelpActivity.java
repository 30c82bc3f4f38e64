/*
 * Screen that only inflates the activity_help layout; it holds no state or logic, and the help
 * text it shows comes from that layout.
 */
package com.talritro.pdfcreator.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talritro.pdfcreator.R;

/**
 * Shows the app's help.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
