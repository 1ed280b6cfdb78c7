/*
 * Hosts a bottom navigation bar whose items either swap a list fragment into the container or
 * launch the xiangqi screen on top. The listener is registered before the first selection, because
 * setSelectedItemId acts like a tap: selecting nav_gif on a fresh start has to go through
 * onNavigationItemSelected to fill the container.
 */
package com.draromex.education.activity.main;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.draromex.utillib.activity.BaseActivity;
import com.draromex.xiangqilib.activity.XiangqiActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zhicheng.bigchess.R;

/**
 * The launcher: a bottom navigation that opens the chess game, or shows the GIF list (first) or
 * the video list.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        BottomNavigationView navigation = findViewById(R.id.bottomNavigation);
        navigation.setOnItemSelectedListener(this::onNavigationItemSelected);
        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // already in the container, and selecting again would replace it with a new instance.
        if (savedInstanceState == null) {
            navigation.setSelectedItemId(R.id.nav_gif);
        }
    }

    private boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_xiangqi) {
            // The game is a screen of its own; the current list stays selected.
            XiangqiActivity.start(this);
            return false;
        }
        // Any id other than nav_gif and nav_xiangqi gets SanFragment. Each selection builds a new
        // fragment, and replace drops the one before it.
        Fragment fragment = item.getItemId() == R.id.nav_gif ? new ErFragment() : new SanFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        return true;
    }
}
