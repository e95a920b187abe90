package org.zaltelio.download.util;

import android.widget.BaseAdapter;

/**
 * Base of the download list adapters.
 */
public abstract class MyBaseAdapter extends BaseAdapter {
}
