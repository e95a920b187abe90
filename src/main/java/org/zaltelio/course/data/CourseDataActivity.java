/*
 * Shows the chapters and lessons of one class for a chosen teacher, in a new ("1") or old ("0")
 * course version, and lets the user queue lesson videos for download. Worker threads read teacher
 * and chapter JSON from a SharedPreferences cache, or else fetch it over HTTP, fill the shared
 * lists and post numbered messages to the handler, which does all the view work. Message 1 shows a
 * list, 2 shows a notice and closes the dialog and refresh, 3 opens the dialog, 4 falls back to
 * the old version, and 5 records a download and starts it. A receiver refreshes the downloaded
 * marks while download mode is on.
 */
package org.zaltelio.course.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import org.zaltelio.dao.DaoVideo;
import org.zaltelio.download.util.BaseActivity;
import org.zaltelio.download.util.DownloadMovieItem;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.course.CourseStyle;
import org.zaltelio.tabhost.download.CourseDataTabHostActivity;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.PhotoDispose;
import org.zaltelio.util.SharedPreferencesDispose;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.CustomExpandableListView;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONArray;
import org.json.JSONObject;

public class CourseDataActivity extends BaseActivity implements View.OnClickListener {
	CustomExpandableListView vExpandableListView;// 可展开列表
	Button button_course_left, button_course_right, button_download;// 按钮
	View contentView;// PopupWindow的父布局
	PullToRefreshScrollView mPullRefreshScrollView;// 刷新布局
	ScrollView mScrollView;
	TextView textViewTitle, textView_teacher_name, textView_course_number;// 标题、老师名、总课时
	ImageView imageView_teacher_pic;// 老师头像
	ProgressDialog vDialog;// 加载中
	SharedPreferencesDispose vSharedPreferencesDispose;// 轻量级存储
	public static final String ReceiverKey = "ReceiverKey";// 用于接收activity广播的key
	Receiver vReceiver;
	CourseDataAdapter vCourseDataAdapter;// ExpandableListView适配器
	DaoVideo vDaoVideo;// 数据库
	PopupWindow spinnerWindow;// PopupWindow
	ArrayList<HashMap<String, Object>> teacherListNew = new ArrayList<HashMap<String, Object>>();//新版老师
	ArrayList<HashMap<String, Object>> teacherList = new ArrayList<HashMap<String, Object>>();// 老版老师
	ArrayList<HashMap<String, Object>> VideorList = new ArrayList<HashMap<String, Object>>();// 课程列表
	ArrayList<HashMap<String, Object>> vArrayListDownload = new ArrayList<HashMap<String, Object>>();// 下载列表
	final String pfVideoListName = "videoListData";//保存课程列表轻量级数据表名字
	final String pfVideoListKey = "videoListJson";//保存的课程列表jsonkey
	/**
	 * Cache file name of the chapter list loaded last; each getVideoListThread run sets it, and a
	 * pull-to-refresh removes that entry so the next load skips the cache.
	 */
	String removeData = "";
	final String pfTeacherListName = "teacherListData";//保存老师列表轻量级数据表名字
	final String pfTeacherListKey = "teacherListJson";//保存老师列表jsonkey
	String CourseClassId = null;//classID
	String teacherId = null;//教师ID
	/**
	 * Which tab is active; the refresh and the teacher button branch on it, and it is set by the
	 * tab buttons and by the fallback in message 4.
	 */
	Boolean isNewVersion = true;//检测列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_data);
		vDialog = new ProgressDialog(this);
		setmContext(this);
		initView();
		vDaoVideo = new DaoVideo(this);
		button_course_left = (Button) findViewById(R.id.courseDtAct_button_left);
		button_course_left.setOnClickListener(this);
		button_course_right = (Button) findViewById(R.id.courseDtAct_button_right);
		button_course_right.setOnClickListener(this);
		textViewTitle = CourseDataTabHostActivity.getTextView_title();
		vExpandableListView = (CustomExpandableListView) findViewById(R.id.courseDtAct_expandableListView);
		vExpandableListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);// 子视图优先获得焦点
		vExpandableListView.setGroupIndicator(null);// 去掉组指示器
		//使scrollView没有焦点
		final LinearLayout vLinearLayout = (LinearLayout) findViewById(R.id.vLinearLayout);
		vLinearLayout.setFocusable(true);
		vLinearLayout.setFocusableInTouchMode(true);
		vLinearLayout.requestFocus();
		textViewTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPullRefreshScrollView.focusSearch(vLinearLayout, View.FOCUS_UP);
			}
		});
		findViewById(R.id.courseDtAct_button_course_teacher)
				.setOnClickListener(this);
		button_download = (Button) findViewById(R.id.courseDtAct_button_course_download);
		button_download.setOnClickListener(this);
		// style为0时下载按钮不显示
		if (CourseStyle.style == 0) {
			button_download.setVisibility(View.GONE);
		}
		textView_teacher_name = (TextView) findViewById(R.id.courseDtAct_textView_teacher_name);
		textView_course_number = (TextView) findViewById(R.id.courseDtAct_textView_course_number);
		imageView_teacher_pic = (ImageView) findViewById(R.id.courseDtAct_textView_teacher_pic);
		vSharedPreferencesDispose = new SharedPreferencesDispose(this);
		// 当展开一项时关闭其他项
		vExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// The loop bound comes from VideorList, the list handed to the adapter; e.g.
				// expanding group 2 of 4 collapses groups 0, 1 and 3.
				for (int i = 0; i < VideorList.size(); i++) {
					if (groupPosition != i) {
						vExpandableListView.collapseGroup(i);
					}
				}
			}
		});
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// 设置刷新方式
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 设置刷新监听
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// 显示最后更新时间
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Drops the cached JSON of the list loaded last, so the reload below goes
						// to the network; the refresh animation ends when the thread's final
						// message 2 arrives.
						vSharedPreferencesDispose.remove(removeData,
								pfVideoListKey);
						// Leaves download mode, resetting the button colour and the adapter flag,
						// because the list is about to be replaced.
						button_download.setTextColor(Color.BLACK);
						if (vCourseDataAdapter != null) {
							vCourseDataAdapter.setIsBoolean(false);
						}
						// isNewVersion true means the new version ("1") is shown, false the old
						// version ("0"). A refresh reloads the chosen teacher of whichever is active.
						if (isNewVersion) {
							Thread vThread = new Thread(new getVideoListThread("1",
									teacherId, CourseClassId));
							vThread.start();
						} else {
							oldCourse(teacherId, CourseClassId);
						}
					}
				});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		newCourse();//加载新课程列表
	}

	@Override
	protected void onResume() {
		// 广播: registered once, on the first resume, and unregistered in onDestroy
		if (vReceiver == null) {
			vReceiver = new Receiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ReceiverKey);
			registerReceiver(vReceiver, filter);// 注册receiver
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(vReceiver);// 注销广播
		super.onDestroy();
	}

	/**
	 * 新课程
	 */
	private void newCourse() {
		Intent vIntent = getIntent();
		// Reads the new-version teachers passed by the caller; get(0) needs at least one entry,
		// and the first teacher is loaded by default.
		teacherListNew = (ArrayList<HashMap<String, Object>>) vIntent.getSerializableExtra("arrayList");
		final String vTeacherName = (String) teacherListNew.get(0).get("TeacherName");
		final String vTeacherId = (String) teacherListNew.get(0).get("TeacherId");
		String vClassId = vIntent.getStringExtra("classId");
		// Only a teacher with both a name and an id starts a load; otherwise teacherId and
		// CourseClassId keep their old values. The thread received its own copies in its
		// constructor, so assigning the fields after start does not change this load.
		if (!TextUtils.isEmpty(vTeacherName) && !TextUtils.isEmpty(vTeacherId)) {
			Thread vThread = new Thread(new getVideoListThread("1",
					vTeacherId, vClassId));
			vThread.start();
			teacherId = vTeacherId;
			CourseClassId = vClassId;
		}
	}

	/**
	 * Points at the teacher list the popup currently shows, so an item click reads the same entry
	 * the adapter drew at that position.
	 */
	ArrayList<HashMap<String, Object>> vArrayList = new ArrayList<HashMap<String, Object>>();

	private void popupInit(final String version) {
		Display display = getWindowManager().getDefaultDisplay();
		contentView = getLayoutInflater()
				.inflate(R.layout.view_popupwindow, null, true);
		// The popup is half the screen width less 50 pixels, e.g. a 1080-pixel screen gives 490;
		// the last argument makes it focusable.
		spinnerWindow = new PopupWindow(contentView, display.getWidth() / 2 - 50,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with setOutsideTouchable lets a tap outside the popup
		// close it.
		spinnerWindow.setBackgroundDrawable(new BitmapDrawable());
		spinnerWindow.setOutsideTouchable(true);
		/** popup列表 */
		ListView vListView = (ListView) contentView.findViewById(R.id.lv);
		vArrayList = new ArrayList<HashMap<String, Object>>();
		// A version other than "1" or "0" leaves the list empty and sets no adapter.
		if (version.equals("1")) {
			final TeacherPopupWindowAdapter vAdapter = new TeacherPopupWindowAdapter(
					this, teacherListNew);
			vListView.setAdapter(vAdapter);
			vArrayList = teacherListNew;
		} else if (version.equals("0")) {
			final TeacherPopupWindowAdapter vAdapter = new TeacherPopupWindowAdapter(
					this, teacherList);
			vListView.setAdapter(vAdapter);
			vArrayList = teacherList;
		}
		vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					final String tName = (String) vArrayList.get(arg2).get(
							"TeacherName");
					// The chosen teacher becomes the activity's teacherId, so a later
					// pull-to-refresh reloads this teacher.
					teacherId = (String) vArrayList.get(arg2).get("TeacherId");
					textView_teacher_name.setText("主讲：" + tName);
					spinnerWindow.dismiss();
					// The version captured when the popup was built picks the loader: new chapters
					// directly, or old ones through oldCourse.
					if (version.equals("1")) {
						Thread vThread = new Thread(new getVideoListThread("1",
								teacherId, CourseClassId));
						vThread.start();
					} else if (version.equals("0")) {
						CourseDataActivity.this.oldCourse(teacherId,
								CourseClassId);
					}
			}
		});
	}

	/**
	 * 老课程
	 */
	private void oldCourse(String teacherId, String classId) {
		// Stores the teacher before starting, so the refresh and the popup use it. Version "0"
		// makes the thread answer a chapterless reply with message 2 rather than 4, so the old
		// version does not fall back again.
		this.teacherId = teacherId;
		Thread vThread = new Thread(new getVideoListThread("0", teacherId,
				classId));
		vThread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.courseDtAct_button_left:
			// Reloads the first teacher from the intent, not the one chosen last, and marks the
			// new tab active before the reply arrives.
			newCourse();
			isNewVersion = true;
			break;
		case R.id.courseDtAct_button_right:
			// The old version first needs its teacher list; that thread then loads the first old
			// teacher's chapters through oldCourse.
			Thread vThread = new Thread(new getTeacherListThread("0",
					CourseClassId));
			vThread.start();
			isNewVersion = false;
			break;
		case R.id.courseDtAct_button_course_download:
			// Toggles download-selection mode and needs the adapter made by the first message 1;
			// before that the tap does nothing. Turning the mode on clears the adapter's marks and
			// reloads this user's downloaded URLs from the database. 0xff489ffd is an opaque ARGB
			// colour for the active state.
			if (vCourseDataAdapter == null) {
				break;
			}
			if (vCourseDataAdapter.getIsBoolean()) {
				button_download.setTextColor(Color.BLACK);
				vCourseDataAdapter.setIsBoolean(false);
				vCourseDataAdapter.notifyDataSetChanged();
			} else {
				button_download.setTextColor(0xff489ffd);
				vCourseDataAdapter.cleanDownload();
				vArrayListDownload = vDaoVideo.queryAllDownLoadUrl(UniversalMethod.getUserName());
				vCourseDataAdapter.setvArrayListDownload(vArrayListDownload);
				vCourseDataAdapter.setIsBoolean(true);
				vCourseDataAdapter.notifyDataSetChanged();
			}
			break;
		// 选择老师
		case R.id.courseDtAct_button_course_teacher:
			if(isNewVersion){
			// An empty list posts a notice through message 2 and breaks before showAsDropDown,
			// because spinnerWindow is null until popupInit has run once.
			if(teacherListNew.size() == 0){
				Message vMessage = new Message();
				vMessage.what = 2;
				vMessage.obj = "暂无老师数据";
				handler.sendMessage(vMessage);
				break;
			}else{
				popupInit("1");
			}
			}else{//加载老师列表
			if(teacherList.size() == 0){
				Message vMessage = new Message();
				vMessage.what = 2;
				vMessage.obj = "暂无老师数据";
				handler.sendMessage(vMessage);
				break;
				}else{
					popupInit("0");
				}
			}
			// The popup opens below the teacher label; popupInit builds a new window on every tap.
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
	 * 手机返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes, with the same slide animation as the back button;
		// false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_up_in,
					R.anim.slide_down_out);
		}
		return false;
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Waits four seconds on the AsyncTask's background thread, then onPostExecute ends
				// the pull-to-refresh animation on the main thread.
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	class Receiver extends BroadcastReceiver {//接收下载后的广播
		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		private void handleIntent(Intent intent) {
			if (intent != null && intent.getAction().equals(ReceiverKey)) {
				// onReceive runs on the main thread, so unlike the worker threads it can update
				// the adapter directly.
				if (vCourseDataAdapter != null && vCourseDataAdapter.getIsBoolean()) {
					vCourseDataAdapter.cleanDownload();
					vArrayListDownload = vDaoVideo.queryAllDownLoadUrl(UniversalMethod.getUserName());
					vCourseDataAdapter
							.setvArrayListDownload(vArrayListDownload);
					vCourseDataAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/** 获取老师列表 */
	class getTeacherListThread implements Runnable {

		String classId = "";
		String version = "";

		public getTeacherListThread(String version, String classId) {
			this.classId = classId;
			this.version = version;
		}

		@Override
		public void run() {
			try {
				if (UniversalMethod.checkNet(CourseDataActivity.this)) {
					// The teacher cache is kept per class; a cached JSON skips both the dialog and
					// the request. The pull-to-refresh clears only the chapter cache, never this
					// entry.
					String JsonStr = vSharedPreferencesDispose.getLoginData(pfTeacherListName + classId, pfTeacherListKey);
					if (JsonStr == null) { // 缓存无数据
						// Message 3 shows the loading dialog only when the network is used; the
						// message 2 from the finally block closes it.
						handler.sendEmptyMessage(3);
						HttpClients vClients = new HttpClients(
								CourseDataActivity.this);
						JsonStr = vClients
								.doGet("http://api.example/search/api/ipad/Course/ChangeCourseVersion?myClassIds="
										+ classId + "&version=" + version);
						vClients.shutDownClient();
					}
					if (JsonStr != null) {
						JSONObject vJsonObject = new JSONObject(JsonStr);
						// The msg value is read and then ignored, but if the key is missing
						// getString throws and the run ends in the catch.
						vJsonObject.getString("msg");
						if (vJsonObject.getString("S").equals("1")) {
							JSONArray array = vJsonObject.getJSONArray("List");
							// 获取teacher
							for (int k = 0; k < array.length(); k++) {
								JSONArray ListMultiVersion = array
										.getJSONObject(k).getJSONArray(
												"ListMultiVersion");
								if (ListMultiVersion.length() > 0) {
									teacherList = new ArrayList<HashMap<String, Object>>();
									for (int i = 0; i < ListMultiVersion
											.length(); i++) {
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("MyClassName",
												array.getJSONObject(0)
														.getString(
																"MyClassName"));
										map.put("TeacherName",
												ListMultiVersion
														.getJSONObject(i)
														.getString("TeacherName").replace("版", ""));
										map.put("TeacherId",
												ListMultiVersion.getJSONObject(i).getString("TeacherId"));
										teacherList.add(map);
									}
									vSharedPreferencesDispose.setLoginData(
											pfTeacherListName + classId,
											pfTeacherListKey, JsonStr);
									// CourseClassId is passed here rather than the thread's
									// classId; both paths that start this thread pass that same
									// field.
									CourseDataActivity.this.oldCourse(
											teacherList.get(0).get("TeacherId").toString(), CourseClassId);
								} else {
									// An entry without teachers posts a notice and leaves
									// teacherList as it was.
									Message vMessage = new Message();
									vMessage.what = 2;
									System.out.println("暂无老师数据");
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
					} else {
						Message vMessage = new Message();
						vMessage.what = 2;
						vMessage.obj = "加载失败";
						handler.sendMessage(vMessage);
					}
				} else {// 网络异常
					Message message = new Message();
					message.what = 2;
					message.obj = "网络连接出错";
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Sent on every path, including after an exception, so the dialog closes and the
				// refresh ends; it carries no text, so no notice appears.
				handler.sendEmptyMessage(2);
			}
		}
	}

	/** 获取视频列表 */
	class getVideoListThread implements Runnable {

		String teacherId = "";
		String classId = "";
		String version = "";

		public getVideoListThread(String version, String teacherId,
				String classId) {
			this.teacherId = teacherId;
			this.classId = classId;
			this.version = version;
		}

		@Override
		public void run() {
			try {
				if (UniversalMethod.checkNet(CourseDataActivity.this)) {
					// In style 1 the downloaded URLs are read before the list, so message 1 can
					// pass them to the adapter together with the chapters.
					if (CourseStyle.style == 1) {
						vArrayListDownload = vDaoVideo.queryAllDownLoadUrl(UniversalMethod.getUserName());
					}
					// The cache name joins class, teacher and version; e.g. class "12", teacher
					// "7" and version "1" give "videoListData1271".
					removeData = pfVideoListName + classId + teacherId + version;
					String JsonStr = vSharedPreferencesDispose.getLoginData(removeData, pfVideoListKey);
					if (JsonStr == null) {// 缓存无数据
						handler.sendEmptyMessage(3);
						HashMap<String, String> parmas = new HashMap<String, String>();
						parmas.put("myClassId", classId);
						parmas.put("teacherId", teacherId);
						parmas.put("version", version);
						HttpClients vClients = new HttpClients(CourseDataActivity.this);
						JsonStr = vClients.doGet("http://api.example/search/api/ipad/Course/GetCourseCharterList",parmas);
						vClients.shutDownClient();
					}
					if (JsonStr != null) {
						// A fresh list is built for each reply; message 1 then hands it to the
						// adapter on the main thread.
						VideorList = new ArrayList<HashMap<String, Object>>();
						JSONObject vJsonObject = new JSONObject(JsonStr);
						vJsonObject.getString("msg");
						String s = vJsonObject.getString("S");
						if (s.equals("1")) {
							JSONArray vArray = vJsonObject.getJSONArray("List");
							// Each chapter becomes one group map, and its Children array becomes
							// that group's list of lesson maps under the key "Children"; any
							// missing key throws and ends in the catch.
							for (int i = 0; i < vArray.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								JSONObject vJsonObject2 = vArray.getJSONObject(i);
								map.put("ChapterName",vJsonObject2.getString("ChapterName"));
								map.put("ChapterId", vJsonObject2.getString("ChapterId"));
								map.put("Version", vJsonObject2.getString("Version"));
								map.put("Avatar", vJsonObject2.getString("Avatar"));
								map.put("IsBuy", vJsonObject2.getString("IsBuy"));
								map.put("IsSevenDay", vJsonObject2.getString("IsSevenDay"));
								map.put("OldMyClassId",vJsonObject2.getString("OldMyClassId"));// 设置MyClassId
								map.put("MyClassName",vJsonObject2.getString("MyClassName"));
								map.put("CourseNum",vJsonObject2.getString("CourseNum"));
								map.put("TeacherId",vJsonObject2.getString("TeacherId"));
								map.put("TeacherName",vJsonObject2.getString("TeacherName"));
								// 获取课程
								JSONArray vArray2 = vArray.getJSONObject(i).getJSONArray("Children");
								ArrayList<HashMap<String, Object>> arraylist = new ArrayList<HashMap<String, Object>>();
								for (int k = 0; k < vArray2.length(); k++) {
									HashMap<String, Object> map2 = new HashMap<String, Object>();
									JSONObject vJsonObject3 = vArray2.getJSONObject(k);
									map2.put("MyClassName",vJsonObject3.getString("MyClassName"));
									map2.put("MyClassId",vJsonObject3.getString("MyClassId"));
									map2.put("DCourseID",vJsonObject3.getString("DCourseID"));
									map2.put("IsFree",vJsonObject3.getString("IsFree")+ "");
									map2.put("VideoUrl",vJsonObject3.getString("VideoUrl"));
									arraylist.add(map2);
								}
								map.put("Children", arraylist);
								VideorList.add(map);
							}
							// The JSON is cached only after it parsed with S equal to "1", so a
							// failed reply is fetched again next time.
							vSharedPreferencesDispose.setLoginData(pfVideoListName
									+ classId + teacherId + version,pfVideoListKey, JsonStr);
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
							Message vMessage = new Message();
							vMessage.what = version.equals("1") ? 4 : 2;
							handler.sendMessage(vMessage);
						}
					} else {//加载失败
						Message vMessage = new Message();
						vMessage.what = 2;
						vMessage.obj = "加载失败";
						handler.sendMessage(vMessage);
					}
				} else {// 网络异常
					Message message = new Message();
					message.what = 2;
					message.obj = "网络连接出错";
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Created as an activity field on the main thread, so every message runs there; the worker
	 * threads only write the shared lists and post here.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The version sent with message 1 picks which tab is drawn as selected.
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
				// The first list creates the adapter with download mode off; later lists refill
				// the same adapter and switch the mode off again.
				if (vCourseDataAdapter == null) {
					vCourseDataAdapter = new CourseDataAdapter(
							CourseDataActivity.this, VideorList, false, handler,
							vDaoVideo, vArrayListDownload);
					vExpandableListView.setAdapter(vCourseDataAdapter);
				} else {
					vCourseDataAdapter.cleanArray();
					vCourseDataAdapter.addInfo(VideorList, vArrayListDownload);
					vCourseDataAdapter.setIsBoolean(false);
					vCourseDataAdapter.notifyDataSetChanged();
				}
				// The header reads chapter 0, so an empty list leaves it as it was. "版" is
				// stripped from the name, as in the teacher list.
				if (VideorList.isEmpty()) {
					break;
				}
				textView_teacher_name.setText("主讲："
						+ VideorList.get(0).get("TeacherName").toString().replace("版", "")
						);
				textView_course_number.setText("课时：" + VideorList.get(0).get("CourseNum").toString());
				String teacherUrl = VideorList.get(0).get("Avatar").toString();// teacher pic
				new PhotoDispose(CourseDataActivity.this, teacherUrl,
						imageView_teacher_pic);
				// Opening chapter 0 also collapses any other open group, through the expand
				// listener.
				vExpandableListView.expandGroup(0);
				break;
			case 2:
				// A message without text only closes the dialog and ends the refresh, which is
				// what each worker's final message does.
				if (msg.obj != null) {
					UniversalMethod.showNotify(CourseDataActivity.this,
							CourseDataTabHostActivity.LinearLayoutID, Toast.LENGTH_SHORT,
							msg.obj.toString());
				}
				vDialog.cancel();
				mPullRefreshScrollView.onRefreshComplete();
				break;
			case 3:
				vDialog.show();
				break;
			case 4://无数据
				if (msg.obj != null) {
					UniversalMethod.showNotify(CourseDataActivity.this,
							CourseDataTabHostActivity.LinearLayoutID, Toast.LENGTH_SHORT,
							msg.obj.toString());
				}
				button_course_left
						.setBackgroundResource(R.drawable.title_left_off);
				button_course_left.setTextColor(getResources().getColor(
						R.color.black));
				button_course_right
						.setBackgroundResource(R.drawable.title_right_on);
				button_course_right.setTextColor(getResources().getColor(
						R.color.white));
				// The fallback does the same as the old-version tab: it switches the buttons,
				// fetches the old teachers and sends later refreshes down the old path.
				Thread vThread = new Thread(new getTeacherListThread("0",
						CourseClassId));
				vThread.start();
				isNewVersion = false;
				break;
			case 5:
				// The map must hold MyClassId, MyClassNameOne, DCourseID, MyClassName and
				// VideoUrl; toString on a missing one throws.
				HashMap<String, Object> vHashMap = (HashMap<String, Object>) msg.obj;
				String CLASS_ID = vHashMap.get("MyClassId").toString();
				String CLASS_NAME = vHashMap.get("MyClassNameOne").toString();
				String VIDEO_ID = vHashMap.get("DCourseID").toString();
				String VIDEO_NAME = vHashMap.get("MyClassName").toString();// 用于存到数据库
				String VIDEO_URL = vHashMap.get("VideoUrl").toString();
				String IDCARD = UniversalMethod.getUserName();
				// The row is stored first, for the current user with state "0"; the service is
				// asked to download only when insertOrUpdate does not return -1.
				long Result = vDaoVideo.insertOrUpdate(CLASS_ID, CLASS_NAME,
						VIDEO_ID, VIDEO_NAME, VIDEO_URL, IDCARD, "0");
				if (Result != -1) {
					Intent i = getServerIntent();
					DownloadMovieItem d = new DownloadMovieItem();
					d.setDownloadUrl(vHashMap.get("VideoUrl").toString());
					// The file name is the lesson name plus ".mp4"; the service receives the item
					// under "downloadurl" together with servicetype 99.
					d.setMovieName(vHashMap.get("MyClassName").toString() + ".mp4");
					d.setDownloadState(4);
					i.putExtra("servicetype", 99);
					i.putExtra("downloadurl", d);
					startService(i);
				} else {
					// A failed insert shows its notice through message 2, which also closes the
					// dialog and ends any refresh.
					Message vMessage = new Message();
					vMessage.what = 2;
					vMessage.obj = "添加下载任务失败";
					handler.sendMessage(vMessage);
				}
				break;
			}
		}
	};

}
