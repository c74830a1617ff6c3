package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

// Stand-in for swipemenulistview's SwipeMenuListView: a horizontal swipe on a row shows the menu
// the creator made at the row's end (swiping back hides it); tapping an item calls the listener.
public class SwipeMenuListView extends ListView {
    /**
     * This stub has only DIRECTION_LEFT; the library also defines DIRECTION_RIGHT as -1.
     */
    public static final int DIRECTION_LEFT = 1;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private int direction = DIRECTION_LEFT;
    private int openPosition = INVALID_POSITION;
    private final int touchSlop;
    private float downX, downY;
    private int touchPosition;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            touchPosition = pointToPosition((int) downX, (int) downY);
            swiping = false;
        } else if (action == MotionEvent.ACTION_MOVE && !swiping && touchPosition != INVALID_POSITION) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiping = true;
                if (swipeListener != null) swipeListener.onSwipeStart(touchPosition);
                // The menu is shown or hidden all at once, as soon as the drag passes the slop,
                // instead of sliding out under the finger as in the library's view. For example,
                // with dx = -20 and direction 1 the product is negative, so a leftward drag opens
                // this row's menu and a rightward one closes any open menu.
                setOpenPosition(dx * direction < 0 ? touchPosition : INVALID_POSITION);
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        }
        if (swiping) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swiping = false;
                if (swipeListener != null) swipeListener.onSwipeEnd(touchPosition);
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setOpenPosition(int position) {
        openPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View menu = (View) getChildAt(i).getTag();
            if (menu != null) {
                menu.setVisibility(getFirstVisiblePosition() + i == openPosition ? VISIBLE : GONE);
            }
        }
    }

    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            View oldContent = row == null ? null : row.getChildAt(0);
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            } else {
                row.removeViewAt(1);
            }
            View content = adapter.getView(position, oldContent, row);
            if (content != oldContent) {
                row.removeAllViews();
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                row.addView(content, new LinearLayout.LayoutParams(0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height, 1));
            }
            View menu = buildMenu(position);
            menu.setVisibility(position == openPosition ? VISIBLE : GONE);
            // The menu is always added after the content, at the row's end, whatever the
            // direction. In the library, DIRECTION_RIGHT puts the menu at the row's start instead.
            row.addView(menu, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            row.setTag(menu);
            return row;
        }

        private View buildMenu(int position) {
            LinearLayout layout = new LinearLayout(getContext());
            SwipeMenu menu = new SwipeMenu();
            if (menuCreator != null) menuCreator.create(menu);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.background);
                button.setText(item.title);
                if (item.titleSize > 0) button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setTextColor(item.titleColor);
                final int index = i;
                button.setOnClickListener(v -> {
                    boolean keepOpen = menuItemClickListener != null
                            && menuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) setOpenPosition(INVALID_POSITION);
                });
                layout.addView(button, new LinearLayout.LayoutParams(
                        item.width > 0 ? item.width : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            return layout;
        }

        @Override public ListAdapter getWrappedAdapter() { return adapter; }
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

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }
}
