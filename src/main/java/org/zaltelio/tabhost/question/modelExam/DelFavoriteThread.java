/*
 * Background thread that asks the server to remove a question from favourites and reports through
 * delfavoriteHandler on status 1, otherwise through errorHandler with errorType "dispose". The
 * login name and password come from the constructor. A reply of status 2, or status 0 carrying the
 * not-logged-in message, leads to a login through HttpClients.LoginAgain with reLoadHandler and
 * then a recursive retry that overwrites isOk and errorMsg. No local list is touched; the caller
 * updates its own state when the handler fires.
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

public class DelFavoriteThread extends Thread {
	private int examId;
	private Context context;
	private String userName;
	private String userPwd;
	private int isOk;
	private String errorMsg;
	private Handler delfavoriteHandler;
	private Handler errorHandler;
	private Handler reLoadHandler;
	public DelFavoriteThread(int examId,Context context,String userName,String userPwd,Handler delfavoriteHandler,Handler errorHandler,Handler reLoadHandler){
		this.examId = examId;
		this.context = context;
		this.userName = userName;
		this.userPwd = userPwd;
		this.delfavoriteHandler = delfavoriteHandler;
		this.errorHandler = errorHandler;
		this.reLoadHandler = reLoadHandler;
	}
	
	@Override
	public void run() {
		super.run();
		if(UniversalMethod.checkNet(context)){
			String jsonStr = getDelFavorite(examId);
			//判断是否链接成功
			  if(UniversalMethod.IsConOk(jsonStr)){
				  disposeDelfavorite(examId,jsonStr);
				  if(isOk == 1){
					  Message message = new Message();
					  Bundle bundle = new Bundle();
					  bundle.putString("errorMsg", errorMsg);
					  message.setData(bundle);
					  delfavoriteHandler.sendMessage(message);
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
	//取消试题收藏
  	private String getDelFavorite(int examId) {
  		// The exam id and del=true go in the query string of a GET request.
  		String urlStr = "exam.asp?act=favexam&examid="+examId+"&del=true";
  		String url = "http://app.example/search/shoujiapp/" + urlStr;
  		HttpClients vhttps = new HttpClients(context);
      	String reust = vhttps.doGet(url);
      	vhttps.shutDownClient();
      	return  reust;
  	}
  	private void disposeDelfavorite(int examId,String jsonStr){
  		try {
  			JSONObject jsonObject = new JSONObject(jsonStr);
  			String msg = URLDecoder.decode(jsonObject.optString("msg"));
  			isOk = jsonObject.optInt("S");
  			if(isOk == 0){
  				// Status 0 with the not-logged-in text is handled like status 2: log in again,
  				// then repeat the removal.
  				if(msg.equals("未登录")){
  					errorMsg = msg;
  					// Only the user name is URL-encoded; the password is appended as given.
  					String url = "http://app.example/search/shoujiapp/memberlogin.asp?"+"uid="+URLEncoder.encode(userName, "UTF-8")+"&pwd="+userPwd;
					if(HttpClients.LoginAgain(reLoadHandler,context,url)){
						disposeDelfavorite(examId,getDelFavorite(examId));
					}
  				}else{
  					errorMsg = msg;
  				}
  			}else if(isOk == 1){
  				errorMsg = msg;
  			}else if(isOk == 2){
  				errorMsg = msg;
  				String url = "http://app.example/search/shoujiapp/memberlogin.asp?"+"uid="+URLEncoder.encode(userName, "UTF-8")+"&pwd="+userPwd;
				if(HttpClients.LoginAgain(reLoadHandler,context,url)){
					disposeDelfavorite(examId,getDelFavorite(examId));
				}
  			}
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  	}
}
