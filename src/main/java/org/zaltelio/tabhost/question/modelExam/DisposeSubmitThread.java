/*
 * Background thread that posts a finished paper's answer map to a server endpoint chosen by
 * doExamType, then reports through disposeSubmitHandler on status 1 or through errorHandler with
 * errorType "dispose" otherwise. run waits 200 ms and checks the network before
 * getSubmitExamForNet sends the POST, and disposeSubmitExam stores the reply's "S" and "msg" in
 * isOk and errorMsg for run to read. A not-logged-in reply leads to a login through
 * HttpClients.LoginAgain with reLoadHandler and a recursive resubmission of the same map.
 */
package org.zaltelio.tabhost.question.modelExam;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import org.zaltelio.util.HttpClients;
import org.zaltelio.util.UniversalMethod;
import org.json.JSONObject;

public class DisposeSubmitThread extends Thread {
	private Context context;
	private String userName;
	private String userPwd;
	private int isOk;
	private String errorMsg;
	private Map<String, String> parmas;
	private String doExamType;
	private Handler disposeSubmitHandler;
	private Handler errorHandler;
	private Handler reLoadHandler;
	public DisposeSubmitThread(Map<String, String> parmas,Context context,String userName,String userPwd,String doExamType,Handler disposeSubmitHandler,Handler errorHandler,Handler reLoadHandler){
		this.parmas = parmas;
		this.context = context;
		this.userName = userName;
		this.userPwd = userPwd;
		this.doExamType = doExamType;
		this.disposeSubmitHandler = disposeSubmitHandler;
		this.errorHandler = errorHandler;
		this.reLoadHandler = reLoadHandler;
	}
	@Override
	public void run() {
		super.run();
		try {
			// An interrupt during the 200 ms pause is printed and the submission still goes ahead.
			sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(UniversalMethod.checkNet(context)){
			String jsonStr = getSubmitExamForNet(parmas);
			//判断是否链接成功
			  if(UniversalMethod.IsConOk(jsonStr)){
				  disposeSubmitExam(parmas,jsonStr);
				  if(isOk == 1){
					  Message message = new Message();
					  Bundle bundle = new Bundle();
					  bundle.putString("errorMsg", errorMsg);
					  message.setData(bundle);
					  disposeSubmitHandler.sendMessage(message);
					  
				  }else{
					  Message message = new Message();
					  Bundle bundle = new Bundle();
					  bundle.putString("errorType", "dispose");
					  bundle.putString("errorMsg", errorMsg);
					  message.setData(bundle);
					  errorHandler.sendMessage(message); 
				  }
			  }else{
				  errorMsg = "网络异常!";
				  Message message = new Message();
				  Bundle bundle = new Bundle();
				  bundle.putString("errorType", "dispose");
				  bundle.putString("errorMsg", errorMsg);
				  message.setData(bundle);
				  errorHandler.sendMessage(message);
			  }
		}else{
			errorMsg = "网络未连接!";
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errorType", "dispose");
			bundle.putString("errorMsg", errorMsg);
			message.setData(bundle);
			errorHandler.sendMessage(message);
		}
	}
	
	//联网提交试卷
  	private String getSubmitExamForNet(Map<String, String> parmas) {
  		// Three exam types map to three endpoints; any other doExamType leaves the URL empty and
  		// it is passed to doPost as is.
  		String urlStr = "";
  		if(doExamType.equals("doExam")){
  			urlStr = "http://app.example//search/api/app/Mock/AddUserAnswer?";
  		}else if(doExamType.equals("doModuleDailyPractice")){
  			urlStr = "http://app.example/search/api/app/DailyV1/AddNewAnswer?";
  		}else if(doExamType.equals("doModuleExam")){
  			urlStr = "http://app.example/search/api/chapter/saveAnswer/?";
  		}
  		HttpClients vhttp = new HttpClients(context);                                                        
  		String reust = vhttp.doPost(urlStr, parmas);
  		vhttp.shutDownClient();
  		return  reust;
  	}
  	private void disposeSubmitExam(Map<String, String> parmas,String jsonStr){
  		try {
  			JSONObject jsonObject = new JSONObject(jsonStr);
  			String msg = URLDecoder.decode(jsonObject.optString("msg"));
  			isOk = jsonObject.optInt("S");
  			if(isOk == 0){
  				if(msg.equals("未登录")){
  					// Here errorMsg is set only when the login fails; after a successful login the
  					// recursive call sets both fields from the second reply.
  					String url = "http://app.example/search/shoujiapp/memberlogin.asp?"+"uid="+URLEncoder.encode(userName, "UTF-8")+"&pwd="+userPwd;
					if(HttpClients.LoginAgain(reLoadHandler,context,url)){
						disposeSubmitExam(parmas,getSubmitExamForNet(parmas));
					}else{
						errorMsg = msg;
					}
  				}else{
  					errorMsg = msg;
  				}
  			}else if(isOk == 2){
  				errorMsg = msg;
  				String url = "http://app.example/search/shoujiapp/memberlogin.asp?"+"uid="+URLEncoder.encode(userName, "UTF-8")+"&pwd="+userPwd;
				// The retry is parsed only if it returned non-empty text; otherwise isOk stays 2
				// and run reports the first reply's message as an error.
				if(HttpClients.LoginAgain(reLoadHandler,context,url)){
					String submitExamForNet = getSubmitExamForNet(parmas);
					if(submitExamForNet != null&&!submitExamForNet.equals("")){
						disposeSubmitExam(parmas,submitExamForNet);
					}
				}
  			}else if(isOk == 1){
  				errorMsg = msg;
  			}
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  	}
}
