/*
 * Shows a course's exam papers page by page, narrowed by subject, type, year, area and sort order,
 * which the user picks in a sliding left menu of expandable groups. ExamDataLoadThread fetches on
 * a background thread, using cached JSON in SharedPreferencesDispose where it has some. It posts a
 * page to loadHandler or an error to errorHandler, both created on the main thread. The filter
 * fields, mPageCount and the flags firstFlg, boload, boloading and shuaxinboo are shared by the UI
 * callbacks and the thread and decide what the next load asks for. Pull-down reloads page 1, and
 * pull-up asks for the next page through GetdataTask.
 */
package org.zaltelio.tabhost.question.modelExam;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.zaltelio.dao.QuestionDao;
import org.zaltelio.login.AnimCommon;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.Adapter.Question_exampaperListAdapter;
import org.zaltelio.tabhost.question.Adapter.QuestionexamSlidingleftAdaper;
import org.zaltelio.tabhost.question.entity.ClassEntity;
import org.zaltelio.tabhost.question.entity.Paper;
import org.zaltelio.tabhost.question.entity.SubjectEntity;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.SharedPreferencesDispose;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the five filter labels; each click opens the sliding menu at the matching
 * group.
 */
public class QuestionModelExamActivity extends FragmentActivity implements
		OnClickListener {

	/**
	 * userName, userPwd, nickName, className and Modelname come from the launching Intent;
	 * userName and userPwd are also sent in the paper request and the re-login request.
	 */
	private String userName, userPwd,nickName,className,Modelname;
	/**
	 * classId defaults to 0 when the Intent lacks it; isOk holds the "S" status of whichever
	 * response the load thread parsed last.
	 */
	private int classId, isOk;
	/**
	 * jsonStr1 keeps the raw options response so that getOptionDataFromJsonStr can cache it;
	 * errorMsg is written by the load thread and read by errorHandler.
	 */
	private String jsonStr1,errorMsg;
	/**
	 * Current filter values, appended unchanged as query parameters by getPaperJsonStrFromNet; a
	 * "全部" pick maps to an empty string.
	 */
	private String mSubjectId, mPaperType, mPaperYear, mAreaCode, mOrderby,
			mDesc;
	/**
	 * mPageCount is the 1-based page asked for next, and mAllCount the server's AllCount; together
	 * they decide whether pull-up may load more.
	 */
	private int mPageCount = 1,mAllCount;
	private ArrayList<Paper> papers;
	/**
	 * Each map goes from a shown label to the code sent to the server; LinkedHashMap keeps
	 * insertion order, which becomes the order of the menu's children.
	 */
	private LinkedHashMap<String, String> subjectMap, areaMap, typeMap,
			orderbyMap;
	/**
	 * groupArray and childArray are parallel: group i's label and its option list share index i,
	 * in the order subject, type, year, area, sort, which onClick and the child click listener
	 * rely on.
	 */
	private List<String> yearList, groupArray;
	private List<List<String>> childArray;
	private TextView mode_type, mode_year, mode_are, mode_order, mode_object,
			model_class;
	private List<ClassEntity> userClassList;
	/**
	 * firstFlg limits option and class loading to the first run; boload limits menu building to
	 * the first page; boloading marks the next load as a replacing first page; shuaxinboo, once
	 * true, makes loads skip the cached paper list.
	 */
	private boolean firstFlg = true, boload = true, boloading = true,
			shuaxinboo = false;
	private QuestionexamSlidingleftAdaper qmExListViewAdapter;
	private Question_exampaperListAdapter mExListViewAdapter;
	private ExpandableListView mExpandableListView;
	private SharedPreferencesDispose vSharedPreferencesDispose;
	private PullToRefreshListView exListView;
	private SlidingMenu menu;
	private ProgressDialog vDialog;
	private ImageView imageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_model_layout);
		vDialog = new ProgressDialog(this);
		vSharedPreferencesDispose = new SharedPreferencesDispose(this);

		Intent intent = getIntent();
		userName = intent.getStringExtra("userName");
		userPwd = intent.getStringExtra("userPwd");
		nickName=intent.getStringExtra("nickName");
		classId = intent.getIntExtra("classId", 0);
		className =intent.getStringExtra("className");
		Modelname=intent.getStringExtra("ModelName");

		papers = new ArrayList<Paper>();
		userClassList = new ArrayList<ClassEntity>();
		subjectMap = new LinkedHashMap<String, String>();
		// The all-subjects entry maps to the course id itself, so choosing it queries the whole
		// course.
		subjectMap.put("全部科目", String.valueOf(classId));
		areaMap = new LinkedHashMap<String, String>();
		yearList = new ArrayList<String>();
		yearList.add("全部");
		typeMap = new LinkedHashMap<String, String>();
		// Type labels and their server codes; the empty string is the all-types choice.
		typeMap.put("全部", "");
		typeMap.put("模拟题", "3");
		typeMap.put("预测题", "6");
		typeMap.put("估分题", "8");
		typeMap.put("历年真题", "2");
		typeMap.put("名师出题", "10");
		typeMap.put("全真机考题", "11");
		orderbyMap = new LinkedHashMap<String, String>();
		orderbyMap.put("最新", "now");
		orderbyMap.put("人气", "hot");
		orderbyMap.put("质量", "review");
		orderbyMap.put("难度", "score");
		groupArray = new ArrayList<String>();
		childArray = new ArrayList<List<String>>();

		// Defaults for the first request; findViewById then overwrites some of them with picks
		// saved in preferences.
		mSubjectId = String.valueOf(classId);
		mPaperType = "";
		mPaperYear = "";
		mAreaCode = "";
		mOrderby = "new";
		mDesc = "desc";

		// Order matters: the expandable list is looked up inside the menu layout, so
		// initSlidingMenu must run before findViewById, and initView uses the views that
		// findViewById sets.
		initSlidingMenu();
		findViewById();
		initView();

		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the slide animation on a first back press; the method returns false for
		// every key, so no key event is marked consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);		
		}
		return false;
	}

	/**
	 * Shows the progress dialog, wires the listeners and starts the first load; loadHandler or
	 * errorHandler cancels the dialog.
	 */
	private void initView() {
		model_class.setText(className);
		vDialog.show();
		mode_object.setOnClickListener(this);
		mode_are.setOnClickListener(this);
		mode_order.setOnClickListener(this);
		mode_year.setOnClickListener(this);
		mode_type.setOnClickListener(this);
		imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimCommon.set(R.anim.slide_up_in, R.anim.slide_down_out);
				Intent intent1 = new Intent(QuestionModelExamActivity.this,
						QuestionModelExamRecordActivity.class);
				intent1.putExtra("userName", userName);
				intent1.putExtra("userPwd", userPwd);
				intent1.putExtra("nickName", nickName);
				intent1.putExtra("classId", classId);
				intent1.putExtra("className", className);
				intent1.putExtra("entryType", "listEntry");
				// Passes the subject map's string form; until the first load finishes, it holds
				// only the all-subjects entry.
				intent1.putExtra("subjectjson", subjectMap.toString());
				startActivity(intent1);

			}
		});
		new ExamDataLoadThread().start();

		// Keeps one group open at a time: expanding a group collapses every other expanded group.
		mExpandableListView
				.setOnGroupExpandListener(new OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {

						for (int i = 0; i < qmExListViewAdapter.getGroupCount(); i++) {
							if (i != groupPosition
									&& mExpandableListView
											.isGroupExpanded(i)) {
								mExpandableListView.collapseGroup(i);
							}
						}
					}
				});
		// A child pick sets the filter that its group position names, shows the label and saves it
		// under the key findViewById reads back.
		mExpandableListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				String value = childArray.get(groupPosition).get(childPosition);
				if (groupPosition == 0) {
					mSubjectId = subjectMap.get(value);
					mode_object.setText(value);
					vSharedPreferencesDispose.setLoginData("mode_object",
							"mode_object", value);
				} else if (groupPosition == 1) {
					mPaperType = typeMap.get(value);
					mode_type.setText(value);
					vSharedPreferencesDispose.setLoginData("mode_type",
							"mode_type", value);
				} else if (groupPosition == 2) {
					// The year list stores labels with a "年" suffix, so the suffix is stripped to
					// get the bare year, and "全部" becomes the empty string.
					if (value.equals("全部")) {
						mPaperYear = "";
					} else {
						mPaperYear = value.replace("年", "");
					}
					mode_year.setText(value);
					vSharedPreferencesDispose.setLoginData("mode_year",
							"mode_year", value);
				} else if (groupPosition == 3) {
					mAreaCode = areaMap.get(value);
					mode_are.setText(value);
					vSharedPreferencesDispose.setLoginData("mode_are",
							"mode_are", value);
				}
				if (groupPosition == 4) {
					mOrderby = orderbyMap.get(value);
					mode_order.setText(value);
					vSharedPreferencesDispose.setLoginData("mode_order",
							"mode_order", value);
				}
				// A new filter starts again at page 1 and replaces the list, because boloading is
				// read when the next thread is built.
				boloading = true;
				mPageCount = 1;
				menu.showContent();
				vDialog.show();
				// The cached paper list belongs to the old filter, so it is dropped before
				// reloading.
				vSharedPreferencesDispose.remove("questionmodelexam",
						"questionmodelexam");
				new ExamDataLoadThread().start();
				return true;
			}
		});
		exListView.setOnRefreshListener(new MyOnRefreshListener2(exListView));
	}

	/**
	 * Restores the saved labels. Type, year and sort also restore their filter values, but subject
	 * and area can't, since their maps are filled later by the load thread.
	 */
	private void findViewById() {
		model_class = (TextView) findViewById(R.id.exam_model_class);
		mode_object = (TextView) findViewById(R.id.exam_model_object);
		mode_are = (TextView) findViewById(R.id.exam_model_are);
		mode_order = (TextView) findViewById(R.id.exam_model_Order);
		mode_year = (TextView) findViewById(R.id.exam_model_time);
		mode_type = (TextView) findViewById(R.id.exam_model_type);
		if(vSharedPreferencesDispose.getLoginData("mode_object","mode_object")!=null){
			mode_object.setText(vSharedPreferencesDispose.getLoginData("mode_object","mode_object"));
		}
		if(vSharedPreferencesDispose.getLoginData("mode_are","mode_are")!=null){
			mode_are.setText(vSharedPreferencesDispose.getLoginData("mode_are","mode_are"));
		}
		if(vSharedPreferencesDispose.getLoginData("mode_order","mode_order")!=null){
			mode_order.setText(vSharedPreferencesDispose.getLoginData("mode_order","mode_order"));
			mOrderby = orderbyMap.get(vSharedPreferencesDispose.getLoginData("mode_order","mode_order"));
		}
		if(vSharedPreferencesDispose.getLoginData("mode_year","mode_year")!=null){
			mode_year.setText(vSharedPreferencesDispose.getLoginData("mode_year","mode_year"));
			mPaperYear = vSharedPreferencesDispose.getLoginData("mode_year","mode_year").equals("全部") ? ""
					: vSharedPreferencesDispose.getLoginData("mode_year","mode_year").replace("年", "");
		}
		if(vSharedPreferencesDispose.getLoginData("mode_type","mode_type")!=null){
			mode_type.setText(vSharedPreferencesDispose.getLoginData("mode_type","mode_type"));
			mPaperType = typeMap.get(vSharedPreferencesDispose.getLoginData("mode_type","mode_type"));
		}
		imageview = (ImageView) findViewById(R.id.question_modelexam_lookRecordView);
		exListView = (PullToRefreshListView) findViewById(R.id.question_modelexam_List);
		// The expandable list belongs to the menu layout, not the content view, so it is found
		// through menu.getMenu().
		mExpandableListView = (ExpandableListView) (menu.getMenu())
				.findViewById(R.id.expandablemodelview);
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			}
		});
	}

	private void initSlidingMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMode(SlidingMenu.LEFT);
		menu.setMenu(R.layout.slidingmenu_model_exam_left);
		WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		long screenWidth = wManager.getDefaultDisplay().getWidth();
		// The menu panel takes 60% of the screen width; on a 1080-pixel-wide screen it is 648
		// pixels.
		menu.setBehindWidth((int) (screenWidth * 0.6));
	}

	/**
	 * 以课程id获取该课程实体
	 */
	private ClassEntity getCurrentClassEntity(int classId) {
		// Linear search with the first match winning; returns null when userClassList is empty or
		// has no matching id.
		ClassEntity entity = null;
		for (ClassEntity classEntity : userClassList) {
			if (classEntity.getClassId() == classId) {
				entity = classEntity;
				break;
			}
		}
		return entity;
	}

	@Override
	public void onClick(View v) {
		// Every filter label opens the menu; the expandGroup index must match the group order
		// built in loadHandler.
		menu.showMenu();
		if (mExpandableListView != null) {
			switch (v.getId()) {
			case R.id.exam_model_object:
				mExpandableListView.expandGroup(0);
				break;
			case R.id.exam_model_type:
				mExpandableListView.expandGroup(1);
				break;
			case R.id.exam_model_time:
				mExpandableListView.expandGroup(2);
				break;
			case R.id.exam_model_are:
				mExpandableListView.expandGroup(3);
				break;
			case R.id.exam_model_Order:
				mExpandableListView.expandGroup(4);
				break;
			}
		}
	}

	/**
	 * Given to HttpClients.LoginAgain; with no handleMessage override, Handler's default handling
	 * does nothing with its messages.
	 */
	Handler reLoadHandler = new Handler() {
	};

	/**
	 * Created on the main thread, so it runs there. Message 0 shows a fixed network notice, and
	 * any other what value shows the errorMsg carried in its Bundle, if present.
	 */
	Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			vDialog.cancel();
			switch (msg.what) {
			case 0:
				UniversalMethod.showNotify(QuestionModelExamActivity.this,
						R.id.modellayout, Toast.LENGTH_SHORT, "网络异常...");
				break;
			default:
				errorMsg = msg.getData().getString("errorMsg");
				if (errorMsg != null) {
					UniversalMethod.showNotify(QuestionModelExamActivity.this,
							R.id.modellayout, Toast.LENGTH_SHORT, errorMsg);
				}
				break;
			}
		}
	};

	Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			vDialog.cancel();
			// The menu's groups are built once, on the first page that arrives, when the option
			// maps and year list have been filled by the load thread.
			if (boload) {
				boload = false;
				addInfo("科目", subjectMap.keySet());
				addInfo("类型", typeMap.keySet());
				groupArray.add("年份");
				childArray.add(yearList);
				addInfo("地区", areaMap.keySet());
				addInfo("排序", orderbyMap.keySet());
				qmExListViewAdapter = new QuestionexamSlidingleftAdaper(
						groupArray, childArray, QuestionModelExamActivity.this);
				mExpandableListView.setAdapter(qmExListViewAdapter);
			}
			// The load thread hands its page over here, so that only this thread changes the list.
			@SuppressWarnings("unchecked")
			ArrayList<Paper> paperd = (ArrayList<Paper>) msg.obj;
			// arg1 == 1 marks a replacing page: the list is refilled and a new adapter is built
			// with the current class entity. Mode.BOTH then allows both pull-down and pull-up.
			if (msg.arg1 == 1) {
				boloading = false;
				papers.clear();
				papers.addAll(paperd);
				exListView.setMode(Mode.BOTH);
				mExListViewAdapter = new Question_exampaperListAdapter(
						QuestionModelExamActivity.this, papers, userName,
						userPwd,
						nickName,
						getCurrentClassEntity(classId),
						R.id.modellayout);
				exListView.setAdapter(mExListViewAdapter);
				mExListViewAdapter.notifyDataSetChanged();
			} else {
				// Appending relies on a replacing page having built mExListViewAdapter earlier.
				mExListViewAdapter.addNews(paperd);
				mExListViewAdapter.notifyDataSetChanged();
				paperd.clear();
			}
		}

		// Adds one group label and copies the keys, in iteration order, into a new child list at
		// the same index.
		private void addInfo(String group, Set<String> keys) {
			groupArray.add(group);
			Iterator<String> it = keys.iterator();
			List<String> childItem = new ArrayList<String>();
			while (it.hasNext()) {
				String item = it.next();
				childItem.add(item);
			}
			childArray.add(childItem);
		}
	};

	/**
	 * One instance does one load; replace is read from boloading when the thread is constructed,
	 * not when it runs.
	 */
	private class ExamDataLoadThread extends Thread {
		/** A first page (of a new filter or a refresh) replaces the list; a later one is added to it. */
		private boolean replace = boloading;
		/**
		 * Filled by getDataFromJsonStr and sent as msg.obj to loadHandler.
		 */
		private ArrayList<Paper> paperd = new ArrayList<Paper>();

		@Override
		public void run() {
			super.run();
			if (UniversalMethod.checkNet(QuestionModelExamActivity.this)) {
				// Runs only on the first load: options and the class list come from the cache keys
				// "questionmodelexam1" and "questionmodelexam2", or from the network when no cache
				// exists.
				if (firstFlg) {
					firstFlg = false;
					jsonStr1 = vSharedPreferencesDispose.getLoginData(
							"questionmodelexam1", "questionmodelexam1");
					if (jsonStr1 == null) {
						jsonStr1 = getOptionJsonStrFromNet();
					}
					getOptionDataFromJsonStr(jsonStr1);
					// The subjects and areas are known now: a saved pick of them (shown since
					// onCreate) takes effect.
					String object = vSharedPreferencesDispose.getLoginData("mode_object", "mode_object");
					if (subjectMap.containsKey(object)) {
						mSubjectId = subjectMap.get(object);
					}
					String are = vSharedPreferencesDispose.getLoginData("mode_are", "mode_are");
					if (areaMap.containsKey(are)) {
						mAreaCode = areaMap.get(are);
					}
					String jsoStr2 = vSharedPreferencesDispose.getLoginData(
							"questionmodelexam2", "questionmodelexam2");
					if (jsoStr2 == null) {
						jsoStr2 = getUserClassJsonStrFromNet();
					}
					getUserClassDataFromJsonStr(jsoStr2);
				}
				String jsonStr=null;
				// The cached paper list is read only while shuaxinboo is false, which means until
				// the first successful page.
				if (!shuaxinboo) {
					jsonStr = vSharedPreferencesDispose.getLoginData(
							"questionmodelexam", "questionmodelexam");
				}
				if (jsonStr == null) {
					jsonStr = getPaperJsonStrFromNet();
				}
				// Reads the raw status and message; if the text is not JSON, isOk keeps its
				// earlier value and the exception is only printed.
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					isOk = jsonObject.optInt("S");
					errorMsg = jsonObject.optString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// getDataFromJsonStr runs only when UniversalMethod.IsConOk accepts the response;
				// otherwise errorHandler gets message 0.
				if (UniversalMethod.IsConOk(jsonStr)) {
					getDataFromJsonStr(jsonStr);
					// On success the raw page is cached if the cache is still in use, and
					// shuaxinboo is then set, so later loads go to the network.
					if (isOk == 1) {
						if (!shuaxinboo) {
							vSharedPreferencesDispose.setLoginData("questionmodelexam",
									"questionmodelexam", jsonStr);
						}
						shuaxinboo = true;
						// arg1 carries replace as 1 or 0, and the thread's own paperd list goes to
						// the main thread.
						loadHandler.obtainMessage(0, replace ? 1 : 0, 0, paperd).sendToTarget();
					} else {
						// what 2 sends errorHandler to its default branch; errorMsg there is the
						// URL-decoded message that getDataFromJsonStr stored.
						Message message = new Message();
						message.what = 2;
						Bundle bundle = new Bundle();
						bundle.putString("errorMsg", errorMsg);
						message.setData(bundle);
						errorHandler.sendMessage(message);
					}
				} else {
					// errorHandler case 0 shows its own fixed text, not this errorMsg.
					errorMsg = "网络异常!";
					errorHandler.sendEmptyMessage(0);
				}
			} else {
				errorMsg = "网络未连接!";
				errorHandler.sendEmptyMessage(0);
			}
		}

		/**
		 * Builds the query from the current filter fields and mPageCount; values are appended
		 * without encoding.
		 */
		private String getPaperJsonStrFromNet() {
			StringBuffer urlBuffer = new StringBuffer(
					"http://exam.example/search/UserCenter/ExamSystem/Ajax/PaperServer.ashx?act=GetPaperList");
			urlBuffer.append("&userName=");
			urlBuffer.append(userName);
			urlBuffer.append("&classId=");
			urlBuffer.append(mSubjectId);
			urlBuffer.append("&PaperType=");
			urlBuffer.append(mPaperType);
			urlBuffer.append("&PaperYear=");
			urlBuffer.append(mPaperYear);
			urlBuffer.append("&AreaCode=");
			urlBuffer.append(mAreaCode);
			urlBuffer.append("&Page=");
			urlBuffer.append(mPageCount);
			// The page size of 10 must match the 10 used in GetdataTask's remaining-items check.
			urlBuffer.append("&PageSize=10");
			urlBuffer.append("&orderby=");
			urlBuffer.append(mOrderby);
			urlBuffer.append("&desc=");
			urlBuffer.append(mDesc);
			// A new HttpClients is made for each request and shut down once the body is returned.
			HttpClients vHttpClients = new HttpClients(QuestionModelExamActivity.this);
			String ruest = vHttpClients.doGet(urlBuffer.toString());
			vHttpClients.shutDownClient();
			return ruest;
		}

		private String getOptionJsonStrFromNet() {
			StringBuffer urlBuffer = new StringBuffer(
					"http://exam.example/search/UserCenter/ExamSystem/Ajax/PaperServer.ashx?act=GetRootClassID");
			urlBuffer.append("&userName=");
			urlBuffer.append(userName);
			urlBuffer.append("&classId=");
			urlBuffer.append(classId);
			HttpClients vHttpClients = new HttpClients(QuestionModelExamActivity.this);
			String ruest = vHttpClients.doGet(urlBuffer.toString());
			vHttpClients.shutDownClient();
			return ruest;
		}

		/**
		 * Turns a page response into Paper objects in paperd; any exception, such as a missing
		 * PaperList or a non-numeric AllCount, is printed and leaves the papers parsed so far.
		 */
		private void getDataFromJsonStr(String jsonStr) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				isOk = jsonObject.optInt("S");
				String msg =URLDecoder.decode(jsonObject.optString("msg"));
				if (isOk == 1) {
					// Integer.valueOf throws on a missing or non-numeric AllCount; the catch below
					// then stops the parse before any paper is added.
					mAllCount=Integer.valueOf(jsonObject.optString("AllCount"));
					JSONArray jsonArray = jsonObject.optJSONArray("PaperList");
					int arraylength = jsonArray.length();
					QuestionDao dao = new QuestionDao(QuestionModelExamActivity.this,userName);
					for (int i = 0; i < arraylength; i++) {
						Paper paper = new Paper();
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						paper.paperId = jsonObject2.optString("PaperID");
						paper.classId = jsonObject2.optString("ClassID");
						paper.paperName=URLDecoder.decode(jsonObject2.optString("PaperName"));
						paper.examTime = jsonObject2.optString("ExamTime");
						paper.score = jsonObject2.optString("Score");
						paper.price = jsonObject2.optInt("Price");
						paper.courseTF = jsonObject2.optInt("CourseTF");
						paper.completedTF = jsonObject2.optInt("CompletedTF");
						paper.recTF = jsonObject2.optInt("RecTF");
						paper.addDate = jsonObject2.optString("AddDate");
						paper.paperType = jsonObject2.optInt("PaperType");				
						// downState is 1 when QuestionDao already has this paper id for the user,
						// else 0.
						if(dao.isPaperInfoExist(paper.paperId)){
							paper.downState=1;
						}else{
							paper.downState=0;
						}
						paperd.add(paper);
					}
					dao.closeDataBase();
				} else {
					errorMsg = msg;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Fills subjectMap, yearList and areaMap from the options response. A missing array throws
		 * and is caught, so the lists that follow it stay unfilled.
		 */
		private void getOptionDataFromJsonStr(String jsonStr) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				isOk = jsonObject.optInt("S");
				String msg =URLDecoder.decode(jsonObject.optString("msg"));
				if (isOk == 0) {
					 errorMsg = msg;
				} else if (isOk == 1) {
					// Caches jsonStr1, which run set to the same text passed in, so later first
					// runs read the options from preferences.
					vSharedPreferencesDispose.setLoginData("questionmodelexam1",
							"questionmodelexam1", jsonStr1);
					JSONArray jsonArray1 = jsonObject.optJSONArray("ZYList");
					for (int i = 0; i < jsonArray1.length(); i++) {
						JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
						String id = jsonObject2.optString("ClassID");
						String name = URLDecoder.decode(jsonObject2.optString("ClassCname"));
						subjectMap.put(name, id);
					}
					JSONArray jsonArray2 = jsonObject.optJSONArray("YearList");
					for (int i = 0; i < jsonArray2.length(); i++) {
						JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
						yearList.add(jsonObject2.optString("Year") + "年");
					}
					JSONArray jsonArray3 = jsonObject.optJSONArray("AreaList");
					for (int i = 0; i < jsonArray3.length(); i++) {
						JSONObject jsonObject2 = jsonArray3.getJSONObject(i);
						String id = jsonObject2.optString("ID");
						String name =jsonObject2.optString("AreaName");
						areaMap.put(name, id);
					}
					// With no areas from the server, a single "全国" entry with code "0" keeps the
					// area group non-empty.
					if (areaMap.size() == 0) {
						areaMap.put("全国", "0");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The class-list request takes no parameters.
		 */
		private String getUserClassJsonStrFromNet() {
			String urlStr = "khxt.asp?act=chapterclass";
			String url = "http://exam.example/search/shoujiapp/" + urlStr;
			HttpClients vHttpClients = new HttpClients(QuestionModelExamActivity.this);
			String request = vHttpClients.doGet(url);
			vHttpClients.shutDownClient();
			return request;
		}

		/**
		 * Builds userClassList, each ClassEntity with its SubjectEntity children. A missing
		 * childClassList throws and is caught, which keeps only the classes parsed before it.
		 */
		private void getUserClassDataFromJsonStr(String jsonStr) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				isOk = jsonObject.optInt("S");
				// Status 0 with "未登录", or status 2, triggers a re-login; when LoginAgain reports
				// success, the class list is fetched and parsed again by the same method.
				if (isOk == 0) {
					String msg =URLDecoder.decode(jsonObject.optString("msg"));
					if (msg.equals("未登录")) {
						String url = "http://exam.example/search/shoujiapp/memberlogin.asp?uid="
								+ URLEncoder.encode(userName, "UTF-8") + "&pwd=" + userPwd;
						if (HttpClients.LoginAgain(reLoadHandler,
								QuestionModelExamActivity.this, url)) {
							getUserClassDataFromJsonStr(getUserClassJsonStrFromNet());
						}
					} else {
						 errorMsg = msg;
					}
				} else if (isOk == 2) {
					String url = "http://exam.example/search/shoujiapp/memberlogin.asp?uid="
							+ URLEncoder.encode(userName, "UTF-8") + "&pwd=" + userPwd;
					if (HttpClients.LoginAgain(reLoadHandler,
							QuestionModelExamActivity.this, url)) {
						getUserClassDataFromJsonStr(getUserClassJsonStrFromNet());
					}
				} else if (isOk == 1) {
					// Only a status 1 response is cached, so failed responses are fetched again
					// next time.
					vSharedPreferencesDispose.setLoginData("questionmodelexam2",
							"questionmodelexam2",  jsonStr);
					JSONArray classArray = jsonObject.optJSONArray("ClassList");
					int arrayLength = classArray.length();
					for (int i = 0; i < arrayLength; i++) {
						JSONObject jsonObject2 = classArray.getJSONObject(i);
						ClassEntity classEntity = new ClassEntity();
						classEntity.setClassId(jsonObject2.optInt("ClassID"));
						classEntity.setClassName(jsonObject2
								.optString("ClassName"));
						JSONArray jsonArray2 = jsonObject2
								.getJSONArray("childClassList");
						int array2Length = jsonArray2.length();
						List<SubjectEntity> SubList = new ArrayList<SubjectEntity>();
						for (int j = 0; j < array2Length; j++) {
							SubjectEntity subjectEntity = new SubjectEntity();
							JSONObject jsonObject3 = jsonArray2
									.getJSONObject(j);
							subjectEntity.setId(jsonObject3.optInt("ClassID"));
							subjectEntity.setName(jsonObject3
									.optString("ClassName"));
							SubList.add(subjectEntity);
						}
						classEntity.setSubjectList(SubList);
						userClassList.add(classEntity);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	 /**
	  * Runs the pull-to-refresh gestures: the background step only checks the network and waits a
	  * second, and onPostExecute on the main thread decides whether to start a load.
	  */
	 class GetdataTask extends AsyncTask<String, Void, Integer> {

		public GetdataTask(PullToRefreshListView ptrlv, boolean loadMore) {
			this.mPtrlv = ptrlv;
			this.loadMore = loadMore;
		}

		private PullToRefreshListView mPtrlv;
		private boolean loadMore;

		@Override
		protected Integer doInBackground(String... params) {
			// Returns 1 after the wait when the network is available; no network or an interrupted
			// wait returns 0.
			if(UniversalMethod.checkNet(getApplicationContext())){
				try {
					Thread.sleep(1000);
					return 1;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 0:
				UniversalMethod.showNotify(QuestionModelExamActivity.this,
						R.id.modellayout, Toast.LENGTH_SHORT, "请检查网络");
				break;
			case 1:
				if (loadMore) {
					mPageCount++;
					// Loads only while items remain past the pages already shown. With mAllCount
					// 25, pulls give page 2 (25-10=15), then page 3 (25-20=5), then page 4 fails
					// (25-30<0) and shows the no-more-data notice.
					if (mAllCount-(mPageCount-1)*10>0) {
						shuaxinboo=true;
						new ExamDataLoadThread().start();
					} else {
						UniversalMethod.showNotify(
								QuestionModelExamActivity.this,
								R.id.modellayout, Toast.LENGTH_SHORT, "没有更多数据");
					}
				} else {
					// Pull-down restarts from page 1 and replaces the list. boloading stays false
					// after a replacing page, so pull-up threads append.
					mPageCount = 1;
					boloading = true;
					new ExamDataLoadThread().start();
				}
				break;
			}
			// Always ends the refresh animation, including when no load starts or the network
			// check failed.
			mPtrlv.onRefreshComplete();
		}
	}

	/**
	 * Maps pull-down to a refresh and pull-up to load-more, both through GetdataTask on the same
	 * list view.
	 */
	class MyOnRefreshListener2 implements OnRefreshListener2<ListView> {
		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			this.mPtflv = ptflv;
		}

		private PullToRefreshListView mPtflv;

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Before refreshing, the pull-down header's last-updated label is set to the current
			// date and time, in the abbreviated format.
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			new GetdataTask(mPtflv, false).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetdataTask(mPtflv, true).execute();
		}
	}
}
