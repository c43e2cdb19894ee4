/*
 * Fills in missing icons for the items behind a list view or gallery. The constructor takes the
 * view's adapter, unwrapping a HeaderViewListAdapter. The background loop treats each item as a
 * BaseIconBean and downloads its icon_url only when it has no drawable yet. It stores the result
 * in the bean and publishes progress, so onProgressUpdate refreshes the adapter and the listener
 * on the UI thread. stop halts the loop before the next item.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import cn.egame.terminal.snsforgame.bean.BaseIconBean;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.utils.Trace;

public class GetListIconAsyncTask extends BaseIconTask {

	private Gallery gallery;
	private volatile boolean isAlive = true;
	private AbsListView listView;
	private BaseAdapter adapter;

	/**
	 * Called on the UI thread after each icon is stored, and once more when the loop ends.
	 */
	public interface IRefreshListener {
		public void refresh();
	}

	private IRefreshListener listener;

	public GetListIconAsyncTask(AbsListView listView) {
		this.listView = listView;
		if (listView != null) {
			ListAdapter lAdapter = listView.getAdapter();
			if (lAdapter instanceof BaseAdapter) {
				adapter = (BaseAdapter) lAdapter;
			} else if (lAdapter instanceof HeaderViewListAdapter) {
				// With any other adapter type, adapter stays null and doInBackground downloads
				// nothing.
				adapter = (BaseAdapter) ((HeaderViewListAdapter) lAdapter)
						.getWrappedAdapter();
			}
		}
	}

	public GetListIconAsyncTask(Gallery gallery) {
		this.gallery = gallery;
		if (gallery != null) {
			SpinnerAdapter lAdapter = gallery.getAdapter();
			if (lAdapter instanceof BaseAdapter) {
				adapter = (BaseAdapter) lAdapter;
			} else if (lAdapter instanceof HeaderViewListAdapter) {
				adapter = (BaseAdapter) ((HeaderViewListAdapter) lAdapter)
						.getWrappedAdapter();
			}
		}
	}

	public void setListener(IRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... args) {
		Log.i("icon", "start");
		if (adapter != null && (listView != null || gallery != null)) {
			for (int i = 0; i < adapter.getCount(); i++) {
				if (!isAlive) {
					return null;
				}
				BaseIconBean bean = (BaseIconBean) adapter.getItem(i);
				// Beans that already hold a drawable are skipped, so running the task again
				// fetches only the icons still missing.
				if (bean.getDrawable() == null) {
					try {
						BitmapDrawable drawable = HttpConnect
								.getHttpDrawable(bean.getIcon_url());
						if (drawable != null) {
							bean.setDrawable(drawable);
							// The value is ignored; each call only triggers an adapter refresh and
							// a listener callback.
							publishProgress(0);
						}
					} catch (Exception e) {
						Trace.w("SNS_SDK", e.getLocalizedMessage());
					}
				}
			}
		}
		// The last refresh also goes through onProgressUpdate, on the UI thread.
		if (listener != null) {
			publishProgress(0);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (adapter != null) {
			// notifyDataSetChanged makes visible rows rebind and pick up the drawable just stored
			// in their bean.
			adapter.notifyDataSetChanged();
		}
		if (listener != null) {
			listener.refresh();
		}
	}

	@Override
	public void stop() {
		isAlive = false;
	}
}
