/*
 * Fills its screen from the xiangqi_setting XML. rootKey is passed through, so the fragment can
 * also show a nested screen of that file.
 */
package com.draromex.xiangqilib.activity;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.draromex.xiangqilib.R;

/**
 * The settings that XiangqiActivity reads, stored in the default shared preferences.
 */
public class XiangqiSettingFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.xiangqi_setting, rootKey);
    }
}
