/*
 * Plays XiangqiActivity through real touch events on its board view. The tests check the game's
 * opening state, moves, illegal-move sounds and the computer's replies, the win, loss and draw
 * messages, the settings screen and how its preferences are read, a saved position surviving the
 * screen closing, and restart versus a new game. Positions are compared by the board part of the
 * FEN, and asynchronous steps are waited on with until.
 */
package com.draromex.xiangqilib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Env.until;

import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.draromex.xiangqilib.R;
import com.draromex.xiangqilib.XiangqiView;

import engine.Engine;
import game.GameLogic;
import game.SoundResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class XiangqiActivityTest {
    /**
     * The opening board, without the side to move or counters.
     */
    private static final String START = "rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR";
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static XiangqiView board(XiangqiActivity activity) {
        return activity.findViewById(R.id.xiangqiView);
    }

    private static String boardFen(XiangqiActivity activity) {
        // Splitting at the first space keeps only the board field of the FEN.
        return board(activity).getGameLogic().getFen().split(" ")[0];
    }

    /** Taps the point ("h2": file h, rank 2 from red's side) on the board, as a finger would. */
    private static void tap(XiangqiActivity activity, String point) {
        XiangqiView view = board(activity);
        // pointX and pointY depend on the view's size, so the tap waits for layout.
        until(() -> view.getWidth() > 0);
        int sq = Engine.parseSquare(point);
        // A down then an up at the same point makes one tap.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.pointX(sq), view.pointY(sq), 0));
        }
    }

    /** Plays the player's move as taps and waits for the computer's answer. */
    private static void play(XiangqiActivity activity, String from, String to) {
        String before = boardFen(activity);
        tap(activity, from);
        tap(activity, to);
        GameLogic game = board(activity).getGameLogic();
        // play starts the search before the second tap returns, so isThinking is already true; the
        // wait ends only once the computer's reply is played.
        until(() -> !boardFen(activity).equals(before) && !game.isThinking());
    }

    @Test
    public void opensWithANewGameAndShowsTheButtonsOnceTheAdCloses() {
        XiangqiActivity activity = Robolectric.buildActivity(XiangqiActivity.class).setup().get();
        assertEquals(START, boardFen(activity));
        View bottom = activity.findViewById(R.id.bottomLayout);
        // The bottom buttons are hidden at first and only appear later.
        assertNotEquals(View.VISIBLE, bottom.getVisibility());

        until(() -> bottom.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newGameButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restartButton).getVisibility());
    }

    @Test
    public void tapsPlayTheMovesAndTheComputerAnswersWithALegalMove() {
        XiangqiActivity activity = Robolectric.buildActivity(XiangqiActivity.class).setup().get();
        SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");
        // Selects red's cannon; g4 is not a legal destination for it.
        tap(activity, "h2");
        tap(activity, "g4");
        assertTrue(shadowOf(pool).wasResourcePlayed(SoundResources.IDS[GameLogic.SOUND_ILLEGAL]));
        // The illegal tap leaves the board unchanged.
        assertEquals(START, boardFen(activity));

        play(activity, "h2", "e2");
        Engine engine = new Engine();
        // The two moves are replayed on a new Engine: the computer's reply must be legal there and
        // must give the same full FEN.
        engine.makeMove(Engine.parseMove("h2e2"));
        GameLogic game = board(activity).getGameLogic();
        assertTrue(engine.isLegal(game.getLastMove()));
        engine.makeMove(game.getLastMove());
        assertEquals(engine.toFen(), game.getFen());
    }

    @Test
    public void theGameEndsWithTheWinTheLossOrTheDrawTold() {
        String[][] games = {
                {"4k4/R8/9/9/9/9/9/9/9/3K4R w", "i0", "i9", "你赢了！"},
                {"3k4r/9/9/9/9/9/9/9/r8/4K4 b", null, null, "你输了！"},
                {"4k4/9/9/9/9/9/9/9/9/3K5 w - - 119 80", "d0", "d1", "和棋！"},
        };
        for (String[] game : games) {
            // The activity resumes from PREF_LAST_FEN, so each game starts from its saved
            // position.
            preferences.edit().putString("PREF_LAST_FEN", game[0]).commit();
            XiangqiActivity activity = Robolectric.buildActivity(XiangqiActivity.class).setup().get();
            if (game[1] != null) {
                tap(activity, game[1]);
                tap(activity, game[2]);
            }
            // Game messages show as toasts, so the latest toast carries the result.
            until(() -> game[3].equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void settingsOpenFromTheMenuAndAreReadBack() {
        ActivityController<XiangqiActivity> controller = Robolectric.buildActivity(XiangqiActivity.class).setup();
        XiangqiActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.setting);
        assertEquals(XiangqiSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        XiangqiSettingActivity settings = Robolectric.buildActivity(XiangqiSettingActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settingContainer);
        for (int key : new int[] {R.string.xiangqi_setting_key_is_sound, R.string.xiangqi_setting_key_qili,
                R.string.xiangqi_setting_key_rangzi, R.string.xiangqi_setting_key_duixian}) {
            assertNotNull(fragment.findPreference(activity.getString(key)));
        }

        // Sound on: selecting a piece plays the select sound; off, read again on return: silence.
        SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");
        tap(activity, "h2");
        assertTrue(shadowOf(pool).wasResourcePlayed(SoundResources.IDS[GameLogic.SOUND_SELECT]));
        shadowOf(pool).clearPlayed();
        preferences.edit().putBoolean(activity.getString(R.string.xiangqi_setting_key_is_sound), false).commit();
        // Pausing and resuming makes the activity read the sound preference again.
        controller.pause().resume();
        // Selecting the other cannon would play the select sound if sound were still on.
        tap(activity, "b2");
        for (int id : SoundResources.IDS) {
            assertFalse(shadowOf(pool).wasResourcePlayed(id));
        }

        // A new game follows the handicap (both horses and chariots) and the computer moving first.
        preferences.edit().putString(activity.getString(R.string.xiangqi_setting_key_rangzi), "3")
                .putBoolean(activity.getString(R.string.xiangqi_setting_key_duixian), true).commit();
        activity.findViewById(R.id.newGameButton).performClick();
        GameLogic game = board(activity).getGameLogic();
        // The FEN turns to black to move only after the computer, playing red, has moved first.
        until(() -> game.getFen().contains(" b") && !game.isThinking());
        String fen = boardFen(activity);
        // Handicap 3 empties the horses and chariots from red's back rank; since the computer is
        // red, no uppercase N or R remains.
        assertFalse(fen.contains("N") || fen.contains("R"));
        assertTrue(game.isFlipped());
    }

    @Test
    public void thePositionSurvivesClosingAndOpeningTheScreen() {
        ActivityController<XiangqiActivity> controller = Robolectric.buildActivity(XiangqiActivity.class).setup();
        play(controller.get(), "h2", "e2");
        String fen = board(controller.get()).getGameLogic().getFen();
        // Taking the screen down saves the full FEN, side to move included.
        controller.pause().stop().destroy();

        XiangqiActivity reopened = Robolectric.buildActivity(XiangqiActivity.class).setup().get();
        assertEquals(fen, board(reopened).getGameLogic().getFen());
    }

    @Test
    public void restartGoesBackToTheGamesFirstPositionAndNewGameToTheOpening() {
        String saved = "rnbakab1r/9/1c4nc1/p1p1p1p1p/9/9/P1P1P1P1P/1C2C4/9/RNBAKABNR";
        // The saved position has red, the player, to move, so no search starts and the board can
        // be compared at once.
        preferences.edit().putString("PREF_LAST_FEN", saved + " w").commit();
        XiangqiActivity activity = Robolectric.buildActivity(XiangqiActivity.class).setup().get();
        assertEquals(saved, boardFen(activity));

        play(activity, "b0", "c2");
        assertNotEquals(saved, boardFen(activity));
        activity.findViewById(R.id.restartButton).performClick();
        // restart is synchronous and returns to the position this game began with, not the
        // opening.
        assertEquals(saved, boardFen(activity));

        activity.findViewById(R.id.newGameButton).performClick();
        // A new game returns to the opening.
        assertEquals(START, boardFen(activity));
    }
}
