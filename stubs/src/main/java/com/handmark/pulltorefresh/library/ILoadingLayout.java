// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), written for this app
// with only the members the app calls: the label setter that the app's refresh listeners use.
package com.handmark.pulltorefresh.library;

/** The labels of the pull indicators, as handed out by {@link PullToRefreshBase#getLoadingLayoutProxy()}. */
public interface ILoadingLayout {

	/** Shows the time of the last refresh under the indicator's label. */
	void setLastUpdatedLabel(CharSequence label);
}
