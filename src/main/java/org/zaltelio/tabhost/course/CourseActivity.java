/*
 * Shows either the signed-in user's purchased courses or a catalogue of trial courses in an
 * expandable list inside a pull-to-refresh scroll view, switched by two title buttons. Each tab is
 * loaded by a background Runnable that takes cached JSON from shared preferences or fetches it
 * over HTTP, parses it into nested lists of HashMaps, caches the raw JSON and posts a code to the
 * handler, which builds the adapter on the main thread. The static CourseStyle.style records which
 * adapter is installed, and the expand and child-click listeners branch on it. DataChecking
 * records which tab a pull-to-refresh should clear, and onResume reloads the my-courses tab, which
 * falls back to the trial tab when no user name is set.
 */
package org.zaltelio.tabhost.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.zaltelio.login.AnimCommon;
import org.zaltelio.login.UserInfo;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.download.CourseDataTabHostActivity;
import org.zaltelio.tabhost.main.TabHostActivity;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.SharedPreferencesDispose;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.CustomExpandableListView;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONArray;
import org.json.JSONObject;

public class CourseActivity extends Activity implements View.OnClickListener {

	/**
	 * Left button selects my courses and right selects trial courses; CourseStyleDispose swaps
	 * their on/off backgrounds and white/black text to mark the active one.
	 */
	Button button_course_left, button_course_right;
	CustomExpandableListView vExpandableListView;
	ExperienceCourseAdapter vExperienceAdapter;
	MyCourseAdapter vMyCourseAdapter;
	ProgressDialog vDialog;
	SharedPreferencesDispose vSharedPreferencesDispose;
	/**
	 * Preference file names and keys for the cached JSON; the my-course file name gets the user
	 * name appended, so each account has its own cache, while the trial cache is shared.
	 */
	final String pfExperienceName = "ExperienceData";
	final String pfExperienceKey = "ExperienceJson";
	final String pfCourseName = "CourseData";
	final String pfCourseKey = "CourseJson";
	/**
	 * Group rows for the adapters; worker threads assign freshly built lists here before posting,
	 * and every list lookup in the listeners indexes these by group position.
	 */
	private ArrayList<HashMap<String, Object>> vArrayListExperience = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> vArrayListCourse = new ArrayList<HashMap<String, Object>>();

