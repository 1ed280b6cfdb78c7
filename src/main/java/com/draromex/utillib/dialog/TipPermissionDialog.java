/*
 * Presents a dimmed dialog anchored to the bottom of the screen that lists permissions with a
 * cancel and a confirm button, and reports the user's choice through OnClickListener. The list is
 * fixed at construction and bound to the adapter in onCreate. onCreate also sets the window to
 * full width and content height, with a 0.7 dim behind it and the BottomInOut animation. Touching
 * outside and the back key are both disabled, so the two buttons are the only way the dialog
 * closes itself, and each one dismisses before notifying the listener.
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
import com.draromex.utillib.databinding.TipPermissionDialogBinding;
import com.draromex.utillib.entity.MyPermission;

import java.util.List;

public class TipPermissionDialog extends AppCompatDialog {
    private TipPermissionDialogBinding binding;

    private Context context;

    /**
     * Held until onCreate passes it to the adapter; the dialog does not change it afterwards.
     */
    private List<MyPermission> permissions;

    /**
     * Must be non-null, because both click handlers call it without a check.
     */
    private final OnClickListener listener;

    /**
     * Told which button closed the dialog.
     */
    public interface OnClickListener {
        void onCancel();

        void onConfirm();
    }

    public TipPermissionDialog(Context context, List<MyPermission> permissions, OnClickListener listener) {
        super(context);
        this.context = context;
        this.permissions = permissions;
        this.listener = listener;
    }

    /**
     * dismiss is called before the callback, so the listener runs with the dialog already told to
     * close.
     */
    private void onCancelClick(View v) {
        dismiss();
        listener.onCancel();
    }

    private void onConfirmClick(View v) {
        dismiss();
        listener.onConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = TipPermissionDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getWindow().setBackgroundDrawable(null);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Only takes effect together with FLAG_DIM_BEHIND, which is added below; 0.7 darkens the
        // screen behind strongly but not completely.
        lp.dimAmount = 0.7f;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Uses the BottomInOut style for the window's enter and exit animations, matching the
        // bottom gravity set above.
        getWindow().setWindowAnimations(R.style.BottomInOut);

        //点击其他地方不dismiss
        setCanceledOnTouchOutside(false);
        //点击返回键不dismiss
        setCancelable(false);

        binding.cancelButton.setOnClickListener(this::onCancelClick);
        binding.confirmButton.setOnClickListener(this::onConfirmClick);

        LAdapter adapter = new LAdapter(R.layout.tip_permission_dialog_item) {
            @Override
            public void bindItem(View view, Object item, int position) {
                bindPermission(view, (MyPermission) item, position);
            }

            public void bindPermission(View v, MyPermission data, int position) {
                MaterialTextView title = v.findViewById(R.id.tv_title);
                MaterialTextView desc = v.findViewById(R.id.tv_desc);

                title.setText(data.title);
                desc.setText(data.desc);
            }
        };
        // Items are set before the adapter is attached, so the first layout pass already has the
        // full list.
        adapter.setItems(permissions);

        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        int spacing = DensityUtil.dp2px(context, 10);
        binding.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Same spacing rule as PermissionDialog with a value of 10: with two items the
                // gaps are 10 above the first, 10 between them and 10 below the second.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(0, spacing, 0, spacing);
                } else {
                    outRect.set(0, 0, 0, spacing);
                }
            }
        });
    }
}
