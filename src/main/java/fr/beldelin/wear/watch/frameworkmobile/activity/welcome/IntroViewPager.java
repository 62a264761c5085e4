/*
 * Lets the welcome carousel lock paging while still noticing attempts to move on. While swiping is
 * allowed, every touch goes to the ViewPager as usual. When swiping is refused, interception is
 * off and onTouchEvent consumes the gesture itself. It watches for a leftward drag past the touch
 * slop and calls the listener at most once per gesture.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.welcome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be refused; a swipe toward the next page while refused is reported
 * to the listener, once per gesture.
 */
public class IntroViewPager extends ViewPager {

    private final int mSlop;
    private boolean mCanSwipe = true;
    private boolean mReported;
    private float mDownX;
    private OnNextPageRequestedListener mListener;

    public interface OnNextPageRequestedListener {
        void onRequestedNextPageBlocked();
    }

    public IntroViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void canSwipe(final boolean canSwipe) {
        mCanSwipe = canSwipe;
    }

    public void setOnNextPageRequestedListener(final OnNextPageRequestedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // While locked, the pager does not intercept, so child views still receive their taps.
        return mCanSwipe && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (mCanSwipe) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mReported = false;
        } else if (!mReported && mDownX - event.getX() > mSlop && mListener != null) {
            mReported = true;
            mListener.onRequestedNextPageBlocked();
        }
        // Returning true keeps the rest of the gesture coming to this view, so its move events can
        // be checked.
        return true;
    }
}
