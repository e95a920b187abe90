/*
 * Submits a finished model-exam paper to the server on a background thread and reports the outcome
 * to the UI through Handler messages. run() checks connectivity, calls getSubmitPaperForNet() for
 * the raw reply, then has disposeSubmitPaper() parse it into the shared isOk and errorMsg fields
 * before choosing which handler to message. When the server says the session has expired,
 * disposeSubmitPaper() logs in again and repeats the submit and parse itself.
 */
package org.zaltelio.tabhost.question.modelExam;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.zaltelio.util.HttpClients;
import org.zaltelio.util.UniversalMethod;
import org.json.JSONObject;

// 获取服务器数据
public class SubmitPaperThread extends Thread {
	private Context context;
	private Handler disposeSubmitPaperHandler, errorHandler, reLoadHandler;
	/**
	 * errorMsg and isOk are written by disposeSubmitPaper() and read by run() only after it
	 * returns, so they carry the parse result between the two methods.
	 */
	private String paperId, userName, userPwd, errorMsg;
	private int isOk, examTime;

	public SubmitPaperThread(String paperId, int examTime, Context context,
			String userName, String userPwd,
			Handler disposeSubmitPaperHandler, Handler errorHandler,
			Handler reLoadHandler) {
		this.paperId = paperId;
		this.examTime = examTime;
		this.context = context;
		this.userName = userName;
		this.userPwd = userPwd;
		this.disposeSubmitPaperHandler = disposeSubmitPaperHandler;
		this.errorHandler = errorHandler;
		this.reLoadHandler = reLoadHandler;
	}

	@Override
	public void run() {
		// 检测网络是否连接
		super.run();
		if (UniversalMethod.checkNet(context)) {
			String jsonStr = getSubmitPaperForNet(paperId, examTime);
			if (UniversalMethod.IsConOk(jsonStr)) {
				disposeSubmitPaper(paperId, examTime, jsonStr);
				// Only S == 1 counts as success; any other value, including 0 left in place when
				// parsing throws before isOk is set, goes to errorHandler.
				if (isOk == 1) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("errorMsg", errorMsg);
					message.setData(bundle);
					disposeSubmitPaperHandler.sendMessage(message);
				} else {// 错误处理
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("errorType", "dispose");
					bundle.putString("errorMsg", errorMsg);
					message.setData(bundle);
					errorHandler.sendMessage(message);
				}
			} else {
				// A reply that UniversalMethod.IsConOk rejects is reported as a network fault and
				// is never parsed.
				errorMsg = "网络异常!";
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("errorType", "dispose");// 解析调用错误
				bundle.putString("errorMsg", errorMsg);
				message.setData(bundle);
				errorHandler.sendMessage(message);
			}
		} else {
			errorMsg = "网络未连接!";
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errorType", "dispose");
			bundle.putString("errorMsg", errorMsg);
			message.setData(bundle);
			errorHandler.sendMessage(message);
		}
	}

	// 提交试卷
	private String getSubmitPaperForNet(String paperId, int examTime) {
		// The query carries the paper id and the exam time so the server can close that paper.
		String urlStr = "exam.asp?act=finish&PaperID=" + paperId + "&ExamTime="
				+ examTime;

		urlStr = "http://wx.exam-site.example/search/shoujiapp/" + urlStr;
		// A new client is made for each request and shut down right after the single GET.
		HttpClients vhttps = new HttpClients(context);
		String reust = vhttps.doGet(urlStr);
		vhttps.shutDownClient();
		return reust;
	}

	// 提交试卷
	private void disposeSubmitPaper(String paperId, int examTime, String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String msg = URLDecoder.decode(jsonObject.optString("msg"));
			// optInt gives 0 when "S" is absent or not a number, so a malformed reply lands in the
			// failure branch.
			isOk = jsonObject.optInt("S");
			if (isOk == 0) {
				// With S == 0 this message means the session expired; after a successful re-login
				// the submit is sent again and its reply parsed recursively, so isOk and errorMsg
				// end up holding the last attempt's result.
				if (msg.equals("未登录")) {
					String url = "http://wx.exam-site.example/search/shoujiapp/memberlogin.asp?uid="
							+ URLEncoder.encode(userName, "UTF-8") + "&pwd=" + userPwd;
					if (HttpClients.LoginAgain(reLoadHandler, context,
							url)) {
						disposeSubmitPaper(paperId, examTime, getSubmitPaperForNet(
								paperId, examTime));
					} else {
						errorMsg = msg;
					}
				} else {
					errorMsg = msg;
				}
			} else if (isOk == 2) // 重新登录
			{
				// errorMsg is set before the re-login so that if login fails, isOk stays 2 and
				// run() still has the server's message to report.
				errorMsg = msg;
				String url = "http://wx.exam-site.example/search/shoujiapp/memberlogin.asp?uid="
						+ URLEncoder.encode(userName, "UTF-8") + "&pwd=" + userPwd;
				if (HttpClients.LoginAgain(reLoadHandler, context, url)) {
					disposeSubmitPaper(paperId, examTime, getSubmitPaperForNet(
							paperId, examTime));
				}
			} else if (isOk == 1) {
				errorMsg = msg;
			}
		} catch (Exception e) {
			// The exception is swallowed, leaving isOk and errorMsg with whatever values they held
			// before it was thrown.
			e.printStackTrace();
		}
	}
}
