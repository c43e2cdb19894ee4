/*
 * Downloads one drawable per target view, using each view's tag text as the URL, and posts each
 * result back through a Handler. Each constructor fills one of three target collections, and
 * doInBackground works on the first non-null one. setType picks image, background or circular
 * background, setBounds sets the size passed to the download, and the listener is told after each
 * icon and once more at the end. These setters must run before execute. stop only sets a flag that
 * is checked before each view, so a download in progress still finishes.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.utils.CommunityUtils;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.util.List;

public class GetIconAsyncTask extends BaseIconTask {
	/**
	 * In the ImageView path any value other than 1 or 2 sets the image; in the View paths anything
	 * but 2 sets the background.
	 */
	public static final int TYPE_IMAGEDRAWABLE = 0;
	public static final int TYPE_BACKGROUND = 1;
	public static final int TYPE_BACKGROUND_CIRCLE = 2;

	/**
	 * Volatile because stop writes it on the caller's thread while the worker loop reads it.
	 */
	private volatile boolean isAlive = true;
	private int type;
	private View[] views;
	private ImageView[] imageViews;
	/**
	 * Stay 0 unless setBounds is called before execute.
	 */
	private int width;
	private int height;
	private GetListIconAsyncTask.IRefreshListener listener;
	private Handler mHandler;
	private int defaultResId;
	private List<ImageView> viewList;

	public GetIconAsyncTask(int def, View... views) {
		this.views = views;
		// A no-argument Handler binds to the constructing thread's Looper, so the task must be
		// built on the UI thread for posted view updates to run there.
		this.mHandler = new Handler();
		this.defaultResId = def;
	}

	public GetIconAsyncTask(int def, ImageView... imageView) {
		this.imageViews = imageView;
		this.mHandler = new Handler();
		this.defaultResId = def;
	}

	public GetIconAsyncTask(int def, List<ImageView> views) {
		this.viewList = views;
		this.mHandler = new Handler();
		this.defaultResId = def;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setListener(final GetListIconAsyncTask.IRefreshListener listener) {
		this.listener = listener;
	}

	public void setBounds(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	protected String doInBackground(String... args) {
		if (views != null) {
			setView();
		} else if (imageViews != null) {
			setImageView();
		} else if (viewList != null) {
			setViewList();
		}

		return null;
	}

	private void setImageView() {
		for (final ImageView iv : imageViews) {
			if (!isAlive) {
				return;
			}
			try {
				Object object = iv.getTag();
				// An ImageView with a null tag is skipped and gets no default image.
				if (object != null) {
					final BitmapDrawable drawable = HttpConnect.getHttpDrawable(
							object.toString(), width, height);
					if (drawable != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								switch (type) {
								case TYPE_BACKGROUND:
									iv.setBackgroundDrawable(drawable);
									break;
								case TYPE_BACKGROUND_CIRCLE:
									iv.setBackgroundDrawable(new BitmapDrawable(
											iv.getResources(), CommunityUtils
													.toRoundBitmap(drawable
															.getBitmap())));
									break;
								default:
									iv.setImageDrawable(drawable);
									break;
								}
								iv.startAnimation(AnimationUtils.loadAnimation(
										iv.getContext(), android.R.anim.fade_in));
								// Fires after every icon that loads, in addition to the final call
								// in onPostExecute.
								if (listener != null) {
									listener.refresh();
								}
							}
						});
					}
				}
			} catch (Exception e) {
				// Only TYPE_BACKGROUND falls back to defaultResId; other types leave the view as
				// it was.
				Trace.w("SNS_SDK", e.getLocalizedMessage());
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						switch (type) {
						case TYPE_BACKGROUND:
							iv.setBackgroundResource(defaultResId);
							break;

						default:
							break;
						}
					}
				});
			}
		}
	}

	private void setView() {
		for (final View view : views) {
			if (!isAlive) {
				return;
			}
			try {
				// Unlike the ImageView path, a null tag here throws inside the try, so it is
				// logged and the loop moves on.
				final BitmapDrawable drawable = HttpConnect
						.getHttpDrawable(view.getTag().toString(), width,
								height);
				if (drawable != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (type == TYPE_BACKGROUND_CIRCLE) {
								view.setBackgroundDrawable(new BitmapDrawable(
										view.getResources(),
										CommunityUtils.toRoundBitmap(drawable.getBitmap())));
							} else {
								view.setBackgroundDrawable(drawable);
							}
							view.startAnimation(AnimationUtils.loadAnimation(
									view.getContext(), android.R.anim.fade_in));
							if (listener != null) {
								listener.refresh();
							}
						}
					});
				}

			} catch (Exception e) {
				Trace.w("SNS_SDK", e.getLocalizedMessage());
			}
		}
	}

	private void setViewList() {
		for (final View view : viewList) {
			if (!isAlive) {
				return;
			}
			try {
				final BitmapDrawable drawable = HttpConnect
						.getHttpDrawable(view.getTag().toString(), width,
								height);
				if (drawable != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (type == TYPE_BACKGROUND_CIRCLE) {
								view.setBackgroundDrawable(new BitmapDrawable(
										view.getResources(),
										CommunityUtils.toRoundBitmap(drawable.getBitmap())));
							} else {
								view.setBackgroundDrawable(drawable);
							}
							view.startAnimation(AnimationUtils.loadAnimation(
									view.getContext(), android.R.anim.fade_in));
							if (listener != null) {
								listener.refresh();
							}
						}
					});
				}

			} catch (Exception e) {
				Trace.w("SNS_SDK", e.getLocalizedMessage());
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs even when stop ended the loop early, because stop does not cancel the task.
		if (listener != null) {
			listener.refresh();
		}
	}

	@Override
	public void stop() {
		// Does not call cancel; onPostExecute still runs.
		isAlive = false;
	}
}
