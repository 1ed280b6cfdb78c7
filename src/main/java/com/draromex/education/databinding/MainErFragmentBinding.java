/*
 * Wraps the inflated main_er_fragment layout and holds its tab bar and list. bind looks each view
 * up by id once, so the fragment afterwards reads them as plain fields.
 */
package com.draromex.education.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zhicheng.bigchess.R;

/**
 * View binding of layout/main_er_fragment.
 */
public final class MainErFragmentBinding {
    private final LinearLayout rootView;
    public final TabLayout tabLayout;
    public final RecyclerView recyclerView;

    private MainErFragmentBinding(LinearLayout rootView, TabLayout tabLayout, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.recyclerView = recyclerView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static MainErFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root gets layout params from it. Attaching is done by
        // addView below, so the view handed to bind is always the layout's own root.
        View root = inflater.inflate(R.layout.main_er_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MainErFragmentBinding bind(View rootView) {
        // The root must be the layout's LinearLayout, as the cast requires.
        return new MainErFragmentBinding((LinearLayout) rootView, rootView.findViewById(R.id.tabLayout),
                rootView.findViewById(R.id.recyclerView));
    }
}
