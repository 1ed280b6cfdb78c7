/*
 * Screen opened from XiangqiActivity's setting menu item; it inflates its layout binding, installs
 * the toolbar and makes the toolbar's navigation button act like the back key.
 */
package com.draromex.xiangqilib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draromex.utillib.activity.BaseActivity;
import com.draromex.xiangqilib.databinding.XiangqiSettingActivityBinding;

public class XiangqiSettingActivity extends BaseActivity {
    private XiangqiSettingActivityBinding binding;

    public static void start(Context context) {
        // A plain explicit intent with no extras, so this screen takes no input from its caller.
        Intent starter = new Intent(context, XiangqiSettingActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = XiangqiSettingActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupToolbar(binding.toolbar);
        setSupportActionBar(binding.toolbar);

        binding.toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }
}
