/*
 * Callbacks through which a game reports its start and end, messages for the player, and which
 * sound to play.
 */
package game;

/** What a game tells its screen: its begin and end, messages for the player and the sounds to play. */
public interface GameListener {
    void onBegin();

    void onEnd();

    void onMessage(String message);

    /** index is one of GameLogic's SOUND_* constants, a position in SoundResources.IDS. */
    void onPlaySound(int index);
}
