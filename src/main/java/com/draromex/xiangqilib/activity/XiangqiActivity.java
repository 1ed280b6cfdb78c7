/*
 * Hosts a Xiangqi board and wires its game logic to sound, on-screen messages and saved settings,
 * keeping the game across launches. onCreate loads the opening book from assets, installs the game
 * listener and applies the qili, rangzi and duixian settings. It then resumes the position saved
 * under PREF_LAST_FEN or starts a new game, and onDestroy writes the current position back under
 * that key. The sound flag is re-read in onResume, so changes made in XiangqiSettingActivity apply
 * on return. After creation a loading indicator shows, and half a second later an interstitial ad
 * is requested; its close callback makes the bottom controls visible.
 */
package com.draromex.xiangqilib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.draromex.utillib.ad.AdManager;

import com.draromex.utillib.activity.BaseActivity;
import com.draromex.xiangqilib.R;
import com.draromex.xiangqilib.databinding.XiangqiActivityBinding;

import game.GameListener;
import game.SoundResources;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class XiangqiActivity extends BaseActivity {
    private XiangqiActivityBinding binding;
    private SoundPool soundPool;
    /**
     * Sound IDs assigned by soundPool, in the same order as SoundResources.IDS, so a sound index
     * from the game picks the matching loaded sound.
     */
    private LinkedList<Integer> soundIds;
    private SharedPreferences preferences;
    /**
     * Defaults to true when the preference is unset, and is checked on every onPlaySound call.
     */
    private boolean soundEnabled;

    public static void start(Context context) {
        Intent starter = new Intent(context, XiangqiActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = XiangqiActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupToolbar(binding.toolbar);
        setSupportActionBar(binding.toolbar);

        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        binding.restartButton.setOnClickListener(this::onRestartClick);
        binding.newGameButton.setOnClickListener(this::onNewGameClick);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        soundEnabled = preferences.getBoolean(getString(R.string.xiangqi_setting_key_is_sound), true);
        soundIds = new LinkedList<>();
        // 初始化声音池
        soundPool = new SoundPool(SoundResources.IDS.length, AudioManager.STREAM_MUSIC, 0);
        for (int id : SoundResources.IDS) {
            soundIds.add(soundPool.load(this, id, 1));
        }

        // Everything in this block depends on the book loading. If opening the asset throws
        // IOException, the listener, level and game setup are all skipped and only the stack trace
        // is printed.
        try {
            engine.Engine.loadBook(getAssets().open("draromex/xiangqi/book.dat"));
            binding.xiangqiView.getGameLogic().setListener(new GameListener() {
                @Override
                public void onBegin() {
                }

                @Override
                public void onEnd() {
                }

                @Override
                public void onMessage(String message) {
                    // Posted to the UI thread so showText can touch views whichever thread the
                    // game logic reports from.
                    runOnUiThread(() -> showText(message));
                }

                @Override
                public void onPlaySound(int index) {
                    if (soundEnabled) {
                        // Plays at full volume on both channels, with priority 0, no looping and
                        // normal rate.
                        soundPool.play(soundIds.get(index), 1, 1, 0, 0, 1);
                    }
                }
            });

            // These settings are stored as strings and parsed to int, with "0" used when they are
            // unset.
            String qili = preferences.getString(getString(R.string.xiangqi_setting_key_qili), "0");
            int qiliValue = Integer.parseInt(qili);
            binding.xiangqiView.getGameLogic().setLevel(qiliValue);

            String rangzi = preferences.getString(getString(R.string.xiangqi_setting_key_rangzi), "0");
            int rangziValue = Integer.parseInt(rangzi);

            boolean duixian = preferences.getBoolean(getString(R.string.xiangqi_setting_key_duixian), false);

            String value = preferences.getString("PREF_LAST_FEN", "");
            // A missing or empty saved position starts a fresh game; otherwise the saved FEN
            // string is restored.
            if (TextUtils.isEmpty(value)) {
                binding.xiangqiView.getGameLogic().newGame(duixian, rangziValue);
            } else {
                binding.xiangqiView.getGameLogic().loadGame(duixian, value);
            }
            binding.xiangqiView.invalidate();
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        scheduleDelayedAction();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.xiangqi, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops a pending ad from being shown on a destroyed activity, and the
        // position is saved before the sound pool is released.
        cancelDelayedAction();
        preferences.edit().putString("PREF_LAST_FEN", binding.xiangqiView.getGameLogic().getFen()).apply();
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.setting) {
            XiangqiSettingActivity.start(this);
        }
        // True is returned for every item, including ones other than setting.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        soundEnabled = preferences.getBoolean(getString(R.string.xiangqi_setting_key_is_sound), true);
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    private void onRestartClick(View v) {
        binding.xiangqiView.getGameLogic().restart();
    }

    private void onNewGameClick(View v) {
        // Re-read on each click, so changed rangzi or duixian settings take effect for the next
        // game without recreating the activity.
        String rangzi = preferences.getString(getString(R.string.xiangqi_setting_key_rangzi), "0");
        int rangziValue = Integer.parseInt(rangzi);

        boolean duixian = preferences.getBoolean(getString(R.string.xiangqi_setting_key_duixian), false);

        binding.xiangqiView.getGameLogic().newGame(duixian, rangziValue);
    }

    private void showText(String message) {
        showMessage(message);
    }

    private void showInterstitialAd() {
        AdManager.getInstance().showInterstitial(this, 1, new AdManager.InterstitialListener() {
            @Override
            public void onAdReady() {
                // Hides the loading indicator that scheduleDelayedAction showed, once the ad is
                // ready.
                dismissLoading();
            }

            @Override
            public void onAdClose() {
                binding.bottomLayout.setVisibility(View.VISIBLE);
                binding.newGameButton.setVisibility(View.VISIBLE);
                binding.restartButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Holds the pending delay, and is null when nothing is scheduled.
     */
    private Disposable delayDisposable;

    // Waits briefly in the background, then shows the ad on the main thread
    private void scheduleDelayedAction() {
        // Cancelling first means repeated calls never leave two timers running.
        cancelDelayedAction();
        showLoading();
        delayDisposable = Observable.just(1)
                .delay(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDelayElapsed);
    }

    private void cancelDelayedAction() {
        // Can be called any number of times: a null or already-disposed handle is left alone, and
        // the field is cleared either way.
        if (delayDisposable != null && !delayDisposable.isDisposed()) {
            delayDisposable.dispose();
        }
        delayDisposable = null;
    }

    private void onDelayElapsed(Integer count) {
        // Clears the finished subscription so that cancelDelayedAction in onDestroy has nothing
        // left to dispose.
        cancelDelayedAction();
        showInterstitialAd();
    }
}
