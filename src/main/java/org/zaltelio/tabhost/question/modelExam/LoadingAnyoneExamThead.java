/*
 * Loads one exam question from the server on a background thread and reports the result to the
 * caller through Handlers. run checks connectivity and fetches JSON with getAnyOneJsonStr, then
 * getAnyOneData parses it into the caller's exams list and sets isOk and errorMsg, which run reads
 * afterwards to pick a handler. On success the exams list, cleared and refilled with a single
 * Exam, goes to loadingErrorHandler as message.obj; a failed status or network problem sends
 * errorHandler a Bundle carrying "errorMsg". A "not logged in" or expired-session reply triggers a
 * re-login and, when that returns true, a fresh fetch and parse.
 */
package org.zaltelio.tabhost.question.modelExam;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.zaltelio.tabhost.question.entity.Exam;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.UniversalMethod;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过加载习题收藏错题过来加载习题内容的线程
 * 
 */
public class LoadingAnyoneExamThead extends Thread {
	// 接收调用类传过来的数据
	private int examId;
	private Context context;
	/**
	 * Server status from the "S" field, written by getAnyOneData before run reads it; it stays at
	 * its default 0 if parsing throws before "S" is read, which sends run down the error branch.
	 */
	private int isOk;
	private String userName;
	private String userPwd;
	private String errorMsg;
	/**
	 * Caller-owned list that getAnyOneData clears and refills on this thread; the caller sees the
	 * result through the same reference.
	 */
	private ArrayList<Exam> exams;
	private Handler loadingErrorHandler;
	private Handler errorHandler;
	private Handler reLoadHandler;
	
	public LoadingAnyoneExamThead(int examId, Context context,
			String userName, String userPwd, ArrayList<Exam> exams,
			Handler loadingErrorHandler, Handler errorHandler,Handler reLoadHandler) {
		super();
		this.examId = examId;
		this.context = context;
		this.userName = userName;
		this.userPwd = userPwd;
		this.exams = exams;
		this.loadingErrorHandler = loadingErrorHandler;
		this.errorHandler = errorHandler;
		this.reLoadHandler = reLoadHandler;
	}

