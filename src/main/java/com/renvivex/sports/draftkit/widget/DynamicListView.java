package com.renvivex.sports.draftkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

/**
 * A ListView whose rows are reordered by dragging. A long press lifts the row as a picture that
 * follows the finger; when the picture's middle passes the middle of the row above or below, the
 * two items trade places in the list given to setItemList and the adapter is notified. Near the
 * top or bottom edge the list scrolls by itself. A plain tap still goes to the item click listener.
 *
 * The list given to setItemList must be the one the adapter shows, so the adapter sees each swap.
 */
public class DynamicListView<T> extends ListView {
    /**
     * Edge scroll step in dp, taken about once a frame.
     */
    static final int EDGE_SCROLL_STEP_DP = 8;
    static final long EDGE_SCROLL_DELAY_MS = 16;

    List<T> itemList;

    BitmapDrawable hoverCell;
    Rect hoverBounds = new Rect();
    int hoverStartTop;
    int downY;
    int activePointerId = MotionEvent.INVALID_POINTER_ID;
    boolean cellIsMobile;
    int mobilePosition = INVALID_POSITION;
    int edgeScrollStep;

    public DynamicListView(Context context) {
        super(context);
        init(context);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
        edgeScrollStep = (int) (EDGE_SCROLL_STEP_DP * context.getResources().getDisplayMetrics().density);
        setOnItemLongClickListener(onItemLongClickListener);
    }

    public void setItemList(List<T> itemList) {
        this.itemList = itemList;
    }

    OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemList == null || position < 0 || position >= itemList.size()) {
                return false;
            }
            startDrag(view, position);
            return true;
        }
    };

    void startDrag(View view, int position) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        hoverCell = new BitmapDrawable(getResources(), bitmap);
        hoverStartTop = view.getTop();
        hoverBounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        hoverCell.setBounds(hoverBounds);

        mobilePosition = position;
        cellIsMobile = true;
        // Keeps a parent pager from taking the drag as a page swipe.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        postDelayed(edgeScroller, EDGE_SCROLL_DELAY_MS);
        invalidate();
    }

    void endDrag() {
        if (!cellIsMobile) {
            return;
        }
        cellIsMobile = false;
        mobilePosition = INVALID_POSITION;
        hoverCell = null;
        removeCallbacks(edgeScroller);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) event.getY();
                activePointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE:
                if (cellIsMobile) {
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex < 0) {
                        break;
                    }
                    int y = (int) event.getY(pointerIndex);
                    hoverBounds.offsetTo(hoverBounds.left, hoverStartTop + y - downY);
                    hoverCell.setBounds(hoverBounds);
                    invalidate();
                    swapWithNeighbourIfCrossed();
                    // The list itself must not scroll or fling with the finger while a row is
                    // carried.
                    return true;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(event.getActionIndex()) == activePointerId) {
                    endDrag();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Swaps the carried item with the item above or below once the middle of the hover picture has
     * passed that row's middle.
     */
    void swapWithNeighbourIfCrossed() {
        int hoverMiddle = hoverBounds.centerY();
        int target = INVALID_POSITION;

        View below = getVisibleRow(mobilePosition + 1);
        View above = getVisibleRow(mobilePosition - 1);
        if (below != null && hoverMiddle > (below.getTop() + below.getBottom()) / 2) {
            target = mobilePosition + 1;
        } else if (above != null && hoverMiddle < (above.getTop() + above.getBottom()) / 2) {
            target = mobilePosition - 1;
        }
        if (target == INVALID_POSITION) {
            return;
        }

        Collections.swap(itemList, mobilePosition, target);
        mobilePosition = target;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    /**
     * The row view shown for an item position, or null when the position is off screen or outside
     * the list.
     */
    View getVisibleRow(int position) {
        if (position < 0 || position >= itemList.size()) {
            return null;
        }
        return getChildAt(position - getFirstVisiblePosition());
    }

    /**
     * Scrolls the list while the hover picture touches its top or bottom edge, then checks for a
     * swap, since the rows moved under the picture. Runs about once a frame until the drag ends.
     */
    Runnable edgeScroller = new Runnable() {
        @Override
        public void run() {
            if (!cellIsMobile) {
                return;
            }
            int dy = 0;
            if (hoverBounds.top <= 0 && canScrollVertically(-1)) {
                dy = -edgeScrollStep;
            } else if (hoverBounds.bottom >= getHeight() && canScrollVertically(1)) {
                dy = edgeScrollStep;
            }
            if (dy != 0) {
                smoothScrollBy(dy, 0);
                swapWithNeighbourIfCrossed();
            }
            postDelayed(this, EDGE_SCROLL_DELAY_MS);
        }
    };

    /**
     * The carried row is left out here; the hover picture stands in for it.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (cellIsMobile && child == getChildAt(mobilePosition - getFirstVisiblePosition())) {
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverCell != null) {
            hoverCell.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        endDrag();
        super.onDetachedFromWindow();
    }
}
