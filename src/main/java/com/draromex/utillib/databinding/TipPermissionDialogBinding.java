/*
 * Inflates tip_permission_dialog and holds its list together with the cancel and confirm buttons.
 * The dialog code can then fill the list and set both click listeners through fields.
 */
package com.draromex.utillib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.draromex.utillib.R;
import com.google.android.material.button.MaterialButton;

/**
 * View binding of layout/tip_permission_dialog.
 */
public final class TipPermissionDialogBinding {
    private final LinearLayout rootView;
    public final RecyclerView recyclerView;
    public final MaterialButton cancelButton;
    public final MaterialButton confirmButton;

    private TipPermissionDialogBinding(LinearLayout rootView, RecyclerView recyclerView,
                                       MaterialButton cancelButton, MaterialButton confirmButton) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static TipPermissionDialogBinding inflate(LayoutInflater inflater) {
        // With no parent, the root gets no layout params from one; that fits a view set as a
        // dialog's content.
        return inflate(inflater, null, false);
    }

    public static TipPermissionDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // inflate never attaches and addView follows only when asked. The returned view is
        // therefore always the layout's root, which bind relies on.
        View root = inflater.inflate(R.layout.tip_permission_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TipPermissionDialogBinding bind(View rootView) {
        // Each field is looked up once here, and the root must be a LinearLayout for the cast.
        return new TipPermissionDialogBinding((LinearLayout) rootView, rootView.findViewById(R.id.recyclerView),
                rootView.findViewById(R.id.cancelButton), rootView.findViewById(R.id.confirmButton));
    }
}
