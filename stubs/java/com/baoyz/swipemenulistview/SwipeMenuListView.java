/*
 * Replacement for com.baoyz.swipemenulistview.SwipeMenuListView (SwipeMenuListView library),
 * written for this project. setAdapter wraps the app's adapter so each row is the app's row with
 * that row's menu (made by the SwipeMenuCreator) hidden beside it. A left swipe on a row shows
 * its menu (onSwipeStart / onSwipeEnd are called); a tap on a menu item closes the menu and calls
 * onMenuItemClick(position, menu, index); a plain tap on the row still reaches the
 * OnItemClickListener.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private OnSwipeListener swipeListener;

	private final int touchSlop;
	private float downX;
	private float downY;
	private int touchPosition = INVALID_POSITION;
	private boolean swiping;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		swipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new MenuAdapter(adapter));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			touchPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!swiping && touchPosition != INVALID_POSITION && -dx > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				if (swipeListener != null)
					swipeListener.onSwipeStart(touchPosition);
				// The list forgets this touch, so it neither scrolls nor counts it as a tap.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping)
				return true;
			break;
		case MotionEvent.ACTION_UP:
			// The menu appears all at once when the finger lifts, and every other visible row's
			// menu is hidden. The real list slides the row along with the finger as it moves.
			if (swiping) {
				swiping = false;
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (child instanceof MenuRow)
						((MenuRow) child).showMenu(getFirstVisiblePosition() + i == touchPosition);
				}
				if (swipeListener != null)
					swipeListener.onSwipeEnd(touchPosition);
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** A list row: the app's row, then its menu items (hidden until the row is swiped). */
	private class MenuRow extends LinearLayout {
		View content;
		final LinearLayout menuView;

		MenuRow(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			menuView = new LinearLayout(context);
			menuView.setOrientation(HORIZONTAL);
		}

		void bind(final int position, View newContent) {
			if (content != newContent) {
				removeAllViews();
				if (newContent.getParent() != null)
					((ViewGroup) newContent.getParent()).removeView(newContent);
				content = newContent;
				addView(content, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				addView(menuView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
			// A new menu is built and the creator called on every bind. No view type is set on the
			// menu, which the real library does.
			final SwipeMenu menu = new SwipeMenu();
			if (menuCreator != null)
				menuCreator.create(menu);
			menuView.removeAllViews();
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				TextView tv = new TextView(getContext());
				tv.setBackground(item.background);
				tv.setText(item.title);
				tv.setTextSize(item.titleSize);
				tv.setTextColor(item.titleColor);
				tv.setGravity(Gravity.CENTER);
				final int index = i;
				tv.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showMenu(false);
						if (menuItemClickListener != null)
							menuItemClickListener.onMenuItemClick(position, menu, index);
					}
				});
				// Not focusable, so the list still takes taps on the rest of the row.
				tv.setFocusable(false);
				menuView.addView(tv, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
			showMenu(false);
		}

		void showMenu(boolean show) {
			menuView.setVisibility(show ? VISIBLE : GONE);
		}
	}

	/** The app's adapter, each row wrapped in a MenuRow. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
			row.bind(position, adapter.getView(position, row.content, parent));
			return row;
		}

		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		public int getCount() {
			return adapter.getCount();
		}

		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
