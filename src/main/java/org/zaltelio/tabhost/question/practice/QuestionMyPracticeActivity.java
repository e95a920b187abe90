/*
 * Shows a paged list of the user's wrongly answered questions for one class, with a left sliding
 * menu of three fixed entries followed by the user's favourite folders. onCreate starts
 * FavDataLoadingThread. If the folders load, favInfoHandler builds the menu labels and starts
 * LoadingThead for the first page. LoadingThead parses the page and posts it to loadDataHandler,
 * which creates the adapter or appends to it. Pulling down resets to page 1 and pulling up loads
 * the next page. The background threads write the shared fields index, firstPage, listitem,
 * listitems, isOk and errorMsg, and the handlers read them on the main thread.
 */
package org.zaltelio.tabhost.question.practice;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.zaltelio.login.UserInfo;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.Adapter.QuestionSlidingleftAdaper;
import org.zaltelio.tabhost.question.Adapter.Question_error_pListAdapter;
import org.zaltelio.tabhost.question.QuestionMycollectFragment;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionMyPracticeActivity extends FragmentActivity {
	/**
	 * Static, so other screens can reach the list. It stays null until the first page arrives, and
	 * the practice button and pull-to-refresh both check it before acting.
	 */
	public static Question_error_pListAdapter questlistadapter;
	/**
	 * Holds the "S" status of the last parsed response: 1 means data, 2 means a re-login is
	 * needed, and 0 means an error described by msg. Both the favourites thread and the question
	 * loader write it.
	 */
	private int isOk;
	private PullToRefreshListView plistview ;
	/**
	 * listitem receives first-page rows and listitems receives later-page rows. Each parse
	 * recreates both, so listitems only ever holds the latest page.
	 */
	private ArrayList<HashMap<String , Object>> listitem;
	private ArrayList<HashMap<String , Object>> listitems;
	private String userName,userPwd;
	/**
	 * Sent as the page parameter. It starts at 1 and grows by one on each pull-up.
	 */
	private int index = 1;
	/**
	 * Decides which list the parser fills and whether loadDataHandler builds a new adapter or
	 * appends to the existing one.
	 */
	private boolean firstPage = true;
	private  ProgressDialog vDialog;
	private int classId;
	private String errorMsg;
	private  String jsonStr;
	private  Button againBtn;
	private FrameLayout rela , relafargment;
	private SlidingMenu menu;
	private ListView mExpandableListView;
	private QuestionSlidingleftAdaper listviewadaper;
	/**
	 * Menu labels: three fixed entries at positions 0 to 2, then the favourite folder names.
	 */
	private String[] str;
	private TextView textview;
	private String[] optionList;
	/**
	 * Maps each favourite folder name to its id. The menu click handler looks up ids by label.
	 */
	private Map<String, String> favListMap;
	private Bundle savedInstanceState;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_practice_layout);
		vDialog = new ProgressDialog(this);
		// The menu must be attached before findViewById(), which looks up the list view inside the
		// menu layout.
		initSlidingMenu();
		findViewById();
		initView();
		favListMap = new HashMap<String, String>();
		// Loading the favourites first is required. Only its success path builds the menu and
		// starts the first question load.
		new FavDataLoadingThread().start();

	}

	/**
	 * Returns false for every key. Only a first, non-repeated back press finishes the activity
	 * with the slide-down animation.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			this.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		return false;
	}

	private void findViewById() {
		plistview = (PullToRefreshListView) this.findViewById(R.id.question_practice_List);
		againBtn = (Button) this.findViewById(R.id.exam_fav_againBtn);
		relafargment = (FrameLayout) this.findViewById(R.id.question_practice_bodyfargment);
		rela = (FrameLayout) this.findViewById(R.id.question_practice_body);
		// The fragment container stays hidden until a menu entry other than 0 is chosen.
		rela.setVisibility(View.GONE);
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			@
			Override
			public void onClick(View v) {
				finish();
				QuestionMyPracticeActivity.this.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			}
		});
		textview = (TextView) this.findViewById(R.id.exam_practice_txt);

		againBtn.setOnClickListener(new OnClickListener() {
			//跳转到做题
			public void onClick(View v) {
				// Passes the whole list currently held by the adapter, across all loaded pages, as
				// the serializable "List" extra.
				if(questlistadapter != null && questlistadapter.getArrayList() != null) {
					Intent intent = new Intent(QuestionMyPracticeActivity.this , QuestionDoMyPracticeActivity.class);
					intent.putExtra("userName", userName);
					intent.putExtra("userPwd", userPwd);
					Bundle bundle = new Bundle();
					bundle.putSerializable("List", questlistadapter.getArrayList()); 
					intent.putExtra("data", bundle);
					intent.putExtra("doExamType", "doErrorExam");// 做错题
					intent.putExtra("entryType", "listEntry");
					intent.putExtra("doModeType" , "doExam");
					startActivity(intent);
				}else {
					UniversalMethod.showNotify(QuestionMyPracticeActivity.this, R.id.practicelayout, Gravity.NO_GRAVITY, "没有试题数据！");
				}
			}
		});

		mExpandableListView = (ListView) this.menu.getMenu().findViewById(R.id.expandablepracticeview);
		mExpandableListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// str exists only after favInfoHandler runs, so the labels index the same array
				// the menu adapter shows.
				textview.setText(str[position]);
				// Position 0 returns to the wrong-question list. Any other position swaps in a
				// QuestionMycollectFragment and passes the position as "arg".
				if(position != 0) {
					againBtn.setVisibility(View.GONE);
					relafargment.setVisibility(View.GONE);
					rela.setVisibility(View.VISIBLE);
					Fragment newContent = new QuestionMycollectFragment();
					Bundle args = new Bundle();
					args.putInt("arg", position);
					// 收藏夹
					if(position > 2) {
						args.putString("val", favListMap.get(str[position]));
					}
					newContent.setArguments(args);
					switchContent(newContent , R.id.question_practice_body);
				}else {
					relafargment.setVisibility(View.VISIBLE);
					againBtn.setVisibility(View.VISIBLE);
					rela.setVisibility(View.GONE);
					menu.showContent();
				}
			}
		});
	}

	/**
	 * Replaces the fragment in the given container, then closes the menu so the new content is
	 * visible.
	 */
	public void switchContent(Fragment f,int id) {
		FragmentTransaction t =  this.getSupportFragmentManager().beginTransaction();
		t.replace(id, f);
		t.commit();
		menu.showContent();
	}

	private void initView() {
		Intent intent = this.getIntent();
		userName = intent.getStringExtra("userName");
		userPwd = intent.getStringExtra("userPwd");
		// getInt returns 0 when the extra is absent, and that value is then sent as ClassID.
		classId = intent.getExtras().getInt("classId");
		this.plistview.setOnRefreshListener(new MyOnRefreshListener2(plistview));
		// BOTH enables pull-down, which refreshes, and pull-up, which loads more.
		plistview.setMode(Mode.BOTH);
	}

	private  void initSlidingMenu () {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);//设置菜单滑动的触屏范围
		menu.setShadowWidthRes(R.dimen.shadow_width);// 设置菜单阴影宽度
		menu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);//滑动菜单在slidingMenu左方遮盖，即关闭菜单是slidingMenu距离左边距的设定
		menu.setFadeDegree(0.35f);// 淡入淡出的效果比例
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);//sliding主界面
	
		menu.setMode(SlidingMenu.LEFT);
		menu.setMenu( R.layout.slidingmenu_examleft);//设置滑动菜单
		WindowManager  wManager  =   (WindowManager)  getSystemService(Context.WINDOW_SERVICE);  
		long screenWidth = wManager.getDefaultDisplay().getWidth();
		// The menu takes 60% of the screen width. For example, 1080 px gives (int) 648.0 = 648.
		menu.setBehindWidth((int) (screenWidth * 0.6));
	}

	/**
	 * Builds a GET request for the wrong questions: 10 per page, the current index and classId,
	 * with every date and type filter empty.
	 */
	private String getJsonStrFromNet() {
		StringBuffer url = new StringBuffer(
				"http://wx.learning.example/search/UserCenter/ExamSystem/Ajax/UserLable.ashx?act=GetExamNewsListByDynamic");
		url.append("&pageSize=10");
		url.append("&page=" + index);
		url.append("&ClassID=" + classId);
		url.append("&types=" + "wrong");
		url.append("&eType=" + "");
		url.append("&dayTime=" + "");
		url.append("&startTime=" + "");
		url.append("&endTime=" + "");
		url.append("&userName=" + userName);
		HttpClients vhttp = new HttpClients(this);
		String reust = vhttp.doGet(url.toString());
		vhttp.shutDownClient();
		return reust;
	}

	/**
	 * Runs on a background thread. It fills listitem or listitems and sets isOk and errorMsg for
	 * LoadingThead to act on.
	 */
	private void getDataFromJsonStr(String jsonStr) {
		try  {
			listitem = new ArrayList<HashMap<String , Object>>();
			listitems = new ArrayList<HashMap<String , Object>>();
			JSONObject jsonObject = new JSONObject(jsonStr);
			isOk = jsonObject.optInt("S");
			String msg = URLDecoder.decode(jsonObject.optString("msg"));
			// On the not-logged-in message it logs in again and re-parses a fresh fetch. The
			// recursive call overwrites isOk and the lists, so a successful retry shows up as isOk
			// == 1 even though errorMsg is still set afterwards.
			if(isOk == 0) {
				if(msg.equals("未登录")) {
					String url = "http://wx.learning.example/search/shoujiapp/memberlogin.asp?uid="+URLEncoder.encode(userName, "UTF-8")+"&pwd="+userPwd;
					if(HttpClients.LoginAgain(reLoadHandler,this, url)) {
						getDataFromJsonStr(getJsonStrFromNet());
					}
					this.errorMsg = msg;
				}else {
					this.errorMsg = msg;
				}
			}else if(isOk == 2) {
				String url = "http://wx.learning.example/search/shoujiapp/memberlogin.asp?uid="+URLEncoder.encode(userName, "UTF-8")+"&pwd="+userPwd;
				if(HttpClients.LoginAgain(reLoadHandler,this, url)) {
					getDataFromJsonStr(getJsonStrFromNet());
				}else {
					this.errorMsg = msg;
				}
			}else if (isOk == 1) {
				// Each row map gets the decoded content, options, answer and analysis. It also
				// gets fixed FavFlag "0", DelFlg "-1", an empty LinkExam list, and the raw
				// response msg.
				JSONArray List = jsonObject.getJSONArray("list");
				for(int i=0 ;i<List.length(); i++) {
					HashMap<String, Object> map = new  HashMap<String, Object>();
					map.put("ExamID", List.getJSONObject(i).getString("ExamID"));
					map.put("ExamType", List.getJSONObject(i).getString("Exam_Type"));
					map.put("IsRepeatTF", List.getJSONObject(i).getString("IsRepeatTF"));
					JSONArray   ep = List.getJSONObject(i).getJSONArray("ExamOption");
					String[] EO =new String[ep.length()];
					for(int e=0;e<ep.length();e++){
						EO[e] = URLDecoder.decode(""+ep.opt(e));
					}
					map.put("ExamOption", EO);
					map.put("Content", URLDecoder.decode(List.getJSONObject(i).getString("Content")));
					map.put("Analysis", URLDecoder.decode(List.getJSONObject(i).getString("Analysis")));
					map.put("SysAnswer", URLDecoder.decode(List.getJSONObject(i).getString("Answer")));
					map.put("SelectNum", List.getJSONObject(i).getString("SelectNum"));
					map.put("OrderID", List.getJSONObject(i).getString("OrderID"));  	
					map.put("UserAnswer", List.getJSONObject(i).getString("UserAnswer"));	
					map.put("AddTime", List.getJSONObject(i).getString("AddTime"));
					map.put("LinkExamID", List.getJSONObject(i).getString("Link_ExamID"));
					map.put("EType" , List.getJSONObject(i).getString("EType"));
					map.put("PaperId", List.getJSONObject(i).getString("PaperID"));
					map.put("ExamTitle", URLDecoder.decode(List.getJSONObject(i).getString("ExamTitle")));
					map.put("FavFlag", "0");
					map.put("DelFlg", "-1");
					ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();
					map.put("LinkExam", item);
					map.put("msg" , jsonObject.getString("msg"));
					// Rows go to listitem on the first page and to listitems on later pages,
					// matching what loadDataHandler reads.
					if(firstPage) {
						listitem.add(map);
					}else {
						listitems.add(map);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Defines no handleMessage of its own. It is only passed to the re-login helpers.
	 */
	Handler reLoadHandler = new Handler() {

	} ;

	//显示失败的信息
	Handler errorHandler = new Handler() {
		public void handleMessage (Message msg) {
			super.handleMessage(msg);
			if(vDialog != null) {
				vDialog.cancel();
			}
			errorMsg = msg.getData().getString("errorMsg");
			UniversalMethod.showNotify(QuestionMyPracticeActivity.this,
					R.id.practicelayout, Gravity.NO_GRAVITY, errorMsg);
			return ;
		}
	};

	// 显示加载的数据
	Handler loadDataHandler = new Handler() {
		public void handleMessage (Message msg) {
			super.handleMessage(msg);
			if(vDialog != null) {
				vDialog.cancel();
			}
			// On later pages msg.obj is the listitem the parser recreated empty, and the new rows
			// are taken from listitems instead.
			listitem  = (ArrayList<HashMap<String , Object>>) msg.obj;
			if(firstPage) {
				questlistadapter = new Question_error_pListAdapter(listitem,
						QuestionMyPracticeActivity.this,
						userName,userPwd);
				plistview.setAdapter(questlistadapter);
			}else {
				// Appends the page to the adapter's list and redraws, so the list grows by up to
				// 10 rows per pull-up.
				questlistadapter.addArrayList(listitems);
				questlistadapter.notifyDataSetChanged();
			}
			return ;
		}
	};
	
	/**
	 * Shown when the favourite folders cannot be fetched or parsed, including a failed re-login.
	 */
	Handler faverrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			UniversalMethod.showNotify(QuestionMyPracticeActivity.this,
					R.id.practicelayout, Gravity.NO_GRAVITY, "获取数据失败...请重新操作!");
		}
	};

	/**
	 * Shown when the favourites load starts without a network connection.
	 */
	Handler ferrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			UniversalMethod.showNotify(QuestionMyPracticeActivity.this,
					R.id.practicelayout, Gravity.NO_GRAVITY, "没有网络连接!");
		}
	};

	@SuppressWarnings("deprecation")
	Handler favInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Folder names come from HashMap keys, so their order in the menu is not fixed. For
			// example, two folders give str of length 5, with names at indexes 3 and 4.
			optionList = favListMap.keySet().toArray(new String[0]);
			str = new String[optionList.length+3];
			for(int t = 0 ; t<optionList.length+3; t++) {
				if(t == 0) {
					str[t] = "做的错题";
				}else if(t == 1){
					str[t] = "全部收藏";
				}else if(t == 2){
					str[t] = "错题集";
				}else  {
					str[t] = optionList[t-3];
				}
			}
			listviewadaper = new QuestionSlidingleftAdaper(QuestionMyPracticeActivity.this, str);
			mExpandableListView.setAdapter(listviewadaper);
			listviewadaper.notifyDataSetChanged();
			// The first question load starts only after the menu is built. Either loadDataHandler
			// or errorHandler closes the dialog.
			vDialog.show();
			LoadingThead	loadingThread = new LoadingThead(QuestionMyPracticeActivity.this);
			loadingThread.start();
		}
	};
	
	
	/**
	 * loading
	 * */
	class LoadingThead extends Thread {
		private Context context;

		public LoadingThead(Context context ) {
			this.context = context ;
		}
		@Override
		public void run () {
			super.run();
			if(UniversalMethod.checkNet(context)) {
				jsonStr = getJsonStrFromNet();
				// A response that fails IsConOk is reported as a network error without being
				// parsed.
				if(UniversalMethod.IsConOk(jsonStr)) {
					getDataFromJsonStr(jsonStr);
					// isOk is read right after parsing. Any status other than 1 after the retries
					// sends the current errorMsg.
					if(isOk== 1) {
						Message	message = new Message();
						message.obj = listitem;
						loadDataHandler.sendMessage(message);
					}else {
						Message	message = new Message();
						Bundle data = new Bundle();
						data.putString("errorMsg", errorMsg);
						message.setData(data);
						errorHandler.sendMessage(message);
					}
				}else{
					errorMsg = "网络异常!";
					Message	message = new Message();
					Bundle data = new Bundle();
					data.putString("errorMsg", errorMsg);
					message.setData(data);
					errorHandler.sendMessage(message);
				}
			}else {
				errorMsg = "网络未连接!";
				Message	message = new Message();
				Bundle data = new Bundle();
				data.putString("errorMsg", errorMsg);
				message.setData(data);
				errorHandler.sendMessage(message);
			}
		}
	}

	// 刷新数据
	class GetdataTask extends AsyncTask<String , Void ,Integer > {
		private PullToRefreshListView mPtrlv;
		private boolean loadMore ;
		public GetdataTask (PullToRefreshListView ptrlv , boolean loadMore) {
			this.mPtrlv = ptrlv;
			this.loadMore = loadMore ;
		}
		@Override
		protected Integer doInBackground(String... params) {
			// Only checks the network and waits one second. The real reload happens in
			// onPostExecute on the main thread.
			if(UniversalMethod.checkNet(getApplicationContext())) {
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
				UniversalMethod.showNotify(QuestionMyPracticeActivity.this, R.id.practicelayout, Gravity.NO_GRAVITY, "请检查网络连接!");
				break;
			case 1:
				// A pull-up advances the page and switches to append mode. For example, index 1
				// becomes 2 and firstPage becomes false.
				if(loadMore) {
					//向下滚动，加载更多
					if(questlistadapter != null) {
						index +=1;
						firstPage = false;
						vDialog.show();
						new LoadingThead(QuestionMyPracticeActivity.this).start();
					}
				}else {
					//重新刷新
					if(questlistadapter != null && listitem != null) {
						// A pull-down empties the shown data and restarts from page 1 in replace
						// mode. Nothing happens until a first page exists.
						listitem.clear();
						questlistadapter.getArrayList().clear();
						index = 1;
						firstPage = true;
						vDialog.show();
						new LoadingThead(QuestionMyPracticeActivity.this).start();
					}
				}
				break;
			}
			// Runs for every result, so the pull indicator always stops.
			mPtrlv.onRefreshComplete();
		}
	}


	class MyOnRefreshListener2 implements OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv ;

		public MyOnRefreshListener2(PullToRefreshListView ptflv ) {
			this.mPtflv = ptflv ;

		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Stamps the pull-down header with the current date and time as the last-updated
			// label.
			String label = DateUtils.formatDateTime(QuestionMyPracticeActivity.this.getApplicationContext(), System.currentTimeMillis(),    
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
					| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			new GetdataTask(mPtflv ,false).execute();	
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetdataTask(mPtflv , true).execute();	
		}

	}

	/**
	 * 获取收藏夹
	 * */
	private class FavDataLoadingThread extends Thread {

		@Override
		public void run () {
			super.run();
			if(UniversalMethod.checkNet(QuestionMyPracticeActivity.this)) {
				String jsonStr = getJsonStrFromNet();
				getDataFromJsonStr(jsonStr);
			}else {
				ferrorHandler.sendEmptyMessage(0);
			}

		}

		private String getJsonStrFromNet() {
			// Calls the getFavClass endpoint with no parameters.
			StringBuffer urlBuffer = new StringBuffer("http://wx.learning.example/search/api/chapter/");
			urlBuffer.append("getFavClass");
			HttpClients vhttp = new HttpClients(QuestionMyPracticeActivity.this);
			String reust = vhttp.doGet(urlBuffer.toString());
			vhttp.shutDownClient();
			return reust;
		}

		private void getDataFromJsonStr(String jsonStr) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// Writes the activity's shared isOk field, the same one the question loader uses.
				isOk = jsonObject.optInt("S");
				if(isOk == 1) {
					JSONArray jsonArray = jsonObject.optJSONArray("List");
					for(int i =0 ; i<jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						// A repeated folder name keeps only the id that comes last.
						favListMap.put(jsonObject2.getString("favName"), jsonObject2.getString("id"));
					}
					favInfoHandler.sendEmptyMessage(1);
				}else if(isOk == 2) {
					// The re-login uses UserInfo credentials rather than the intent's. On success
					// it fetches again and re-parses only when the response is non-null.
					String url = "http://wx.learning.example/search/api/chapter/Login?userName="+URLEncoder.encode(UserInfo.getUserName(), "UTF-8")
							+"&pwd="+UserInfo.getPassWord();
					if(HttpClients.NetLoginAgain(url,reLoadHandler,0,QuestionMyPracticeActivity.this)) {
						String jso = getJsonStrFromNet();
						if(jso != null && jso != "") {
							getDataFromJsonStr(jso);
						}
					}else {
						faverrorHandler.sendEmptyMessage(0);
					}
				}else if(jsonObject.optString("msg").equals("没有自定义分类")) {
					favInfoHandler.sendEmptyMessage(1);
				}else {
					faverrorHandler.sendEmptyMessage(0);
				}

			} catch (Exception e) {
				e.printStackTrace();
				faverrorHandler.sendEmptyMessage(0);
			}
		}
	}

}
