/*
 * Holds the root of xiangqi_setting_activity and its toolbar, the only view it exposes. The
 * constructor does the lookup and bind only casts.
 */
package com.draromex.xiangqilib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.draromex.xiangqilib.R;

/**
 * View binding of layout/xiangqi_setting_activity.
 */
public final class XiangqiSettingActivityBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;

    private XiangqiSettingActivityBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static XiangqiSettingActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static XiangqiSettingActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // inflate never attaches and addView follows only when asked, so the value passed to bind
        // is always the layout's root.
        View root = inflater.inflate(R.layout.xiangqi_setting_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static XiangqiSettingActivityBinding bind(View rootView) {
        // A root that is not a LinearLayout fails this cast.
        return new XiangqiSettingActivityBinding((LinearLayout) rootView);
    }
}
