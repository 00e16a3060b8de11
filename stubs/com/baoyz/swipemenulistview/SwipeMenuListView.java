// Stand-in for the SwipeMenuListView library's com.baoyz.swipemenulistview.SwipeMenuListView: a ListView whose rows open the creator's menu on a sideways swipe (or smoothOpenMenu) and report the tapped item.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

public class SwipeMenuListView extends ListView {
    /** Swipe left to open: the menu sits at the row's right end. */
    public static final int DIRECTION_LEFT = 1;
    /** Swipe right to open: the menu sits at the row's left end. */
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private Interpolator openInterpolator, closeInterpolator;
    private int direction = DIRECTION_LEFT;
    private int openPosition = INVALID_POSITION;
    private final int touchSlop;
    private float downX, downY;
    private int downPosition;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) { this.menuCreator = menuCreator; }
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) { onMenuItemClickListener = listener; }
    public void setSwipeDirection(int direction) { this.direction = direction; }
    public void setOpenInterpolator(Interpolator interpolator) { openInterpolator = interpolator; }
    public void setCloseInterpolator(Interpolator interpolator) { closeInterpolator = interpolator; }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Opens the menu of the row at this adapter position, closing any other. */
    public void smoothOpenMenu(int position) {
        // Unlike the library, which ignores a position outside the visible rows, this stub keeps
        // it in openPosition, so that row's menu opens when the adapter next binds it.
        smoothCloseMenu();
        openPosition = position;
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof Row) ((Row) child).setOpen(true, true);
    }

    public void smoothCloseMenu() {
        View child = getChildAt(openPosition - getFirstVisiblePosition());
        if (openPosition != INVALID_POSITION && child instanceof Row) ((Row) child).setOpen(false, true);
        openPosition = INVALID_POSITION;
    }

    /** A sideways move over a row opens (in the swipe direction) or closes its menu instead of scrolling or clicking. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            swiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping && downPosition != INVALID_POSITION) {
            float dx = ev.getX() - downX;
            // The library's rows follow the finger and open only when released past half the
            // menu's width or flung; this stub opens or closes the menu at once, as soon as the
            // move passes the touch slop and is wider than it is tall.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiping = true;
                if (dx * direction < 0) smoothOpenMenu(downPosition);
                else smoothCloseMenu();
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        }
        return swiping || super.dispatchTouchEvent(ev);
    }

    /** One list row: the menu behind, the adapter's own view in front, slid aside while the menu is open. */
    private final class Row extends FrameLayout {
        final View content;
        final LinearLayout menuView;
        int position;

        Row(View content) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            menuView = new LinearLayout(getContext());
            addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    direction == DIRECTION_LEFT ? Gravity.END : Gravity.START));
            addView(content);
        }

        /** The menu is built when it opens, so the creator sees the laid-out sizes it reads. */
        void setOpen(boolean open, boolean animate) {
            int width = 0;
            menuView.removeAllViews();
            if (open) {
                // The library sets the row's view type on each menu so the creator can vary menus
                // per row; this stub's menus carry no view type.
                final SwipeMenu menu = new SwipeMenu(getContext());
                if (menuCreator != null) menuCreator.create(menu);
                List<SwipeMenuItem> items = menu.getMenuItems();
                for (int i = 0; i < items.size(); i++) {
                    final int index = i;
                    SwipeMenuItem item = items.get(i);
                    ImageView view = new ImageView(getContext());
                    view.setBackground(item.getBackground());
                    view.setImageDrawable(item.getIcon());
                    view.setScaleType(ImageView.ScaleType.CENTER);
                    view.setContentDescription(item.getName());
                    // As in the library, a listener answering false lets the menu close.
                    view.setOnClickListener(v -> {
                        if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(position, menu, index))
                            smoothCloseMenu();
                    });
                    menuView.addView(view, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                    width += item.getWidth();
                }
            }
            float x = direction == DIRECTION_LEFT ? -width : width;
            if (animate) content.animate().translationX(x).setInterpolator(open ? openInterpolator : closeInterpolator);
            else content.setTranslationX(x);
        }
    }

    /** Hands out the wrapped adapter's rows inside Rows; everything else is the wrapped adapter's. */
    private final class MenuAdapter implements ListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = (Row) convertView;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) row = new Row(content);
            row.position = position;
            row.setOpen(position == openPosition, false);
            return row;
        }

        @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return adapter.getCount(); }
        @Override public Object getItem(int position) { return adapter.getItem(position); }
        @Override public long getItemId(int position) { return adapter.getItemId(position); }
        @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
        @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
        @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
        @Override public boolean isEmpty() { return adapter.isEmpty(); }
    }
}
