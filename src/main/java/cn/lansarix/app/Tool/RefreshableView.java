package cn.lansarix.app.Tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh container. Its header sits above the child from the layout (a ListView or a
 * ScrollView) with no height. Pulling down while the child is at its top opens the header; letting
 * go past the header's full height starts the listener's onRefresh on a background thread, and
 * finishRefreshing (from any thread) closes the header again.
 */
public class RefreshableView extends LinearLayout {

    public interface PullToRefreshListener {
        void onRefresh();
    }

    private static final String TEXT_PULL = "Pull down to refresh";
    private static final String TEXT_RELEASE = "Release to refresh";
    private static final String TEXT_REFRESHING = "Refreshing...";

    private TextView mHeader;
    private int mHeaderHeight;
    private PullToRefreshListener mListener;

    private float mDownY;
    private boolean mDragging = false;
    private boolean mRefreshing = false;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText(TEXT_PULL);
        addView(mHeader, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * id is not used; it is kept for the callers' signature.
     */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        mListener = listener;
    }

    public void finishRefreshing() {
        post(new Runnable() {
            @Override
            public void run() {
                mRefreshing = false;
                setHeaderHeight(0);
                mHeader.setText(TEXT_PULL);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                mDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mDownY;
                if (!mDragging) {
                    if (dy <= 0 || !isContentAtTop()) {
                        // Measure the pull from where the child reached its top.
                        mDownY = ev.getRawY();
                        break;
                    }
                    mDragging = true;
                    // The child loses this gesture, so it neither scrolls nor clicks.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                int height = (int) Math.max(0, dy / 2);
                setHeaderHeight(height);
                mHeader.setText(height >= mHeaderHeight ? TEXT_RELEASE : TEXT_PULL);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mHeader.getLayoutParams().height >= mHeaderHeight && mListener != null) {
                        startRefreshing();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startRefreshing() {
        mRefreshing = true;
        setHeaderHeight(mHeaderHeight);
        mHeader.setText(TEXT_REFRESHING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mListener.onRefresh();
            }
        }).start();
    }

    private boolean isContentAtTop() {
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        return content == null || !content.canScrollVertically(-1);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeader.getLayoutParams();
        params.height = height;
        mHeader.setLayoutParams(params);
    }
}
