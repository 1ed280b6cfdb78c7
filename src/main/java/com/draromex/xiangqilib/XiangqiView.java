/*
 * Draws a xiangqi position from its own GameLogic and feeds taps back into it. Board points are
 * one cell apart, using the largest cell that fits nine points across and ten down, and the board
 * is centred in the view. pointX and pointY map a square to pixels, and onTouchEvent maps pixels
 * back; both follow the logic's flip state. GameLogic's change callback is invalidate, so any
 * change it reports leads to onDraw.
 */
package com.draromex.xiangqilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import engine.Engine;
import game.GameLogic;

/**
 * The xiangqi board: draws the grid, river, palaces and pieces scaled to the view's size, and turns
 * a tap into a board point for its GameLogic.
 */
public class XiangqiView extends View {
    /**
     * Indexed by the absolute piece value from Engine, KING 1 through PAWN 7, so position 0 is
     * never drawn.
     */
    private static final String RED_NAMES = " 帅仕相马车炮兵";
    private static final String BLACK_NAMES = " 将士象马车炮卒";

    private final GameLogic gameLogic = new GameLogic();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XiangqiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gameLogic.setOnChange(this::invalidate);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public GameLogic getGameLogic() {
        return gameLogic;
    }

    private float cell() {
        // Example: a 900 by 1200 view gives min(100, 120) = 100 pixels per cell.
        return Math.min(getWidth() / 9f, getHeight() / 10f);
    }

    /** The x of the board point sq on the view. */
    public float pointX(int sq) {
        // Flipped, the file is mirrored, so square 0 is drawn at left plus 8 cells instead of at
        // left.
        int column = gameLogic.isFlipped() ? 8 - sq % 9 : sq % 9;
        return left() + column * cell();
    }

    public float pointY(int sq) {
        // Unflipped, rank 9 is the top row and rank 0 the bottom; flipped, rank 0 is on top.
        int row = gameLogic.isFlipped() ? sq / 9 : 9 - sq / 9;
        return top() + row * cell();
    }

    /** Where the board's top left point is drawn. */
    private float left() {
        // Eight gaps between nine points are centred. With a 900-pixel width and a 100-pixel cell,
        // left is (900 - 800) / 2 = 50.
        return (getWidth() - 8 * cell()) / 2;
    }

    private float top() {
        return (getHeight() - 9 * cell()) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Rounding picks the nearest point. A tap at x 140 with left 50 and cell 100 gives
            // round(0.9) = column 1. The range check below drops taps outside the grid.
            int column = Math.round((event.getX() - left()) / cell());
            int row = Math.round((event.getY() - top()) / cell());
            if (column >= 0 && column < 9 && row >= 0 && row < 10) {
                // The inverse of pointX and pointY under the same flip.
                int sq = gameLogic.isFlipped() ? Engine.square(8 - column, row) : Engine.square(column, 9 - row);
                gameLogic.tap(sq);
            }
            // performClick keeps click listeners and accessibility services informed of the tap.
            performClick();
        }
        // Returning true for every event, the down event included, is what brings the later up
        // event that carries the tap to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cell();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(cell / 30);
        paint.setColor(Color.rgb(90, 60, 20));
        for (int rank = 0; rank < 10; rank++) {
            line(canvas, Engine.square(0, rank), Engine.square(8, rank));
        }
        // Inner files stop at the river between ranks 4 and 5; only the two edge files cross it.
        for (int file = 0; file < 9; file++) {
            if (file == 0 || file == 8) {
                line(canvas, Engine.square(file, 0), Engine.square(file, 9));
            } else {
                line(canvas, Engine.square(file, 0), Engine.square(file, 4));
                line(canvas, Engine.square(file, 5), Engine.square(file, 9));
            }
        }
        // The palaces cover ranks 0 to 2 and 7 to 9 across files 3 to 5, and each gets both
        // diagonals.
        for (int rank : new int[] {0, 7}) {
            line(canvas, Engine.square(3, rank), Engine.square(5, rank + 2));
            line(canvas, Engine.square(5, rank), Engine.square(3, rank + 2));
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(cell * 0.5f);
        // The river text sits midway between ranks 4 and 5, moved down 0.18 cell because
        // drawText's y is the text baseline; the piece labels use the same offset.
        float riverY = (pointY(Engine.square(0, 4)) + pointY(Engine.square(0, 5))) / 2 + cell * 0.18f;
        canvas.drawText("楚 河", getWidth() / 2f - 2 * cell, riverY, paint);
        canvas.drawText("汉 界", getWidth() / 2f + 2 * cell, riverY, paint);

        int lastMove = gameLogic.getLastMove();
        for (int sq = 0; sq < 90; sq++) {
            int piece = gameLogic.pieceAt(sq);
            float x = pointX(sq), y = pointY(sq);
            // A negative last move means there is none. The 0.5-cell green disc is drawn before
            // the piece, so under a 0.46-cell piece only its rim shows.
            if (lastMove >= 0 && (sq == Engine.from(lastMove) || sq == Engine.to(lastMove))) {
                paint.setColor(Color.rgb(60, 160, 60));
                canvas.drawCircle(x, y, cell * 0.5f, paint);
            }
            if (piece == 0) {
                continue;
            }
            int color = piece > 0 ? Color.rgb(200, 30, 30) : Color.BLACK;
            // The outer ring is blue on the selected square and the side's colour elsewhere. The
            // 0.4-cell inner disc leaves a ring 0.06 cell wide.
            paint.setColor(sq == gameLogic.getSelected() ? Color.rgb(40, 100, 230) : color);
            canvas.drawCircle(x, y, cell * 0.46f, paint);
            paint.setColor(Color.rgb(250, 235, 200));
            canvas.drawCircle(x, y, cell * 0.4f, paint);
            paint.setColor(color);
            String names = piece > 0 ? RED_NAMES : BLACK_NAMES;
            canvas.drawText(names.substring(Math.abs(piece), Math.abs(piece) + 1), x, y + cell * 0.18f, paint);
        }
    }

    private void line(Canvas canvas, int from, int to) {
        canvas.drawLine(pointX(from), pointY(from), pointX(to), pointY(to), paint);
    }
}
