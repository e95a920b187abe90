/*
 * Runs on its own thread to load a set of daily-practice questions, or in lookExam mode the
 * answers for given exam IDs, and hands the result to the caller's Handlers. run checks
 * connectivity, fetches the JSON, picks a parser by doModeType, then reports by the S status that
 * the parser stored in isOk: 1 sends the exams list to loadingHandler, and 0 sends an errorType
 * "dispose" bundle to errorHandler. Both parsers clear and refill the caller-supplied exams list,
 * and for an S of 2 they request a fresh login, passing chapterReLoadHandler. A login-timeout
 * reply instead starts loginAgainNetThread, which reports to reLoginHandler.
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

public class LoadingDailyPracticeThread extends Thread{
	private Context context;
	private int dayId;
	/**
	 * Appended straight after the fsId digits in the request, so unless it begins with a parameter
	 * separator its text runs into that number.
	 */
	private String subs;
	private int subClassId;
	private String data;
	private String errorMsg;
	private int isOk;
	private String userName;
	private String userPwd;
	/**
	 * Owned by the caller and passed back as message.obj, so the caller receives the same instance
	 * this thread cleared and refilled.
	 */
	private ArrayList<Exam> exams;
	private Handler loadingHandler;
	private Handler errorHandler;
	private Handler reLoginHandler;
	private Handler chapterReLoadHandler;
	private String doModeType;//做题模式，查看答案为 lookExam
	private String examID;
	private int fsId;
	public LoadingDailyPracticeThread(int dayId,String subs,int subClassId,Context context,String userName,String userPwd,String examID,
			String doModeType,int fsId,ArrayList<Exam> exams,Handler loadingHandler,Handler errorHandler,Handler reLoginHandler,Handler chapterReLoadHandler) {
		this.context=context;
		this.dayId = dayId;
		this.subs=subs;
		this.subClassId=subClassId;
		this.userName=userName;
		this.userPwd=userPwd;
		this.exams=exams;
		this.fsId=fsId;
		this.doModeType=doModeType;
		this.examID=examID;
		this.loadingHandler=loadingHandler;
		this.errorHandler=errorHandler;
		this.reLoginHandler=reLoginHandler;
		this.chapterReLoadHandler=chapterReLoadHandler;
	}
	@Override
	public void run() {
		super.run();
		if(UniversalMethod.checkNet(context)){
			String jsonStr=dailyPracticeGetJsonFromNetWork();
			if(UniversalMethod.IsConOk(jsonStr)){
				// lookExam goes to paseInfos and every other mode to dailyPracticeGetDataFromJson,
				// because the two replies use different field names and shapes (IsFav against
				// favFlag, a UserAnwser array against a UserAnswer string).
				if(!doModeType.equals("lookExam")){
					dailyPracticeGetDataFromJson(jsonStr);
				}else {
					paseInfos(jsonStr);
				}
				// isOk starts at 0, so a body that fails to parse before S is read is reported to
				// errorHandler; other S values such as 2 or 3 send nothing from here.
				if(isOk==1){
					Message message=new Message();
					message.obj=exams;
					loadingHandler.sendMessage(message);
				}else if(isOk==0){
					Message message=new Message();
					Bundle bundle=new Bundle();
					bundle.putString("errorType", "dispose");
					bundle.putString("errorMsg", errorMsg);
					message.setData(bundle);
					errorHandler.sendMessage(message);
				}
			}else {
				errorMsg="网络异常!";
				Message message=new Message();
				Bundle bundle=new Bundle();
				bundle.putString("errorType", "dispose");
				bundle.putString("errorMsg", errorMsg);
				message.setData(bundle);
				errorHandler.sendMessage(message);
			}
		}else {
			errorMsg="网络未连接!";
			Message message=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("errorType", "dispose");
			bundle.putString("errorMsg", errorMsg);
			message.setData(bundle);
			errorHandler.sendMessage(message);
		}
		super.run();
	}
	/**
	 * 根据传来的参数获取每日一练的数据
	 * @return
	 */
	private String dailyPracticeGetJsonFromNetWork(){
		HttpClients vhttp = new HttpClients(context);
		String url="";
		// lookExam requests the answers for examID; any other mode requests the day's list built
		// from fsId, subs, subClassId and dayId.
		if(!doModeType.equals("lookExam")){
			url ="http://quiz.example/search/api/app/DailyV1/GetDalilyNewsList?act=default&fsId="+fsId+subs+"&subClassId="+subClassId+"&dayId="+dayId;
		}else {
			url="http://quiz.example/search/api/app/DailyV1/ViewAnswer?examIds="+examID;
		}		
		data = vhttp.doGet(url);
		vhttp.shutDownClient();
		if(data!=null){
			try {
				JSONObject jsonObject=new JSONObject(data);
				// getString throws when msg is absent; the catch then falls through and the raw
				// body is returned unchanged.
				if(jsonObject.getString("msg").equals("登录超时或未登录,请先登录")){
					// Only the user name is URL-encoded before it goes into the login query; the
					// password is passed as given.
					loginAgainNetThread loginthread=new loginAgainNetThread(URLEncoder.encode(userName, "UTF-8"), userPwd,reLoginHandler);
        			loginthread.start();	
        			// Returns a made-up reply with S of 3, so if it passes IsConOk the parsers set
        			// isOk to 3 and run sends nothing itself, leaving the outcome to the login
        			// thread.
        			return "{\"S\":3,\"msg\":\"登陆超时，正在为您自动登陆\"}";
				}else {
					return data;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached when doGet gave null or the body is not a JSON object, so the caller gets null
		// or the raw text.
		return data;
	}


	/**
	 * 解析从网络获取到的JSON数据
	 */
	private void paseInfos(String jsonStr){
		// Reads fields with getString and Integer.parseInt, so a missing or non-numeric field
		// throws and ends the loop with the entries added so far. errorMsg is never set here, so
		// an S of 0 reaches errorHandler with whatever errorMsg already held.
		try {
			exams.clear();
			JSONObject jsonObject=new JSONObject(jsonStr);
			isOk=jsonObject.optInt("S");
			if(isOk==1){
				JSONArray listArray=jsonObject.getJSONArray("List");
				for(int i=0;i<listArray.length();i++){
					Exam exam=new Exam();
					exam.setExamID(Integer.parseInt(listArray.getJSONObject(i).getString("ExamID")));	
					exam.setExamType(Integer.parseInt(listArray.getJSONObject(i).getString("ExamType")));
					exam.setLinkExamID(Integer.parseInt(listArray.getJSONObject(i).getString("LinkExamID")));
					exam.setIsRepeatTF(Integer.parseInt(listArray.getJSONObject(i).getString("IsRepeatTF")));
					exam.setFavFlag(Integer.parseInt(listArray.getJSONObject(i).getString("IsFav")));
					exam.setContent(URLDecoder.decode(listArray.getJSONObject(i).getString("Content")));
					if(URLDecoder.decode(listArray.getJSONObject(i).getString("Analysis"))==null){
						exam.setAnalysis("");
					}else {
					   exam.setAnalysis(URLDecoder.decode(listArray.getJSONObject(i).getString("Analysis")));
					}
					exam.setOrderId(Integer.parseInt(listArray.getJSONObject(i).getString("OrderID")));
					exam.setSelectNum(Integer.parseInt(listArray.getJSONObject(i).getString("SelectNum")));
					List<String> optionStrs=new ArrayList<String>();
					JSONArray jsonArray2=listArray.getJSONObject(i).getJSONArray("ExamOption");
					for(int j=0;j<jsonArray2.length();j++){
						String optionStr = URLDecoder.decode(jsonArray2.getString(j));
						optionStrs.add(optionStr);
					}
					exam.setExamOption(optionStrs);
					List<String> linkExamStrs=new ArrayList<String>();
					JSONArray jsonArray3=listArray.getJSONObject(i).getJSONArray("LinkExamList");
					for(int k=0;k<jsonArray3.length();k++){
						String linkExamStr = jsonArray3.getString(k);
						linkExamStrs.add(linkExamStr);
					}
					exam.setLinkExamList(getLinkExamList(linkExamStrs));
					// UserAnwser is an array: only the first element's Content is decoded, and an
					// empty array gives an empty answer.
					JSONArray us = listArray.getJSONObject(i).getJSONArray("UserAnwser");
					if (us.length() > 0){
						exam.setUserAnswer(URLDecoder.decode(us.getJSONObject(0).getString("Content")));
					}else {
						exam.setUserAnswer("");
					}
					// SysAnswer is stored without URL decoding here, while the daily-list parser
					// decodes it.
					exam.setSysAnswer(listArray.getJSONObject(i).getString("SysAnswer"));
					exams.add(exam);
				}
			}else if(isOk==2){
				// An S of 2 hands the login to HttpClients.NetLoginAgain with
				// chapterReLoadHandler; isOk stays 2, so run sends no message of its own.
				String url="http://quiz.example/search/api/chapter/Login?userName="+URLEncoder.encode(userName, "UTF-8")+"&pwd="+userPwd;
				HttpClients.NetLoginAgain(url,chapterReLoadHandler, 3, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析从网络获取到的JSON数据
	 */
	private void dailyPracticeGetDataFromJson(String jsonStr){
		// Fields read with opt getters fall back to 0 or an empty string when absent, but a
		// missing List, ExamOption or LinkExamList array stops parsing through the catch.
		try {
			exams.clear();
			JSONObject jsonObject=new JSONObject(jsonStr);
			String msg=URLDecoder.decode(jsonObject.optString("msg"));
			isOk=jsonObject.optInt("S");
			if(isOk==1){
				JSONArray jsonArray=jsonObject.optJSONArray("List");
				int arrayLength=jsonArray.length();
				for(int i=0;i<arrayLength;i++){
					JSONObject jsonObject2=jsonArray.getJSONObject(i);
					Exam exam=new Exam();
					exam.setExamID(jsonObject2.optInt("ExamID"));
					// Only Content also goes through replaceHttp, e.g. "a{Page}b{MP3:0015.mp3}"
					// becomes "ab<Mp3>0015.mp3</Mp3>".
					exam.setContent(replaceHttp(URLDecoder.decode(jsonObject2.optString("Content"))));
					exam.setSysAnswer(URLDecoder.decode(jsonObject2.optString("SysAnswer")));
					exam.setAnalysis(URLDecoder.decode(jsonObject2.optString("Analysis")));
					exam.setUserAnswer(URLDecoder.decode(jsonObject2.optString("UserAnswer")));
					exam.setExamType(jsonObject2.optInt("ExamType"));
					exam.setSelectNum(jsonObject2.optInt("SelectNum"));
					exam.setLinkExamID(jsonObject2.optInt("LinkExamID"));
					exam.setOrderId(jsonObject2.optInt("OrderID"));
					exam.setIsRepeatTF(jsonObject2.optInt("IsRepeatTF"));
					// Favorite state comes from favFlag here, but from IsFav in the answer-view
					// parser.
					exam.setFavFlag(jsonObject2.optInt("favFlag"));
					List<String> optionStrs=new ArrayList<String>();
					JSONArray jsonArray2=jsonObject2.optJSONArray("ExamOption");
					for(int j=0;j<jsonArray2.length();j++){
						String optionStr = URLDecoder.decode(jsonArray2.getString(j));
						optionStrs.add(optionStr);
					}
					exam.setExamOption(optionStrs);
					List<String> linkExamStrs=new ArrayList<String>();
					JSONArray jsonArray3=jsonObject2.optJSONArray("LinkExamList");
					for(int k=0;k<jsonArray3.length();k++){
						String linkExamStr = jsonArray3.getString(k);
						linkExamStrs.add(linkExamStr);
					}
					exam.setLinkExamList(getLinkExamList(linkExamStrs));
					exams.add(exam);
				}
			}else if(isOk==2){
				String url="http://quiz.example/search/api/chapter/Login?userName="+URLEncoder.encode(userName, "UTF-8")+"&pwd="+userPwd;
				HttpClients.NetLoginAgain(url,chapterReLoadHandler, 3, context);
			}else {
				errorMsg=msg;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 替换编码用的
	 * @param source
	 * @return
	 */
	private String replaceHttp(String source){
//		{MP3:0015.mp3}	
		return source.replace("{Page}", "").replace("{TSE}", "").replace("{TS}", "").replace("{MP3:", "<Mp3>").replace(".mp3}", ".mp3</Mp3>");
	}
	/**
	 * 获取连带题目的集合
	 */
	private List<Exam> getLinkExamList(List<String> linkExamList){
		// Each string is parsed as its own JSON object into a child Exam. The keys differ from the
		// outer list (sysAnswer in lower case, UserAnswer left undecoded), and no favFlag is set.
		List<Exam> LinkExams=new ArrayList<Exam>();
		try {
			for(int i=0;i<linkExamList.size();i++){
				JSONObject json=new JSONObject(linkExamList.get(i));
				Exam exam=new Exam();
				exam.setExamID(json.optInt("ExamID"));
				exam.setContent(replaceHttp(URLDecoder.decode(json.optString("Content"))));
				exam.setSysAnswer(URLDecoder.decode(json.optString("sysAnswer")));
				exam.setAnalysis(URLDecoder.decode(json.optString("Analysis")));
				exam.setUserAnswer(json.optString("UserAnswer"));
				exam.setExamType(json.optInt("ExamType"));
				exam.setSelectNum(json.optInt("SelectNum"));
				exam.setLinkExamID(json.optInt("LinkExamID"));
				exam.setOrderId(json.optInt("OrderID"));
				exam.setIsRepeatTF(json.optInt("IsRepeatTF"));
				List<String> optionStrs=new ArrayList<String>();
				JSONArray jsonArray2=json.optJSONArray("ExamOption");
				for(int j=0;j<jsonArray2.length();j++){
					String optionStr = URLDecoder.decode(jsonArray2.getString(j));
					optionStrs.add(optionStr);
				}
				exam.setExamOption(optionStrs);
				LinkExams.add(exam);
			}
			return LinkExams;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both returns hand back the same list, so after an exception the children built before it
		// are still returned.
		return LinkExams;		
	}
	
	/**
	 * 登录静默类
	 */
	class loginAgainNetThread extends Thread{
		/**
		 * name arrives already URL-encoded by the caller and goes into the query as is; this inner
		 * class reads context from the enclosing thread.
		 */
		private String name;
		private String pwd;
		private Handler handler;
		public loginAgainNetThread(String name,String pwd,Handler handler){
			this.name=name;
			this.pwd=pwd;
			this.handler=handler;
		}
		@Override
		public void run() {
			String url="http://quiz.example/search/api/app/account/Login?userName="+name+"&pwd="+pwd;
			HttpClients vhttp = new HttpClients(context);
			String result=vhttp.doGet(url);
			vhttp.shutDownClient();
			// A body equal to the network-error text is forwarded unchanged; any other body is
			// replaced by its S value, or kept raw if it is not JSON.
			if(!result.equals("网络异常！")){
				try {
					JSONObject jsonObject=new JSONObject(result);
					result=jsonObject.optString("S");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Message message=new Message();
			Bundle bundle=new Bundle();
			// The key here is "ErrorMsg" with a capital E, unlike the "errorMsg" key that run
			// uses.
			bundle.putString("ErrorMsg", result);
			message.setData(bundle);
			handler.sendMessage(message);
		}		
	}
}
