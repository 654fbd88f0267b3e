package com.tordalor.plan.swipelistview;

/**
 * SwipeListView的回调，默认不做处理
 */
public class BaseSwipeListViewListener {

	//行被移除后调用，位置从大到小
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
