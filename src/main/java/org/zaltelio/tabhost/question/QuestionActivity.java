/*
 * Front screen of the question section. A background thread loads the user's course list, using
 * cached JSON from shared preferences or else fetching it from the network, and parses it into the
 * static courseList. errorHandler shows or cancels the progress dialog and shows messages.
 * loadHandler picks the default course and fills the header views. Taps on the five entry panels
 * open the matching screens with that course's id and name. A "myexambroadcast" broadcast clears
 * the cached data for the question screens and starts the loader again, so the next load goes to
 * the network.
 */
package org.zaltelio.tabhost.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.zaltelio.dao.QuestionDao;
import org.zaltelio.login.AnimCommon;
import org.zaltelio.login.UserInfo;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.main.TabHostActivity;
import org.zaltelio.tabhost.question.Chapter.QuestionChapterActivity;
import org.zaltelio.tabhost.question.DailyPractice.QuestionDailyPracticeActivity;
import org.zaltelio.tabhost.question.entity.DailyPraciceCourseEntity;
import org.zaltelio.tabhost.question.entity.DailyPraciceCourseSubjectEntity;
import org.zaltelio.tabhost.question.entity.QuestionSetEntity;
import org.zaltelio.tabhost.question.modelExam.QuestionModelExamActivity;
import org.zaltelio.tabhost.question.practice.QuestionMyPracticeActivity;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.PhotoDispose;
import org.zaltelio.util.SharedPreferencesDispose;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class QuestionActivity extends Activity implements View.OnClickListener {
	/**
	 * The value 2 also means the session must be renewed by logging in again before fetching once
	 * more.
	 */
	private int isOk;// 0显示错误信息1显示正常数据
	private String errorMsg;
	/**
	 * Static and shared: onCreate replaces it, state restoration may swap it out, and the loader
	 * clears and refills it in place.
	 */
	public static List<DailyPraciceCourseEntity> courseList;
	private LinearLayout daily_practice; //每日简易练习
	private LinearLayout layout_default; //没有设置默认时的提示
	private LinearLayout do_exam;    //模拟考试
	private LinearLayout chapter;    //章节练习
	private LinearLayout my_practice;   //我的练习
	private LinearLayout locality_exam;
	private TextView going;
	/**
	 * Position of the default course in courseList; it stays 0 until loadHandler runs and is -1
	 * when there is no default.
	 */
	private int index;
	private ProgressDialog vDialog;
	private static Activity questact;
	private MyBroadcastReciver receiver;
	
	private SharedPreferencesDispose vSharedPreferencesDispose;

	/**
	 * Kept from onCreate so that onPause and onResume can reach the same bundle later.
	 */
	private Bundle savedInstanceState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		vDialog = new ProgressDialog(QuestionActivity.this);
		this.savedInstanceState = savedInstanceState;
		// The layout is inflated again so that its root view can be animated, and this second
		// setContentView replaces the first.
		View view = getLayoutInflater().inflate(R.layout.activity_question, null, false);
		setContentView(view);
		UniversalMethod.animate(view, 500);
		
		
		courseList = new ArrayList<DailyPraciceCourseEntity>();
		
		 // Restores the list saved by onSaveInstanceState when the activity is recreated.
		 if(savedInstanceState != null){
			 courseList =(List<DailyPraciceCourseEntity>) savedInstanceState
						.getSerializable("courseList");
		 }
		questact = this;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("myexambroadcast");
		receiver = new MyBroadcastReciver();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(receiver, intentFilter);
		// The view fields must be found before setListener, which dereferences them.
		findViewById();
		setListener();
		vSharedPreferencesDispose = new SharedPreferencesDispose(QuestionActivity.this); 
		// Started only after vSharedPreferencesDispose is assigned, because the thread reads it
		// first thing.
		new CorseDataLoading().start();
	}
	
	
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		if(savedInstanceState!=null){
			savedInstanceState.putSerializable("courseList",
					(Serializable) courseList);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 if(savedInstanceState != null){
			 courseList =(List<DailyPraciceCourseEntity>) savedInstanceState
						.getSerializable("courseList");
		 }
	
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if(savedInstanceState!=null){
			savedInstanceState.putSerializable("courseList",
					(Serializable) courseList);
		}
		
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Unlike the other restore points, this does not check for a null bundle.
		courseList =(List<DailyPraciceCourseEntity>) savedInstanceState
				.getSerializable("courseList");
	}


	private void setListener() {
		do_exam.setOnClickListener(this);
		daily_practice.setOnClickListener(this);
		chapter.setOnClickListener(this);
		my_practice.setOnClickListener(this);
		locality_exam.setOnClickListener(this);
	
		
		// The no-default prompt opens QuestionMyExamActivity, passing the whole course list and
		// the user's login data.
		layout_default.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimCommon.set(R.anim.slide_up_in, R.anim.slide_down_out);
				Intent intent = new Intent(QuestionActivity.this, QuestionMyExamActivity.class);
				intent.putExtra("userlist", (Serializable)courseList);
				intent.putExtra("userName",UserInfo.getUserName());
				intent.putExtra("userPwd", UserInfo.getPassWord());
				intent.putExtra("nickName", UserInfo.getNickName());
				startActivity(intent);
			}
		});
	}

	private void findViewById() {
		going = (TextView) findViewById(R.id.going);
		
		do_exam = (LinearLayout) findViewById(R.id.do_exam);
		daily_practice = (LinearLayout) findViewById(R.id.daily_practice);
		chapter = (LinearLayout) findViewById(R.id.chapter);
		my_practice = (LinearLayout) findViewById(R.id.my_practice);
		locality_exam = (LinearLayout) findViewById(R.id.locality_exam);
		layout_default = (LinearLayout) findViewById(R.id.layout_default);
	}

	@Override
	public void onClick(View v) {
		
		// Setting errorMsg after posting is enough: onClick runs on the main thread, so the
		// handler only runs after this method returns and sees the new message.
		if(noDefault){
			errorHandler.sendEmptyMessage(0);
			errorMsg = "请设置默认标签";
			return;
		}
		// Before loading finishes, courseList is empty and index is 0, so taps are ignored here.
		if (index >= courseList.size()) {
			return;
		}
		
		switch (v.getId()) {
			case R.id.do_exam:
				AnimCommon.set(R.anim.slide_up_in, R.anim.slide_down_out);
				Intent intent = new Intent(QuestionActivity.this, QuestionModelExamActivity.class);
				intent.putExtra("userName", UserInfo.getUserName());
				intent.putExtra("userPwd", UserInfo.getPassWord());
				intent.putExtra("nickName", UserInfo.getNickName());
				// The class id is parsed as an int, so a non-numeric id throws
				// NumberFormatException.
				intent.putExtra("classId", Integer.parseInt(courseList.get(index).getClassId()));
				intent.putExtra("className", courseList.get(index).getClassName());
				intent.putExtra("ModelName", "模拟考试");
				startActivity(intent);
				break;
			case R.id.daily_practice:
				AnimCommon.set(R.anim.slide_up_in, R.anim.slide_down_out);
				intent = new Intent(QuestionActivity.this, QuestionDailyPracticeActivity.class);
				intent.putExtra("userName", UserInfo.getUserName());
				intent.putExtra("userPwd", UserInfo.getPassWord());
				intent.putExtra("nickName", UserInfo.getNickName());
				intent.putExtra("classId", Integer.parseInt(courseList.get(index).getClassId()));
				intent.putExtra("className", courseList.get(index).getClassName());
				// Daily practice also needs the course's fsid, and it is the only panel that
				// overrides the transition.
				intent.putExtra("fsid", Integer.parseInt(courseList.get(index).getFsId()));
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			case R.id.chapter:
				AnimCommon.set(R.anim.slide_up_in, R.anim.slide_down_out);
				intent = new Intent(QuestionActivity.this, QuestionChapterActivity.class);
				intent.putExtra("userName", UserInfo.getUserName());
				intent.putExtra("userPwd", UserInfo.getPassWord());
				intent.putExtra("nickName", UserInfo.getNickName());
				intent.putExtra("classId", Integer.parseInt(courseList.get(index).getClassId()));
				intent.putExtra("className", courseList.get(index).getClassName());
				startActivity(intent);
				break;
			case R.id.my_practice:
				AnimCommon.set(R.anim.slide_up_in, R.anim.slide_down_out);
				intent = new Intent(QuestionActivity.this, QuestionMyPracticeActivity.class);
				intent.putExtra("userName", UserInfo.getUserName());
				intent.putExtra("userPwd", UserInfo.getPassWord());
				intent.putExtra("nickName", UserInfo.getNickName());
				intent.putExtra("classId", Integer.parseInt(courseList.get(index).getClassId()));
				intent.putExtra("className", courseList.get(index).getClassName());
				startActivity(intent);
				break;
			case R.id.locality_exam:
				AnimCommon.set(R.anim.slide_up_in, R.anim.slide_down_out);
				 intent = new Intent(QuestionActivity.this, QuestionMylocalityActivity.class);
				intent.putExtra("userName", UserInfo.getUserName());
				intent.putExtra("userPwd", UserInfo.getPassWord());
				intent.putExtra("nickName", UserInfo.getNickName());
				intent.putExtra("classId", Integer.parseInt(courseList.get(index).getClassId()));
				intent.putExtra("className", courseList.get(index).getClassName());
				startActivity(intent);
				break;
		}

	}

	/**
	 * Runs on a worker thread and talks to the UI only through errorHandler and loadHandler.
	 */
	private class CorseDataLoading extends Thread {
		@Override
		public void run() {
			super.run();
			// Message 11 makes errorHandler show the progress dialog, and every later message
			// cancels it.
			errorHandler.sendEmptyMessage(11);
			// Without a network the cache is not read either; only an error message is shown.
			if (UniversalMethod.checkNet(QuestionActivity.this)) {
			// Cached JSON wins. The network is asked only when nothing is cached, and the JSON is
			// written back to the cache only after it parses with S equal to 1.
			String jsonStr = vSharedPreferencesDispose.getLoginData("questionexam", "questionexam");
			if (jsonStr == null) {
				jsonStr = getJsonStrFromNet();
			}
			getDataFromJsonStr(jsonStr);
			if (isOk == 1) {
				vSharedPreferencesDispose.setLoginData("questionexam", "questionexam", jsonStr);
				loadHandler.sendEmptyMessage(0);
			} else {
				errorHandler.sendEmptyMessage(0);
			}
			}
			else{
				errorMsg="网络未连接!";
				errorHandler.sendEmptyMessage(0);
				
			}
		}

		/**
		 * Only the user name is URL-encoded. If encoding fails, urlstr stays null and is still
		 * passed to doGet. The client is shut down after each request.
		 */
		private String getJsonStrFromNet() {
			String urlstr = null;
			try {
				urlstr = "http://app.exam-portal.example/search/api/app/daily/" +
						"getDailyInterestTag?userName="+ URLEncoder.encode(UserInfo.getUserName(), "UTF-8")
						+ "&pwd=" + UserInfo.getPassWord() + "&act=analog";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HttpClients vhttp = new HttpClients(QuestionActivity.this);
			String reust = vhttp.doGet(urlstr);
			vhttp.shutDownClient();
			return reust;
		}

		@SuppressWarnings("unused")
		private void getDataFromJsonStr(String jsonStr) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				isOk = jsonObject.optInt("S");
				String msg = URLDecoder.decode(jsonObject.optString("msg"));
				if (isOk == 0) {
					if (msg.equals("未登录")) {
						String url = "http://app.exam-portal.example/search/shoujiapp/memberlogin.asp?" 
										+ "uid=" + URLEncoder.encode(UserInfo.getUserName(), "UTF-8")
										+ "&pwd=" + UserInfo.getPassWord(); // 重登录
						
						if (HttpClients.LoginAgain(
								reLoadHandler, QuestionActivity.this,
								url)) {
							getDataFromJsonStr(getJsonStrFromNet());
						} else {
							errorMsg = msg;
						}
					} else {
						errorMsg = msg;
					}
				} else if (isOk == 2) {
					
					String url = "http://app.exam-portal.example/search/shoujiapp/memberlogin.asp?" 
						+ "uid=" + URLEncoder.encode(UserInfo.getUserName(), "UTF-8")
						+ "&pwd=" + UserInfo.getPassWord(); // 重登录
	
					if (HttpClients.LoginAgain(reLoadHandler,
							QuestionActivity.this, url)) {
						getDataFromJsonStr(getJsonStrFromNet());
					} else {
						errorMsg = msg;
					}
				
				} else if (isOk == 1) {
					// The list is cleared only on success, so a failed load leaves the previous
					// courses in place.
					noDefault = false;
					JSONArray jsonArray = jsonObject.optJSONArray("List");
					int arraylength = jsonArray.length();
					courseList.clear();
					for (int i = 0; i < arraylength; i++) {
						DailyPraciceCourseEntity entity = new DailyPraciceCourseEntity();
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						entity.setClassId(jsonObject2.getString("ClassId"));
						entity.setClassName(jsonObject2.getString("ClassName"));
						entity.setPeopleCount(jsonObject2.getString("UseCount"));
						entity.setIsDefaultExam(jsonObject2.getInt("IsDefault"));
						entity.setImageUrl(jsonObject2.getString("ImageUrl"));
						entity.setFsId(jsonObject2.getString("FsId"));
						
						// Only the first entry of UserLastExamDay is used. An empty array leaves
						// the last date and correct rate unset.
						JSONArray arry  = jsonObject2.optJSONArray("UserLastExamDay");
						if(arry.length()>0){
							entity.setLastDate(arry.getJSONObject(0)
									.getString("Date"));
							entity.setCorrect(arry.getJSONObject(0).getString("CorrectRate"));
						}
						JSONArray jsonArray2 = jsonObject2.optJSONArray("Children");
						List<DailyPraciceCourseSubjectEntity> list = new ArrayList<DailyPraciceCourseSubjectEntity>();
						for (int j = 0; j < jsonArray2.length(); j++) {
							DailyPraciceCourseSubjectEntity entity2 = new DailyPraciceCourseSubjectEntity();
							JSONObject jsonObject3 = jsonArray2.getJSONObject(j);
							entity2.setId(jsonObject3.getString("ClassId"));
							entity2.setName(jsonObject3.getString("ClassName"));
							list.add(entity2);
						}
						entity.setSubjectList(list);
						
						courseList.add(entity);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set to true by loadHandler when no default course is found, and reset to false by a
	 * successful parse.
	 */
	Boolean noDefault = false;
	/**
	 * Message 11 shows the dialog; any other message cancels it and shows errorMsg. The
	 * default-label prompt also shakes the prompt panel.
	 */
	Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				vDialog.show();
				break;
			default:
				vDialog.cancel();
				if ("请设置默认标签".equals(errorMsg)) {
					Animation shakeAnim = AnimationUtils.loadAnimation(QuestionActivity.this, R.anim.shake_y);
					layout_default.startAnimation(shakeAnim);
				}
				UniversalMethod.showNotify(
						QuestionActivity.this,
						TabHostActivity.LinearLayoutID, Toast.LENGTH_SHORT,
						errorMsg);
				break;
			}

		}
	};

	/**
	 * Passed to HttpClients.LoginAgain; it has no message handling of its own.
	 */
	Handler reLoadHandler = new Handler() {};
	

	/**
	 * Runs on the main thread after a successful parse, so it can touch views. The chosen index is
	 * what onClick later uses.
	 */
	Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {
			vDialog.cancel();
			index = getDefaultClassIndex();
			if (index != -1) {
				ImageView imageView_icon = (ImageView) findViewById(R.id.imageView_icon);
				TextView textView_numberOfPeople = (TextView) findViewById(R.id.textView_numberOfPeople);
				new PhotoDispose(getApplicationContext(),courseList.get(index).getImageUrl(), imageView_icon);
				going.setText(courseList.get(index).getClassName());
				textView_numberOfPeople.setText(courseList.get(index).getPeopleCount() + "正在练习");
			} else {
				Animation shakeAnim = AnimationUtils.loadAnimation(QuestionActivity.this, R.anim.shake_y);
				layout_default.startAnimation(shakeAnim);
				noDefault = true;
			}
		}
	};

	/**
	 * Returns -1 unless the locally stored setting has getIsDefaultIn equal to 1. Otherwise the
	 * first course flagged IsDefault 1 wins, so flags [0, 1, 1] give 1.
	 */
	private int getDefaultClassIndex() {
		int index = -1;
		QuestionDao dao = new QuestionDao(QuestionActivity.this, UserInfo.getUserName());
		QuestionSetEntity entity = dao.getUserSetInfo();
		dao.closeDataBase();
		if (entity.getIsDefaultIn() == 1) {
			for (int i = 0; i < courseList.size(); i++) {
				if (courseList.get(i).getIsDefaultExam() == 1) {
					index = i;
					break;
				}
			}

		}
		return index;
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Removing the cached JSON matters because run fetches from the network only when the
			// cache returns null; the chapter, model-exam and mode caches are cleared alongside
			// it.
			if(intent.getAction().equals("myexambroadcast")){
				vSharedPreferencesDispose.remove("questionexam", "questionexam");
				vSharedPreferencesDispose.remove("questiondaily", "questiondaily");
				context.getSharedPreferences("questionchapter", Context.MODE_PRIVATE).edit().clear().commit();
				context.getSharedPreferences("questionchapter1", Context.MODE_PRIVATE).edit().clear().commit();
				vSharedPreferencesDispose.remove("questionmodelexam", "questionmodelexam");
				vSharedPreferencesDispose.remove("questionmodelexam1", "questionmodelexam1");
				vSharedPreferencesDispose.remove("questionmodelexam2", "questionmodelexam2"); 
				
				context.getSharedPreferences("textobject", Context.MODE_PRIVATE).edit().clear().commit();
				context.getSharedPreferences("textare", Context.MODE_PRIVATE).edit().clear().commit(); 

				vSharedPreferencesDispose.remove("mode_object", "mode_object");
				vSharedPreferencesDispose.remove("mode_are", "mode_are"); 
				vSharedPreferencesDispose.remove("mode_order", "mode_order"); 
				vSharedPreferencesDispose.remove("mode_year", "mode_year"); 
				vSharedPreferencesDispose.remove("mode_type", "mode_type"); 
			
				
				// Reloads the course list with the caches now empty, so this run fetches fresh
				// data.
				new CorseDataLoading().start();
			}
		}
	}
	
}
