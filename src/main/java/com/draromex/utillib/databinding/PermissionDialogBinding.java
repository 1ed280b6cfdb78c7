/*
 * Inflates permission_dialog and exposes its list. The one-argument inflate serves callers that
 * have no parent view, such as a dialog's content.
 */
package com.draromex.utillib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.draromex.utillib.R;

/**
 * View binding of layout/permission_dialog.
 */
public final class PermissionDialogBinding {
    private final FrameLayout rootView;
    public final RecyclerView recyclerView;

    private PermissionDialogBinding(FrameLayout rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static PermissionDialogBinding inflate(LayoutInflater inflater) {
        // Without a parent the root gets no layout params here; the container it is later set into
        // supplies them.
        return inflate(inflater, null, false);
    }

    public static PermissionDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attaching is left to addView below, so the view given to bind is always the layout's own
        // root, whatever attachToParent says.
        View root = inflater.inflate(R.layout.permission_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PermissionDialogBinding bind(View rootView) {
        // The cast requires the layout's root to be a FrameLayout.
        return new PermissionDialogBinding((FrameLayout) rootView, rootView.findViewById(R.id.recyclerView));
    }
}
