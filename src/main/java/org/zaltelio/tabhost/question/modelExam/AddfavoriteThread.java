/*
 * Background thread that asks the server to add a question or note to favourites, then reports to
 * one of two handlers. run checks the network, sends a GET request, and disposeAddfavorite parses
 * the JSON reply's "S" and "msg" into the isOk and errorMsg fields, which run then reads. On
 * status 1 it sets favFlag on exams[postion] and sends the message to addfavoriteHandler; every
 * other outcome goes to errorHandler tagged errorType "dispose". Status 2 triggers a fresh login
 * with the stored UserInfo credentials and a recursive retry, whose result overwrites both fields.
 */
package org.zaltelio.tabhost.question.modelExam;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.zaltelio.login.UserInfo;
import org.zaltelio.tabhost.question.entity.Exam;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.UniversalMethod;
import org.json.JSONObject;

public class AddfavoriteThread extends Thread {
	private int examId;
	private Context context;
	private int favTypeId;
	private ArrayList<Exam> exams;
	private int postion;
	private int userFavId;
	private int isOk;
	private String errorMsg;
	private Handler addfavoriteHandler;
	private Handler errorHandler;
	public AddfavoriteThread(int examId,Context context,int favTypeId,int userFavId,int postion,ArrayList<Exam> exams,Handler addfavoriteHandler,Handler errorHandler){
		this.examId = examId;
		this.context = context;
		this.favTypeId = favTypeId;
		this.userFavId = userFavId;
		this.postion = postion;
		this.exams = exams;
		this.addfavoriteHandler = addfavoriteHandler;
		this.errorHandler = errorHandler;
	}
	
	@Override
	public void run() {
		super.run();
		if(UniversalMethod.checkNet(context)){
			String jsonStr = getAddfavorite(examId, favTypeId, userFavId);
			//判断是否链接成功
			  if(UniversalMethod.IsConOk(jsonStr)){
				  disposeAddfavorite(examId,jsonStr);
				  if(isOk == 1){
					  // The shared list entry is marked on this background thread before the
					  // message is posted, so the handler already sees the new flag.
					  exams.get(postion).setFavFlag(1);
					  Message message = new Message();
					  Bundle bundle = new Bundle();
					  bundle.putString("errorMsg", errorMsg);
					  message.setData(bundle);
					  addfavoriteHandler.sendMessage(message);
				  }else{
					  Message message = new Message();
					  Bundle bundle = new Bundle();
					  bundle.putString("errorType", "dispose");
					  bundle.putString("errorMsg", errorMsg);
					  message.setData(bundle);
					  errorHandler.sendMessage(message);
				  }
			  }else{
				  // A reply that fails the connection check gets a fixed network-error text
				  // instead of a server message.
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
    // 添加收藏(试题收藏和笔记收藏)
  	private String getAddfavorite(int examId,int favTypeId,int userFavId) {
  		StringBuffer url = new StringBuffer("http://app.example/search/api/chapter/");
  		url.append("AddFav");
  		url.append("?favItemId=");
  		url.append(examId);
  		url.append("&favTypeId=");
  		url.append(favTypeId);
  		//笔记收藏必须传
  		if(favTypeId==1&&userFavId>0){
  			url.append("&userFavId=");
  			url.append(userFavId);
  		}
  		// A new client per request, shut down once the reply is read.
  		HttpClients vhttps = new HttpClients(context);
  		String reust = vhttps.doGet(url.toString());
  		vhttps.shutDownClient();
  		return  reust;
  	}
  	private void disposeAddfavorite(int examId,String jsonStr){
  		try {
  			JSONObject jsonObject = new JSONObject(jsonStr);
  			String msg = URLDecoder.decode(jsonObject.optString("msg"));
  			// optInt yields 0 when "S" is missing or not a number, so such a reply falls into the
  			// failure branch.
  			isOk = jsonObject.optInt("S");
  			if(isOk == 0){
  				errorMsg = msg;
  			}else if(isOk == 2){
  				errorMsg = msg;
  				// 未登录:重新登录后再收藏
  				String url = "http://app.example/search/shoujiapp/memberlogin.asp?"+"uid="+URLEncoder.encode(UserInfo.getUserName(), "UTF-8")+"&pwd="+UserInfo.getPassWord();
  				// No reload handler is passed here; if the login succeeds the whole request and
  				// parse run again, and the retry's status decides what run reports.
  				if(HttpClients.LoginAgain(null,context,url)){
  					disposeAddfavorite(examId,getAddfavorite(examId, favTypeId, userFavId));
  				}
  			}else if(isOk == 1){
  				errorMsg = msg;
  			}
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  	}
}
