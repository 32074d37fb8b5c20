// Stand-in for the XListView library (me.maxwin.view.XListView), written for this app from its
// callers only. It offers "load more" paging through a footer row; pull to refresh is accepted
// but does nothing.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a "load more" footer. While loading is enabled, the listener's onLoadMore runs
 * when the footer is tapped or the list shows its last row, at most once until
 * setPullLoadEnable(true) is called again. Disabling loading removes the footer.
 */
public class XListView extends ListView {

	/**
	 * Receives the list's paging requests. onRefresh is never called by this stand-in.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private TextView footer;
	private boolean footerAdded = false;
	private boolean loadEnabled = false;
	private boolean loading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		footer.setPadding(padding, padding, padding, padding);
		footer.setText("Load more");
		// The footer handles its own taps, so the list's item click listener never sees it.
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// A caller's setOnScrollListener replaces this listener and stops loading at the end of
		// the list; the library's XListView keeps its own listener and passes scroll events on.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The footer is the last row, so this fires once it comes into view.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadMore();
				}
			}
		});
	}

	/**
	 * Pull to refresh is not offered; the flag is accepted and ignored.
	 */
	public void setPullRefreshEnable(boolean enable) {
	}

	/**
	 * Enabling shows the footer and allows one more onLoadMore; disabling removes the footer.
	 */
	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		if (enable) {
			loading = false;
			footer.setText("Load more");
			if (!footerAdded) {
				addFooterView(footer, null, false);
				footerAdded = true;
			}
		} else if (footerAdded) {
			removeFooterView(footer);
			footerAdded = false;
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	private void loadMore() {
		if (!loadEnabled || loading || listener == null) {
			return;
		}
		loading = true;
		footer.setText("Loading...");
		listener.onLoadMore();
	}
}
