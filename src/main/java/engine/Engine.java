/*
 * Keeps one xiangqi position as a 90-square array with the side to move and two counters, and
 * plays, undoes and lists moves on it. makeMove pushes what undo needs onto history. Every rule
 * check plays a move, tests the mover's general and undoes it, so the board changes during such
 * calls and every makeMove must be paired with an undo. bestMove answers from the shared book when
 * the position is listed. Otherwise it runs a negamax alpha-beta search that ends in a
 * captures-only quiescence search scored by evaluate.
 */
package engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The rules of xiangqi (Chinese chess) on the 9x10 board, FEN in and out, the opening book and an
 * alpha-beta search for the computer's move.
 * A square is rank * 9 + file: files 0-8 are a-i from red's left, rank 0 is red's back rank and
 * rank 9 black's. Red pieces are positive, black ones negative; a move is from * 90 + to.
 */
public class Engine {
    /**
     * Piece codes. Their order matches LETTERS and VALUES, so both arrays are indexed by the
     * absolute piece value.
     */
    public static final int KING = 1, ADVISOR = 2, ELEPHANT = 3, HORSE = 4, CHARIOT = 5, CANNON = 6, PAWN = 7;
    public static final String START_FEN = "rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w - - 0 1";
    private static final String LETTERS = " kabnrcp";
    /**
     * Material for each piece code; index 0 is an empty point, worth 0, which lets move sorting
     * put quiet moves last.
     */
    private static final int[] VALUES = {0, 5000, 20, 20, 40, 90, 45, 10};
    /**
     * Being mated scores -MATE plus the ply at which it happens, which keeps every real score
     * above the -MATE - 1 that bestMove starts from.
     */
    private static final int MATE = 100000;
    private static final int[][] ORTHOGONAL = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    private static final int[][] DIAGONAL = {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
    private static final int[][] HORSE_STEPS = {{1, 2}, {-1, 2}, {1, -2}, {-1, -2}, {2, 1}, {-2, 1}, {2, -1}, {-2, -1}};
    private static final Random RANDOM = new Random();
    /**
     * Maps a position string to the moves listed for it. It is empty until loadBook, so bestMove
     * searches until then. loadBook replaces the map whole, and volatile lets other threads see
     * the new one.
     */
    private static volatile Map<String, List<Integer>> book = new HashMap<>();

    private final int[] board = new int[90];
    /**
     * One entry per played move: the move, the piece it captured, and the quiet-ply count before
     * it. undo pops the top entry.
     */
    private final Deque<int[]> history = new ArrayDeque<>();
    private boolean redToMove;
    private int quietPlies;
    private int moveNumber;
    private volatile boolean stopped;

    public Engine() {
        fromFen(START_FEN);
    }

    /** A copy of the position, without its history. */
    public Engine(Engine other) {
        // history stays empty, so undo on the copy can only take back moves made on the copy.
        System.arraycopy(other.board, 0, board, 0, board.length);
        redToMove = other.redToMove;
        quietPlies = other.quietPlies;
        moveNumber = other.moveNumber;
    }

    public static int move(int from, int to) {
        // Worked example: h2 is square 2*9+7 = 25 and e2 is 22, so h2e2 is 25*90+22 = 2272. from
        // gives 2272/90 = 25 and to gives 2272%90 = 22.
        return from * 90 + to;
    }

    public static int from(int move) {
        return move / 90;
    }

    public static int to(int move) {
        return move % 90;
    }

    public static int square(int file, int rank) {
        return rank * 9 + file;
    }

    /** "h2": file h, rank 2 counted from red's side. */
    public static int parseSquare(String text) {
        // The rank is a single digit from 0 to 9, so "e0" is square 4.
        return square(text.charAt(0) - 'a', text.charAt(1) - '0');
    }

    /** "h2e2": from h2 to e2. */
    public static int parseMove(String text) {
        return move(parseSquare(text.substring(0, 2)), parseSquare(text.substring(2, 4)));
    }

    public int piece(int sq) {
        return board[sq];
    }

    public void set(int sq, int piece) {
        board[sq] = piece;
    }

    public boolean isRedToMove() {
        return redToMove;
    }

    /** Plies played since the last capture. */
    public int quietPlies() {
        return quietPlies;
    }

    public void fromFen(String fen) {
        Arrays.fill(board, 0);
        // A loaded position starts without history, so undo cannot reach back past it.
        history.clear();
        String[] parts = fen.trim().split("\\s+");
        // FEN lists rank 9 first. Each '/' moves one rank toward red and back to file a, and a
        // digit skips that many empty points.
        int rank = 9, file = 0;
        for (char c : parts[0].toCharArray()) {
            if (c == '/') {
                rank--;
                file = 0;
            } else if (Character.isDigit(c)) {
                file += c - '0';
            } else {
                char letter = Character.toLowerCase(c);
                // e and h are accepted as well as b and n for the elephant and the horse.
                int type = LETTERS.indexOf(letter == 'e' ? 'b' : letter == 'h' ? 'n' : letter);
                board[square(file++, rank)] = Character.isUpperCase(c) ? type : -type;
            }
        }
        // Fields missing from a short FEN default to red to move, 0 quiet plies and move 1.
        redToMove = parts.length < 2 || !parts[1].equals("b");
        quietPlies = parts.length > 4 ? Integer.parseInt(parts[4]) : 0;
        moveNumber = parts.length > 5 ? Integer.parseInt(parts[5]) : 1;
    }

    public String toFen() {
        // The two '-' fields keep the counters in FEN's fifth and sixth places, where fromFen
        // reads them.
        return position() + " - - " + quietPlies + " " + moveNumber;
    }

    /** The board and the side to move: the book's key. */
    private String position() {
        // The counters are left out, so the same arrangement reached at different move numbers
        // shares one book entry.
        StringBuilder fen = new StringBuilder();
        for (int rank = 9; rank >= 0; rank--) {
            int empty = 0;
            for (int file = 0; file < 9; file++) {
                int p = board[square(file, rank)];
                if (p == 0) {
                    empty++;
                    continue;
                }
                if (empty > 0) {
                    fen.append(empty);
                    empty = 0;
                }
                // Uppercase is red and runs of empty points become digits. In the start position,
                // rank 7 becomes 1c5c1.
                char c = LETTERS.charAt(Math.abs(p));
                fen.append(p > 0 ? Character.toUpperCase(c) : c);
            }
            if (empty > 0) {
                fen.append(empty);
            }
            if (rank > 0) {
                fen.append('/');
            }
        }
        return fen.append(redToMove ? " w" : " b").toString();
    }

    /** Plays the move and returns the piece it captured, 0 for none. */
    public int makeMove(int move) {
        int from = from(move), to = to(move), captured = board[to];
        // Saved before the counters change, so undo restores the exact quiet-ply count even after
        // a capture reset it to 0.
        history.push(new int[] {move, captured, quietPlies});
        board[to] = board[from];
        board[from] = 0;
        quietPlies = captured == 0 ? quietPlies + 1 : 0;
        if (!redToMove) {
            moveNumber++;
        }
        redToMove = !redToMove;
        return captured;
    }

    public void undo() {
        int[] last = history.pop();
        // The side is flipped first. Black to move afterwards means a black move is being taken
        // back, which is the case where the move number drops.
        redToMove = !redToMove;
        if (!redToMove) {
            moveNumber--;
        }
        board[from(last[0])] = board[to(last[0])];
        board[to(last[0])] = last[1];
        quietPlies = last[2];
    }

    /** Whether the side to move is in check. */
    public boolean inCheck() {
        return inCheck(redToMove);
    }

    public List<Integer> legalMoves() {
        List<Integer> moves = new ArrayList<>();
        // Saved before makeMove flips the side, since the check must be on the mover's general.
        boolean red = redToMove;
        for (int move : pseudoMoves(false)) {
            makeMove(move);
            if (!inCheck(red)) {
                moves.add(move);
            }
            undo();
        }
        return moves;
    }

    public boolean isLegal(int move) {
        return legalMoves().contains(move);
    }

    /** The side to move has lost: it is mated, or it has no legal move at all. */
    public boolean isLost() {
        return legalMoves().isEmpty();
    }

    /** Stops a search running on another thread. */
    public void stop() {
        stopped = true;
    }

    /** The computer's move for the side to move: a book move if the position is in the book, else a search's. */
    public int bestMove(int level) {
        List<Integer> moves = book.get(position());
        if (moves != null) {
            // Each distinct book reply is equally likely, however many book lines contain it.
            return moves.get(RANDOM.nextInt(moves.size()));
        }
        // Reset here, so stop only affects a search that is already past this line.
        stopped = false;
        // best stays -1 if every move leaves the mover's own general in check, which is exactly
        // when isLost is true.
        int best = -1, alpha = -MATE - 1;
        boolean red = redToMove;
        for (int move : pseudoMoves(false)) {
            makeMove(move);
            if (!inCheck(red)) {
                // The reply is searched with depth level + 1, so level 0 covers the root move and
                // one reply before quiescence. The child's window is negated, as negamax requires.
                int score = -search(level + 1, 1, -MATE - 1, -alpha);
                // The best < 0 test keeps the first legal move whatever it scores.
                if (score > alpha || best < 0) {
                    alpha = score;
                    best = move;
                }
            }
            undo();
        }
        return best;
    }

    /** Loads the opening book: each line is a game's first moves from the start position, as "h2e2 h9g7". */
    public static void loadBook(InputStream in) throws IOException {
        Map<String, List<Integer>> lines = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII))) {
            for (String line; (line = reader.readLine()) != null; ) {
                Engine engine = new Engine();
                for (String token : line.trim().split("\\s+")) {
                    // A blank line splits into one empty token; it becomes -1, fails the legality
                    // test and ends that line.
                    int move = token.isEmpty() ? -1 : parseMove(token);
                    // A line is replayed only up to its first illegal move; the moves before it
                    // are still kept.
                    if (!engine.isLegal(move)) {
                        break;
                    }
                    // Keyed by the position before the move, which is what bestMove looks up.
                    List<Integer> moves = lines.computeIfAbsent(engine.position(), key -> new ArrayList<>());
                    if (!moves.contains(move)) {
                        moves.add(move);
                    }
                    engine.makeMove(move);
                }
            }
        }
        // The finished map is published in one assignment, so bestMove never sees a half-built
        // book.
        book = lines;
    }

    private int search(int depth, int ply, int alpha, int beta) {
        if (depth <= 0) {
            return quiesce(alpha, beta);
        }
        boolean red = redToMove, any = false;
        for (int move : pseudoMoves(false)) {
            makeMove(move);
            if (inCheck(red)) {
                undo();
                continue;
            }
            any = true;
            // The child's score is from the other side's view, so it is negated and the window is
            // swapped and negated.
            int score = -search(depth - 1, ply + 1, -beta, -alpha);
            undo();
            // A beta cutoff, or a stop, returns at once. A stopped search's value therefore comes
            // only from the moves seen so far.
            if (stopped || score >= beta) {
                return score;
            }
            alpha = Math.max(alpha, score);
        }
        // No legal move means mated or stalemated, and both are losses. Adding ply makes a mate 2
        // plies down score -99998, below a mate 4 plies down at -99996. The losing side therefore
        // prefers the later mate and the winner the sooner one.
        return any ? alpha : -MATE + ply;
    }

    /** Captures only, until the position is quiet. */
    private int quiesce(int alpha, int beta) {
        // The side to move may decline every capture, so the static score is a lower bound and can
        // already cause a cutoff.
        int standPat = evaluate();
        if (standPat >= beta) {
            return standPat;
        }
        alpha = Math.max(alpha, standPat);
        boolean red = redToMove;
        for (int move : pseudoMoves(true)) {
            makeMove(move);
            // A capture that leaves the mover's own general in check scores -MATE instead of being
            // searched further.
            int score = inCheck(red) ? -MATE : -quiesce(-beta, -alpha);
            undo();
            if (stopped || score >= beta) {
                return score;
            }
            alpha = Math.max(alpha, score);
        }
        return alpha;
    }

    /** Material and position, from the side to move's view. */
    private int evaluate() {
        int score = 0;
        for (int sq = 0; sq < 90; sq++) {
            int p = board[sq];
            if (p == 0) {
                continue;
            }
            // advance counts ranks from the piece's own back rank, 0 to 9. centre is 4 on file e
            // and drops to 0 on files a and i.
            int type = Math.abs(p), advance = p > 0 ? sq / 9 : 9 - sq / 9, centre = 4 - Math.abs(sq % 9 - 4);
            int value = VALUES[type];
            if (type == PAWN && advance >= 5) {
                // Pawns across the river gain 10 plus twice centre, or only 4 on the far rank.
                // Example: a red pawn on e6 has advance 6 and centre 4, so its value is 10 + 10 +
                // 8 = 28.
                value += advance < 9 ? 10 + 2 * centre : 4;
            } else if (type == HORSE || type == CANNON) {
                value += centre + Math.min(advance, 5);
            }
            score += p > 0 ? value : -value;
        }
        // Pieces are summed with red positive, and the total is then turned to the side to move's
        // view for negamax.
        return redToMove ? score : -score;
    }

    /** Moves of the side to move that may still leave its own general in check; captures first. */
    private List<Integer> pseudoMoves(boolean capturesOnly) {
        List<Integer> moves = new ArrayList<>();
        boolean red = redToMove;
        for (int sq = 0; sq < 90; sq++) {
            int p = board[sq], file = sq % 9, rank = sq / 9;
            if (p == 0 || (p > 0) != red) {
                continue;
            }
            switch (Math.abs(p)) {
                case KING:
                case ADVISOR:
                    for (int[] d : Math.abs(p) == KING ? ORTHOGONAL : DIAGONAL) {
                        int f = file + d[0], r = rank + d[1];
                        // Both pieces stay inside the palace: files 3 to 5, on ranks 0 to 2 for
                        // red or 7 to 9 for black. add handles occupancy.
                        if (f >= 3 && f <= 5 && (red ? r <= 2 : r >= 7)) {
                            add(moves, sq, f, r);
                        }
                    }
                    break;
                case ELEPHANT:
                    for (int[] d : DIAGONAL) {
                        int f = file + 2 * d[0], r = rank + 2 * d[1];
                        // Two diagonal points, taken only if the point in between is empty and the
                        // target is not across the river.
                        if (on(f, r) && ownHalf(r, red) && board[square(file + d[0], rank + d[1])] == 0) {
                            add(moves, sq, f, r);
                        }
                    }
                    break;
                case HORSE:
                    for (int[] d : ORTHOGONAL) {
                        int f = file + d[0], r = rank + d[1];
                        if (on(f, r) && board[square(f, r)] == 0) {
                            // The leg is the adjacent orthogonal point, and the two targets turn
                            // either way from it. Example d = (1, 0): the leg is (file+1, rank)
                            // and the targets are (file+2, rank+1) and (file+2, rank-1).
                            add(moves, sq, f + d[0] + d[1], r + d[1] + d[0]);
                            add(moves, sq, f + d[0] - d[1], r + d[1] - d[0]);
                        }
                    }
                    break;
                case CHARIOT:
                case CANNON:
                    for (int[] d : ORTHOGONAL) {
                        boolean screen = false;
                        // screen turns true at a cannon's first piece. After that, empty points
                        // are skipped and the next piece is the only possible target.
                        for (int f = file + d[0], r = rank + d[1]; on(f, r); f += d[0], r += d[1]) {
                            if (board[square(f, r)] == 0) {
                                if (!screen) {
                                    moves.add(move(sq, square(f, r)));
                                }
                            } else if (screen || Math.abs(p) == CHARIOT) {
                                // A chariot stops at the first piece and a cannon at the second;
                                // add drops the target if it belongs to the mover.
                                add(moves, sq, f, r);
                                break;
                            } else {
                                screen = true;
                            }
                        }
                    }
                    break;
                default:
                    // The pawn steps one rank toward the enemy, and once across the river it may
                    // also step sideways.
                    add(moves, sq, file, rank + (red ? 1 : -1));
                    if (!ownHalf(rank, red)) {
                        add(moves, sq, file - 1, rank);
                        add(moves, sq, file + 1, rank);
                    }
                    break;
            }
        }
        if (capturesOnly) {
            moves.removeIf(move -> board[to(move)] == 0);
        }
        // Highest captured value comes first, and quiet moves come last because empty points are
        // worth 0. List sorting is stable, so ties keep scan order.
        moves.sort((a, b) -> VALUES[Math.abs(board[to(b)])] - VALUES[Math.abs(board[to(a)])]);
        return moves;
    }

    /** Adds the move to (file, rank) if that point is on the board and not held by the mover's own piece. */
    private void add(List<Integer> moves, int from, int file, int rank) {
        if (on(file, rank)) {
            int target = board[square(file, rank)];
            if (target == 0 || (target > 0) != (board[from] > 0)) {
                moves.add(move(from, square(file, rank)));
            }
        }
    }

    private static boolean on(int file, int rank) {
        return file >= 0 && file < 9 && rank >= 0 && rank < 10;
    }

    /** Whether the rank is on the side's own half, before the river. */
    private static boolean ownHalf(int rank, boolean red) {
        return red ? rank <= 4 : rank >= 5;
    }

    private boolean inCheck(boolean red) {
        for (int sq = 0; sq < 90; sq++) {
            if (board[sq] == (red ? KING : -KING)) {
                return attacked(sq, !red);
            }
        }
        return false;
    }

    /** Whether the side byRed attacks the general on sq; the other general facing it on an open file counts. */
    private boolean attacked(int sq, boolean byRed) {
        int file = sq % 9, rank = sq / 9, sign = byRed ? 1 : -1;
        for (int[] d : ORTHOGONAL) {
            int passed = 0;
            for (int f = file + d[0], r = rank + d[1]; on(f, r) && passed < 2; f += d[0], r += d[1]) {
                int p = board[square(f, r)];
                if (p == 0) {
                    continue;
                }
                // First piece met: a chariot, or the enemy general on the same file, since the
                // generals may not face each other across an open file. Second piece met: a cannon
                // using the first as its screen. The loop stops after two pieces.
                if (passed == 0 ? p == sign * CHARIOT || (p == sign * KING && d[0] == 0) : p == sign * CANNON) {
                    return true;
                }
                passed++;
            }
        }
        // Example d = (1, 2): the horse stands at (file+1, rank+2) and its leg is (file+1,
        // rank+1), because 1/2 is 0 and 2/2 is 1 in integer division.
        for (int[] d : HORSE_STEPS) {
            int f = file + d[0], r = rank + d[1];
            // the horse's leg is the point next to it on the way to sq along the longer step
            if (on(f, r) && board[square(f, r)] == sign * HORSE && board[square(f - d[0] / 2, r - d[1] / 2)] == 0) {
                return true;
            }
        }
        // A pawn attacks forward, so an attacker sits one rank behind sq from its own side: rank-1
        // for red and rank+1 for black.
        int behind = rank - sign;
        if (on(file, behind) && board[square(file, behind)] == sign * PAWN) {
            return true;
        }
        for (int f = file - 1; f <= file + 1; f += 2) {
            // The sideways attack counts only for a pawn past the river. The pawn shares sq's
            // rank, so the river test can use that rank.
            if (on(f, rank) && board[square(f, rank)] == sign * PAWN && !ownHalf(rank, byRed)) {
                return true;
            }
        }
        return false;
    }
}
