// Replacement for the maker's widget library class tonpeWidget.RefreshLayout: a SwipeRefreshLayout whose ListView
// asks for more (OnLoadListener) when the user scrolls it to the bottom, showing a footer while loading.
package tonpeWidget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private ListView mListView;
    private View mFooter;
    private OnLoadListener mOnLoadListener;
    private boolean mLoading;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFooterView(Context context, ListView listView, int layoutRes) {
        mListView = listView;
        mFooter = LayoutInflater.from(context).inflate(layoutRes, listView, false);
        listView.setOnScrollListener(this);
    }

    public void setHeaderView(View view) {
        mListView.addHeaderView(view);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        if (mListView != null && loading != mLoading) {
            if (loading) {
                mListView.addFooterView(mFooter, null, false);
            } else {
                mListView.removeFooterView(mFooter);
            }
        }
        mLoading = loading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && mOnLoadListener != null && !mLoading && !isRefreshing()
                && view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
