/*
 * Shows one subject's daily practice records in a pull-to-refresh list, ten per requested page,
 * using the login details and subject passed in the starting Intent. onCreate starts a
 * CorseDataLoading thread that fetches the JSON, logs in again and retries when the status asks
 * for it, and parses each record into a row map in the shared listitem list. The thread never
 * touches views; it signals loadHandler on success or errorHandler with a message, and those
 * handlers update the adapter or show a notice on the main thread. Pulling down resets to page one
 * and pulling up advances mPageCount; both run GetdataTask, which checks the network and then
 * starts another CorseDataLoading.
 */
package org.zaltelio.tabhost.question.DailyPractice;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.Adapter.QuestionDailyPractiveAdapter;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.SharedPreferencesDispose;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 练习报告
 */
public class QuestionDailyPracticeActivity extends Activity {

	private PullToRefreshListView mListView; // 练习报告列表
	/**
	 * Row maps built by getDataFromJsonStr; it is cleared only on pull-down, so pulling up appends
	 * the next page's rows after the earlier ones.
	 */
	private ArrayList<HashMap<String, Object>> listitem;
	private QuestionDailyPractiveAdapter qdpadapter; // 适配器

	private int classId; // 科目ID
	private String classname;
	/**
	 * Shared between the loader thread and its parser: 1 means the parsed rows are ready, and any
	 * other value sends errorMsg to errorHandler.
	 */
	private int isOk = 0; // 服务器返回的状态
	private String errorMsg; // 错误提示
	private String userName; // 登录用户名
	private String userPwd; // 登录密码
	private String nickName; // 用户昵称
	private int fsid;

	private TextView textview;

	private ProgressDialog vDialog; // 转圈
	private SharedPreferencesDispose vSharedPreferencesDispose;

