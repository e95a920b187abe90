/*
 * Shows a class's chapters and lessons in an expandable list, loaded for either a new version
 * ("1") or an old version ("0") of the course. Worker threads read a JSON reply from a
 * SharedPreferences-backed cache or, failing that, an HTTP GET. They parse it into the shared
 * fields VideorList or teacherList and post numbered messages to handler, which updates the views
 * on the main thread. A new-version load that yields no chapters falls back, through message 4, to
 * loading the old version's teacher list and then that version's chapters. The teacher popup
 * reloads chapters for the picked teacher, while the download button and a broadcast receiver
 * refresh the adapter's downloaded-URL list.
 */
package org.zaltelio.course.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.zaltelio.dao.DaoVideo;
import org.zaltelio.download.util.BaseActivity;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.course.CourseStyle;
import org.zaltelio.tabhost.download.CourseDataTabHostActivity;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.PhotoDispose;
import org.zaltelio.util.SharedPreferencesDispose;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONArray;
import org.json.JSONObject;

public class NoCourseDataActivity extends BaseActivity implements
		View.OnClickListener {

	Button button_course_left;
	Button button_course_right;
	Button button_download;

	TextView textViewTitle;
	TextView textView_course_number;
	TextView textView_teacher_name;
	ExpandableListView vExpandableListView;
	NoCourseAdapter vCourseDataAdapter;

	PopupWindow spinnerWindow;
	View contentView;

	DaoVideo vDaoVideo;

	/**
	 * Teachers for the new version, taken in newCourse from the launching intent's "arrayList"
	 * extra; the teacher button and popup read it.
	 */
	ArrayList<HashMap<String, Object>> teacherListNew = new ArrayList<HashMap<String, Object>>();
	/**
	 * Teachers for the old version, rebuilt by getTeacherListThread from a ListMultiVersion array,
	 * with "版" removed from each name.
	 */
	ArrayList<HashMap<String, Object>> teacherList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Chapter groups built by getVideoListThread; each map holds chapter and teacher fields plus a
	 * "Children" list of lesson maps. A worker thread replaces it with a new list on each parse,
	 * and the handler reads it after message 1.
	 */
	ArrayList<HashMap<String, Object>> VideorList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Downloaded-URL rows for the current user, read from DaoVideo and handed to the adapter.
	 */
	ArrayList<HashMap<String, Object>> vArrayListDownload = new ArrayList<HashMap<String, Object>>();
	ProgressDialog vDialog;

	ScrollView mScrollView;

	ImageView imageView_teacher_pic;

	/**
	 * Prefix of the chapter cache name; getVideoListThread appends classId, teacherId and version,
	 * so class "12", teacher "34", version "1" gives "videoListData12341".
	 */
	final String pfVideoListName = "videoListData";
	final String pfVideoListKey = "videoListJson";
	/**
	 * Holds the last chapter cache name built by getVideoListThread.
	 */
	String removeData = "";

	/**
	 * The teacher-list cache name is this prefix plus the class id only, so one cached reply
	 * serves every teacher of a class.
	 */
	final String pfTeacherListName = "teacherListData";
	final String pfTeacherListKey = "teacherListJson";

	SharedPreferencesDispose vSharedPreferencesDispose;

	/**
	 * Set by newCourse from the intent's "classId" extra. Old-version loads and the fallback read
	 * this field, so it stays null until newCourse has accepted the first teacher.
	 */
	String CourseClassId = null;
	String teacherId = null;
	/**
	 * Decides which version's teacher list the teacher button opens; set by the toggle buttons and
	 * by the fallback in message 4.
	 */
	Boolean isNewVersion = true;

	Receiver vReceiver;
	/**
	 * Broadcast action that makes the receiver refresh the downloaded-URL list.
	 */
	public final static String ReceiverKey = "ReceiverKey";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_course_data);

		vDialog = new ProgressDialog(this);

		setmContext(this);
		initView();
		vDaoVideo = new DaoVideo(this);

		button_course_left = (Button) findViewById(R.id.courseDtAct_button_left);
		button_course_left.setText("新版");
		button_course_left.setOnClickListener(this);
		Button button_course_middle = (Button) findViewById(R.id.courseDtAct_button_middle);
		button_course_middle.setVisibility(View.GONE);
		button_course_right = (Button) findViewById(R.id.courseDtAct_button_right);
		button_course_right.setText("旧版");
		button_course_right.setOnClickListener(this);

		// The title view comes from a static getter on the tab host, not from this layout.
		textViewTitle = CourseDataTabHostActivity.getTextView_title();

		vExpandableListView = (ExpandableListView) findViewById(R.id.courseDtAct_expandableListView);

		vExpandableListView
				.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		vExpandableListView.setGroupIndicator(null);
		// The container claims the initial focus instead of a view inside the list.
		LinearLayout vLinearLayout = (LinearLayout) findViewById(R.id.vLinearLayout);
		vLinearLayout.setFocusable(true);
		vLinearLayout.setFocusableInTouchMode(true);
		vLinearLayout.requestFocus();

		findViewById(R.id.courseDtAct_button_course_teacher)
				.setOnClickListener(this);
		button_download = (Button) findViewById(R.id.courseDtAct_button_course_download);
		button_download.setVisibility(View.GONE);
		button_download.setOnClickListener(this);
		if (CourseStyle.style == 0) {
			button_download.setVisibility(Button.GONE);
		}

		textView_teacher_name = (TextView) findViewById(R.id.courseDtAct_textView_teacher_name);
		textView_course_number = (TextView) findViewById(R.id.courseDtAct_textView_course_number);
		imageView_teacher_pic = (ImageView) findViewById(R.id.courseDtAct_textView_teacher_pic);

		vSharedPreferencesDispose = new SharedPreferencesDispose(this);

		// Expanding a group collapses every other group index below VideorList.size(), so at most
		// one chapter stays open.
		vExpandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						for (int i = 0; i < VideorList.size(); i++) {
							if (groupPosition != i)
								vExpandableListView.collapseGroup(i);
						}
					}
				});

		// isNewVersion starts true, so onCreate always loads the new version first; the else
		// branch only matters if that default changes.
		if (isNewVersion) {
			newCourse();
		} else {
			Thread vThread = new Thread(new getTeacherListThread("0",
					CourseClassId));
			vThread.start();
		}

	}

	@Override
	protected void onResume() {
		// Registered on the first resume and unregistered only in onDestroy.
		if (vReceiver == null) {
			vReceiver = new Receiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ReceiverKey);
			registerReceiver(vReceiver, filter);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(vReceiver);
		super.onDestroy();
	}

	/**
	 * Loads the new version for the first teacher in the intent's list; that list must be
	 * non-empty, or get(0) throws. The thread receives its ids through the constructor, so setting
	 * teacherId and CourseClassId after start does not affect it. When the name or id is empty
	 * nothing loads and both fields keep their old values.
	 */
	private void newCourse() {
		Intent vIntent = getIntent();
		teacherListNew = (ArrayList<HashMap<String, Object>>) vIntent
				.getSerializableExtra("arrayList");
		String vTeacherName = (String) teacherListNew.get(0).get("TeacherName");
		String vTeacherId = (String) teacherListNew.get(0).get("TeacherId");
		String vClassId = vIntent.getStringExtra("classId");

		if (!(TextUtils.isEmpty(vTeacherName))
				&& !(TextUtils.isEmpty(vTeacherId))) {
			Thread vThread = new Thread(new getVideoListThread("1", vTeacherId,
					vClassId));
			vThread.start();
			teacherId = vTeacherId;
			CourseClassId = vClassId;
		}
	}

	// 主讲老师弹出框
	ArrayList<HashMap<String, Object>> vArrayList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Builds a fresh popup listing the teachers of the given version; the caller shows it. Width
	 * is half the display width less 50 pixels, e.g. 1080 gives 490. The background drawable lets
	 * outside touches close the window.
	 */
	private void popupInit(final String version) {
		Display display = getWindowManager().getDefaultDisplay();
		contentView = getLayoutInflater().inflate(R.layout.view_popupwindow,
				null, true);
		spinnerWindow = new PopupWindow(contentView, display.getWidth() / 2
				- 50, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		spinnerWindow.setBackgroundDrawable(new BitmapDrawable());
		spinnerWindow.setOutsideTouchable(true);
		ListView vListView = (ListView) contentView.findViewById(R.id.lv);

		vArrayList = new ArrayList<HashMap<String, Object>>();
		if (version.equals("1")) {
			TeacherPopupWindowAdapter vAdapter = new TeacherPopupWindowAdapter(
					this, teacherListNew);
			vListView.setAdapter(vAdapter);
			vArrayList = teacherListNew;
		} else if (version.equals("0")) {
			TeacherPopupWindowAdapter vAdapter = new TeacherPopupWindowAdapter(
					this, teacherList);
			vListView.setAdapter(vAdapter);
			vArrayList = teacherList;
		}

		// Picking a teacher updates the header at once, then reloads chapters for that teacher in
		// the popup's version. The old version goes through oldCourse, which starts the same
		// thread with "0".
		vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String tName = (String) vArrayList.get(arg2).get("TeacherName");
				teacherId = (String) vArrayList.get(arg2).get("TeacherId");
				textView_teacher_name.setText("主讲：" + tName);
				spinnerWindow.dismiss();

				if (version.equals("1")) {
					Thread vThread = new Thread(new getVideoListThread("1",
							teacherId, CourseClassId));
					vThread.start();
				} else if (version.equals("0")) {
					oldCourse(teacherId, CourseClassId);
				}
			}
		});
	}

	/**
	 * Starts a chapter load for version "0"; called from the popup and after the old teacher list
	 * has been parsed.
	 */
	private void oldCourse(String teacherId, String classId) {
		Thread vThread = new Thread(new getVideoListThread("0", teacherId,
				classId));
		vThread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.courseDtAct_button_left:
			newCourse();
			isNewVersion = true;
			break;
		// The old version first needs its teacher list; getTeacherListThread then loads chapters
		// for that list's first teacher.
		case R.id.courseDtAct_button_right:
			Thread vThread = new Thread(new getTeacherListThread("0",
					CourseClassId));
			vThread.start();
			isNewVersion = false;
			break;
		// Toggles the adapter's download mode. Turning it on re-reads the downloaded URLs for the
		// current user before redrawing; turning it off only redraws.
		case R.id.courseDtAct_button_course_download:
			if (vCourseDataAdapter.getIsBoolean()) {
				button_download.setTextColor(Color.BLACK);
				vCourseDataAdapter.setIsBoolean(false);
				vCourseDataAdapter.notifyDataSetChanged();
			} else {
				button_download.setTextColor(0xff489ffd);
				vCourseDataAdapter.cleanDownload();
				vArrayListDownload = vDaoVideo
						.queryAllDownLoadUrl(UniversalMethod.getUserName());
				vCourseDataAdapter.setvArrayListDownload(vArrayListDownload);
				vCourseDataAdapter.setIsBoolean(true);
				vCourseDataAdapter.notifyDataSetChanged();
			}

			break;
		case R.id.courseDtAct_button_course_teacher:
			// An empty list posts the same notice message the workers use, which also cancels the
			// progress dialog, and skips the popup.
			if (isNewVersion) {
				if (teacherListNew.size() == 0) {
					Message vMessage = new Message();
					vMessage.what = 2;
					vMessage.obj = "暂无老师数据";
					handler.sendMessage(vMessage);
					return;
				}
				popupInit("1");
			} else {
				if (teacherList.size() == 0) {
					Message vMessage = new Message();
					vMessage.what = 2;
					vMessage.obj = "暂无老师数据";
					handler.sendMessage(vMessage);
					return;
				}
				popupInit("0");

			}
			// Both branches above either return or call popupInit, so spinnerWindow is assigned by
			// this point.
			spinnerWindow.showAsDropDown(textView_teacher_name);
			break;
		case R.id.button_back:
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Background load of chapters for one teacher, class and version. The network check comes
	 * before the cache, so being offline gives the network notice even when a reply is cached.
	 * Only replies whose S is "1" are written back, so a failed reply is requested again next
	 * time.
	 */
	class getVideoListThread implements Runnable {

		String teacherId;
		String classId;
		String version;

		public getVideoListThread(String version, String teacherId,
				String classId) {
			this.teacherId = teacherId;
			this.classId = classId;
			this.version = version;
		}

		@Override
		public void run() {
			try {
				if (UniversalMethod.checkNet(NoCourseDataActivity.this)) {
					if (CourseStyle.style == 1) {
						vArrayListDownload = vDaoVideo
								.queryAllDownLoadUrl(UniversalMethod
										.getUserName());
					}
					removeData = pfVideoListName + classId + teacherId + version;
					String JsonStr = vSharedPreferencesDispose
							.getLoginData(removeData, pfVideoListKey);
					if (JsonStr == null) {
						// Message 3 shows the progress dialog; the message 2 sent in finally
						// cancels it. A cached reply skips both the dialog and the request.
						handler.sendEmptyMessage(3);

						HashMap<String, String> parmas = new HashMap<String, String>();
						parmas.put("myClassId", classId);
						parmas.put("teacherId", teacherId);
						parmas.put("version", version);
						HttpClients vClients = new HttpClients(
								NoCourseDataActivity.this);
						JsonStr = vClients
								.doGet("http://api.example/search/api/ipad/Course/GetCourseCharterList", parmas);
						vClients.shutDownClient();
					}
					// A null reply here means the request returned nothing.
					if (JsonStr != null) {
						VideorList = new ArrayList<HashMap<String, Object>>();
						// 取来json数据不空，进行解析
						JSONObject vJsonObject = new JSONObject(JsonStr);
						// The value is unused, but org.json's getString throws when "msg" is
						// absent, which ends the run through the catch.
						vJsonObject.getString("msg");
						String s = vJsonObject.getString("S");
						if (s.equals("1")) {
							JSONArray vArray = vJsonObject.getJSONArray("List");
							// Each field is read with getString, so one missing field throws
							// midway. VideorList then holds only the groups parsed so far, and no
							// message 1 is sent.
							for (int i = 0; i < vArray.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								JSONObject vJsonObject2 = vArray
										.getJSONObject(i);
								map.put("ChapterName",
										vJsonObject2.getString("ChapterName"));
								map.put("ChapterId",
										vJsonObject2.getString("ChapterId"));
								map.put("Version",
										vJsonObject2.getString("Version"));
								map.put("Avatar",
										vJsonObject2.getString("Avatar"));
								map.put("IsBuy",
										vJsonObject2.getString("IsBuy"));
								map.put("IsSevenDay",
										vJsonObject2.getString("IsSevenDay"));
								map.put("OldMyClassId",
										vJsonObject2.getString("OldMyClassId"));
								map.put("MyClassName",
										vJsonObject2.getString("MyClassName"));
								map.put("CourseNum",
										vJsonObject2.getString("CourseNum"));
								map.put("TeacherId",
										vJsonObject2.getString("TeacherId"));
								map.put("TeacherName",
										vJsonObject2.getString("TeacherName"));
								JSONArray vArray2 = vArray.getJSONObject(i)
										.getJSONArray("Children");
								ArrayList<HashMap<String, Object>> arraylist = new ArrayList<HashMap<String, Object>>();
								for (int k = 0; k < vArray2.length(); k++) {
									HashMap<String, Object> map2 = new HashMap<String, Object>();
									JSONObject vJsonObject3 = vArray2
											.getJSONObject(k);
									map2.put("MyClassName",
											vJsonObject3.getString("MyClassName"));
									map2.put("MyClassId",
											vJsonObject3.getString("MyClassId"));
									map2.put("DCourseID",
											vJsonObject3.getString("DCourseID"));
									map2.put("IsFree",
											vJsonObject3.getString("IsFree")
													+ "");
									map2.put("VideoUrl",
											vJsonObject3.getString("VideoUrl"));
									arraylist.add(map2);
								}
								map.put("Children", arraylist);
								VideorList.add(map);
							}
							// Cached only after the whole list has parsed.
							vSharedPreferencesDispose.setLoginData(
									pfVideoListName + classId + teacherId
											+ version, pfVideoListKey,
									JsonStr);
							// Message 1 carries the version so the handler can style the toggle
							// buttons.
							Message vMessage = new Message();
							vMessage.what = 1;
							vMessage.obj = version;
							handler.sendMessage(vMessage);
						} else if (s.equals("0")) {
							// Only the new version falls back to the old one; an old-version
							// reply without chapters ends in a notice.
							Message vMessage = new Message();
							vMessage.what = version.equals("1") ? 4 : 2;
							vMessage.obj = "暂无数据";
							handler.sendMessage(vMessage);
						} else {
							// Any other S value sends no text. For version "1" it still triggers
							// the fallback; for "0" it only cancels the dialog.
							Message vMessage = new Message();
							vMessage.what = version.equals("1") ? 4 : 2;
							handler.sendMessage(vMessage);
						}
					} else { // 没有取到任何数据
						Message vMessage = new Message();
						vMessage.what = 2;
						vMessage.obj = "加载失败";
						handler.sendMessage(vMessage);
					}

				} else {
					// 提示
					Message message = new Message();
					message.what = 2;
					message.obj = "网络连接出错";
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				// A thrown exception posts no notice; the finally message still closes the dialog.
				e.printStackTrace();
			} finally {
				// 线程结束
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Background load of the old version's teachers for a class, cached under the class id alone.
	 * For each element of "List" with a non-empty ListMultiVersion, it rebuilds teacherList,
	 * caches the reply and starts a chapter load for that list's first teacher. An empty
	 * ListMultiVersion posts the no-data notice instead.
	 */
	class getTeacherListThread implements Runnable {

		String classId;
		String version;

		public getTeacherListThread(String version, String classId) {
			this.classId = classId;
			this.version = version;
		}

		@Override
		public void run() {
			try {
				if (UniversalMethod.checkNet(NoCourseDataActivity.this)) {
					String JsonStr = vSharedPreferencesDispose
							.getLoginData(pfTeacherListName + classId,
									pfTeacherListKey);
					if (JsonStr == null) {
						handler.sendEmptyMessage(3);
						HttpClients vClients = new HttpClients(
								NoCourseDataActivity.this);
						// The query string is built by concatenation, unlike the map-based request
						// used for chapters.
						JsonStr = vClients
								.doGet("http://api.example/search/api/ipad/Course/ChangeCourseVersion?myClassIds="
										+ classId + "&version=" + version);
						vClients.shutDownClient();
					}
					if (JsonStr != null) {
						// 取来json数据不空，进行解析
						JSONObject vJsonObject = new JSONObject(JsonStr);
						vJsonObject.getString("msg");
						String s = vJsonObject.getString("S");
						if (s.equals("1")) {
							JSONArray array = vJsonObject.getJSONArray("List");
							for (int k = 0; k < array.length(); k++) {
								JSONArray ListMultiVersion = array.getJSONObject(
										k).getJSONArray("ListMultiVersion");
								if (ListMultiVersion.length() > 0) {
									teacherList = new ArrayList<HashMap<String, Object>>();
									for (int i = 0; i < ListMultiVersion
											.length(); i++) {
										HashMap<String, Object> map = new HashMap<String, Object>();
										// Every teacher map takes MyClassName from the first
										// element of List, whatever k is.
										map.put("MyClassName", array
												.getJSONObject(0).getString(
														"MyClassName"));
										map.put("TeacherName", ListMultiVersion
												.getJSONObject(i).getString(
														"TeacherName").replace("版", ""));
										map.put("TeacherId", ListMultiVersion
												.getJSONObject(i).getString(
														"TeacherId"));
										teacherList.add(map);
									}
									vSharedPreferencesDispose.setLoginData(
											pfTeacherListName + classId,
											pfTeacherListKey, JsonStr);
									// This chapter load uses the CourseClassId field rather than
									// this thread's classId.
									oldCourse(
											teacherList.get(0).get("TeacherId")
													.toString(), CourseClassId);
								}else {
									Message vMessage = new Message();
									vMessage.what = 2;
									vMessage.obj = "暂无数据";
									handler.sendMessage(vMessage);
								}
							}
						} else {
							Message vMessage = new Message();
							vMessage.what = 2;
							vMessage.obj = "加载失败";
							handler.sendMessage(vMessage);
						}
					} else { // 没有取到任何数据
						Message vMessage = new Message();
						vMessage.what = 2;
						vMessage.obj = "加载失败";
						handler.sendMessage(vMessage);
					}

				} else {
					// 提示
					Message message = new Message();
					message.what = 2;
					message.obj = "网络连接出错";
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 线程结束
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Runs on the main thread, so every view change happens here. Codes: 1 shows loaded chapters;
	 * 2 shows an optional notice and cancels the dialog; 3 shows the dialog; 4 shows an optional
	 * notice and falls back to the old version.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Highlights the left button for version "1" and the right button for "0".
				if (msg.obj.toString().equals("1")) {
					button_course_left
							.setBackgroundResource(R.drawable.title_left_on);
					button_course_left.setTextColor(getResources().getColor(
							R.color.white));
					button_course_right
							.setBackgroundResource(R.drawable.title_right_off);
					button_course_right.setTextColor(getResources().getColor(
							R.color.black));
				} else if (msg.obj.toString().equals("0")) {
					button_course_left
							.setBackgroundResource(R.drawable.title_left_off);
					button_course_left.setTextColor(getResources().getColor(
							R.color.black));
					button_course_right
							.setBackgroundResource(R.drawable.title_right_on);
					button_course_right.setTextColor(getResources().getColor(
							R.color.white));
				} 
				// The adapter is created on the first load only; later loads replace its data and
				// switch download mode off.
				if (vCourseDataAdapter == null) {
					vCourseDataAdapter = new NoCourseAdapter(
							NoCourseDataActivity.this, VideorList, false,
							handler, vDaoVideo, vArrayListDownload);
					vExpandableListView.setAdapter(vCourseDataAdapter);
				} else {
					vCourseDataAdapter.cleanArray();
					vCourseDataAdapter
							.addInfo(VideorList, vArrayListDownload);
					vCourseDataAdapter.setIsBoolean(false);
					vCourseDataAdapter.notifyDataSetChanged();
				}
				// The header takes teacher, lesson count and avatar from group 0, so an empty list
				// leaves it as it was.
				if (VideorList.isEmpty()) {
					break;
				}
				textView_teacher_name.setText("主讲："
						+ VideorList.get(0).get("TeacherName").toString().replace("版", ""));
				textView_course_number.setText("课时："
						+ VideorList.get(0).get("CourseNum").toString());
				String teacherUrl = VideorList.get(0).get("Avatar").toString();
				// The avatar URL of group 0 is passed to PhotoDispose along with the image view.
				new PhotoDispose(NoCourseDataActivity.this, teacherUrl,
						imageView_teacher_pic);
				// Opens the first chapter; the expand listener keeps the rest closed.
				vExpandableListView.expandGroup(0);
				break;
			case 2:
				if (msg.obj != null) {
					UniversalMethod.showNotify(NoCourseDataActivity.this,
							CourseDataTabHostActivity.LinearLayoutID, Toast.LENGTH_SHORT, msg.obj.toString());
				}
				vDialog.cancel();
				break;
			case 3:
				vDialog.show();
				break;
			// Fallback after a new-version load with no chapters. It marks the old-version button
			// as selected before any data arrives, then loads the old teacher list, which in turn
			// loads chapters.
			case 4:
				if (msg.obj != null) {
					UniversalMethod.showNotify(NoCourseDataActivity.this,
							CourseDataTabHostActivity.LinearLayoutID, Toast.LENGTH_SHORT, msg.obj.toString());
				}
				button_course_left
						.setBackgroundResource(R.drawable.title_left_off);
				button_course_left.setTextColor(getResources().getColor(
						R.color.black));
				button_course_right
						.setBackgroundResource(R.drawable.title_right_on);
				button_course_right.setTextColor(getResources().getColor(
						R.color.white));
				Thread vThread = new Thread(new getTeacherListThread("0",
						CourseClassId));
				vThread.start();
				isNewVersion = false;
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The first press of back closes the activity with the slide animation, and held repeats are
	 * ignored. Returning false for every key leaves the event marked unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		return false;
	}

	/**
	 * Registered in onResume for ReceiverKey. onReceive runs on the main thread, so it can update
	 * the adapter directly.
	 */
	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		/**
		 * Refreshes the downloaded-URL list only while the adapter exists and is in download mode.
		 * Otherwise the broadcast is ignored.
		 */
		private void handleIntent(Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action.equals(ReceiverKey)) {
				// Before the first chapter load there is no adapter, so the broadcast does
				// nothing.
				if (vCourseDataAdapter != null && vCourseDataAdapter.getIsBoolean()) {
					vCourseDataAdapter.cleanDownload();
					vArrayListDownload = vDaoVideo.queryAllDownLoadUrl(UniversalMethod.getUserName());
					vCourseDataAdapter.setvArrayListDownload(vArrayListDownload);
					vCourseDataAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
