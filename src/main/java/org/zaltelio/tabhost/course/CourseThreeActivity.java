/*
 * Shows a class's sub-courses as an expandable list and opens the download tab host for a chosen
 * class. onCreate reads the class id and title from the intent and starts getDataThread when both
 * are non-empty. The thread takes the JSON from SharedPreferences, or fetches it over HTTP when
 * nothing is cached. It parses the JSON into nested maps in vArrayListCourse and caches the
 * string. The handler then applies the result on the UI thread. Every thread run ends with message
 * 2, which closes the progress dialog.
 */
package org.zaltelio.tabhost.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.download.CourseDataTabHostActivity;
import org.zaltelio.tabhost.main.TabHostActivity;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.SharedPreferencesDispose;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONArray;
import org.json.JSONObject;

public class CourseThreeActivity extends Activity implements View.OnClickListener{
	ExpandableListView vExpandableListView;
	CourseThreeAdapter vCourseThreeAdapter;
	ProgressDialog vDialog;
	// -----请求数据时SharedPreferencesDispose的参数------
	final String pfExperienceThreeName = "ExperienceThreeData";
	/**
	 * The preferences name is pfExperienceThreeName plus classId, so each class gets its own cache
	 * entry; for classId "12" the JSON is stored in "ExperienceThreeData12" under this key.
	 */
	final String pfExperienceThreeKey = "ExperienceThreeJson";
	/**
	 * Each group holds MyClassId, MyClassName and ListMultiVersion. ListMultiVersion is a list of
	 * class maps, each with MyClassId, MyClassName, IsHasChildren and ChildListMulti.
	 * ChildListMulti is a list of teacher maps holding TeacherName and TeacherId.
	 */
	ArrayList<HashMap<String, Object>> vArrayListCourse = new ArrayList<HashMap<String, Object>>();
	// ----------------------------------------------
	SharedPreferencesDispose vSharedPreferencesDispose;

	String classId;
	String className;

