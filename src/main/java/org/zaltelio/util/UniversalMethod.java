package org.zaltelio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.zaltelio.login.AnimCommon;
import org.zaltelio.login.LoginActivity;
import org.zaltelio.networkschool.MainApplication;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.other.FeedBackActivity;

/**
 * Helpers used all over the app: network state, the stored login, notices and dialogs, and
 * formatting.
 */
public class UniversalMethod {

	/** The notice on screen, so that a new one replaces it. */
	private static WeakReference<View> lastNotice;

	/** Whether a network connection is up. */
	public static boolean checkNet(Context context) {
		return connectedNetwork(context) != null;
	}

	/** Whether the connection that is up is Wi-Fi. */
	public static boolean isWifi(Context context) {
		NetworkInfo info = connectedNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The active network when it is connected, else null. */
	private static NetworkInfo connectedNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}

	/** Whether a reply of HttpClients came from the server (the request did not fail). */
	public static boolean IsConOk(String jsonStr) {
		return jsonStr != null && jsonStr.length() > 0
				&& !jsonStr.equals(HttpClients.NET_ERROR);
	}

	/** User name of the stored login (prefs UserInfo/UserName), or null. */
	public static String getUserName() {
		return getLoginData("UserName");
	}

	/** Password of the stored login (prefs UserInfo/PassWord), or null. */
	public static String getPassword() {
		return getLoginData("PassWord");
	}

	private static String getLoginData(String key) {
		MainApplication app = MainApplication.getInstance();
		if (app == null) {
			return null;
		}
		return new SharedPreferencesDispose(app).getLoginData("UserInfo", key);
	}

