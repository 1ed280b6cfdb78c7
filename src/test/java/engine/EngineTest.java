/*
 * Tests Engine's move generation, legality checks, loss detection, FEN round trips, search and
 * opening book. Each position comes from a FEN whose first rank segment is rank 9, black's back
 * rank, and whose last is rank 0, followed by the side to move. targets() turns one piece's legal
 * moves into a single sorted string of squares.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class EngineTest {
    /**
     * Builds a new Engine for each position, so no test sees moves made on another instance.
     */
    private static Engine at(String fen) {
        Engine engine = new Engine();
        engine.fromFen(fen);
        return engine;
    }

    /** The legal targets of the piece on from, sorted, as "c3 c5". */
    private static String targets(String fen, String from) {
        List<String> targets = new ArrayList<>();
        for (int move : at(fen).legalMoves()) {
            if (Engine.from(move) == Engine.parseSquare(from)) {
                int to = Engine.to(move);
                // Decodes the square index as rank*9 + file: index 40 gives 'a'+4 = e and 40/9 =
                // 4, so "e4".
                targets.add("" + (char) ('a' + to % 9) + to / 9);
            }
        }
        // Sorting keeps the expected string independent of the order legalMoves() yields.
        Collections.sort(targets);
        return String.join(" ", targets);
    }

    @Test
    public void eachPieceMovesByItsRulesAndItsBlocks() {
        // the horse's leg on e5 blocks both moves upwards
        assertEquals("c3 c5 d2 f2 g3 g5", targets("3k5/9/9/9/4P4/4N4/9/9/9/5K3 w", "e4"));
        // the elephant stays before the river, and a piece on its eye d3 blocks e2
        assertEquals("a2", targets("3k5/9/9/9/9/2B6/3P5/9/9/5K3 w", "c4"));
        // advisor and general stay in the palace
        assertEquals("e1", targets("3k5/9/9/9/9/9/9/9/9/3AK4 w", "d0"));
        // The general on f2 sits in a palace corner: f3 and g2 lie outside files d-f and ranks
        // 0-2, which leaves e2 and f1.
        assertEquals("e2 f1", targets("3k5/9/9/9/9/9/9/5K3/9/9 w", "f2"));
        // the cannon captures over exactly one screen; the chariot captures the first piece it meets
        String lines = "3k5/1r7/1p7/9/1p7/9/9/1C7/9/5K3 w";
        // The pawn on b5 is the screen, so the cannon captures b7 but may neither stop on b6 nor
        // take b5; the chariot takes b5 and goes no further.
        assertEquals("a2 b0 b1 b3 b4 b7 c2 d2 e2 f2 g2 h2 i2", targets(lines, "b2"));
        assertEquals("a2 b0 b1 b3 b4 b5 c2 d2 e2 f2 g2 h2 i2", targets(lines.replace('C', 'R'), "b2"));
        // a soldier goes forward only, and sideways too once across the river
        String soldiers = "3k5/9/9/2P6/9/9/4P4/9/9/5K3 w";
        assertEquals("e4", targets(soldiers, "e3"));
        // c6 is past the river for white, so b6 and d6 join c7; e3 is not, so it only reaches e4.
        assertEquals("b6 c7 d6", targets(soldiers, "c6"));
    }

    @Test
    public void noMoveMayLeaveTheGeneralInCheckOrFacingTheOtherGeneral() {
        // f0 would face the black general, d0 is covered by the chariot on d9
        String fen = "3r1k3/4r4/9/9/9/4R4/9/9/9/4K4 w";
        assertEquals("e1", targets(fen, "e0"));
        // the pinned chariot may only move along the pin
        assertEquals("e1 e2 e3 e5 e6 e7 e8", targets(fen, "e4"));
        // the soldier between the generals may not step aside
        assertEquals("e6", targets("4k4/9/9/9/4P4/9/9/9/9/4K4 w", "e5"));
    }

    @Test
    public void aMatedSideAndASideWithNoLegalMoveLose() {
        // The chariot on i9 checks e9 along rank 9, and the one on a8 covers every flight square
        // on rank 8.
        Engine mated = at("4k3R/R8/9/9/9/9/9/9/9/3K5 b");
        assertTrue(mated.inCheck());
        assertTrue(mated.isLost());
        // Nothing checks e9 here, but e8 is covered by a8 and f9 by f0, and d9 would face the
        // general on d0, so black has no legal move and still loses.
        Engine stuck = at("4k4/R8/9/9/9/9/9/9/9/3K1R3 b");
        assertFalse(stuck.inCheck());
        assertTrue(stuck.isLost());
        assertFalse(new Engine().isLost());
    }

    @Test
    public void fenGoesInAndOutWithTheSideToMoveAndTheMoveCounts() {
        Engine engine = new Engine();
        assertEquals(Engine.START_FEN, engine.toFen());
        engine.makeMove(Engine.parseMove("h2e2"));
        engine.makeMove(Engine.parseMove("h9g7"));
        // After one quiet move by each side, white is to move again and both trailing counters
        // read 2.
        String fen = "rnbakab1r/9/1c4nc1/p1p1p1p1p/9/9/P1P1P1P1P/1C2C4/9/RNBAKABNR w - - 2 2";
        assertEquals(fen, engine.toFen());
        assertEquals(fen, at(fen).toFen());
        engine.undo();
        engine.undo();
        assertEquals(Engine.START_FEN, engine.toFen());
    }

    @Test
    public void theSearchFindsAMateInOne() {
        // Moving the i0 chariot to i9 mates, so the test passes only if the chosen move leaves
        // black lost.
        Engine engine = at("4k4/R8/9/9/9/9/9/9/9/3K4R w");
        engine.makeMove(engine.bestMove(0));
        assertTrue(engine.isLost());
    }

    @Test
    public void theComputerPlaysABookMoveWhenThePositionIsInTheBook() throws IOException {
        // loadBook is static, so these lines feed the Engine built afterwards; both lines start
        // with h2e2, giving one first move and two allowed replies.
        Engine.loadBook(new ByteArrayInputStream("h2e2 h9g7\nh2e2 b9c7\n".getBytes(StandardCharsets.US_ASCII)));
        Engine engine = new Engine();
        assertEquals(Engine.parseMove("h2e2"), engine.bestMove(0));
        engine.makeMove(Engine.parseMove("h2e2"));
        int reply = engine.bestMove(0);
        assertTrue(reply == Engine.parseMove("h9g7") || reply == Engine.parseMove("b9c7"));
    }
}
