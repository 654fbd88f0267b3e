/*
 * A ListView whose rows slide their front layer (R.id.one) left on a horizontal drag to show the
 * buttons in the back layer (R.id.back). onInterceptTouchEvent records the press and claims the
 * gesture once it turns horizontal. onTouchEvent then moves the front layer and snaps it open or
 * shut on release. mOpenFront remembers the last row slid open, and a press on another row slides
 * it shut.
 */
package com.tordalor.plan.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tordalor.plan.R;

/**
 * 每行由后面的按钮层(back)和前面的内容层(one)组成，横向滑动一行时把内容层移开，露出按钮
 */
public class SwipeListView extends ListView {
	private static final int ANIMATION_TIME = 200;

	private BaseSwipeListViewListener mListener;
	private final int mSlop;
	private float mDownX, mDownY;
	private float mStartX;		//按下时内容层的位移
	private View mFront;		//正在滑动的内容层
	private View mOpenFront;	//已打开的内容层
	private boolean mSwiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mListener = listener;
	}

	//把该行的内容层移回原处
	public void closeAnimate(int position) {
		View row = getRow(position);
		if (row != null) {
			slide(row.findViewById(R.id.one), 0);
		}
	}

	//移除该行，动画结束后通知onDismiss
	public void dismiss(final int position) {
		final View row = getRow(position);
		// A row that is off screen has no view to fade, so the listener is told at once.
		if (row == null) {
			notifyDismiss(position);
			return;
		}
		row.animate().alpha(0).setDuration(ANIMATION_TIME).withEndAction(new Runnable() {
			public void run() {
				// The list reuses row views for other items, so the fade and the slide are undone
				// before reuse.
				row.setAlpha(1);
				View front = row.findViewById(R.id.one);
				front.setTranslationX(0);
				if (mOpenFront == front) {
					mOpenFront = null;
				}
				notifyDismiss(position);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			View row = getRow(pointToPosition((int) mDownX, (int) mDownY));
			mFront = row == null ? null : row.findViewById(R.id.one);
			// A drag on an open row starts from its current offset rather than from zero.
			mStartX = mFront == null ? 0 : mFront.getTranslationX();
			if (mOpenFront != null && mOpenFront != mFront) {
				slide(mOpenFront, 0);
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
			mSwiping = true;
			// Returning true takes the rest of the gesture from the child views, so onTouchEvent
			// receives it.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
			mSwiping = true;
		}
		if (!mSwiping) {
			return super.onTouchEvent(ev);
		}
		float width = getOpenWidth(mFront);
		// The offset is clamped to [-width, 0]. With width 160, a start of -160 and a 50 px drag
		// right, it is -110; on release -110 < -80, so the row snaps open to -160.
		float x = Math.max(-width, Math.min(0, mStartX + ev.getX() - mDownX));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mFront.setTranslationX(x);
			break;
		case MotionEvent.ACTION_UP:
			mSwiping = false;
			slide(mFront, x < -width / 2 ? -width : 0);
			break;
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			slide(mFront, mStartX);
			break;
		}
		return true;
	}

	private boolean isSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		// A swipe needs a front layer under the press and motion past the slop that is more
		// horizontal than vertical; otherwise the list scrolls.
		return mFront != null && dx > mSlop && dx > Math.abs(ev.getY() - mDownY);
	}

	private View getRow(int position) {
		return position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
	}

	//按钮层中可见按钮的总宽度
	private float getOpenWidth(View front) {
		// Front and back must share a parent. Hidden buttons add no width, and with none visible
		// the row cannot open.
		ViewGroup back = (ViewGroup) ((View) front.getParent()).findViewById(R.id.back);
		int width = 0;
		for (int i = 0; i < back.getChildCount(); i++) {
			if (back.getChildAt(i).getVisibility() == View.VISIBLE) {
				width += back.getChildAt(i).getWidth();
			}
		}
		return width;
	}

	private void slide(View front, float x) {
		front.animate().translationX(x).setDuration(ANIMATION_TIME);
		// mOpenFront changes when the slide starts, not when its animation ends.
		if (x != 0) {
			mOpenFront = front;
		} else if (mOpenFront == front) {
			mOpenFront = null;
		}
	}

	private void notifyDismiss(int position) {
		if (mListener != null) {
			mListener.onDismiss(new int[] { position });
		}
	}
}
