package com.galvalio.downloader.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galvalio.downloader.util.UiUtils;

/**
 * Transparent view over the browser's web view. It draws a cursor that the D-pad moves in steps,
 * clicks where the cursor stands, and hands edges, other keys, touches and scroll gestures to its
 * listener.
 */
public class CursorOverlay extends View {

    /**
     * A D-pad direction. isHandled tells whether its last press was used, by a cursor move or by
     * the listener (for example to scroll the page).
     */
    public enum Direction {
        UP, DOWN, LEFT, RIGHT;

        /**
         * The flag lives on the shared enum constant. It holds only the last press in that
         * direction, shared by every overlay.
         */
        private boolean handled;

        public boolean isHandled() {
            return handled;
        }
    }

    public interface CursorListener {
        void tapAt(float x, float y);
        void onKey(int keyCode);
        void onKeyEvent(int keyCode, KeyEvent event);
        void onTouch(MotionEvent event);
        /** Called when the cursor stands at an edge; returns true when the direction was used. */
        boolean onDirection(Direction direction);
        void onScroll(float relativeX, float relativeY);
    }

    private CursorListener listener;
    private boolean drawCursor;
    private float cursorX, cursorY;
    private final float step;
    private final float radius;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CursorOverlay(Context context) {
        this(context, null);
    }

    public CursorOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        step = UiUtils.dpToPx(20, context);
        radius = UiUtils.dpToPx(8, context);
        fill.setColor(Color.WHITE);
        outline.setColor(Color.BLACK);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(UiUtils.dpToPx(2, context));
    }

    /**
     * Set the listener before the view gets any key, touch or scroll event; the handlers call it
     * without a null check.
     */
    public void setCursorListener(CursorListener listener) {
        this.listener = listener;
    }

    /**
     * The cursor is drawn only while this is true.
     */
    public void setDrawCursor(boolean drawCursor) {
        this.drawCursor = drawCursor;
        invalidate();
    }

    /**
     * The cursor starts in the centre and stays inside the view when its size changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An old size of zero means the first layout. Later size changes keep the position and
        // only pull it back inside.
        if (oldw == 0 || oldh == 0) {
            cursorX = w / 2f;
            cursorY = h / 2f;
        } else {
            cursorX = clamp(cursorX, w);
            cursorY = clamp(cursorY, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawCursor) {
            canvas.drawCircle(cursorX, cursorY, radius, fill);
            // The outline is drawn after the fill, so the black ring sits on top of the white
            // disc.
            canvas.drawCircle(cursorX, cursorY, radius, outline);
        }
    }

    /**
     * D-pad keys move the cursor, centre/enter taps where it stands, the browser's command keys go
     * to onKey, and other non-system keys are passed on whole to onKeyEvent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The order matters: D-pad first, then the tap keys, then the command keys, and everything
        // else last.
        Direction direction = directionOf(keyCode);
        if (direction != null) {
            move(direction);
            return true;
        }
        if (isTapKey(keyCode)) {
            listener.tapAt(cursorX, cursorY);
            return true;
        }
        if (isCommandKey(keyCode)) {
            listener.onKey(keyCode);
            return true;
        }
        return passOn(keyCode, event);
    }

    /**
     * The key-up of a key acted on at key-down is consumed too, so nothing else acts on it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // These are the same key groups as in onKeyDown, so a key's down and up events go the same
        // way.
        if (directionOf(keyCode) != null || isTapKey(keyCode) || isCommandKey(keyCode))
            return true;
        return passOn(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        listener.onTouch(event);
        // Every touch is consumed and forwarded; none passes through this view to the views
        // beneath.
        return true;
    }

    /**
     * Scroll gestures (mouse wheel, touchpad) report their horizontal and vertical amounts.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            // The values are passed on as reported; AXIS_VSCROLL is positive when scrolling up.
            listener.onScroll(event.getAxisValue(MotionEvent.AXIS_HSCROLL),
                    event.getAxisValue(MotionEvent.AXIS_VSCROLL));
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Moves the cursor one step; at the edge the listener decides whether the direction was used.
     */
    private void move(Direction direction) {
        float x = cursorX;
        float y = cursorY;
        switch (direction) {
            case UP:
                y -= step;
                break;
            case DOWN:
                y += step;
                break;
            case LEFT:
                x -= step;
                break;
            case RIGHT:
                x += step;
                break;
        }
        x = clamp(x, getWidth());
        y = clamp(y, getHeight());
        // A partial step still counts as a move. With a step of 20 px and y = 10, UP moves to y =
        // 0. Only a press at y = 0 reaches the listener.
        direction.handled = x != cursorX || y != cursorY;
        if (direction.handled) {
            cursorX = x;
            cursorY = y;
            invalidate();
        } else {
            direction.handled = listener.onDirection(direction);
        }
    }

    private boolean passOn(int keyCode, KeyEvent event) {
        // System keys such as volume return false, so the platform handles them.
        if (event.isSystem())
            return false;
        listener.onKeyEvent(keyCode, event);
        return true;
    }

    private static float clamp(float value, int size) {
        // The last pixel is size - 1, so a width of 1920 keeps x within 0..1919. A size of 0 gives
        // 0.
        return Math.max(0, Math.min(value, size - 1));
    }

    private static Direction directionOf(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return Direction.UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return Direction.DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return Direction.LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return Direction.RIGHT;
        }
        return null;
    }

    private static boolean isTapKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }

    /**
     * The keys the browser acts on itself: navigation, zoom, paging and its menu.
     */
    private static boolean isCommandKey(int keyCode) {
        // These keys are consumed at key-up too, through onKeyUp.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_MOVE_HOME:
            case KeyEvent.KEYCODE_MOVE_END:
                return true;
        }
        return false;
    }
}
