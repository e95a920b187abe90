/*
 * Loads and shows the question directory for an exam paper, an error-question list or a locally
 * built favourites list, optionally with a score summary grid. onCreate reads the Intent extras
 * and branches on doExamType: "doExam" and "doErrorExam" start a worker thread, while
 * "doRecordExam" builds placeholder entries on the spot. Each worker thread fetches JSON through
 * HttpClients and parses it into the shared fields directorys, isOk, errorMsg, examTime and
 * reportStr. It then posts a Message to a main-thread Handler, which cancels the progress dialog
 * and binds the adapters. Buttons either close the screen or open QuestionDoExamActivity in view
 * or redo mode.
 */
package org.zaltelio.tabhost.question.modelExam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.Adapter.Question_directoryAdapter;
import org.zaltelio.tabhost.question.Adapter.Question_directory_gridViewAdapter;
import org.zaltelio.tabhost.question.entity.Directory;
import org.zaltelio.tabhost.question.entity.Exam;
import org.zaltelio.tabhost.question.entity.ReportCard;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionExamDirectoryActivity extends Activity implements
		View.OnClickListener {
	private ImageButton returnbtn;
	private ImageButton scoreFlexImg;
	private LinearLayout exam_scoreLayout;
	private LinearLayout question_directory_lookBtn_Layout;
	private LinearLayout quesiton_directory_repeatBtn_layout;
	private GridView scoreGridView;
	private ListView question_directoryListView;
	private String userName;
	private String userPwd;
	private String paperId;
	private String paperName;
	private String doExamType;
	private String doModeType;
	/**
	 * isOk holds the "S" status of the last parsed response. Only 1 counts as success in the
	 * loader threads; 0 and 2 go down the re-login or error paths.
	 */
	private int classId;
	private int startSeconds;
	private int isOk;
	private ProgressDialog vDialog;
	private String errorMsg;
	private String reportStr;
	private String directoryType;
	/**
	 * Stays 0 unless the response or the loadingHandler bundle supplies "examTime".
	 * loading2Handler never updates it, so the favourites and error paths pass 0 to the adapter.
	 */
	private int examTime = 0;
	private ReportCard reportCard = new ReportCard();
	/**
	 * Shared between the worker threads and the handlers. The parsers append to it and never clear
	 * it. The handlers then replace it with msg.obj, which in the thread paths is this same list.
	 */
	private List<Directory> directorys = new ArrayList<Directory>();
	/**
	 * favTypeId and userFavId are read only in the "doRecordExam" branch. Otherwise they keep
	 * their default 0 when handed to the list adapter.
	 */
	private int favTypeId;
	private int userFavId;
	/**
	 * Has no handleMessage override. It exists only so there is a Handler to pass to
	 * HttpClients.LoginAgain.
	 */
	Handler reLoadHandler = new Handler() {
	};
	/**
	 * Created during construction on the main thread, so handleMessage runs there. Every loader
	 * failure path ends here, which hides the dialog and toasts the message carried under
	 * "errorMsg".
	 */
	Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			vDialog.cancel();
			errorMsg = msg.getData().getString("errorMsg");
			Toast.makeText(QuestionExamDirectoryActivity.this, errorMsg, 10)
					.show();
		}

	};
	/**
	 * Success path for the paper loader. The score grid is bound only when a report string
	 * arrived, but the directory list is bound in every case.
	 */
	Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			vDialog.cancel();
			examTime = msg.getData().getInt("examTime");
			reportStr = msg.getData().getString("reportStr");
			// reportStr is bundled only for "reportCardType", so for "directoryType" getString
			// returns null and the grid adapter is never set.
			if (reportStr != null && reportStr.length() > 0) {
				try {
					JSONObject jsonObject = new JSONObject(reportStr);
					reportCard.examNum = jsonObject.optInt("ExamNum");
					reportCard.paperScore = jsonObject.optInt("paperScore");
					reportCard.paperTime = jsonObject.optInt("paperTime");
					reportCard.userScore = jsonObject.optInt("userScore");
					reportCard.userTime = jsonObject.optInt("userTime");
					reportCard.doneNum = jsonObject.optInt("donenum");
					reportCard.wrightNum = jsonObject.optInt("wrightnum");
					reportCard.errorNum = jsonObject.optInt("errornum");
					Question_directory_gridViewAdapter gridViewAdapter = new Question_directory_gridViewAdapter(
							reportCard, QuestionExamDirectoryActivity.this);
					scoreGridView.setAdapter(gridViewAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The cast relies on every sender putting a List<Directory> into obj.
			directorys = (List<Directory>) msg.obj;
			Question_directoryAdapter myAdapter = new Question_directoryAdapter(
					QuestionExamDirectoryActivity.this, directorys, userName,
					userPwd, paperId, paperName, doExamType, doModeType,
					startSeconds, examTime, classId, favTypeId, userFavId,
					directoryType);
			question_directoryListView.setAdapter(myAdapter);
		}
	};
	/**
	 * Success path for the error and favourites loaders. It binds only the list with no score
	 * grid, using whatever examTime the field already holds.
	 */
	Handler loading2Handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			vDialog.cancel();
			directorys = (List<Directory>) msg.obj;
			Question_directoryAdapter myAdapter = new Question_directoryAdapter(
					QuestionExamDirectoryActivity.this, directorys, userName,
					userPwd, paperId, paperName, doExamType, doModeType,
					startSeconds, examTime, classId, favTypeId, userFavId,
					directoryType);
			question_directoryListView.setAdapter(myAdapter);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_doexam_directory_layout);
		vDialog = new ProgressDialog(this);
		Intent intent = this.getIntent();
		userName = intent.getStringExtra("userName");
		userPwd = intent.getStringExtra("userPwd");
		paperId = intent.getStringExtra("paperId");
		paperName = intent.getStringExtra("paperName");
		doExamType = intent.getStringExtra("doExamType");
		doModeType = intent.getStringExtra("doModeType");
		directoryType = intent.getStringExtra("directoryType");
		startSeconds = intent.getIntExtra("startSeconds", 0);
		classId = intent.getIntExtra("classId", 0);
		returnbtn = (ImageButton) findViewById(R.id.returnbtn);
		scoreFlexImg = (ImageButton) findViewById(R.id.scoreFlexImg);
		question_directoryListView = (ListView) findViewById(R.id.question_directoryListView);
		scoreGridView = (GridView) findViewById(R.id.scoreGridView);
		exam_scoreLayout = (LinearLayout) findViewById(R.id.exam_scoreLayout);
		question_directory_lookBtn_Layout = (LinearLayout) findViewById(R.id.question_directory_lookBtn_Layout);
		quesiton_directory_repeatBtn_layout = (LinearLayout) findViewById(R.id.quesiton_directory_repeatBtn_layout);
		returnbtn.setOnClickListener(this);
		scoreFlexImg.setOnClickListener(this);
		quesiton_directory_repeatBtn_layout.setOnClickListener(this);
		question_directory_lookBtn_Layout.setOnClickListener(this);
		// Both directoryType and doExamType must be present in the Intent, because equals is
		// called on them directly.
		if (directoryType.equals("directoryType")) {
			exam_scoreLayout.setVisibility(View.GONE);
		}
		// "doExercise" and any unmatched type start no load, so the list stays empty.
		if (!doExamType.equals("doExercise")) {
			if (doExamType.equals("doExam")) {
				vDialog.show();
				LoadingDiectoryThread loadingThread = new LoadingDiectoryThread(
						paperId, this);
				loadingThread.start();
			}else if(doExamType.equals("doRecordExam")){
				vDialog.show();
				int examCount=intent.getIntExtra("examCount",0);
				favTypeId=intent.getIntExtra("favTypeId",1);
				userFavId=intent.getIntExtra("userFavId",0);
				// An examCount of 0 builds nothing and posts no message.
				if(examCount > 0){
					List<Exam> exams=new ArrayList<Exam>();
					Directory directory=new Directory();
					// For examCount 3 the code builds a single Directory whose exams have orderId
					// 1, 2 and 3, all with examID 0. The same list is reassigned to
					// directory.exams on every pass.
					for(int i=0;i < examCount;i++){
					Exam exam=new Exam();
					exam.setExamID(0);
					exam.setOrderId(i+1);
					exams.add(exam);
					directory.exams=exams;
					}
					directorys.add(directory);
					Message message=new Message();
					Bundle bundle=new Bundle();
					message.obj=directorys;
					message.setData(bundle);
					// The message is sent from the main thread, so it is handled only after
					// onCreate returns and the views above exist.
					loading2Handler.sendMessage(message);
				}
				
			}else if(doExamType.equals("doErrorExam")){
				vDialog.show();
				LoadingDiectory2Thread loading2Thread = new LoadingDiectory2Thread(
						classId, this);
				loading2Thread.start();
			}
		}
	}

	/** 从网络中获取需要的Json字符串 */
	private String getJsonStrFromNet(String paperid) {
		String url = "";
		String urlStr = "";
		if (directoryType.equals("directoryType")) {
			urlStr = "exam.asp?act=examDirectory&paperid=" + paperid;
		} else if (directoryType.equals("reportCardType")) {
			urlStr = "exam.asp?act=chengji&paperid=" + paperid;
		}
		url = "http://www.school.example/search/shoujiapp/" + urlStr;
		HttpClients vhttp = new HttpClients(this);
		String reust = vhttp.doGet(url);
		vhttp.shutDownClient();
		return reust;
	}
	/**
	 * Same pattern as getJsonStrFromNet, but the endpoint is chosen by doExamType and keyed by
	 * classId instead of a paper id.
	 */
	private String getJsonStrFromNet2(int classId){
		String url="";
		String urlStr="";
		if(doExamType.equals("doRecordExam")){
			urlStr = "exam.asp?act=favexamdir&ClassID="+classId;
		}else if(doExamType.equals("doErrorExam")){
			urlStr="exam.asp?act=cuotilist&classid="+classId;
		}
		url="http://www.school.example/search/shoujiapp/"+urlStr;
		HttpClients vhttp = new HttpClients(this);
		String reust = vhttp.doGet(url);
		vhttp.shutDownClient();
		return reust;
	}
	/** 从json字符串中获取所需数据 */
	private void getDataFromJsonStr(String paperid, String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// The server sends "msg" URL-encoded, so it is decoded before being compared or shown.
			String msg = URLDecoder.decode(jsonObject.optString("msg"));
			isOk = jsonObject.optInt("S");
			if (isOk == 0) {
				// Only this exact message triggers a re-login when S is 0. Any other message with
				// S 0 just becomes the error text.
				if (msg.equals("未登录")) {
					String url = "http://www.school.example/search/shoujiapp/"
							+ "memberlogin.asp?uid=" + URLEncoder.encode(userName, "UTF-8") + "&pwd="
							+ userPwd;
					if (HttpClients.LoginAgain(reLoadHandler,
							QuestionExamDirectoryActivity.this, url)) {
						getDataFromJsonStr(paperid, getJsonStrFromNet(paperid));
					} else {
						errorMsg = msg;
					}
				} else {
					errorMsg = msg;
				}
			} else if (isOk == 2) {
				// With S 2, errorMsg is set before the login attempt. A successful retry can still
				// succeed, because isOk is overwritten by the recursive call.
				errorMsg = msg;
				String url = "http://www.school.example/search/shoujiapp/" + "memberlogin.asp?uid="
						+ URLEncoder.encode(userName, "UTF-8") + "&pwd=" + userPwd;
				if (HttpClients
						.LoginAgain(reLoadHandler, this, url)) {
					getDataFromJsonStr(paperid, getJsonStrFromNet(paperid));
				}
			}else if (isOk == 1) {
				// optInt yields 0 when "examTime" is absent.
				examTime = jsonObject.optInt("examTime");
				if (directoryType.equals("reportCardType")) {
					reportStr = jsonObject.optString("tongji");
				}
				// A missing "RulesList" or "ExamList" makes optJSONArray return null, and the
				// length() call then throws into the catch below. Directories added before that
				// point stay in directorys, and isOk is already 1.
				JSONArray jsonArray = jsonObject.optJSONArray("RulesList");
				int jsonArrayLength = jsonArray.length();
				for (int i = 0; i < jsonArrayLength; i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					Directory directory = new Directory();
					List<Exam> exams = new ArrayList<Exam>();
					directory.rulesId = jsonObject2.optInt("RulesID");
					directory.title = URLDecoder.decode(jsonObject2
							.optString("Title"));
					directory.rId = jsonObject2.optInt("RID");
					JSONArray jsonArray2 = jsonObject2.optJSONArray("ExamList");
					int jsonArray2Length = jsonArray2.length();
					// Tracks the ExamIDs already added within this rule so that repeated questions
					// are dropped. For ExamIDs 5, 7, 5 the exams become 5 and 7, keeping the first
					// occurrence.
					List<Integer> list = new ArrayList<Integer>();
					for (int j = 0; j < jsonArray2Length; j++) {
						JSONObject jsonObject3 = jsonArray2.getJSONObject(j);
						Exam exam = new Exam();
						// getInt and getString throw if a key is missing, which aborts parsing of
						// all the remaining rules.
						exam.setExamID(jsonObject3.getInt("ExamID"));
						exam.setOrderId(jsonObject3.getInt("OrderID"));
						exam.setSysAnswer(jsonObject3.getString("Answer"));
						exam.setUserAnswer(jsonObject3.getString("UserAnswer"));
						exam.setLinkExamID(jsonObject3.getInt("LinkExamID"));
						if (directoryType.equals("reportCardType")) {
							exam.setRightOrWrong(jsonObject3
									.getString("Rightorwrong"));
						}
						if (!list.contains(exam.getExamID())) {
							exams.add(exam);
							list.add(exam.getExamID());
						}
					}
					directory.exams = exams;
					directorys.add(directory);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same status handling as getDataFromJsonStr, but the whole "ExamList" goes into one Directory
	 * with no de-duplication. Here the order key is spelled "orderID", not "OrderID".
	 */
	private void getDataFromJsonStr2(int classId,String jsonStr){
		try {
			 JSONObject jsonObject=new JSONObject(jsonStr);
			 String msg=URLDecoder.decode(jsonObject.optString("msg"));
			 isOk=jsonObject.optInt("S");
			 if (isOk == 0) {
					if (msg.equals("未登录")) {
						String url = "http://www.school.example/search/shoujiapp/"
								+ "memberlogin.asp?uid=" + URLEncoder.encode(userName, "UTF-8") + "&pwd="
								+ userPwd;
						if (HttpClients.LoginAgain(reLoadHandler,
								QuestionExamDirectoryActivity.this, url)) {
							getDataFromJsonStr2(classId, getJsonStrFromNet2(classId));
						} else {
							errorMsg = msg;
						}
					} else {
						errorMsg = msg;
					}
				} else if (isOk == 2) {
					errorMsg = msg;
					String url = "http://www.school.example/search/shoujiapp/" + "memberlogin.asp?uid="
							+ URLEncoder.encode(userName, "UTF-8") + "&pwd=" + userPwd;
					if (HttpClients
							.LoginAgain(reLoadHandler, this, url)) {
						getDataFromJsonStr2(classId, getJsonStrFromNet2(classId));
					}
				}else if (isOk == 1) {
					JSONArray jsonArray=jsonObject.optJSONArray("ExamList");
					Directory directory=new Directory();
					List<Exam> exams=new ArrayList<Exam>();
					for(int i=0;i < jsonArray.length();i++){
						Exam exam=new Exam();
						JSONObject  jsonObject2=jsonArray.getJSONObject(i);
						exam.setExamID(jsonObject2.getInt("ExamID"));
						exam.setOrderId(jsonObject2.getInt("orderID"));
						exams.add(exam);
					}
					directory.exams=exams;
					directorys.add(directory);
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 监听返回按钮的点击事件,并实现返回上一个activity
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			QuestionExamDirectoryActivity.this.finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnbtn:
			QuestionExamDirectoryActivity.this.finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		// The toggle works only in report-card mode. A grid in any state other than VISIBLE or
		// GONE is left unchanged.
		case R.id.scoreFlexImg:
			if (directoryType.equals("reportCardType")) {
				if (scoreGridView.getVisibility() == View.VISIBLE) {
					scoreGridView.setVisibility(View.GONE);
					scoreFlexImg.setImageResource(R.drawable.unfold);
				} else if (scoreGridView.getVisibility() == View.GONE) {
					scoreGridView.setVisibility(View.VISIBLE);
					scoreFlexImg.setImageResource(R.drawable.shrink);
				}
			}
			break;
		// Opens the paper read-only, with doModeType "lookExam" and completedTF -1. This screen
		// stays on the back stack.
		case R.id.question_directory_lookBtn_Layout:
			// 查看试题
			Intent intent3 = new Intent(QuestionExamDirectoryActivity.this,
					QuestionDoExamActivity.class);
			intent3.putExtra("userName", userName);
			intent3.putExtra("userPwd", userPwd);
			intent3.putExtra("paperId", paperId);
			intent3.putExtra("paperName", paperName);
			intent3.putExtra("doModeType", "lookExam");
			intent3.putExtra("doExamType", "doExam");
			intent3.putExtra("completedTF", -1);
			intent3.putExtra("classId", classId);
			startActivity(intent3);
			break;
		// Opens the paper to be done again with completedTF 1, then finishes this screen so going
		// back skips it.
		case R.id.quesiton_directory_repeatBtn_layout:
				// 重做
				Intent intent2 = new Intent(QuestionExamDirectoryActivity.this,
						QuestionDoExamActivity.class);
				intent2.putExtra("userName", userName);
				intent2.putExtra("userPwd", userPwd);
				intent2.putExtra("paperId", paperId);
				intent2.putExtra("paperName", paperName);
				intent2.putExtra("doModeType", "doExam");
				intent2.putExtra("doExamType", "doExam");
				intent2.putExtra("completedTF", 1);
				intent2.putExtra("classId", classId);
				startActivity(intent2);
			QuestionExamDirectoryActivity.this.finish();	
			break;
		}
	}

	/**
	 * Loads a paper's directory off the main thread. It checks three things in order:
	 * connectivity, then a usable response, then isOk equal to 1. Each failure posts its own
	 * errorMsg to errorHandler, and success posts directorys to loadingHandler.
	 */
	class LoadingDiectoryThread extends Thread {
		private String paperid;
		private Context context;

		public LoadingDiectoryThread(String paperid, Context context) {
			this.paperid = paperid;
			this.context = context;
		}

		@Override
		public void run() {
			// Thread.run with no Runnable target does nothing, so the work is entirely in the code
			// below.
			super.run();
			if (UniversalMethod.checkNet(context)) {
				String jsonStr = getJsonStrFromNet(paperid);
				if (UniversalMethod.IsConOk(jsonStr)) {
					getDataFromJsonStr(paperid, jsonStr);
					if (isOk == 1) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						message.obj = directorys;
						bundle.putInt("examTime", examTime);
						// The report string travels in the bundle only in report-card mode,
						// matching the null check in loadingHandler.
						if (directoryType.equals("reportCardType")) {
							bundle.putString("reportStr", reportStr);
						}
						message.setData(bundle);
						loadingHandler.sendMessage(message);
					} else {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("errorMsg", errorMsg);
						message.setData(bundle);
						errorHandler.sendMessage(message);
					}
				} else {
					errorMsg = "网络异常!";
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("errorMsg", errorMsg);
					message.setData(bundle);
					errorHandler.sendMessage(message);
				}
			} else {
				errorMsg = "网络未连接!";
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("errorMsg", errorMsg);
				message.setData(bundle);
				errorHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Same three-step check as LoadingDiectoryThread, but it loads by classId through
	 * getJsonStrFromNet2 and getDataFromJsonStr2. Success is reported to loading2Handler with an
	 * empty bundle.
	 */
	class LoadingDiectory2Thread extends Thread {
		private int classId;
		private Context context;

		public LoadingDiectory2Thread(int classId, Context context) {
			this.classId = classId;
			this.context = context;
		}

		@Override
		public void run() {
			super.run();
			if (UniversalMethod.checkNet(context)) {
				String jsonStr = getJsonStrFromNet2(classId);
				if (UniversalMethod.IsConOk(jsonStr)) {
					getDataFromJsonStr2(classId, jsonStr);
					if (isOk == 1) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						message.obj = directorys;
						message.setData(bundle);
						loading2Handler.sendMessage(message);
					} else {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("errorMsg", errorMsg);
						message.setData(bundle);
						errorHandler.sendMessage(message);
					}
				} else {
					errorMsg = "网络异常!";
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("errorMsg", errorMsg);
					message.setData(bundle);
					errorHandler.sendMessage(message);
				}
			} else {
				errorMsg = "网络未连接!";
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("errorMsg", errorMsg);
				message.setData(bundle);
				errorHandler.sendMessage(message);
			}
		}
	}

}
