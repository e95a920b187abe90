/*
 * Loads one page of a chapter's questions on a background thread and reports back through
 * Handlers. run checks connectivity, getChapterJsonStr builds the list URL from classId,
 * chapterMode, lectureId and pageNumber, and getChapterData parses the "List" array, appending one
 * Exam per entry to the caller's exams list and setting isOk and errorMsg. run then sends exams as
 * message.obj to loadingExerciseHandler when isOk is 1, or an "errorMsg" Bundle to errorHandler
 * when isOk is 0 or the network check fails. A "not logged in" or expired-session reply triggers a
 * re-login through chapterReLoadHandler; only the first case also refetches the page.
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
 * 加载做题界面的习题内容线程
 * 
 * 
 */
public class LoadingChapterThead extends Thread {
	// 接收调用类传过来的数据
	private int lectureId; // 需要做的习题Id
	private Context context; // Activity上下文
	private int chapterMode; // 做题模式 0：表示全部做题，1：表示错题，2：表示已做
	private String userName; // 用户名
	private String userPwd; // 用户密码
	private int classId; // 需要做的习题集所属的课程id
	private int pageNumber; // 需要做的习题在章节中所属的页码页数
	/**
	 * Entries are appended without clearing, so the list keeps whatever the caller already put in
	 * it.
	 */
	private ArrayList<Exam> exams; // 保存习题内容
	private String errorMsg; // 错误信息
	/**
	 * Set from the "S" field by getChapterData; run reads it only after parsing returns.
	 */
	private int isOk; // 服务器返回是否正确

	private Handler loadingExerciseHandler; // 加载题目handler
	private Handler errorHandler; // 显示错误handler
	private Handler chapterReLoadHandler; // 重新登录handler

	public LoadingChapterThead(int lectureId, Context context, int chapterMode,
			String userName, String userPwd, int classId, int pageNumber,
			ArrayList<Exam> exams, Handler loadingExerciseHandler,
			Handler errorHandler, Handler chapterReLoadHandler) {
		super();
		this.lectureId = lectureId;
		this.context = context;
		this.chapterMode = chapterMode;
		this.userName = userName;
		this.userPwd = userPwd;
		this.classId = classId;
		this.pageNumber = pageNumber;
		this.exams = exams;
		this.loadingExerciseHandler = loadingExerciseHandler;
		this.errorHandler = errorHandler;
		this.chapterReLoadHandler = chapterReLoadHandler;
	}

