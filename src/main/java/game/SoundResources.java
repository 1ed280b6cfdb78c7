/*
 * Maps each GameLogic SOUND_* index to its raw sound; the array order must match those constants.
 */
package game;

import com.draromex.xiangqilib.R;

/** The game's raw sounds, in the order of GameLogic's SOUND_* indexes. */
public final class SoundResources {
    public static final int[] IDS = {
            R.raw.xiangqi_select, R.raw.xiangqi_illegal, R.raw.xiangqi_move, R.raw.xiangqi_capture,
            R.raw.xiangqi_check, R.raw.xiangqi_win, R.raw.xiangqi_loss, R.raw.xiangqi_draw,
    };

    private SoundResources() {
    }
}