	public void run() {
		super.run();
		// 获取数据
		if (UniversalMethod.checkNet(context)) {// 网络是否正常连接？
			String jsonStr = getAnyOneJsonStr(examId);
			// A response rejected by UniversalMethod.IsConOk is reported as a network error
			// without being parsed.
			if (UniversalMethod.IsConOk(jsonStr)) {
				// Parsing has side effects only: it sets isOk, errorMsg and the contents of exams,
				// which the branches below depend on.
				getAnyOneData(examId, jsonStr);
				// 表示加载数据正确
				if (isOk == 1) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					// 在Bundle存放数据
					message.setData(bundle);
					// The bundle stays empty; the loaded question travels only as message.obj.
					message.obj = exams;
					loadingErrorHandler.sendMessage(message);

				} else {// 表示返回数据错误
					Message message = new Message();
					Bundle bundle = new Bundle();
					// The "dispose" errorType marks server-side failures, so the handler can tell
					// them from the connectivity errors below, which carry no errorType.
					bundle.putString("errorType", "dispose");
					// 在Bundle存放数据
					bundle.putString("errorMsg", errorMsg);
					message.setData(bundle);
					errorHandler.sendMessage(message);
				}
			} else {
				errorMsg = "网络异常!";
				Message message = new Message();
				Bundle bundle = new Bundle();
				// 在Bundle存放数据
				bundle.putString("errorMsg", errorMsg);
				message.setData(bundle);
				errorHandler.sendMessage(message);
			}

		} else {// 网络未连接
			errorMsg = "网络未连接!";
			Message message = new Message();
			Bundle bundle = new Bundle();
			// 在Bundle存放数据
			bundle.putString("errorMsg", errorMsg);
			message.setData(bundle);
			errorHandler.sendMessage(message);
		}
	}

	/**
	 * 加载习题集中的某个习题
	 * 
	 * @param examId
	 * @return
	 */
	private String getAnyOneJsonStr(int examId) {
		String urlStr = "exam.asp?act=shiti&examid=" + examId;
		String url = "http://wx.quizsite.example/search/shoujiapp/" + urlStr;
		HttpClients https = new HttpClients(context);
		String reust = https.doGet(url);
		// The client is shut down after every request, so each fetch, including retries after
		// re-login, uses a fresh client.
		https.shutDownClient();
		return reust;
	}

	/**
	 * 解析Json字符串获取习题任务数据
	 * 
	 * @param examId
	 * @param jsonStr
	 */
	private void getAnyOneData(int examId, String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// msg is decoded before the branches because it is compared against a plain literal.
			String msg = URLDecoder.decode(jsonObject.optString("msg"));
			isOk = jsonObject.optInt("S");
			if (isOk == 0) {// 服务器返回错误
				if (msg.equals("未登录")) {// 表示用户未登录，重新登录
					String url = "http://wx.quizsite.example/search/shoujiapp/memberlogin.asp?uid="
							+ encodeParam(userName) + "&pwd=" + userPwd;
					// On a successful re-login the question is fetched and parsed again, and that
					// nested call overwrites isOk and errorMsg; otherwise the server's message
					// becomes the error text.
					if (HttpClients.LoginAgain(reLoadHandler, context, url)) {
						this.getAnyOneData(examId, getAnyOneJsonStr(examId));// 重新解析数据
					} else {
						errorMsg = msg;
					}
				} else {
					errorMsg = msg;
				}
			} else if (isOk == 2) {// 表示登录信息失效，需要重新登录
				// errorMsg is set first so that, if re-login fails, isOk stays 2 and run reports
				// this message through errorHandler.
				errorMsg = msg;
				String url = "http://wx.quizsite.example/search/shoujiapp/memberlogin.asp?uid="
						+ encodeParam(userName) + "&pwd=" + userPwd;
				if (HttpClients.LoginAgain(reLoadHandler, context, url)) {
					this.getAnyOneData(examId, getAnyOneJsonStr(examId));// 重新解析数据
				}
			} else if (isOk == 1) {// 数据返回状态正确1
				// Clearing first leaves exactly one question in the list after a successful parse.
				exams.clear();
				Exam exam = new Exam();
				// 习题id
				exam.setExamID(jsonObject.optInt("ExamID"));
				// 习题内容
				exam.setContent(replaceHttp(URLDecoder.decode(jsonObject.optString("Content"))));
				// 习题答案
				exam.setSysAnswer(URLDecoder.decode(jsonObject.optString("Answer")));
				// 习题解析
				exam.setAnalysis(URLDecoder.decode(jsonObject.optString("Analysis")));
				// 用户答案
				exam.setUserAnswer(URLDecoder.decode(jsonObject
						.optString("userAnswer")));
				// 习题类型
				exam.setExamType(jsonObject.optInt("Exam_Type"));
				// 习题选项数量
				exam.setSelectNum(jsonObject.optInt("SelectNum"));
				// 原题Id
				exam.setLinkExamID(jsonObject.optInt("LinkExamID"));
				// 习题是否已经重刷
				exam.setIsRepeatTF(jsonObject.optInt("IsRepeatTF"));

				// Each option is URL-decoded separately and kept in server order.
				List<String> optionStrs = new ArrayList<String>();
				JSONArray jsonArray2 = jsonObject.optJSONArray("ExamOption");

                for (int j = 0; j < jsonArray2.length(); j++) {
                    String optionStr = URLDecoder.decode(jsonArray2
                            .getString(j));
                    optionStrs.add(optionStr);
                }
                exam.setExamOption(optionStrs);
                // 将习题保存到集合中
                exams.add(exam);
			}
		} catch (Exception e) {
			// If "S" was already read as 1 when a later step throws, run still reports success
			// with exams as filled up to that point.
			e.printStackTrace();
		}
	}

	/**
	 * 对URL参数进行编码，null按"null"处理
	 * 
	 * @param value
	 * @return
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		// UTF-8 form encoding, so "a b" becomes "a+b".
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * 去除内容中的分页等标记，并将MP3标记转换为<Mp3>标签
	 * 
	 * @param oldContent
	 * @return
	 */
	private String replaceHttp(String oldContent) {
		// For example "{Page}{MP3:a.mp3}" becomes "<Mp3>a.mp3</Mp3>".
		String newContent = oldContent.replace("{Page}", "").replace("{TSE}", "")
				.replace("{TS}", "").replace("{MP3:", "<Mp3>")
				.replace(".mp3}", ".mp3</Mp3>");
		return newContent;
	}
}
