/*
 * Shows a list of permissions, each with a title and a description, in a dialog pinned to the top
 * of the screen and stretched to full width. onCreate sets up the window layout, the adapter and
 * the list spacing, and showPermissions supplies the items. The adapter only exists once onCreate
 * has run, so callers must go through showPermissions, which shows the dialog before handing over
 * the list.
 */
package com.draromex.utillib.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;

import com.google.android.material.textview.MaterialTextView;
import com.draromex.utillib.R;
import com.draromex.utillib.adapter.LAdapter;
import com.draromex.utillib.databinding.PermissionDialogBinding;
import com.draromex.utillib.entity.MyPermission;

import java.util.List;

public class PermissionDialog extends AppCompatDialog {
    private PermissionDialogBinding binding;
    private final Context context;

    /**
     * Created in onCreate, so it stays null until the dialog has been shown once.
     */
    private LAdapter adapter;

    public PermissionDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void showPermissions(List<MyPermission> permissions) {
        // Dialog.show runs onCreate on the first show, and onCreate creates the adapter; setting
        // items before this call would dereference a null adapter.
        super.show();

        adapter.setItems(permissions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = PermissionDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Clearing the window background leaves only the inflated layout's own background visible.
        getWindow().setBackgroundDrawable(null);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
        getWindow().setAttributes(lp);

        adapter = new LAdapter(R.layout.permission_dialog_item) {
            @Override
            public void bindItem(View view, Object item, int position) {
                // The cast holds because the only items handed in come from showPermissions' list
                // of MyPermission.
                bindPermission(view, (MyPermission) item, position);
            }

            public void bindPermission(View v, MyPermission data, int position) {
                // Both views are looked up again on every bind, so each item layout must contain
                // tv_title and tv_desc.
                MaterialTextView title = v.findViewById(R.id.tv_title);
                MaterialTextView desc = v.findViewById(R.id.tv_desc);

                title.setText(data.title);
                desc.setText(data.desc);
            }
        };

        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        int spacing = DensityUtil.dp2px(context, 15);
        binding.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // The first item gets the gap above and below it, and later items only below, so
                // the gaps are even: with three items and spacing s there is s above the first, s
                // between each pair and s after the last.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(0, spacing, 0, spacing);
                } else {
                    outRect.set(0, 0, 0, spacing);
                }
            }
        });
    }
}