	/**
	 * Created while the activity is constructed on the main thread, so these cases run there. The
	 * cases are 0 to attach a new adapter, 2 to show an optional notice and close the dialog, and
	 * 3 to show the dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Every message 0 comes from sendEmptyMessage, so arg2 is 0 here.
				vCourseThreeAdapter = new CourseThreeAdapter(CourseThreeActivity.this,vArrayListCourse,msg.arg2);
				vExpandableListView.setAdapter(vCourseThreeAdapter);
				break;
			case 2:
				// 有些时候提示消息为空,避免NPE
				if (msg.obj != null) {
					UniversalMethod.showNotify(CourseThreeActivity.this,
							TabHostActivity.LinearLayoutID, Toast.LENGTH_SHORT, msg.obj
									.toString());
				}
				// Runs for every message 2, including the empty one sent from the thread's finally
				// block.
				vDialog.cancel();
				break;
			case 3:
				vDialog.show();
				break;
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_three);

		vDialog = new ProgressDialog(this);
		
		
		vExpandableListView = (ExpandableListView) findViewById(R.id.courseThreeAct_expandableListView);
		vExpandableListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		vExpandableListView.setGroupIndicator(null);
		vSharedPreferencesDispose = new SharedPreferencesDispose(this);

		findViewById(R.id.button_back).setOnClickListener(this);
		

		
		// 接收界面标题
		Intent vIntent = getIntent();
		classId = vIntent.getStringExtra("CLASSID");
		className = vIntent.getStringExtra("CLASSNAME");
		// 设置界面标题 
		TextView vTextView = (TextView) findViewById(R.id.textView_title);
		vTextView.setText(className);
		
		//-----------某些情况下为空-------------------------------------------------
		if (!(TextUtils.isEmpty(classId)|| TextUtils.isEmpty(className))){
			Thread vThread= new Thread(new getDataThread());
			vThread.start();
		}
		// -------------------------------------------------------------------------
		
		vExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// groupPosition indexes vArrayListCourse, and childPosition indexes that group's
				// class list.
				ArrayList<HashMap<String, Object>> List = (ArrayList<HashMap<String, Object>>) vArrayListCourse
						.get(groupPosition).get("ListMultiVersion");

				HashMap<String, Object> hashMap = List.get(childPosition);

				ArrayList<HashMap<String, Object>> teacherList = (ArrayList<HashMap<String, Object>>) hashMap
						.get("ChildListMulti");
				// -------ClassId和ClassName-------------
				String ClassId = (String) hashMap.get("MyClassId");
				String ClassName = (String) hashMap.get("MyClassName");
				//--------------------------------------
				if (teacherList.size() != 0) {
					Intent vIntent = new Intent();
					vIntent.putExtra("arrayList", teacherList);
					vIntent.putExtra("classId", ClassId);
					vIntent.putExtra("className", ClassName);
					vIntent.putExtra("STYLE", "1");

					vIntent.setClass(CourseThreeActivity.this,
							CourseDataTabHostActivity.class);
					startActivity(vIntent);
					// --特效
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				}
				// Returning false leaves the click unconsumed for the list's own handling.
				return false;
			}
		});
	}

	// --------------返回-------------------
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_back:
			finish();
			
			// --特效
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		}
	}

	// 监听返回键(只在Activity里有效)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes the activity; auto-repeated key events are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();

			// --特效
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		return false;
	}

	class getDataThread implements Runnable {

		@Override
		public void run() {
			// 需要联网全部需要用try 和 finally
			try {
				// The cache is read only after the network check passes, so offline the cached
				// JSON is not shown either.
				if (UniversalMethod.checkNet(CourseThreeActivity.this)) {
					//从SharedPreferences中读取Json串
					String JsonStr = vSharedPreferencesDispose.getLoginData(
							pfExperienceThreeName + classId, pfExperienceThreeKey);
					// Only the network path shows the dialog; a cache hit parses without it.
					if (JsonStr == null) {
						// ----Json串数据不存在则联网获取-----------
						handler.sendEmptyMessage(3);
						HttpClients vHttpClients = new HttpClients(CourseThreeActivity.this);
						JsonStr = vHttpClients
						.doGet("http://wx.example/search/api/ipad/Course/Getclassandnature?classid="+classId);
						vHttpClients.shutDownClient();
					}

					// Null here means the cache was empty and the HTTP call returned nothing.
					if (JsonStr == null) {
						Message vMessage = new Message();
						vMessage.what = 2;
						vMessage.obj = "加载失败,请重试";
						handler.sendMessage(vMessage);
					} else {
						JSONObject vJsonObject = new JSONObject(JsonStr);

						// 状态
						vJsonObject.getString("msg");
						// 1为成功
						String s = vJsonObject.getString("S");
						// Any other S value skips parsing and caching, and only the finally
						// block's message 2 follows.
						if (s.equals("1")) {
							// The field gets a new list, so the adapter built in case 0 uses the
							// freshly parsed data.
							vArrayListCourse = new ArrayList<HashMap<String, Object>>();
							
							JSONArray array = vJsonObject.getJSONArray("List");

							for (int i = 0; i < array.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("MyClassId", array.getJSONObject(i)
										.getString("ClassId"));
								map.put("MyClassName", array.getJSONObject(i)
										.getString("Name"));

								JSONArray ChildListMulti = array.getJSONObject(
										i).getJSONArray("ListClass");

								ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();
								for (int j = 0; j < ChildListMulti.length(); j++) {

									HashMap<String, Object> map2 = new HashMap<String, Object>();

									map2.put("MyClassId", ChildListMulti
											.getJSONObject(j).getString(
													"MyClassId"));
									map2.put("MyClassName", ChildListMulti
											.getJSONObject(j).getString(
													"MyClassName"));

									map2.put("IsHasChildren", ChildListMulti
											.getJSONObject(j).getString(
													"IsHasChildren"));

									JSONArray ChildListMultiVersion = ChildListMulti
											.getJSONObject(j).getJSONArray(
													"ListMultiVersion");

									ArrayList<HashMap<String, Object>> item2 = new ArrayList<HashMap<String, Object>>();

									for (int k = 0; k < ChildListMultiVersion
											.length(); k++) {
										HashMap<String, Object> map3 = new HashMap<String, Object>();

										// Every occurrence of "版" is removed from the teacher name
										// before display.
										map3.put("TeacherName",
												ChildListMultiVersion
														.getJSONObject(k)
														.getString("TeacherName")
														.replace("版", ""));
										// ----------老师id-----------------------
										map3.put("TeacherId",
												ChildListMultiVersion
														.getJSONObject(k)
														.getString("TeacherId"));
										// ---------------------------------------

										item2.add(map3);

									}
									map2.put("ChildListMulti", item2);
									item.add(map2);

									// The same item list is stored again after each class, so it
									// ends up holding all of the group's classes.
									map.put("ListMultiVersion", item);
								}

								// The JSON is cached only after the whole tree parses, so a
								// response that throws during parsing is never stored.
								vArrayListCourse.add(map);
							}
							
							// Json串存入SharedPreferences
							vSharedPreferencesDispose.setLoginData(
									pfExperienceThreeName + classId, pfExperienceThreeKey, JsonStr);
							//发送 JSon 更新适配器
							handler.sendEmptyMessage(0);
						}
					}
				} else {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = "网络连接出错!";
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// JSON or network errors are only printed; the list stays as it was.
				e.printStackTrace();
			} finally {
				// Sent on every path, so the dialog is always cancelled even after an exception.
				handler.sendEmptyMessage(2);
			}
		}
	}
}
