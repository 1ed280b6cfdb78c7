/*
 * Keeps one game's board in an Engine and moves it from two sides. tap handles the player's
 * selection and moves. think searches for the computer's reply on a copy of the board off the main
 * thread, then hands the reply back into play on the main thread. play is the one path every move
 * takes: it decides win, loss, draw, check or a plain move, and whose turn comes next. Board
 * changes are announced through onChange, and sounds and messages through the optional listener.
 */
package game;

import engine.Engine;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * One game against the computer: the player's taps, the computer's reply searched off the main
 * thread and played on it, and the game's events told through GameListener.
 */
public class GameLogic {
    /**
     * Each index must equal the position of its sound in SoundResources.IDS.
     */
    public static final int SOUND_SELECT = 0, SOUND_ILLEGAL = 1, SOUND_MOVE = 2, SOUND_CAPTURE = 3,
            SOUND_CHECK = 4, SOUND_WIN = 5, SOUND_LOSS = 6, SOUND_DRAW = 7;
    /** Plies without a capture after which the game is drawn. */
    public static final int DRAW_PLIES = 120;
    /** Files on the computer's back rank emptied by each handicap: none, a horse, both horses, horses and chariots. */
    private static final int[][] HANDICAP_FILES = {{}, {1}, {1, 7}, {1, 7, 0, 8}};

    private final Engine engine = new Engine();
    private GameListener listener;
    private Runnable onChange;
    private int level;
    private boolean computerRed;
    private String startFen = Engine.START_FEN;
    private int selected = -1;
    private int lastMove = -1;
    private boolean over;
    /**
     * The copy being searched; it is non-null exactly while a reply is pending, and taps are
     * ignored during that time.
     */
    private Engine thinker;
    private Disposable thinking;

    public void setListener(GameListener listener) {
        this.listener = listener;
    }

    /** Called on the main thread whenever the board changes. */
    public void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void newGame(boolean computerFirst, int handicap) {
        engine.fromFen(Engine.START_FEN);
        for (int file : HANDICAP_FILES[handicap]) {
            // The computer plays red when it moves first, so its back rank is 0; otherwise it is
            // 9. Piece 0 leaves the point empty.
            engine.set(Engine.square(file, computerFirst ? 0 : 9), 0);
        }
        // The stripped position becomes startFen, so restart goes back to the handicapped board
        // rather than the opening.
        begin(computerFirst, engine.toFen());
    }

    public void loadGame(boolean computerFirst, String fen) {
        begin(computerFirst, fen);
    }

    /** The current game again from the position it began with. */
    public void restart() {
        begin(computerRed, startFen);
    }

    public String getFen() {
        return engine.toFen();
    }

    public int pieceAt(int sq) {
        return engine.piece(sq);
    }

    /** The computer plays red: the board is shown from black's side. */
    public boolean isFlipped() {
        return computerRed;
    }

    public int getSelected() {
        return selected;
    }

    public int getLastMove() {
        return lastMove;
    }

    public boolean isThinking() {
        return thinker != null;
    }

    /** The player tapped the point sq: selects one of their pieces, or moves the selected one there. */
    public void tap(int sq) {
        // A tap counts only on the player's own turn, with no search pending and the game not
        // over.
        if (over || thinker != null || engine.isRedToMove() == computerRed) {
            return;
        }
        int piece = engine.piece(sq);
        // Positive pieces are red, so this matches a piece of the side to move; tapping another
        // own piece just moves the selection.
        if (piece != 0 && (piece > 0) == engine.isRedToMove()) {
            selected = sq;
            sound(SOUND_SELECT);
            changed();
        } else if (selected >= 0) {
            int move = Engine.move(selected, sq);
            if (engine.isLegal(move)) {
                play(move);
            } else {
                sound(SOUND_ILLEGAL);
            }
        }
    }

    private void begin(boolean computerFirst, String fen) {
        // Stopping and disposing the pending search keeps a late reply from being played on the
        // new position.
        if (thinker != null) {
            thinker.stop();
            thinking.dispose();
            thinker = null;
        }
        engine.fromFen(fen);
        startFen = fen;
        computerRed = computerFirst;
        selected = -1;
        lastMove = -1;
        over = false;
        if (listener != null) {
            listener.onBegin();
        }
        changed();
        if (engine.isRedToMove() == computerRed) {
            think();
        }
    }

    private void play(int move) {
        // A nonzero result from makeMove marks a capture, which chooses the capture sound below.
        boolean capture = engine.makeMove(move) != 0;
        lastMove = move;
        selected = -1;
        changed();
        // isLost asks about the side now to move: if that is the player, the computer has won.
        boolean playerToMove = engine.isRedToMove() != computerRed;
        if (engine.isLost()) {
            end(playerToMove ? SOUND_LOSS : SOUND_WIN, playerToMove ? "你输了！" : "你赢了！");
        } else if (engine.quietPlies() >= DRAW_PLIES) {
            end(SOUND_DRAW, "和棋！");
        } else {
            if (engine.inCheck()) {
                sound(SOUND_CHECK);
                message("将军！");
            } else {
                sound(capture ? SOUND_CAPTURE : SOUND_MOVE);
            }
            // Only the player's move starts a search; after the computer moves, the game waits for
            // taps.
            if (!playerToMove) {
                think();
            }
        }
    }

    private void think() {
        Engine search = new Engine(engine);
        thinker = search;
        thinking = Observable.fromCallable(() -> search.bestMove(level))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(move -> {
                    // Cleared before play so that taps and later searches can work again; a
                    // negative move plays nothing.
                    thinker = null;
                    if (move >= 0) {
                        play(move);
                    }
                });
    }

    private void end(int sound, String text) {
        over = true;
        sound(sound);
        message(text);
        if (listener != null) {
            listener.onEnd();
        }
    }

    private void sound(int index) {
        if (listener != null) {
            listener.onPlaySound(index);
        }
    }

    private void message(String text) {
        if (listener != null) {
            listener.onMessage(text);
        }
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }
}
