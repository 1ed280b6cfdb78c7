/*
 * Shows PermissionDialog and TipPermissionDialog on a plain activity. It checks where each window
 * sits, that each lists the given permissions as title and description rows in order, and that the
 * tip dialog's two buttons close it and report to its listener.
 */
package com.draromex.utillib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Env.until;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.draromex.utillib.R;
import com.draromex.utillib.entity.MyPermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Two permissions, matching the two rows that rows waits for.
     */
    private final List<MyPermission> permissions = Arrays.asList(
            new MyPermission("存储权限", "保存图片"), new MyPermission("相机权限", "拍摄照片"));

    /** The rows the dialog's list shows, as "title:desc". */
    private static List<String> rows(AppCompatDialog dialog) {
        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        // The list lays out its rows after the dialog shows, so the count is polled; two is the
        // size of permissions.
        until(() -> recyclerView.getChildCount() == 2);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View row = recyclerView.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_title)).getText() + ":"
                    + ((TextView) row.findViewById(R.id.tv_desc)).getText());
        }
        return rows;
    }

    @Test
    public void permissionDialogListsThePermissionsAtTheTop() {
        PermissionDialog dialog = new PermissionDialog(activity);
        // showPermissions both fills the list and shows the dialog.
        dialog.showPermissions(permissions);

        assertTrue(dialog.isShowing());
        // The permission dialog sits at the top of the window.
        assertEquals(Gravity.TOP, dialog.getWindow().getAttributes().gravity);
        assertEquals(Arrays.asList("存储权限:保存图片", "相机权限:拍摄照片"), rows(dialog));
        // These checks keep the two drawables present under these entry names.
        assertEquals("permission_dialog_content",
                activity.getResources().getResourceEntryName(R.drawable.permission_dialog_content));
        assertEquals("tip_permission_dialog_content",
                activity.getResources().getResourceEntryName(R.drawable.tip_permission_dialog_content));
    }

    @Test
    public void tipDialogButtonsDismissItAndTellTheCaller() {
        List<String> calls = new ArrayList<>();
        // The listener records calls in order, so the final check also proves cancel came before
        // confirm.
        TipPermissionDialog dialog = new TipPermissionDialog(activity, permissions, new TipPermissionDialog.OnClickListener() {
            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onConfirm() {
                calls.add("confirm");
            }
        });
        dialog.show();
        // The tip dialog sits at the bottom, unlike the permission dialog.
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        assertEquals(Arrays.asList("存储权限:保存图片", "相机权限:拍摄照片"), rows(dialog));

        // Cancel dismisses the dialog, so it is shown again before confirm is tried.
        dialog.findViewById(R.id.cancelButton).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.confirmButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("cancel", "confirm"), calls);
    }
}
