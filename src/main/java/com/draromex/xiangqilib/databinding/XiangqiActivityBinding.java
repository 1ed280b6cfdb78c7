/*
 * Holds the views of xiangqi_activity: the toolbar, the board view, and the bottom bar with its
 * restart and new game buttons. Here the lookups run in the constructor, so bind only casts the
 * root.
 */
package com.draromex.xiangqilib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.draromex.xiangqilib.R;
import com.draromex.xiangqilib.XiangqiView;
import com.google.android.material.button.MaterialButton;

/**
 * View binding of layout/xiangqi_activity.
 */
public final class XiangqiActivityBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final XiangqiView xiangqiView;
    public final LinearLayout bottomLayout;
    public final MaterialButton restartButton;
    public final MaterialButton newGameButton;

    private XiangqiActivityBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.xiangqiView = rootView.findViewById(R.id.xiangqiView);
        this.bottomLayout = rootView.findViewById(R.id.bottomLayout);
        this.restartButton = rootView.findViewById(R.id.restartButton);
        this.newGameButton = rootView.findViewById(R.id.newGameButton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static XiangqiActivityBinding inflate(LayoutInflater inflater) {
        // With no parent, the root gets no layout params here; its container supplies them when it
        // is added.
        return inflate(inflater, null, false);
    }

    public static XiangqiActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is added to the parent by hand rather than by inflate, so bind always receives
        // the layout's own root and never the parent.
        View root = inflater.inflate(R.layout.xiangqi_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static XiangqiActivityBinding bind(View rootView) {
        return new XiangqiActivityBinding((LinearLayout) rootView);
    }
}
