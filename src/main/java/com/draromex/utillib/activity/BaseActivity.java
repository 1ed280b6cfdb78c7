/*
 * Gives every screen one lazily built progress dialog, short toast messages and a back arrow icon
 * for its toolbar. The dialog is hidden again when the activity is destroyed.
 */
package com.draromex.utillib.activity;

import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of the app's screens: a toolbar with a back arrow, toasts, and one loading dialog.
 */
public class BaseActivity extends AppCompatActivity {
    private AppCompatDialog loadingDialog;

    public void setupToolbar(Toolbar toolbar) {
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showLoading() {
        // Built on first use and then reused, so repeated calls never stack dialogs. Shows are not
        // counted: one dismissLoading hides the dialog for every caller.
        if (loadingDialog == null) {
            loadingDialog = new AppCompatDialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
        }
        // isFinishing keeps a reply that arrives while the screen is closing from opening a
        // dialog.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}
