/*
 * Runs on its own thread to load one page of a class's questions from the -fav exam list and hand
 * them to the caller's Handlers. run checks connectivity, fetches the page, and parses it into the
 * caller-supplied exams list, setting isOk from the reply's S. An S of 1 sends the list to
 * loading2Handler with loadtype in the bundle, 0 sends the server message to loading2errorHandler,
 * and 2 requests a fresh login, passing chapterReLoadHandler. Connection failures go to
 * errorHandler. Fields are stored without URL decoding, and linked questions are not read.
 */
package org.zaltelio.tabhost.question.modelExam;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.zaltelio.tabhost.question.entity.Exam;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.UniversalMethod;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoadingThread2 extends Thread {
	private Context context;
	private String userName;
	private String userPwd;
	private int classId;
	private int userFavId;
	private int pageNumber;
	private int papeSize;
	private int favTypeId;
	private ArrayList<Exam> exams;
	private String errorMsg;
	private int isOk;
	private Handler loading2Handler;
	private Handler loading2errorHandler;
	private Handler errorHandler;
	private Handler chapterReLoadHandler;// 从新login后的handler
	/**
	 * Not used in the request; it is only echoed back in the success bundle under "loadtype".
	 */
	private int loadtype;

	public LoadingThread2(Context context, int classId, int loadtype,
			int papeSize, int pageNumber, int favTypeId, int userFavId,
			String userName, String userPwd, ArrayList<Exam> exams,
			Handler loading2Handler, Handler loading2errorHandler,
			Handler errorHandler, Handler chapterReLoadHandler) {
		this.context = context;
		this.classId = classId;
		this.loadtype = loadtype;
		this.userFavId = userFavId;
		this.userName = userName;
		this.userPwd = userPwd;
		this.pageNumber = pageNumber;
		this.papeSize = papeSize;
		this.favTypeId = favTypeId;
		this.exams = exams;
		this.loading2errorHandler = loading2errorHandler;
		this.loading2Handler = loading2Handler;
		this.errorHandler = errorHandler;
		this.chapterReLoadHandler = chapterReLoadHandler;
	}

	@Override
	public void run() {
		super.run();
		if (UniversalMethod.checkNet(context)) {
			String jsonStr = getJSonStrFromNet2(classId);
			if (UniversalMethod.IsConOk(jsonStr)) {
				getDataFromJsonStr2(classId, jsonStr);
				// isOk starts at 0, so a reply whose JSON fails to parse is reported to
				// loading2errorHandler; an S of 2 sends nothing from here.
				if (isOk == 1) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("loadtype", loadtype);
					message.obj = exams;
					message.setData(bundle);
					loading2Handler.sendMessage(message);
				} else if (isOk == 0) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("errorMsg", errorMsg);
					bundle.putString("errorType", "dispose");
					message.setData(bundle);
					loading2errorHandler.sendMessage(message);
				}
			} else {
				errorMsg = "网络异常!";
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("errorType", "dispose");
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

	/**
	 * 获取网络连接的JSON字符串
	 * 
	 * @param classId
	 * @return
	 */
	private String getJSonStrFromNet2(int classId) {
		StringBuffer url = new StringBuffer(
				"http://quiz.example/search/api/chapter/");
		url.append("getExamList/");
		url.append(classId);
		url.append("-fav");
		url.append("?pageSize=");
		url.append(papeSize);
		url.append("&page=");
		url.append(pageNumber);
		url.append("&favTypeId=");
		url.append(favTypeId);
		// userFavId is added only when positive; e.g. classId 12, papeSize 20, pageNumber 1,
		// favTypeId 3 and userFavId 0 give getExamList/12-fav?pageSize=20&page=1&favTypeId=3.
		if (userFavId > 0) {
			url.append("&userFavId=");
			url.append(userFavId);
		}
		HttpClients vhttps = new HttpClients(context);
		String reust = vhttps.doGet(url.toString());
		vhttps.shutDownClient();
		return reust;
	}

	/**
	 * 获得JSON字符串之后的解析的方法
	 * 
	 * @param classId
	 * @param jsonStr
	 */
	private void getDataFromJsonStr2(int classId, String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String msg = URLDecoder.decode(jsonObject.optString("msg"));
			isOk = jsonObject.optInt("S");
			if(isOk==0){
				errorMsg = msg;
			}else if (isOk == 2) {
				String url = "http://quiz.example/search/api/chapter/Login?userName="
						+ URLEncoder.encode(userName, "UTF-8") + "&pwd=" + userPwd;
				HttpClients.NetLoginAgain(url, chapterReLoadHandler, 2,
						context);
			} else if (isOk == 1) {
				// The list is cleared only on an S of 1, so other replies leave the caller's
				// earlier contents in place.
				exams.clear();
				JSONArray jsonArray = jsonObject.optJSONArray("List");
				int arrayLength = jsonArray.length();
				for (int i = 0; i < arrayLength; i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					Exam exam = new Exam();
					exam.setExamID(jsonObject2.optInt("ExamID"));
					// Content only gets the replaceHttp tag substitution; neither it nor the
					// answer, analysis or options are URL-decoded here.
					exam.setContent(replaceHttp(jsonObject2.optString("Content")));
					// The system answer comes from Answer, and the type and linked id from
					// Exam_Type and Link_ExamID, not the keys the daily-practice parser reads.
					exam.setSysAnswer(jsonObject2.optString("Answer"));
					exam.setAnalysis(jsonObject2.optString("Analysis"));
					exam.setUserAnswer(jsonObject2.optString("UserAnswer"));
					exam.setExamType(jsonObject2.optInt("Exam_Type"));
					exam.setSelectNum(jsonObject2.optInt("SelectNum"));
					exam.setLinkExamID(jsonObject2.optInt("Link_ExamID"));
					exam.setIsRepeatTF(jsonObject2.optInt("IsRepeatTF"));
					// favFlag is fixed at 1 for every entry instead of being read from the reply.
					exam.setFavFlag(1);
					List<String> optionStrs = new ArrayList<String>();
					JSONArray jsonArray2 = jsonObject2.optJSONArray("ExamOption");
					for (int j = 0; j < jsonArray2.length(); j++) {
						String optionStr = jsonArray2.getString(j);
						optionStrs.add(optionStr);
					}
					exam.setExamOption(optionStrs);
					exams.add(exam);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 替换编码用的
	 * 
	 * @param source
	 * @return
	 */
	private String replaceHttp(String source) {
		// {MP3:0015.mp3}
		return source.replace("{Page}", "").replace("{TSE}", "")
				.replace("{TS}", "").replace("{MP3:", "<Mp3>")
				.replace(".mp3}", ".mp3</Mp3>");
	}

}
