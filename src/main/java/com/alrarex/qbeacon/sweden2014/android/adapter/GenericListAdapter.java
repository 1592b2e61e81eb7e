package com.alrarex.qbeacon.sweden2014.android.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import com.alrarex.qbeacon.sweden2014.android.util.ThreadUtils;

import java.util.Collections;
import java.util.List;

/**
 * Base for list adapters that hold a replaceable item list; subclasses supply getView, and the
 * list is never null.
 */
public abstract class GenericListAdapter<T> extends BaseAdapter {

	private List<T> items = Collections.emptyList();

	private final Context context;

	/**
	 * Stores the items (an empty list for null) and refreshes the list
	 * 
	 * @param items
	 *            The items to show
	 */
	public void setItems(List<T> items) {
		// Adapter data must only change on the main thread, or the list view can read a count that
		// no longer matches the items.
		ThreadUtils.ensureMainThread();
		if (items == null)
			this.items = Collections.emptyList();
		else
			this.items = items;
		// Tells the attached list to re-query count and views after the swap.
		notifyDataSetChanged();
	}

	public GenericListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		// Throws if position is outside 0..getCount()-1.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across setItems calls.
		return position;
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * Caches child lookups per row view so repeated binds skip findViewById.
	 */
	public static class ViewFinder {

		/**
		 * Finds a View that was identified by the id attribute from the XML
		 * 
		 * @param containerView
		 *            The root view that will be searched
		 * @param id
		 *            The view identifier
		 * @return The view if found or null otherwise
		 */
		@SuppressWarnings("unchecked")
		public static <T extends View> T findView(View containerView, int id) {

			// The container's tag is reserved for this cache; any other tag object here would fail
			// the cast.
			SparseArray<View> viewHolder = (SparseArray<View>) containerView
					.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				containerView.setTag(viewHolder);
			}

			View childView = viewHolder.get(id);

			if (childView == null) {
				childView = containerView.findViewById(id);
				// A missing id is cached as null too, but stays null so the search is repeated
				// next time.
				viewHolder.put(id, childView);
			}

			return (T) childView;
		}
	}
}
