/*
 * Supplies rows from a list of maps to a SwipeListView; subclasses build each row in getView with
 * the shared inflater and list view.
 */
package com.tordalor.plan;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.tordalor.plan.swipelistview.SwipeListView;

import java.util.List;
import java.util.Map;

/**
 * 可滑动列表的适配器基类，子类实现getView
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {
	protected LayoutInflater mInflater;
	/**
	 * Held as passed, not copied, so count and items follow the caller's list.
	 */
	protected List<Map<String, Object>> mData;
	protected SwipeListView mSwipeListView;

	public BaseSwipeAdapter(Context context, List<Map<String, Object>> data, SwipeListView swipeListView) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		mSwipeListView = swipeListView;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
