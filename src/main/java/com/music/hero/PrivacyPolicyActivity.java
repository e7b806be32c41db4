/*
 * Shows the privacy policy string in a TextView inside a ScrollView built in code, with no layout
 * file.
 */
package com.music.hero;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import equaliizer.volume.booster.R;

/**
 * Shows the privacy policy text.
 */
public class PrivacyPolicyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView policyText = new TextView(this);
        policyText.setText(R.string.privacy_policy);
        ScrollView scrollView = new ScrollView(this);
        // The ScrollView lets a policy longer than the screen scroll; a ScrollView holds a single
        // child, here the text.
        scrollView.addView(policyText);
        setContentView(scrollView);
    }
}
