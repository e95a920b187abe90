/*
 * Deletes the given wrong-answer exercises on the server from a background thread and reports back
 * through Handler messages. run() checks connectivity, fetches the raw reply with getDelete(), and
 * lets disposeDelete() parse it into the shared isOk and errorMsg fields. If the session has
 * expired, disposeDelete() logs in again with the credentials from UserInfo and retries the
 * delete.
 */
package org.zaltelio.tabhost.question.practice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.zaltelio.login.UserInfo;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.UniversalMethod;
import org.json.JSONObject;

public class DeleLoadingThread extends Thread {
	private Context context;
	private String exIds, userPwd, errorMsg;
	private Handler delHandler, errorHandler, reLoadHandler;
	/**
	 * Set by disposeDelete() and read by run() afterwards; only 1 sends a message to delHandler.
	 */
	private int isOk;

	public DeleLoadingThread(Context context, String exIds,
			Handler delHandler, Handler errorHandler,
			Handler reLoadHandler) {
		this.context = context;
		this.exIds = exIds;
		this.delHandler = delHandler;
		this.errorHandler = errorHandler;
		this.reLoadHandler = reLoadHandler;
	}

	@Override
	public void run() {
		super.run();
		// 检测网络是否连接
		if (UniversalMethod.checkNet(context)) {
			String jsonStr = getDelete();
			if (UniversalMethod.IsConOk(jsonStr)) {
				disposeDelete(jsonStr);
				if (isOk == 1) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("errorMsg", errorMsg);
					message.setData(bundle);
					delHandler.sendMessage(message);
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("errorType", "dispose");
					bundle.putString("errorMsg", errorMsg);
					message.setData(bundle);
					errorHandler.sendMessage(message);
				}
			} else {
				// An unusable reply is reported as a network fault without being parsed.
				errorMsg = "网络异常!";
				// 调用错误
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("errorType", "dispose");// 解析调用错误
				bundle.putString("errorMsg", errorMsg);
				message.setData(bundle);
				errorHandler.sendMessage(message);
			}
		} else {// 网络未连接
			errorMsg = "网络未连接!";
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errorType", "dispose");
			bundle.putString("errorMsg", errorMsg);
			message.setData(bundle);
			errorHandler.sendMessage(message);
		}

	}

	// 删除错题
	private String getDelete() {
		// 组合删除错题的连接
		String urlStr = "http://wx.exam-site.example/search/UserCenter/ExamSystem/Ajax/UserLable.ashx?act=DeleteCount&ExIDs="
				+ exIds;
		HttpClients vhttps = new HttpClients(context);
		// The user name is read from UserInfo at call time, so each retry uses whatever UserInfo
		// holds then.
		String reust = vhttps.doGet(urlStr + "&userName="
				+ UserInfo.getUserName());
		vhttps.shutDownClient();
		return reust;
	}

	// 处理删除错题的结果
	private void disposeDelete(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String msg = URLDecoder.decode(jsonObject.optString("msg"));
			// optInt yields 0 when "S" is missing, so an incomplete reply is handled like a server
			// error.
			isOk = jsonObject.optInt("S");
			if (isOk == 0) {// 判断数据是否为空或者返回数据错误
				if (msg.equals("未登录")) {// 未登录
					// 重新登录
					errorMsg = msg;
					String url = "http://wx.exam-site.example/search/shoujiapp/memberlogin.asp?uid="
							+ URLEncoder.encode(UserInfo.getUserName(), "UTF-8") + "&pwd=" + UserInfo.getPassWord();
					if (HttpClients.LoginAgain(reLoadHandler, context,
							url)) {
						// The retry re-parses recursively, overwriting isOk and errorMsg with the
						// new reply's values.
						disposeDelete(getDelete());
					}
				} else {
					errorMsg = msg;
				}
			} else if (isOk == 1) {
				errorMsg = msg;
			} else if (isOk == 2) {
				// 重新登录
				errorMsg = msg;
				String url = "http://wx.exam-site.example/search/shoujiapp/memberlogin.asp?uid="
						+ URLEncoder.encode(UserInfo.getUserName(), "UTF-8") + "&pwd=" + UserInfo.getPassWord();
				// On status 2 the same re-login and retry path runs; if login fails, isOk stays 2
				// and the error handler gets the message.
				if (HttpClients.LoginAgain(reLoadHandler, context, url)) {
					disposeDelete(getDelete());
				}
			}
		} catch (Exception e) {
			// Parse and encoding errors are only printed; the fields keep their earlier values.
			e.printStackTrace();
		}
	}

}