	/**
	 * Shows msg for a moment at the top of the layout with id layoutId in the screen of context
	 * (or of the screen that hosts it, for a tab). Without such a layout it shows as a toast.
	 * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG.
	 */
	public static void showNotify(final Context context, final int layoutId,
			final int duration, final String msg) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showNotify(context, layoutId, duration, msg);
				}
			});
			return;
		}
		final ViewGroup container = findContainer(context, layoutId);
		if (container == null) {
			Toast.makeText(context.getApplicationContext(), msg,
					duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			return;
		}
		View previous = lastNotice == null ? null : lastNotice.get();
		if (previous != null && previous.getParent() instanceof ViewGroup) {
			((ViewGroup) previous.getParent()).removeView(previous);
		}
		final View notice = LayoutInflater.from(context).inflate(R.layout.view_notify,
				container, false);
		((TextView) notice.findViewById(R.id.notify_text)).setText(msg);
		if (container instanceof LinearLayout) {
			container.addView(notice, 0);
		} else {
			container.addView(notice);
		}
		lastNotice = new WeakReference<View>(notice);
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(300);
		notice.startAnimation(animation);
		notice.postDelayed(new Runnable() {
			public void run() {
				if (notice.getParent() instanceof ViewGroup) {
					((ViewGroup) notice.getParent()).removeView(notice);
				}
			}
		}, duration == Toast.LENGTH_LONG ? 3500 : 2000);
	}

	private static ViewGroup findContainer(Context context, int layoutId) {
		if (layoutId == 0 || !(context instanceof Activity)) {
			return null;
		}
		Activity activity = (Activity) context;
		while (activity != null) {
			View view = activity.findViewById(layoutId);
			if (view instanceof ViewGroup) {
				return (ViewGroup) view;
			}
			activity = activity.getParent();
		}
		return null;
	}

	/** Shows msg as a short toast. */
	public static void toastShow(final String msg) {
		final MainApplication app = MainApplication.getInstance();
		if (app == null) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
	}

	/** Fades the view in over ms milliseconds. */
	public static void animate(View view, int ms) {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(ms);
		view.startAnimation(animation);
	}

	/** Asks the user to log in; yes opens the login screen in place of this one. */
	public static void showLogingDialog(final Context context) {
		showDialog(context, "提示", "您还没有登录，是否现在登录？", "登录", "取消",
				new Runnable() {
					public void run() {
						Activity activity = topActivity(context);
						if (activity != null) {
							activity.finish();
						}
						AnimCommon.set(R.anim.slide_up_in, R.anim.slide_down_out);
						if (activity != null) {
							activity.startActivity(new Intent(activity, LoginActivity.class));
						} else {
							Intent intent = new Intent(context, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}
				});
	}

	/** Tells msg about a course the user has not bought; yes opens the feedback screen to contact the staff. */
	public static void showACourseIsNullDialog(final Context context, String msg) {
		showDialog(context, "提示", msg, "联系客服", "取消", new Runnable() {
			public void run() {
				AnimCommon.set(R.anim.push_up_in, R.anim.push_up_out);
				Intent intent = new Intent(context, FeedBackActivity.class);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		});
	}

	/** Shows a text with a title and an OK button. */
	public static void showPromptDialog(Context context, String title, String msg) {
		showDialog(context, title, msg, "确定", null, null);
	}

	/** Asks before clearing the cached data, and clears it on yes. */
	public static void showCleanDataDialog(final Context context) {
		showDialog(context, "清除缓存", "确定要清除缓存数据吗？", "确定", "取消", new Runnable() {
			public void run() {
				DataCleanManager.cleanCacheData(context);
				toastShow("缓存数据已清除");
			}
		});
	}

	/** Asks before clearing the play history; yes sends what 1 to the handler. */
	public static void showCleanPlayRecordedDialog(Context context, final Handler handler) {
		showDialog(context, "清空播放记录", "确定要清空全部播放记录吗？", "确定", "取消",
				new Runnable() {
					public void run() {
						handler.sendEmptyMessage(1);
					}
				});
	}

	/**
	 * Shows view_dialog_prompt. Without noText there is only the yes button; onYes (may be null)
	 * runs after the dialog closes on yes.
	 */
	private static void showDialog(Context context, String title, String msg, String yesText,
			String noText, final Runnable onYes) {
		Activity activity = topActivity(context);
		if (activity != null && activity.isFinishing()) {
			return;
		}
		Context dialogContext = activity != null ? activity : context;
		View view = LayoutInflater.from(dialogContext).inflate(R.layout.view_dialog_prompt, null);
		((TextView) view.findViewById(R.id.dialog_title)).setText(title);
		((TextView) view.findViewById(R.id.dialog_content)).setText(msg);
		final AlertDialog dialog = new AlertDialog.Builder(dialogContext).setView(view).create();
		TextView yes = (TextView) view.findViewById(R.id.dialog_yes);
		yes.setText(yesText);
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (onYes != null) {
					onYes.run();
				}
			}
		});
		TextView no = (TextView) view.findViewById(R.id.dialog_no);
		if (noText == null) {
			no.setVisibility(View.GONE);
		} else {
			no.setText(noText);
			no.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}

	/** The activity of context, or the one hosting it when it is a tab; null when context is no activity. */
	static Activity topActivity(Context context) {
		if (!(context instanceof Activity)) {
			return null;
		}
		Activity activity = (Activity) context;
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		return activity;
	}

	/** Milliseconds as "mm:ss", or "hh:mm:ss" from one hour on. */
	public static String converLongTimeToStr(long time) {
		long seconds = time / 1000;
		long hour = seconds / 3600;
		long minute = seconds % 3600 / 60;
		long second = seconds % 60;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}

	/** A byte count as B, KB, MB or GB. */
	public static String dataSize(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024f) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / (1024f * 1024f)) + "MB";
		}
		return format.format(size / (1024f * 1024f * 1024f)) + "GB";
	}

	/** Today's date as yyyy-MM-dd. */
	public static String dateTotime() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * Prefix of option i (0 to 5) of a question of the given type: "1、" to "6、" for type 0
	 * (Japanese/Korean single choice), "A、" to "F、" for types 1 to 3 (choice), else "".
	 */
	public static String getOptionStartStr(int i, int type) {
		if (i < 0 || i > 5) {
			return "";
		}
		if (type == 0) {
			return (i + 1) + "、";
		} else if (type == 1 || type == 2 || type == 3) {
			return (char) ('A' + i) + "、";
		}
		return "";
	}

	/** Name of a question type. */
	public static String getExamTypeStr(int typeId) {
		switch (typeId) {
		case 0:
			return "单选题（日/韩）";
		case 1:
			return "单选题";
		case 2:
			return "多选题";
		case 3:
			return "不定项题";
		case 4:
			return "判断题";
		case 5:
			return "填空题（报关员）";
		case 6:
			return "填空题";
		case 7:
		case 8:
			return "论述题";
		}
		return "";
	}

	/**
	 * Sets the grid's height to that of all its rows, so that it shows every item inside a
	 * scrolling parent.
	 */
	public static void setListViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		if (gridView.getNumColumns() <= 0) {
			// The number of columns is known once the grid has been measured.
			int width = gridView.getWidth() > 0 ? gridView.getWidth()
					: gridView.getResources().getDisplayMetrics().widthPixels;
			gridView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		}
		int columns = Math.max(gridView.getNumColumns(), 1);
		int rows = (adapter.getCount() + columns - 1) / columns;
		int height = 0;
		for (int row = 0; row < rows; row++) {
			View item = adapter.getView(row * columns, null, gridView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		if (rows > 1) {
			height += gridView.getVerticalSpacing() * (rows - 1);
		}
		height += gridView.getPaddingTop() + gridView.getPaddingBottom();
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		params.height = height;
		gridView.setLayoutParams(params);
	}
}