	/**
	 * Page sent in the request URL; it starts at 1, pull-up adds one and pull-down resets it to 1.
	 */
	private int mPageCount = 1;
	/**
	 * Tells loadHandler to build a fresh adapter (true) or refill the existing one (false).
	 */
	private boolean firstPage = true;
	/**
	 * When false, CorseDataLoading reads a cached response first and caches a successful one; it
	 * is set to true after each successful load and before each load-more.
	 */
	private boolean shuaxinboo = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press that is not an auto-repeat from holding the key finishes with the slide
		// animation; the method returns false for every key without calling super, so the
		// activity's default key handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { // 按下的如果是BACK，同时没有重复
			this.finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_dailypractice_layout);
		vDialog = new ProgressDialog(this);
		Intent intent = getIntent();
		userName = intent.getStringExtra("userName");
		userPwd = intent.getStringExtra("userPwd");
		nickName = intent.getStringExtra("nickName");
		classId = intent.getIntExtra("classId", 0);
		classname = intent.getStringExtra("className");
		fsid = intent.getIntExtra("fsid", 0);
		listitem = new ArrayList<HashMap<String, Object>>();
		textview = (TextView) findViewById(R.id.exam_daily_class);
		textview.setText(classname);

		// The same list view is handed to the listener so each GetdataTask can end the refresh
		// animation on it.
		mListView = (PullToRefreshListView) findViewById(R.id.question_dailypractice_exlistview);
		mListView.setOnRefreshListener(new MyOnRefreshListener2(
				mListView));

		// BOTH enables the pull-down (reload) and pull-up (next page) gestures.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.slide_up_in,
								R.anim.slide_down_out);
					}
				});

		// The spinner stays up until loadHandler or errorHandler cancels it.
		vDialog.show();
		vSharedPreferencesDispose = new SharedPreferencesDispose(this);
		new CorseDataLoading().start();
	}

	// 从网络获取答案记录的Json串，解析该json串，将返回结果保存到listitem列表中
	private class CorseDataLoading extends Thread {
		@Override
		public void run() {
			super.run();
			// Every failure path below stores a message in errorMsg and passes it to errorHandler
			// in the Message's Bundle, because this background thread must not show it itself.
			if (UniversalMethod.checkNet(QuestionDailyPracticeActivity.this)) {
				String ruest = null;
				if (shuaxinboo == false) {
					ruest = vSharedPreferencesDispose.getLoginData(
							"questiondaily", "questiondaily");
				}
				// A null from the cache, or no cache read at all, falls back to the network.
				if (ruest == null) {
					ruest = getJsonStrFromNet();
				}
				// Only a response that UniversalMethod.IsConOk accepts is parsed; any other
				// response shows the network error text.
				if (UniversalMethod.IsConOk(ruest)) {
					getDataFromJsonStr(ruest);
					// isOk holds the status of the last parse, which after a re-login is the
					// status of the retried request.
					if (isOk == 1) {
						// 缓存获取到的数据
						if (shuaxinboo == false) {
							vSharedPreferencesDispose.setLoginData(
									"questiondaily", "questiondaily", ruest);
						}
						shuaxinboo = true;
						loadHandler.sendEmptyMessage(0);
					} else {
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("errorMsg", errorMsg);
						msg.setData(data);
						errorHandler.sendMessage(msg);
					}
				} else {
					errorMsg = "网络异常!";
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("errorMsg", errorMsg);
					msg.setData(data);
					errorHandler.sendMessage(msg);
				}
			} else {
				errorMsg = "网络未连接!";
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("errorMsg", errorMsg);
				msg.setData(data);
				errorHandler.sendMessage(msg);
			}
		}

		// 从网络获取练习记录的json数据
		private String getJsonStrFromNet() {
			// Requests page mPageCount of classId with pageSize 10, and the end date comes from
			// UniversalMethod.dateTotime(); for example, mPageCount 2 asks for page=2, the second
			// block of ten.
			String url = "http://api.example/search/api/app/DailyV1/GetDailyList?page="
					+ mPageCount
					+ "&classid="
					+ classId
					+ "&isdone=-2&startDate=2013-10-10&endDate="
					+ UniversalMethod.dateTotime() + "&pageSize=10";
			HttpClients vhttps = new HttpClients(QuestionDailyPracticeActivity.this);
			String ruest = vhttps.doGet(url);
			// A new HttpClients is made and shut down for every request.
			vhttps.shutDownClient();
			return ruest;
		}

		// 解析获取的json数据，结果保存到listitem中
		private void getDataFromJsonStr(String ruest) {
			try {
				JSONObject jobject = new JSONObject(ruest);
				// optInt yields 0 when "S" is missing or not a number, which then takes the
				// re-login branch below.
				isOk = jobject.optInt("S");
				// The decoded msg is kept in errorMsg so run() can show the server's text when the
				// status is not 1.
				errorMsg = URLDecoder.decode(jobject.optString("msg"));
				// 异常s=0,未登录s=2,正常s=1
				if (isOk == 0) {
					// Statuses 0 and 2 both log in again with the stored user name (URL-encoded)
					// and password, then refetch the same page and parse it by recursion, which
					// overwrites isOk; if LoginAgain returns false, isOk stays 0 or 2 and the
					// server message is shown.
					String url = "http://api.example/search/api/chapter/Login?userName="
							+ URLEncoder.encode(userName, "UTF-8") + "&pwd=" + userPwd;

					// 再次登录
					if (HttpClients.LoginAgain(reLoadHandler,
							QuestionDailyPracticeActivity.this, url)) {
						String stuResquest = getJsonStrFromNet();
						if (stuResquest != null && stuResquest != "") {
							getDataFromJsonStr(stuResquest);
						}
					}
				} else if (isOk == 2) {
					String url = "http://api.example/search/api/chapter/Login?userName="
							+ URLEncoder.encode(userName, "UTF-8") + "&pwd=" + userPwd;
					// 再次登录
					if (HttpClients.LoginAgain(reLoadHandler,
							QuestionDailyPracticeActivity.this, url)) {
						String stuResquest = getJsonStrFromNet();
						if (stuResquest != null && stuResquest != "") {
							getDataFromJsonStr(stuResquest);
						}
					}
				} else if (isOk == 1) {
					// For status 1, each DailyList entry becomes one row holding its own fields
					// plus copies of the top-level S, msg and UseCount, and of the first
					// UserLastExamDay entry's CorrectRate and Date, or "0" for both when that
					// array is empty.
					JSONObject user = jobject.getJSONObject("List");
					JSONArray usrelast = user.getJSONArray("UserLastExamDay");
					JSONArray daillist = user.getJSONArray("DailyList");

					if (daillist.length() > 0) {
						for (int i = 0; i < daillist.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("S", jobject.getString("S"));
							map.put("msg", jobject.getString("msg"));
							map.put("UseCount", user.getString("UseCount"));
							if (usrelast.length() > 0) {
								map.put("CorrectRate", usrelast
										.getJSONObject(0).getString(
												"CorrectRate"));
								map.put("Date", usrelast.getJSONObject(0)
										.getString("Date"));
							} else {
								map.put("CorrectRate", "0");
								map.put("Date", "0");
							}
							map.put("ID", daillist.getJSONObject(i).getString(
									"DayId"));
							map.put("ClassName", URLDecoder.decode(daillist
									.getJSONObject(i).getString("ClassName")));
							map.put("AvgCorrectRate", daillist
									.getJSONObject(i).getString(
											"AvgCorrectRate"));
							map.put("UserCount", daillist.getJSONObject(i)
									.getString("UserCount"));
							map.put("DayDate", daillist.getJSONObject(i)
									.getString("DayDate"));
							map.put("IsDone", daillist.getJSONObject(i)
									.getString("IsDone"));
							map.put("ExamIds",
									daillist.getJSONObject(i).getString(
											"ExamIds"));
							map.put("UserExamIds", daillist.getJSONObject(i)
									.getString("UserExamIds"));
							map.put("SubClassId", daillist.getJSONObject(i)
									.getString("SubClassId"));
							map.put("AllCount",
									daillist.getJSONObject(i).getString(
											"AllCount"));
							map.put("DoneCount",
									daillist.getJSONObject(i).getString(
											"DoneCount"));
							map.put("RightCount",
									daillist.getJSONObject(i).getString(
											"RightCount"));
							// DailyLength "1" marks a real record row; the placeholder below uses
							// "0".
							map.put("DailyLength", "1");
							listitem.add(map);
						}
					} else {
						// An empty DailyList still adds one placeholder row with a no-records
						// message, so 0 records leaves listitem with one map whose DailyLength is
						// "0".
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("S", jobject.getString("S"));
						map.put("msg", "暂时没有搜到您的练习记录");
						map.put("UseCount", user.getString("UseCount"));
						if (usrelast.length() > 0) {
							map.put("CorrectRate", usrelast
									.getJSONObject(0).getString(
											"CorrectRate"));
							map.put("Date", usrelast.getJSONObject(0)
									.getString("Date"));
						} else {
							map.put("CorrectRate", "0");
							map.put("Date", "0");
						}
						map.put("DailyLength", "0");
						listitem.add(map);
					}
				}
			} catch (Exception e) {
				// Any JSON or encoding error is only printed; rows added before it stay in
				// listitem, and isOk keeps whatever value was set last.
				e.printStackTrace();
			}
		}
	}

	// 再次登录时使用的Handler
	Handler reLoadHandler = new Handler() {
	};

	// 从json串提取到结果后，加载到listview列表中
	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Handlers created with the activity run on the main thread, so views can be changed
			// here.
			vDialog.cancel();
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			// On the first page or after a pull-down, a new adapter is made with the login details
			// and fsid; otherwise the adapter's list is cleared and given listitem again.
			if (firstPage == true) {
				qdpadapter = new QuestionDailyPractiveAdapter(
						QuestionDailyPracticeActivity.this, userName, userPwd,
						nickName, fsid);
				qdpadapter.addArrayList(listitem);
				mListView.setAdapter(qdpadapter);
				qdpadapter.notifyDataSetChanged();
			} else {
				qdpadapter.getArrayList().clear();
				qdpadapter.addArrayList(listitem);
				qdpadapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Runs on the main thread; it closes the spinner and shows the message carried under
	 * "errorMsg" in the Bundle inside the R.id.dailayout view.
	 */
	Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			vDialog.cancel();
			errorMsg = msg.getData().getString("errorMsg");
			UniversalMethod.showNotify(
					QuestionDailyPracticeActivity.this, R.id.dailayout, Toast.LENGTH_SHORT,
					errorMsg);
		}
	};

	class MyOnRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pull-down stamps the current date and time as the last-updated label, then starts a
			// reload with loadMore false.
			String label = DateUtils.formatDateTime(
					getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			new GetdataTask(mPtflv, false).execute();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pull-up asks for the next page with loadMore true.
			new GetdataTask(mPtflv, true).execute();
		}

	}

	/**
	 * Does no fetching itself: it checks the network, waits a second and returns 1, or returns 0
	 * when offline or interrupted; onPostExecute then starts the real load from the main thread.
	 */
	class GetdataTask extends
			AsyncTask<String, Void, Integer> {

		private PullToRefreshListView mPtrlv;
		private boolean loadMore;

		public GetdataTask(PullToRefreshListView ptrlv, boolean loadMore) {
			mPtrlv = ptrlv;
			this.loadMore = loadMore;
		}

		@Override
		protected Integer doInBackground(String... params) {
			if (UniversalMethod
					.checkNet(getApplicationContext())) {
				try {
					Thread.sleep(1000);
					return 1;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				return 0;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 1:
				// For load-more, mPageCount goes up before CorseDataLoading reads it, so after
				// page 1 the request is for page 2; if no adapter exists yet, the page still
				// advances but no load is started.
				if (loadMore) {
					mPageCount++; // 加载下一页
					if (qdpadapter != null) {
						firstPage = false;
						// 清数据
						qdpadapter.getArrayList().clear();
						shuaxinboo = true;

						qdpadapter
								.addArrayList(listitem);
						qdpadapter.notifyDataSetChanged();
						new CorseDataLoading().start();
					}
				} else {
					// For a reload, the page and firstPage are reset and listitem is emptied so
					// rows from earlier pages don't repeat; the load starts even when no adapter
					// exists yet.
					if (qdpadapter != null) {
						firstPage = true;
						mPageCount = 1;
						listitem.clear();
						qdpadapter.getArrayList().clear();
					}
					new CorseDataLoading().start();
				}
				break;
			// When offline or interrupted, only a notice is shown and the page number is
			// unchanged.
			case 0:
				UniversalMethod.showNotify(
						QuestionDailyPracticeActivity.this, R.id.dailayout, Toast.LENGTH_SHORT,
						"请检查网络");
				break;

			default:
				break;
			}

			// Call onRefreshComplete when the list has been refreshed.
			mPtrlv.onRefreshComplete();
		}
	}

}
