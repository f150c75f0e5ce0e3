package com.sg.drareto.ui.action;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sg.drareto.AppTestBase;
import com.sg.drareto.ui.R;


import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Helpers for the action and feeling screens' tests: groups and feelings set up through the app's requests, pulls. */
public abstract class JobSupport extends AppTestBase {

    /** The adapter that the app set, without the pull-to-refresh list's own header and footer rows. */
    protected static Adapter appAdapter(AbsListView list) {
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The content text of each of the app's rows (view id content_text), in order. */
    protected static java.util.List<String> contents(AbsListView list) {
        java.util.List<String> result = new java.util.ArrayList<>();
        Adapter adapter = appAdapter(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            result.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.content_text)).getText().toString());
        }
        return result;
    }

    /** Taps the row of the latest popup's list (view id list_view, or the popup's own ListView). */
    protected static void tapPopupRow(int position) {
        View content = latestPopup().getContentView();
        ListView list = content instanceof ListView ? (ListView) content : (ListView) content.findViewById(R.id.list_view);
        clickRow(list, position);
    }

    /** A finger dragging the pull-to-refresh view down (from the top) or up (at the list's end), then letting go. */
    protected static void pull(PullToRefreshBase<?> view, boolean down) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View inner = view.getRefreshableView();
        if (inner instanceof AbsListView) {
            // scrolled to the top, or to the last of the app's rows (the pull-to-refresh list adds its own footer row)
            AbsListView list = (AbsListView) inner;
            list.setSelection(down ? 0 : list.getCount() - (list instanceof ListView ? 2 : 1));
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        float x = view.getWidth() / 2f;
        float from = down ? 10 : view.getHeight() - 10;
        float step = down ? 60 : -60;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 15; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, from + 15 * step, 0));
    }
}
