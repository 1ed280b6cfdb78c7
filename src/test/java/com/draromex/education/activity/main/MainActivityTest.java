/*
 * Drives MainActivity under Robolectric against the server from Env. Because loading is
 * asynchronous, each check polls with until. The tests cover the bottom navigation, the category
 * tabs and their item grids, the screens that items open, and how replies with other codes and
 * network failures are shown.
 */
package com.draromex.education.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Env.until;

import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.draromex.showlib.gif.GifActivity;
import com.draromex.showlib.video.VideoActivity;
import com.draromex.utillib.entity.Type1;
import com.draromex.xiangqilib.activity.XiangqiActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zhicheng.bigchess.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Method;

import testsupport.Env;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The server's address; the content addresses that the screens receive are checked against it.
     */
    private String base;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        base = Env.server().baseUrl();
        // setup drives the activity through creation to resumed, so its first fragment and first
        // requests have started.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private TabLayout tabs() {
        return activity.findViewById(R.id.tabLayout);
    }

    @SuppressWarnings("unchecked")
    private BaseQuickAdapter<Type1, ?> adapter() {
        return (BaseQuickAdapter<Type1, ?>) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
    }

    /** Waits for the grid to hold the category's items, in the data's order. */
    private void untilItems(String... ids) {
        // The first id is checked as well as the count, so a previous category with the same count
        // of items does not pass the wait.
        until(() -> adapter().getData().size() == ids.length
                && adapter().getData().get(0).id.equals(ids[0]));
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], adapter().getItem(i).id);
        }
    }

    private void tapItem(int position) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        // Rows get view holders only after layout follows the data, so the click waits for one.
        until(() -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private Intent nextStarted() {
        // Each call consumes the recorded start, so a second call returns the following one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private VideoView videoOf(VideoActivity video) {
        ViewGroup content = video.findViewById(android.R.id.content);
        // Relies on VideoActivity's layout: the VideoView is the first child of the content view's
        // first child.
        return (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void launcherShowsNavigationAndGifListFirst() {
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).getMenu();
        assertEquals("象棋", menu.getItem(0).getTitle().toString());
        assertEquals("GIF", menu.getItem(1).getTitle().toString());
        assertEquals("视频", menu.getItem(2).getTitle().toString());
        // ErFragment is the fragment shown first.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ErFragment);

        until(() -> tabs().getTabCount() == 2);
        assertEquals("搞笑动图", tabs().getTabAt(0).getText().toString());
        assertEquals("萌宠动图", tabs().getTabAt(1).getText().toString());
        untilItems("1001", "1002", "1003");
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        until(() -> recyclerView.findViewHolderForAdapterPosition(0) != null);
        TextView title = recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title);
        // The row's title view shows the item's title.
        assertEquals(adapter().getItem(0).title, title.getText().toString());
    }

    @Test
    public void chessItemOpensTheGame() {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.nav_xiangqi);
        // The chess item only starts XiangqiActivity; the container keeps its fragment.
        assertEquals(XiangqiActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ErFragment);
    }

    @Test
    public void gifTabsLoadTheirItemsAndAnItemOpensItsGif() {
        until(() -> tabs().getTabCount() == 2);
        untilItems("1001", "1002", "1003");
        // Selecting the second tab replaces the grid with that category's items.
        tabs().getTabAt(1).select();
        untilItems("1011", "1012", "1013", "1014");

        tapItem(1);
        // Peeking does not consume, so the start can be waited for before nextStarted takes it.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = nextStarted();
        assertEquals(GifActivity.class.getName(), intent.getComponent().getClassName());
        // The GIF screen gets its address in the content extra, built from the server base.
        assertEquals(base + "files/anim.gif", intent.getStringExtra("content"));

        GifActivity gif = Robolectric.buildActivity(GifActivity.class, intent).setup().get();
        ImageView image = (ImageView) ((ViewGroup) gif.findViewById(android.R.id.content)).getChildAt(0);
        // GifActivity loads that address through Glide into its first content child.
        until(() -> image.getDrawable() instanceof GifDrawable);
    }

    @Test
    public void videoListOpensTheTappedVideoWhichPlays() {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.nav_video);
        // The video fragment and its tabs appear after the switch, so both are waited for
        // together.
        until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SanFragment
                && tabs() != null && tabs().getTabCount() == 2);
        assertEquals("趣味视频", tabs().getTabAt(0).getText().toString());
        untilItems("2001", "2002", "2003");

        tapItem(2);
        Intent intent = nextStarted();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // The video screen gets only the item's id.
        assertEquals("2003", intent.getStringExtra("id"));

        VideoView videoView = videoOf(Robolectric.buildActivity(VideoActivity.class, intent).setup().get());
        until(() -> shadowOf(videoView).getVideoURIString() != null);
        // VideoActivity fetches the item's content address itself and sets it on the VideoView.
        assertEquals(base + "files/clip.mp4", shadowOf(videoView).getVideoURIString());
        // START shows that playback was begun, not just that the address was set.
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
    }

    @Test
    public void otherCodesShowNothingAndNetworkFailuresAToast() throws Exception {
        until(() -> adapter().getData().size() == 3);
        // The server answers an unknown category with another code: the grid is emptied.
        Method loadTypes = ErFragment.class.getDeclaredMethod("loadTypes", String.class);
        loadTypes.setAccessible(true);
        loadTypes.invoke(activity.getSupportFragmentManager().findFragmentById(R.id.container), "0");
        until(() -> adapter().getData().isEmpty());

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("id", "0")).setup().get();
        // The latest dialog closes once the detail request is answered.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With the other code, no address is set on the video.
        assertNull(shadowOf(videoOf(video)).getVideoURIString());

        // Inside offline, requests fail, so selecting a tab shows the network error toast.
        Env.offline(() -> {
            tabs().getTabAt(1).select();
            until(() -> "网络连接错误，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        });
        // A failed load leaves the grid as it was, still empty from the earlier step.
        assertTrue(adapter().getData().isEmpty());
    }
}
