/*
 * Draws a square 3×3 grid and turns a touch gesture into an ordered list of distinct cells.
 * onTouchEvent hit-tests each touch point with hitCell; addCell appends the hit cell and any cell
 * jumped over, calling the listener per cell. On lift the whole list is reported. onDraw paints
 * rings, dots, connecting lines and a trailing line to the finger from the same pattern list and
 * touch point. patternToString and stringToPattern convert a pattern to and from one digit per
 * cell.
 */
package com.melrotec.Activity.Account.Security.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格: 手指划过的点依次连成图案, 经OnPatternListener报告开始、每个新点和抬手时的完整图案
 */
public class LockPatternView extends View {

    /**
     * 九宫格中的一个点, 每个位置只有一个实例, 可直接用equals比较图案
     */
    public static final class Cell {
        /**
         * A single shared instance per position, so contains and equals on pattern lists compare
         * identity.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            // i / 3 is the row and i % 3 the column, e.g. i = 5 gives row 1, column 2.
            for (int i = 0; i < 9; i++) CELLS[i / 3][i % 3] = new Cell(i / 3, i % 3);
        }

        private final int row, column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * No range check: a row or column outside 0 to 2 throws ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }
    }

    /**
     * onDraw distinguishes only Wrong; Animate is drawn with the same colour as Correct.
     */
    public enum DisplayMode { Correct, Animate, Wrong }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int COLOR_NORMAL = 0xFFCCCCCC, COLOR_CORRECT = 0xFF3C9BF0, COLOR_WRONG = 0xFFF04B4B;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Selected cells in order. hitCell skips cells already in the list and addCell adds a midpoint
     * only when it is absent, so each cell appears at most once and the size never exceeds 9.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * inProgress is true from the first hit cell until lift, cancel or clearPattern.
     */
    private boolean inputEnabled = true, inProgress;
    /**
     * The latest touch point, kept for the trailing line drawn while a gesture is in progress.
     */
    private float touchX, touchY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 图案转为字符串, 每个点记为一位数字row*3+column
     */
    public static String patternToString(List<Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        if (pattern != null) {
            // Each cell becomes the digit row*3+column, e.g. (0,0),(1,1),(2,2) gives "048"; a null
            // pattern gives "".
            for (Cell cell : pattern) sb.append((char) ('0' + cell.row * 3 + cell.column));
        }
        return sb.toString();
    }

    public static List<Cell> stringToPattern(String string) {
        List<Cell> result = new ArrayList<Cell>();
        if (string != null) {
            for (int i = 0; i < string.length(); i++) {
                // Inverse of patternToString: '4' gives n = 4, i.e. row 1, column 1. A character
                // outside '0' to '8' yields an out-of-range row or column, and Cell.of throws.
                int n = string.charAt(i) - '0';
                result.add(Cell.of(n / 3, n % 3));
            }
        }
        return result;
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        // Only the colours change; the pattern is kept and redrawn.
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        inProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
        // Notifies the listener after the reset, so it sees an empty pattern and Correct mode.
        if (listener != null) listener.onPatternCleared();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    private float cellSize() {
        // Each cell is a third of the smaller padded dimension, which keeps the grid square.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // The grid is centred in the full view size. With width 300, height 400 and no padding,
        // the size is 100, centerX(0) is 50 and centerY(0) is (400-300)/2+50 = 100.
        return (getWidth() - 3 * cellSize()) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return (getHeight() - 3 * cellSize()) / 2 + cellSize() * (row + 0.5f);
    }

    /** 手指在某个未选中的点上时返回该点 */
    private Cell hitCell(float x, float y) {
        // The hit radius is 35% of a cell, slightly larger than the 30% ring drawn in onDraw.
        float radius = cellSize() * 0.35f;
        for (int i = 0; i < 9; i++) {
            Cell cell = Cell.of(i / 3, i % 3);
            // Already selected cells are skipped, so passing back over them adds nothing.
            if (Math.hypot(x - centerX(cell.column), y - centerY(cell.row)) < radius && !pattern.contains(cell)) return cell;
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            // If both summed coordinates are even, a cell lies exactly halfway. From (0,0) to
            // (2,2) the sums are (2,2), so (1,1) is inserted first unless already selected. From
            // (0,0) to (1,2) the row sum is odd, so nothing is inserted.
            int row = last.row + cell.row, column = last.column + cell.column;
            if (row % 2 == 0 && column % 2 == 0 && !pattern.contains(Cell.of(row / 2, column / 2))) {
                pattern.add(Cell.of(row / 2, column / 2));
                // The listener receives the live list, once for the jumped-over cell and again
                // below for the hit cell.
                if (listener != null) listener.onPatternCellAdded(pattern);
            }
        }
        pattern.add(cell);
        if (listener != null) listener.onPatternCellAdded(pattern);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means the rest of that gesture is not delivered here.
        if (!inputEnabled || !isEnabled()) return false;
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press discards the previous pattern without calling onPatternCleared.
                pattern.clear();
                inProgress = false;
                displayMode = DisplayMode.Correct;
                // 按下的点与移动经过的点同样处理
            case MotionEvent.ACTION_MOVE:
                // onPatternStart fires at the first cell actually hit, not at the press; a press
                // away from every cell starts nothing.
                Cell cell = hitCell(touchX, touchY);
                if (cell != null) {
                    if (!inProgress) {
                        inProgress = true;
                        if (listener != null) listener.onPatternStart();
                    }
                    addCell(cell);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift with no cell hit reports nothing. The reported list stays drawn until the
                // next press or clearPattern.
                if (inProgress) {
                    inProgress = false;
                    if (listener != null) listener.onPatternDetected(pattern);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel resets the pattern and mode and notifies onPatternCleared.
                clearPattern();
                break;
        }
        // Redrawn on every event so the trailing line follows the finger.
        invalidate();
        // Consuming the event keeps MOVE and UP events arriving for this gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        // Selected rings, dots and lines share this colour; unselected rings always use
        // COLOR_NORMAL.
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        paint.setStrokeWidth(size * 0.04f);
        for (int i = 0; i < 9; i++) {
            Cell cell = Cell.of(i / 3, i % 3);
            boolean selected = pattern.contains(cell);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(selected ? color : COLOR_NORMAL);
            canvas.drawCircle(centerX(cell.column), centerY(cell.row), size * 0.3f, paint);
            if (selected) {
                paint.setStyle(Paint.Style.FILL);
                // A filled dot of 10% marks a selected cell inside its 30% ring.
                canvas.drawCircle(centerX(cell.column), centerY(cell.row), size * 0.1f, paint);
            }
        }
        paint.setColor(color);
        paint.setStrokeWidth(size * 0.05f);
        // Lines join consecutive cells, so one cell alone draws no line.
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1), to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), paint);
        }
        // The trailing segment to the finger exists only while a gesture is in progress.
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
    }
}
