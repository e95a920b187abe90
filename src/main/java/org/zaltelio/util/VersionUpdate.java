package org.zaltelio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.zaltelio.networkschool.R;
import org.json.JSONObject;

/**
 * Asks the school server for the newest version of the app and offers the update when it is newer
 * than this one (its versionCode).
 * <p>
 * Request: GET {@link #VERSION_URL}. Reply:
 * {"S":1,"msg":"","list":{"VersionCode":2,"VersionName":"1.1","UpdateMsg":"…","DownloadUrl":"http://…apk"}}.
 * <p>
 * Mode 0 (at start) only shows the update dialog when there is a newer version and sends the
 * caller's handler nothing. Mode 1 (by hand) shows the dialog as well, and otherwise sends the
 * handler what 1 with the message text as obj.
 */
public class VersionUpdate {

	public static final String VERSION_URL = "http://school.example/search/api/app/version/GetNewVersion";

	private Context mContext;
	private Handler mHandler;
	private int mode;

	public VersionUpdate(Context context, Handler handler, int mode) {
		mContext = context;
		mHandler = handler;
		this.mode = mode;
	}

	/** Checks on a background thread; the dialog and the message come through the handler. */
	public void startCheck() {
		new Thread() {
			public void run() {
				check();
			}
		}.start();
	}

	private void check() {
		HttpClients vHttpClients = new HttpClients(mContext);
		String result = vHttpClients.doGet(VERSION_URL);
		vHttpClients.shutDownClient();
		try {
			if (!UniversalMethod.IsConOk(result)) {
				notifyCaller("检查更新失败，请检查网络");
				return;
			}
			JSONObject vJsonObject = new JSONObject(result);
			if (!"1".equals(vJsonObject.optString("S"))) {
				notifyCaller("检查更新失败，请稍后重试");
				return;
			}
			JSONObject list = vJsonObject.getJSONObject("list");
			final int newCode = list.getInt("VersionCode");
			final String newName = list.optString("VersionName");
			final String updateMsg = list.optString("UpdateMsg");
			final String downloadUrl = list.optString("DownloadUrl");
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			final String currentName = info.versionName;
			if (newCode > info.versionCode) {
				mHandler.post(new Runnable() {
					public void run() {
						showUpdateDialog(newName, currentName, updateMsg, downloadUrl);
					}
				});
			} else {
				notifyCaller("当前已是最新版本");
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyCaller("检查更新失败，请稍后重试");
		}
	}

	/** Only mode 1 tells its caller. */
	private void notifyCaller(String text) {
		if (mode != 1) {
			return;
		}
		Message message = new Message();
		message.what = 1;
		message.obj = text;
		mHandler.sendMessage(message);
	}

	private void showUpdateDialog(String newName, String currentName, String updateMsg,
			final String downloadUrl) {
		Activity activity = UniversalMethod.topActivity(mContext);
		if (activity == null || activity.isFinishing()) {
			return;
		}
		View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_version_update, null);
		((TextView) view.findViewById(R.id.update_number)).setText("最新版本：" + newName
				+ "    当前版本：" + currentName);
		((TextView) view.findViewById(R.id.update_msg)).setText(updateMsg);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
		final Activity host = activity;
		view.findViewById(R.id.update_update).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The browser downloads the new package.
				try {
					host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
				} catch (Exception e) {
					UniversalMethod.toastShow("无法打开下载地址");
				}
			}
		});
		view.findViewById(R.id.update_finish).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
