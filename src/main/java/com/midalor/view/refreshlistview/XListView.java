/*
 * Adds a pull-down header and a pull-up footer to a ListView: onTouchEvent grows the header's
 * visible height when the finger drags down at the top, or the footer content's bottom margin when
 * it drags up at the bottom. On release, a pull past the threshold calls onRefresh or onLoadMore,
 * and the caller ends it with stopRefresh or stopLoadMore. mPullRefreshing and mPullLoading keep a
 * second callback from firing while one load is still open. The footer stays hidden and inert
 * until setPullLoadEnable(true).
 */
package com.midalor.view.refreshlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midalor.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * These states pick what setHeaderState and setFooterState show: NORMAL shows the pull hint,
	 * READY means a release now starts a load, and LOADING swaps the arrow or hint for a progress
	 * bar.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	// The header and footer move by 1/1.8 of the finger's move.
	private static final float OFFSET_RADIO = 1.8f;
	// How far, in dp, the footer must be pulled up to load more.
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no start point yet; any action other than down or move resets it.
	 */
	private float mLastY = -1;

	// The header's visible part is the height of mHeaderContainer; its content sits at the bottom.
	private View mHeaderContainer;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * The threshold a pull must pass to refresh, and also the height the header holds while it
	 * refreshes.
	 */
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	// The footer is pulled up by the bottom margin of its content.
	private LinearLayout mFooterView;
	private View mFooterContainer;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading = false;
	/**
	 * PULL_LOAD_MORE_DELTA in pixels; for example, at density 2 it is 100 px.
	 */
	private int mPullLoadDelta;

	public XListView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		LinearLayout headerView = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		// A height of 0 keeps the header out of sight until it is pulled.
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderViewHeight = mHeaderContainer.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		addHeaderView(headerView);

		mFooterView = new LinearLayout(context);
		mFooterContainer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterView.addView(mFooterContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterContent = mFooterContainer.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterContainer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterContainer.findViewById(R.id.xlistview_footer_hint_textview);
		addFooterView(mFooterView);

		mPullLoadDelta = (int) (PULL_LOAD_MORE_DELTA * getResources().getDisplayMetrics().density);
		// The list starts with the footer hidden, so a caller must enable it before more can be
		// loaded.
		setPullLoadEnable(false);
	}

	/**
	 * Shows or hides the footer; a shown footer also loads more when tapped.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// A height of 0 hides the footer but leaves it added to the list.
		mFooterContainer.getLayoutParams().height = enable ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
		mFooterContainer.requestLayout();
		if (enable) {
			// Enabling also clears a load-more flag that stopLoadMore never cleared.
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterView.setOnClickListener(null);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/** The text after "last updated" in the header. */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/** Closes the header after a refresh. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	/** Ends loading more; the footer shows its hint again. */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A down taken by a row's child never reaches here, so the first move sets the start.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header moves only while the first row shows. For example, a 36 px move down adds
			// 20 px (36 / 1.8). The height check lets an upward move shrink a header that is
			// already open.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// At the top a pull down opens the header.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				// During a refresh the header keeps its LOADING look even while it is dragged.
				if (!mPullRefreshing) {
					setHeaderState(getHeaderHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
				}
				// This keeps the list at its first row, so the drag opens the header instead of
				// scrolling the rows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				// At the bottom a pull up lifts the footer.
				setFooterMargin((int) (getFooterMargin() - deltaY / OFFSET_RADIO));
				// deltaY is negative for an upward move, so the margin grows. For example, -90 px
				// raises it by 50.
				setFooterState(getFooterMargin() > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only when the header is pulled taller than its content and none
				// is already running.
				if (!mPullRefreshing && getHeaderHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// While refreshing the whole header stays shown; the listener may have stopped it.
				setHeaderHeight(mPullRefreshing ? mHeaderViewHeight : 0);
			}
			// The footer is reset to a margin of 0 on every release, whether or not a load began.
			if (mEnablePullLoad && getFooterMargin() > 0) {
				if (!mPullLoading && getFooterMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				setFooterMargin(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// This guard covers both the release and a footer tap, so only one onLoadMore fires per
		// load.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Heights below 0 are clamped, because pushing an open header back up can give a negative
		// sum.
		mHeaderContainer.getLayoutParams().height = Math.max(height, 0);
		mHeaderContainer.requestLayout();
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// The arrow is turned 180 degrees to show that a release now will refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private int getFooterMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin = Math.max(margin, 0);
		mFooterContent.requestLayout();
	}

	private void setFooterState(int state) {
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}
}