	public void run() {
		super.run();
		// 获取数据
		if (UniversalMethod.checkNet(context)) {// 网络是否正常连接？
			String jsonStr = getChapterJsonStr(lectureId);
			if (UniversalMethod.IsConOk(jsonStr)) {
				// Parsing has side effects only: isOk, errorMsg and the contents of exams drive
				// the branches below.
				getChapterData(lectureId, jsonStr);

				// 表示加载数据正确
				if (isOk == 1) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					// 在Bundle存放数据
					message.setData(bundle);
					// The bundle stays empty; the loaded questions travel only as message.obj.
					message.obj = exams;
					loadingExerciseHandler.sendMessage(message);

				} else if (isOk == 0) {// 表示服务器返回信息错误
					Message message = new Message();
					Bundle bundle = new Bundle();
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
	 * 获取章节习题的Json字符串
	 * 
	 * @param lectureId
	 * @return
	 */
	private String getChapterJsonStr(int lectureId) {
		// For example classId 5, chapterMode 1, lectureId 12 and pageNumber 3 give
		// "getExamList/5-error?chapterId=12&page=3"; mode 0 or any value other than 1 and 2 adds
		// no suffix.
		StringBuffer url = new StringBuffer(
				"http://wx.quizsite.example/search/api/chapter/"); // Json数据加载地址
		url.append("getExamList/");
		url.append(classId);
		if (chapterMode == 1) {// 错题
			url.append("-error");
		} else if (chapterMode == 2) {// 已做
			url.append("-done");
		}
		url.append("?chapterId=");
		url.append(lectureId);
		url.append("&page=");
		url.append(pageNumber);

		HttpClients vhttp = new HttpClients(context);
		String reust = vhttp.doGet(url.toString());
		// The client is shut down after each request, so a retry after re-login builds a new one.
		vhttp.shutDownClient();
		return reust;
	}

	/**
	 * 解析Json字符串获取习题集中的习题数据
	 * 
	 * @param lectureId
	 * @param jsonStr
	 */
	private void getChapterData(int lectureId, String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String msg = URLDecoder.decode(jsonObject.optString("msg"));
			isOk = jsonObject.optInt("S");
			if (isOk == 0) {// 服务器返回错误
				if (msg.equals("未登录")) {// 表示用户未登录，重新登录
					String url = "http://wx.quizsite.example/search/api/chapter/Login?userName="
							+ encodeParam(userName) + "&pwd=" + userPwd;
					// When re-login returns true the page is fetched and parsed again and that
					// call's isOk replaces this one; errorMsg is still set to msg afterwards in
					// either case.
					if (HttpClients.NetLoginAgain(url, chapterReLoadHandler, 0,
							context)) {
						this.getChapterData(lectureId, getChapterJsonStr(lectureId));// 重新加载数据
					}
					errorMsg = msg;
				} else {
					errorMsg = msg;
				}
			} else if (isOk == 2) {// 表示登录信息失效，需要重新登录
				String url = "http://wx.quizsite.example/search/api/chapter/Login?userName="
						+ encodeParam(userName) + "&pwd=" + userPwd;
				// The re-login result is ignored here and the page is not refetched, so isOk stays
				// 2.
				HttpClients.NetLoginAgain(url, chapterReLoadHandler, 0,
						context);
			} else if (isOk == 1) {// 数据返回状态正确1
				// Entries are parsed in array order and appended one by one to exams.
				JSONArray jsonArray = jsonObject.optJSONArray("List");
				int arrayLength = jsonArray.length();
				for (int i = 0; i < arrayLength; i++) {
					Exam exam = new Exam();
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					// 习题id
					exam.setExamID(jsonObject2.optInt("ExamID"));
					// 习题内容
					exam.setContent(replaceHttp(jsonObject2.optString("Content")));
					// 习题答案
					exam.setSysAnswer(jsonObject2.optString("Answer"));
					// 习题解析
					exam.setAnalysis(jsonObject2.optString("Analysis"));
					// 用户答案
					exam.setUserAnswer(jsonObject2.optString("UserAnswer"));
					// 习题类型
					exam.setExamType(jsonObject2.optInt("Exam_Type"));
					// 习题选项数量
					exam.setSelectNum(jsonObject2.optInt("SelectNum"));
					// 原题Id
					exam.setLinkExamID(jsonObject2.optInt("Link_ExamID"));
					// 顺序Id
					exam.setOrderId(jsonObject2.optInt("OrderID"));
					// 习题是否已经重刷
					exam.setIsRepeatTF(jsonObject2.optInt("IsRepeatTF"));
					// 习题是否已经收藏
					exam.setFavFlag(jsonObject2.optInt("favFlag"));

					List<String> optionStrs = new ArrayList<String>();
					JSONArray jsonArray2 = jsonObject2
							.optJSONArray("ExamOption");

					// Options are stored as raw strings in server order.
					for (int j = 0; j < jsonArray2.length(); j++) {
						String optionStr = jsonArray2.getString(j);
						optionStrs.add(optionStr);
					}
					exam.setExamOption(optionStrs);
					// 将习题保存到集合中
					exams.add(exam);
				}
			}
		} catch (Exception e) {
			// A failure partway through the list leaves the questions parsed before it in exams,
			// and isOk keeps its last assigned value.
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
		// For example "{TS}{MP3:a.mp3}" becomes "<Mp3>a.mp3</Mp3>".
		String newContent = oldContent.replace("{Page}", "").replace("{TSE}", "")
				.replace("{TS}", "").replace("{MP3:", "<Mp3>")
				.replace(".mp3}", ".mp3</Mp3>");
		return newContent;
	}
}