	/** 下拉刷新 */
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	/**
	 * Set true by the first pull-to-refresh and not reset afterwards; while true, workers skip the
	 * loading dialog and message 2 ends the refresh animation.
	 */
	Boolean isRemove = false;
	/** 验证数据来源 */
	Boolean DataChecking = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		vDialog = new ProgressDialog(this);
		// Inflating explicitly yields the root view so it can be animated; this layout replaces
		// the one set just above.
		View view = getLayoutInflater().inflate(R.layout.activity_course, null,
				false);
		setContentView(view);
		// 动画效果
		UniversalMethod.animate(view, 500);
		vSharedPreferencesDispose = new SharedPreferencesDispose(this);
		button_course_left = (Button) findViewById(R.id.courseAct_button_left);
		button_course_left.setOnClickListener(this);
		button_course_right = (Button) findViewById(R.id.courseAct_button_right);
		button_course_right.setOnClickListener(this);
		vExpandableListView = (CustomExpandableListView) findViewById(R.id.courseAct_expandableListView);
		// FOCUS_AFTER_DESCENDANTS lets child views inside rows take focus before the list itself.
		vExpandableListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		// A null indicator removes the default expand arrow drawn beside each group.
		vExpandableListView.setGroupIndicator(null);
		LinearLayout vLinearLayout = (LinearLayout) findViewById(R.id.vLinearLayout);
		// 让外层布局先获取焦点
		vLinearLayout.setFocusable(true);
		vLinearLayout.setFocusableInTouchMode(true);
		vLinearLayout.requestFocus();
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// PULL_FROM_START allows only the pull-down gesture to trigger a refresh.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			/** 正在刷新 */
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				/** 更新原始标签 */
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isRemove = true;
				// 删除缓存
				if (DataChecking) {
					vSharedPreferencesDispose.remove(pfCourseName
							+ UserInfo.getUserName(), pfCourseKey);
					CourseStyleDispose(0);
				} else {
					vSharedPreferencesDispose.remove(pfExperienceName,
							pfExperienceKey);
					CourseStyleDispose(1);
				}
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		vExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// Every pass tests the expanded group, not group i, so the branch taken is the
				// same each time. Example with three groups and group 1 having children and
				// IsValidityDate "1": passes 0 and 2 collapse groups 0 and 2, leaving only group 1
				// open. A missing key makes equals throw a NullPointerException.
				if (CourseStyle.style == 1) {
					for (int i = 0; i < vArrayListCourse.size(); i++) {
						if (vArrayListCourse.get(groupPosition).get(
								"IsHasChildren").equals("1")) {
							// 判断二级课程是否到期
							if (vArrayListCourse.get(groupPosition).get(
									"IsValidityDate").equals("1")) {
								if (groupPosition != i)
									vExpandableListView.collapseGroup(i);
							} else {
								// For an expired group with children this collapses every group,
								// including the one just expanded, and posts the expiry notice on
								// each pass.
								vExpandableListView.collapseGroup(i);
								Message vMessage = new Message();
								vMessage.what = 2;
								vMessage.obj = "课程已到期";
								handler.sendMessage(vMessage);
							}
						} else if (vArrayListCourse.get(groupPosition).get(
								"IsValidityDate").equals("1")) {
							// A group without children and still valid opens the course screen
							// directly with the group's own teacher versions, then leaves the loop
							// after its first pass.
							HashMap<String, Object> List = vArrayListCourse
									.get(groupPosition);
							String ClassId = (String) List.get("MyClassId");
							String ClassName = (String) List.get("MyClassName");
							ArrayList<HashMap<String, Object>> teacherList = (ArrayList<HashMap<String, Object>>) List
									.get("ListMultiVersion");
							IntentActivity(teacherList, ClassId, ClassName);
							break;
						} else {
							vExpandableListView.collapseGroup(i);
							Message vMessage = new Message();
							vMessage.what = 2;
							vMessage.obj = "课程已到期";
							handler.sendMessage(vMessage);
							break;
						}
					}
				} else if (CourseStyle.style == 0) {
					// Trial tab behaves as an accordion: expanding one group collapses all others.
					for (int i = 0; i < vExperienceAdapter.getGroupCount(); i++) {
						if (groupPosition != i)
							vExpandableListView.collapseGroup(i);
					}
				}
			}
		});
		vExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// 根据课程类型跳转
						if (CourseStyle.style == 1) {
							// 点击我的课程
							HashMap<String, Object> List;
							/** 一级 */
							String ClassId = (String) vArrayListCourse.get(
									groupPosition).get("MyClassId");
							String ClassName = (String) vArrayListCourse.get(
									groupPosition).get("MyClassName");
							ArrayList<HashMap<String, Object>> arrayList = (ArrayList<HashMap<String, Object>>) vArrayListCourse
									.get(groupPosition).get(ClassId);
							/** 二级 */
							List = arrayList.get(childPosition);
							ArrayList<HashMap<String, Object>> teacherList = (ArrayList<HashMap<String, Object>>) List
									.get("ChildListMulti");
							// The child's own id, name and version list replace the group's before
							// opening the course screen.
							ClassId = (String) List.get("MyClassId");
							ClassName = (String) List.get("MyClassName");
							IntentActivity(teacherList, ClassId, ClassName);
						} else if (CourseStyle.style == 0) {
							// An empty child list makes the click do nothing; ClassId and
							// ClassName may be non-string JSON values, hence toString.
							ArrayList<HashMap<String, Object>> vArrayList = (ArrayList<HashMap<String, Object>>) vArrayListExperience
									.get(groupPosition).get("ChildList");
							if (vArrayList.size() != 0) {
								HashMap<String, Object> vHashMap = vArrayList
										.get(childPosition);
								String classId = vHashMap.get("ClassId")
										.toString();
								String className = vHashMap.get("ClassName")
										.toString();
								Intent vIntent = new Intent();
								vIntent.setClass(CourseActivity.this,
										CourseThreeActivity.class);
								AnimCommon.set(R.anim.push_up_in,
										R.anim.push_up_out);
								vIntent.putExtra("CLASSID", classId);
								vIntent.putExtra("CLASSNAME", className);
								startActivity(vIntent);
							}
						}
						// Returning false reports the click as not consumed by this listener.
						return false;
					}
				});
	}

	/**
	 * 课程分支里的处理
	 * 
	 * @param vInt
	 *            =0,我的课程;=1,体验课程.
	 */
	private void CourseStyleDispose(int vInt) {
		// Only 0 and 1 are handled; any other value does nothing.
		if (vInt == 0) {
			if (UserInfo.getUserName() != null) {
				DataChecking = true;
				button_course_left.setBackgroundResource(R.drawable.title_left_on);
				button_course_left.setTextColor(getResources().getColor(
						R.color.white));
				button_course_right.setBackgroundResource(R.drawable.title_right_off);
				button_course_right.setTextColor(getResources().getColor(
						R.color.black));
				// The fetch runs on a worker thread because Android forbids network calls on the
				// main thread; results return through handler.
				new Thread(new CourseThread()).start();
			} else {
				// 重定向
				CourseStyleDispose(1);
			}
		} else if (vInt == 1) {
			DataChecking = false;
			button_course_left.setBackgroundResource(R.drawable.title_left_off);
			button_course_left.setTextColor(getResources().getColor(
					R.color.black));
			button_course_right.setBackgroundResource(R.drawable.title_right_on);
			button_course_right.setTextColor(getResources().getColor(
					R.color.white));
			new Thread(new ExperienceThread()).start();
		}

	}

	/**
	 * 课程列表跳转处理
	 * 
	 * @param teacherList
	 * @param ClassId
	 * @param ClassName
	 */
	private void IntentActivity(
			ArrayList<HashMap<String, Object>> teacherList, String ClassId,
			String ClassName) {

		Intent vIntent = new Intent();
		// The list is passed as a Serializable extra; these keys are lowercase, unlike the
		// CLASSID/CLASSNAME keys used for the trial screen.
		vIntent.putExtra("arrayList", teacherList);
		vIntent.putExtra("classId", ClassId);
		vIntent.putExtra("className", ClassName);
		vIntent.setClass(CourseActivity.this, CourseDataTabHostActivity.class);
		AnimCommon.set(R.anim.push_up_in, R.anim.push_up_out);
		startActivity(vIntent);

	}

	@Override
	protected void onResume() {
		// Runs each time the screen becomes visible; a reload usually reads the cached JSON, so it
		// only hits the network when the cache is empty.
		if (!UniversalMethod.checkNet(CourseActivity.this)) {
			Message vMessage = new Message();
			vMessage.what = 2;
			vMessage.obj = "网络未连接";
			handler.sendMessage(vMessage);
		} else {
			CourseStyleDispose(0);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.courseAct_button_left:
			if (!UniversalMethod.checkNet(CourseActivity.this)) {
				Message vMessage = new Message();
				vMessage.what = 2;
				vMessage.obj = "网络未连接";
				handler.sendMessage(vMessage);
			} else {
				if (UserInfo.getUserName() != null) {
					CourseStyleDispose(0);
				} else {
					// 登录框
					UniversalMethod.showLogingDialog(CourseActivity.this);
				}
				// DataChecking becomes true even when the login dialog is shown instead of a load.
				DataChecking = true;
			}
			break;
		case R.id.courseAct_button_right:
			if (!UniversalMethod.checkNet(CourseActivity.this)) {
				Message vMessage = new Message();
				vMessage.what = 2;
				vMessage.obj = "网络未连接";
				handler.sendMessage(vMessage);
			} else {
				DataChecking = false;
				CourseStyleDispose(1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there; workers use it for all UI work.
	 * Codes: 0 and 1 install an adapter, 2 shows a notice and ends loading, 3 shows the dialog, 4
	 * the no-course prompt, 5 re-login.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The shown senders use sendEmptyMessage, so arg2 is 0 for both adapters.
				vMyCourseAdapter = new MyCourseAdapter(CourseActivity.this,
						vArrayListCourse, msg.arg2);
				vExpandableListView.setAdapter(vMyCourseAdapter);
				/** 这里给判断我的课程状态 */
				CourseStyle.style = 1;

				/** 查看课程是否存在, 如果存在则展开 */
				if (!vArrayListCourse.isEmpty()) {
					// The first group is expanded only when its child list, looked up by its
					// MyClassId value, is non-empty; expandGroup also runs the expand listener
					// above, so its expiry and collapse rules apply to this expansion too.
					HashMap<String, Object> List = vArrayListCourse.get(0);
					ArrayList<HashMap<String, Object>> arrayList = (ArrayList<HashMap<String, Object>>) List
							.get(List.get("MyClassId"));

					if (arrayList.size() > 0) {
						// 第一次打开时展开第一节点
						vExpandableListView.expandGroup(0);
					}
				}
				break;
			case 1:
				/** 这里判断体验课程状态 */
				CourseStyle.style = 0;
				vExperienceAdapter = new ExperienceCourseAdapter(
						CourseActivity.this, vArrayListExperience, msg.arg2);
				vExpandableListView.setAdapter(vExperienceAdapter);
				break;
			case 2:
				if (msg.obj != null)
					UniversalMethod.showNotify(CourseActivity.this,
							TabHostActivity.LinearLayoutID, Toast.LENGTH_SHORT, msg.obj
									.toString());
				// Every worker run ends with an empty message 2 from its finally block, so the
				// dialog closes on all paths; a failure sends two message 2s, the first carrying
				// the notice text.
				vDialog.cancel();
				if (isRemove) {
					// 刷新完成
					mPullRefreshScrollView.onRefreshComplete();
				}
				break;
			case 3:
				// Sent before a network fetch, but only on non-refresh loads.
				vDialog.show();
				break;
			case 4:
				/** 课程提示框 */
				UniversalMethod.showACourseIsNullDialog(CourseActivity.this,
						            		 "您暂未开通任何课程,是否联系客服？");
				break;
			case 5:
				/** 重新登陆 */
				new Thread(new LogIngain()).start();
				break;
			}
		}
	};

	/**
	 * 重新登陆
	 */
	class LogIngain implements Runnable {

		@Override
		public void run() {
			// Without network nothing happens and the screen stays as it is.
			if (UniversalMethod.checkNet(CourseActivity.this)) {
				try {
					// The password is kept URL-encoded; the name is encoded here, as the login
					// screen does.
					String Url = "http://wx.school.example/search/api/app/account/Login?userName="
							+ URLEncoder.encode(UserInfo.getUserName(), "UTF-8") + "&pwd="
							+ UserInfo.getPassWord();
					HttpClients vHttpClients = new HttpClients(CourseActivity.this);
					String result = vHttpClients.doGet(Url);
					// 释放HttpClient资源
					vHttpClients.shutDownClient();
					JSONObject vJsonObject = new JSONObject(result);
					// S "1" means login succeeded and the course list is requested again; any
					// other status or any exception closes this activity with the slide-down
					// transition.
					if (vJsonObject.getString("S").equals("1")) {
						// 界面操作需在主线程执行
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CourseStyleDispose(0);
							}
						});
					} else {
						CourseActivity.this.finish();
						CourseActivity.this.overridePendingTransition(
								R.anim.slide_up_in, R.anim.slide_down_out);
					}
				} catch (Exception e) {
					CourseActivity.this.finish();
					CourseActivity.this.overridePendingTransition(
							R.anim.slide_up_in, R.anim.slide_down_out);
				}
			}
		}

	}

	/**
	 * 我的课程
	 */
	class CourseThread implements Runnable {

		@Override
		public void run() {
			try {
				if (!UniversalMethod.checkNet(CourseActivity.this)) {
					Message vMessage = new Message();
					vMessage.what = 2;
					vMessage.obj = "网络未连接";
					handler.sendMessage(vMessage);
					return;
				}
				// The per-user preference name must match the one removed by pull-to-refresh and
				// written below.
				String JsonStr = vSharedPreferencesDispose.getLoginData(
						pfCourseName + UserInfo.getUserName(), pfCourseKey);
				if (JsonStr == null) {
					/** 刷新的时候不执行 */
					if (!isRemove) {
						// A refresh shows the pull-to-refresh indicator instead, so the dialog is
						// skipped.
						handler.sendEmptyMessage(3);
					}
					String Url = "http://wx.school.example/search/api/ipad/Course/GetBuyMyCartCourse";
					HttpClients vHttpClients = new HttpClients(
							CourseActivity.this);
					JsonStr = vHttpClients.doGet(Url);
					// 释放HttpClient资源
					vHttpClients.shutDownClient();
				}
				// A null body from doGet produces the failure notice.
				if (JsonStr != null) {
					JSONObject vJsonObject = new JSONObject(JsonStr);
					// 缺少 "msg" 时按加载失败处理
					vJsonObject.getString("msg");
					String S = vJsonObject.getString("S");
					// S "1" is success, "2" or "3" triggers re-login, "0" shows the no-course
					// prompt; any other value only produces the final message 2.
					if (S.equals("1")) {
						// A new list is built and swapped in, so the adapter currently shown keeps
						// its old list until message 0 installs one over this one.
						vArrayListCourse = new ArrayList<HashMap<String, Object>>();
						// "List"
						JSONArray vJSONArray = vJsonObject.getJSONArray("List");
						for (int i = 0; i < vJSONArray.length(); i++) {
							// 一级
							HashMap<String, Object> vHashMap = new HashMap<String, Object>();
							vHashMap.put("MyClassId", vJSONArray.getJSONObject(
									i).getString("MyClassId"));
							vHashMap.put("MyClassName",
									vJSONArray.getJSONObject(i).getString(
											"MyClassName"));
							// The flags stay strings and the expand listener compares them with
							// "1".
							vHashMap.put("IsHasChildren",
									vJSONArray.getJSONObject(i).getString(
											"IsHasChildren"));
							vHashMap.put("ValidityDate",
									vJSONArray.getJSONObject(i).getString(
											"ValidityDate"));
							vHashMap.put("IsValidityDate",
									vJSONArray.getJSONObject(i).getString(
											"IsValidityDate"));
							JSONArray ChildrenMyClassArray = vJSONArray
									.getJSONObject(i).getJSONArray(
											"ChildrenMyClass");
							// 二级
							ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
							for (int j = 0; j < ChildrenMyClassArray.length(); j++) {
								HashMap<String, Object> vChildHashMap = new HashMap<String, Object>();
								vChildHashMap.put("MyClassId",
										ChildrenMyClassArray.getJSONObject(j)
												.getString("MyClassId"));
								vChildHashMap.put("MyClassName",
										ChildrenMyClassArray.getJSONObject(j)
												.getString("MyClassName"));
								vChildHashMap.put("TeacherId",
										ChildrenMyClassArray.getJSONObject(j)
												.getString("TeacherId"));
								JSONArray ChildListMultiVersionArray = ChildrenMyClassArray
										.getJSONObject(j).getJSONArray(
												"ListMultiVersion");
								ArrayList<HashMap<String, Object>> multiVersionArray = new ArrayList<HashMap<String, Object>>();
								for (int k = 0; k < ChildListMultiVersionArray.length(); k++) {
									HashMap<String, Object> vHashMap1 = new HashMap<String, Object>();
									// Every occurrence of the 版 character is removed from teacher
									// names before display.
									vHashMap1
											.put("TeacherName",
													ChildListMultiVersionArray
															.getJSONObject(k)
															.getString(
																	"TeacherName")
															.replace("版", ""));
									vHashMap1
											.put("TeacherId",
													ChildListMultiVersionArray
															.getJSONObject(k)
															.getString(
																	"TeacherId"));
									multiVersionArray.add(vHashMap1);
								}
								vChildHashMap.put("ChildListMulti",
										multiVersionArray);
								arrayList.add(vChildHashMap);
							}
							// The child list is keyed by the group's MyClassId value; a group
							// whose id is "A1" gets a key "A1" next to the fixed keys, and both
							// listeners and the handler read it back this way.
							vHashMap.put(vJSONArray.getJSONObject(i).getString(
									"MyClassId"), arrayList);
							JSONArray ListMultiVersion = vJSONArray
									.getJSONObject(i).getJSONArray(
											"ListMultiVersion");
							ArrayList<HashMap<String, Object>> multiVersionList = new ArrayList<HashMap<String, Object>>();
							for (int l = 0; l < ListMultiVersion.length(); l++) {
								HashMap<String, Object> tHashMap = new HashMap<String, Object>();
								tHashMap.put("TeacherName", ListMultiVersion
										.getJSONObject(l)
										.getString("TeacherName").replace("版", ""));
								tHashMap.put("TeacherId", ListMultiVersion
										.getJSONObject(l).getString("TeacherId"));
								multiVersionList.add(tHashMap);
							}
							// Group-level versions are used when a group without children is
							// opened from the expand listener.
							vHashMap.put("ListMultiVersion", multiVersionList);
							vArrayListCourse.add(vHashMap);
						}
						// The raw JSON is cached only after the whole response parsed, so a
						// malformed answer is never stored and is fetched again next time.
						vSharedPreferencesDispose.setLoginData(pfCourseName
								+ UserInfo.getUserName(), pfCourseKey, JsonStr);
						handler.sendEmptyMessage(0);
					} else if (S.equals("2") || S.equals("3")) {
						handler.sendEmptyMessage(5);
					} else if (S.equals("0")) {
						Message vMessage = new Message();
						vMessage.what = 4;
						handler.sendMessage(vMessage);
					}
				} else {
					Message vMessage = new Message();
					vMessage.what = 2;
					vMessage.obj = "加载失败,请重试";
					handler.sendMessage(vMessage);
				}
			} catch (Exception e) {
				Message vMessage = new Message();
				vMessage.what = 2;
				vMessage.obj = "加载失败,请重试";
				handler.sendMessage(vMessage);
				e.printStackTrace();
			} finally {
				// Also runs after the early return when there is no network.
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * 体验课程
	 * 
	 */
	class ExperienceThread implements Runnable {

		@Override
		public void run() {
			try {
				if (!UniversalMethod.checkNet(CourseActivity.this)) {
					Message vMessage = new Message();
					vMessage.what = 2;
					vMessage.obj = "网络未连接";
					handler.sendMessage(vMessage);
					return;
				}
				// Trial data is not per user, so one cache entry serves every account and guests.
				String JsonStr = vSharedPreferencesDispose.getLoginData(
						pfExperienceName, pfExperienceKey);
				if (JsonStr == null) {
					/** 刷新的时候不执行 */
					if (!isRemove) {
						handler.sendEmptyMessage(3);
					}
					String Url = "http://wx.school.example/search/api/ipad/Course/Getallclass";
					HttpClients vHttpClients = new HttpClients(
							CourseActivity.this);
					JsonStr = vHttpClients.doGet(Url);
					// 释放HttpClient资源
					vHttpClients.shutDownClient();
				}
				if (JsonStr != null) {
					vArrayListExperience = new ArrayList<HashMap<String, Object>>();
					JSONArray vJSONArray;
					// The trial service returns a bare JSON array with no S status field, so there
					// is no re-login or no-course handling here.
					vJSONArray = new JSONArray(JsonStr);
					for (int i = 0; i < vJSONArray.length(); i++) {
						JSONObject vParentJsonObject = vJSONArray
								.getJSONObject(i);
						HashMap<String, Object> vHashMap = new HashMap<String, Object>();
						vHashMap.put("ClassId",
								vParentJsonObject.get("ClassId"));
						vHashMap.put("ClassName",
								vParentJsonObject.get("ClassName"));
						JSONArray vChildJSONArray = null;
						vChildJSONArray = vParentJsonObject
								.getJSONArray("Children");
						ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
						for (int j = 0; j < vChildJSONArray.length(); j++) {
							JSONObject vChildJsonObject = vChildJSONArray
									.getJSONObject(j);
							HashMap<String, Object> subVHashMap = new HashMap<String, Object>();
							subVHashMap.put("ClassId",
									vChildJsonObject.get("ClassId"));
							subVHashMap.put("ClassName",
									vChildJsonObject.get("ClassName"));
							arrayList.add(subVHashMap);
						}
						vHashMap.put("ChildList", arrayList);
						vArrayListExperience.add(vHashMap);
					}
					// Cached only after the full array parsed successfully.
					vSharedPreferencesDispose.setLoginData(pfExperienceName,
							pfExperienceKey, JsonStr);
					handler.sendEmptyMessage(1);
				} else {
					Message vMessage = new Message();
					vMessage.what = 2;
					vMessage.obj = "加载失败,请重试";
					handler.sendMessage(vMessage);
				}
			} catch (Exception e) {
				// Failures here only print the stack trace; the empty message 2 from finally still
				// closes the dialog and ends any refresh.
				e.printStackTrace();
			} finally {
				handler.sendEmptyMessage(2);
			}
		}
	}
}
