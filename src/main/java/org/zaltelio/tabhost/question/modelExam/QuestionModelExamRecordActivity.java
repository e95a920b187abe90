/*
 * Shows the user's exam records for one class as a pull-to-refresh list, fetched ten at a time
 * from a paper server, and lets the user tick and delete records. Worker threads build each
 * request, parse the JSON reply and post the result to Handlers created with the activity, so the
 * shared papers list and the adapter change only on the UI thread. onResume and a pull down reload
 * page one, and a pull up has GetdataTask check the network and then load the next page while the
 * total count allows. The edit button toggles a delete mode in which row taps toggle each Paper's
 * delFlg and the delete button sends the flagged ids.
 */
package org.zaltelio.tabhost.question.modelExam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.entity.Paper;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.UniversalMethod;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考试记录
 */
public class QuestionModelExamRecordActivity extends Activity{
	/** 头部操作按钮 */
	private ImageView returnBtn;
	private Button editBtn;
	private Button selectBtn;
	private Button delBtn;
	private PullToRefreshListView listView;
	private MyListAdapter mListViewAdapter;
	private LinearLayout delLayout;

	/** 数据 */
	private LinearLayout dataListLayout;
	/**
	 * True while the delete bar is shown; the adapter then draws check boxes, row taps toggle
	 * delFlg, and Back leaves the mode instead of closing the screen.
	 */
	private boolean isDelMode;
	/**
	 * Backing list read by the adapter's getCount, getItem and getView; loaded pages are added to
	 * it only in loadHandler, and after a delete it is replaced by a new list without the flagged
	 * papers.
	 */
	private ArrayList<Paper> papers;
	/** 接口请求参数，错误信息返回，返回内容code */
	private int isOk;
	/**
	 * Text for the next notice, set by a worker thread before it posts to a handler: either a
	 * fixed network text or the URL-decoded "msg" field of the reply.
	 */
	private String errorMsg;
	private int classId;
	private String className;
	private String mSubjectId;
	/**
	 * Comma-separated paperId values built by the delete button, for example "12,15", sent by
	 * DelPaperThread as the PaperID parameter.
	 */
	private String mDelId;
	/**
	 * mDate and mExamState are set once in onCreate and sent unchanged as the dayTime and
	 * examState parameters of every list request.
	 */
	private String mDate;
	private String mExamState;
	/**
	 * Total record count from the "AllCount" field of the last successful list reply; GetdataTask
	 * compares it with mPageCount to decide whether another page exists.
	 */
	private int mAllCount;
	private String userName;
	private String userPwd;
	private String nickName;
	/**
	 * 1-based page to request next; each ExamDataLoadThread copies it when constructed, so later
	 * changes do not alter a request already started.
	 */
	private int mPageCount = 1;

	/**
	 * When true, the next successful load in loadHandler builds a fresh adapter and sets the list
	 * mode before adding rows; it is set before a full reload and cleared once that load or any
	 * error has been handled.
	 */
	private boolean threadFlg = true;

	/**
	 * 输出错误信息并关闭状态的handler
	 */
	Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the UI thread; clears threadFlg and shows errorMsg, which the worker set
			// before sending. The message's what value is not read.
			threadFlg = false;
			UniversalMethod.showNotify(QuestionModelExamRecordActivity.this, R.id.recordlayout, Toast.LENGTH_SHORT, errorMsg);
		}
	};

	/**
	 * 需要重新加载的Handler
	 */
	Handler reLoadHandler = new Handler() {
	};

	/**
	 * 发消息并加载试卷布局的handler
	 */
	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 carries a loaded page in obj with its page number in arg1; what 1 means the
			// server accepted a delete.
			if (msg.what == 0) {
				// The load thread hands its page over here, so that only this thread changes the
				// list: page one replaces it, a later page is added to it.
				if (msg.arg1 == 1) {
					papers.clear();
				}
				// A new adapter is made when a full reload was requested or none exists yet;
				// Mode.BOTH enables pull down and pull up once data has arrived.
				if (threadFlg || mListViewAdapter == null) {
					threadFlg = false;
					listView.setMode(PullToRefreshBase.Mode.BOTH);
					mListViewAdapter = new MyListAdapter(QuestionModelExamRecordActivity.this);
					listView.setAdapter(mListViewAdapter);
				}
				@SuppressWarnings("unchecked")
				ArrayList<Paper> paperd = (ArrayList<Paper>) msg.obj;
				// addNews appends to papers, so after page one clears the list a reload shows just
				// the new rows, while page 2 and later extend it.
				mListViewAdapter.addNews(paperd);
				mListViewAdapter.notifyDataSetChanged();
			} else if (msg.what == 1) {
				// Here errorMsg holds the server's decoded message for the delete, not an error.
				UniversalMethod.showNotify(QuestionModelExamRecordActivity.this, R.id.recordlayout, Toast.LENGTH_SHORT, errorMsg);
				// Only unflagged papers are kept, so the rows just deleted on the server vanish
				// locally without a reload; the select button resets since no row stays flagged.
				ArrayList<Paper> sP = new ArrayList<Paper>();
				for (Paper sp : papers) {
					if (!sp.delFlg)
						sP.add(sp);
				}
				papers = sP;
				selectBtn.setText("全选");
				mListViewAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_modelexam_record);
		// The login values, nickname and class come from the starting intent and are passed on
		// when a paper is opened; classId is 0 when the extra is absent.
		Intent intent = getIntent();
		userName = intent.getStringExtra("userName");
		userPwd = intent.getStringExtra("userPwd");
		nickName = intent.getStringExtra("nickName");
		classId = intent.getIntExtra("classId", 0);
		className = intent.getStringExtra("className");
		papers = new ArrayList<Paper>();
		mSubjectId = String.valueOf(classId);
		mDate = "0";
		mExamState = "4";
		initView();
		setViewListener();
		mPageCount = 1;
		listView.setOnRefreshListener(new MyOnRefreshListener2(listView));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including the first one after onCreate, reloads from page one with
		// threadFlg set so the list is rebuilt, which also shows updated states on return from a
		// paper.
		mPageCount = 1;
		threadFlg = true;
		new ExamDataLoadThread().start();
	}

	/** 初始化控件 */
	private void initView() {
		returnBtn = (ImageView) findViewById(R.id.question_modelexam_returnView);
		editBtn = (Button) findViewById(R.id.question_modelexam_EditBtn);
		selectBtn = (Button) findViewById(R.id.question_modeExamRecord_selectBtn);
		delBtn = (Button) findViewById(R.id.question_modeExamRecord_delBtn);
		dataListLayout = (LinearLayout) findViewById(R.id.question_modelexam__data);
		delLayout = (LinearLayout) findViewById(R.id.question_modeExamRecord_delLinearLayout);
		listView = (PullToRefreshListView) findViewById(R.id.question_modelexam_Record_ListView);
	}

	/** 设置监听器 */
	private void setViewListener() {
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/** 编辑按钮的响应操作 **/
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** 编辑状态取消 **/
				if (isDelMode) {
					// Leaving delete mode clears every flag so the next entry starts with nothing
					// selected.
					for (Paper sp : papers) {
						sp.delFlg = false;
					}
					delLayout.setVisibility(View.GONE);
					editBtn.setText("编辑");
					isDelMode = false;
					// The adapter is created here if no load has finished yet, so
					// notifyDataSetChanged has a target.
					if (mListViewAdapter == null) {
						mListViewAdapter = new MyListAdapter(QuestionModelExamRecordActivity.this);
						listView.setAdapter(mListViewAdapter);
					}
					mListViewAdapter.notifyDataSetChanged();
				} else {
					delLayout.setVisibility(View.VISIBLE);
					editBtn.setText("完成");
					selectBtn.setText("全选");
					isDelMode = true;
					if (mListViewAdapter == null) {
						mListViewAdapter = new MyListAdapter(QuestionModelExamRecordActivity.this);
						listView.setAdapter(mListViewAdapter);
					}
					mListViewAdapter.notifyDataSetChanged();
				}
			}
		});
		/** 全选或取消选择的相应操作 */
		selectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label doubles as the button's state: "全选" flags every paper and switches to
				// "取消选择", and the other label clears every flag and switches back.
				if (selectBtn.getText().equals("全选")) {
					for (Paper sp : papers) {
						sp.delFlg = true;
					}
					selectBtn.setText("取消选择");
					mListViewAdapter.notifyDataSetChanged();
				} else {
					for (Paper sp : papers) {
						sp.delFlg = false;
					}
					selectBtn.setText("全选");
					mListViewAdapter.notifyDataSetChanged();
				}
			}
		});
		/** 删除 */
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flagged ids are joined with a trailing comma that is then cut off: ids 12 and 15
				// give "12,15," and then "12,15". With nothing flagged only a notice is shown and
				// no request is sent.
				mDelId = "";
				for (Paper pp : papers) {
					if (pp.delFlg) {
						mDelId += pp.paperId + ",";
					}
				}
				if(!mDelId.equals("")){
					mDelId = mDelId.substring(0, mDelId.length() - 1);
					threadFlg = true;
					new DelPaperThread().start();
				}else{
					UniversalMethod.showNotify(QuestionModelExamRecordActivity.this, R.id.recordlayout, Toast.LENGTH_SHORT, "请选择要删除的试卷!");
				}
			}
		});
		/** 列表的响应操作，position 0 为下拉刷新的头部 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isDelMode) {
					// Position 0 is the pull-to-refresh header, so list position p maps to papers
					// index p - 1; a tap at position 3 toggles papers.get(2), and positions past
					// the data are ignored.
					if (position > 0 && papers.size() >= position) {
						papers.get(position - 1).delFlg = !papers.get(position - 1).delFlg;
						mListViewAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Appends each element's toString with a comma and drops the last comma: {1, 2} gives "1,2",
	 * and an empty array gives an empty string.
	 */
	public String join(Object[] objects) {
		if (objects.length == 0)
			return "";
		StringBuilder sb = new StringBuilder();
		for (Object o : objects) {
			sb.append(o.toString() + ",");
		}
		sb.delete(sb.length() - 1, sb.length());
		return sb.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in delete mode does what the edit button's "完成" path does and consumes the key;
		// otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && isDelMode) {
			for (Paper sp : papers) {
				sp.delFlg = false;
			}
			delLayout.setVisibility(View.GONE);
			editBtn.setText("编辑");
			isDelMode = false;
			mListViewAdapter.notifyDataSetChanged();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 删除用户试卷
	 */
	private class DelPaperThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Runs off the UI thread; a success is posted to loadHandler as what 1, which removes
			// the flagged rows, and every failure goes to errorHandler.
			if (UniversalMethod.checkNet(QuestionModelExamRecordActivity.this)) {
				String jsonStr = getPaperJsonStrFromNet();
				if (UniversalMethod.IsConOk(jsonStr)) {
					getDataFromJsonStr(jsonStr);
					// On a code other than 1, errorMsg already holds the server's decoded message,
					// so errorHandler shows that.
					if (isOk == 1) {
						loadHandler.sendEmptyMessage(1);
					} else
						errorHandler.sendEmptyMessage(1);
				} else {
					// 请求失败
					errorMsg = "网络异常!";
					errorHandler.sendEmptyMessage(1);
				}
			} else { // 无网络连接
				errorMsg = "网络未连接!";
				errorHandler.sendEmptyMessage(1);
			}
		}

		/**
		 * 删除试卷URL的返回JSON字符串
		 * 
		 * @return 返回JSON字符串
		 */
		private String getPaperJsonStrFromNet() {
			// Sends the user name and the ids in mDelId as query parameters of a single GET, after
			// which the client is shut down.
			StringBuffer urlBuffer = new StringBuffer("http://exam.example/search/UserCenter/ExamSystem/Ajax/PaperServer.ashx?act=DelPaper");
			urlBuffer.append("&userName=");
			urlBuffer.append(userName);
			urlBuffer.append("&PaperID=");
			urlBuffer.append(mDelId);
			HttpClients vhttp = new HttpClients(QuestionModelExamRecordActivity.this);
			String reust = vhttp.doGet(urlBuffer.toString());
			vhttp.shutDownClient();
			return reust;
		}

		/**
		 * Only reads the result code and message; the local list changes later in loadHandler. A
		 * parse exception is caught and printed.
		 */
		private void getDataFromJsonStr(String jsonStr) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// 结果code码
				isOk = jsonObject.optInt("S");
				// 返回信息
				String msg = URLDecoder.decode(jsonObject.optString("msg"));
				errorMsg = msg;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取试卷数据
	 */
	private class ExamDataLoadThread extends Thread {
		/**
		 * page and paperd belong to this thread alone; paperd is handed to loadHandler as the
		 * message object so the UI thread adds it to papers.
		 */
		private int page = mPageCount;
		private ArrayList<Paper> paperd = new ArrayList<Paper>();

		@Override
		public void run() {
			super.run();

			if (UniversalMethod.checkNet(QuestionModelExamRecordActivity.this)) {
				String jsonStr = getPaperJsonStrFromNet();
				if (UniversalMethod.IsConOk(jsonStr)) {
					getDataFromJsonStr(jsonStr);
					if (isOk == 1) {
						// Passing page as arg1 lets loadHandler tell page one, which clears the
						// list, from a later page.
						loadHandler.obtainMessage(0, page, 0, paperd).sendToTarget();
					} else {
						errorHandler.sendEmptyMessage(0);
					}
				} else {
					// 请求失败
					errorMsg = "网络异常!";
					errorHandler.sendEmptyMessage(0);
				}
			} else { // 无网络连接
				errorMsg = "网络未连接!";
				errorHandler.sendEmptyMessage(0);
			}
		}

		/**
		 * 获取试卷URL的返回JSON字符串
		 * 
		 * @return 返回JSON字符串
		 */
		private String getPaperJsonStrFromNet() {
			// Asks for one page of ten records, filtered by user, class, exam state and day, with
			// Page set to this thread's page.
			StringBuffer urlBuffer = new StringBuffer("http://exam.example/search/UserCenter/ExamSystem/Ajax/PaperServer.ashx?act=GetPaperList");
			urlBuffer.append("&userName=");
			urlBuffer.append(userName);
			urlBuffer.append("&classId=");
			urlBuffer.append(mSubjectId);
			urlBuffer.append("&examState=");
			urlBuffer.append(mExamState);
			urlBuffer.append("&dayTime=");
			urlBuffer.append(mDate);
			urlBuffer.append("&Page=");
			urlBuffer.append(page);
			urlBuffer.append("&PageSize=10");
			HttpClients vhttp = new HttpClients(QuestionModelExamRecordActivity.this);
			String reust = vhttp.doGet(urlBuffer.toString());
			vhttp.shutDownClient();
			return reust;
		}

		/**
		 * 从JSON字符串获取试卷数据
		 * 
		 * @param jsonStr
		 *            传入JSON字符串
		 */
		private void getDataFromJsonStr(String jsonStr) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// 结果code码
				isOk = jsonObject.optInt("S");
				// 返回信息
				String msg = URLDecoder.decode(jsonObject.optString("msg"));
				if (isOk == 1) {
					// AllCount is read as a string and converted with Integer.valueOf; the paper
					// fields use opt methods, so a missing entry becomes an empty string or 0
					// instead of throwing, and PaperName is URL-decoded like msg.
					mAllCount = Integer.valueOf(jsonObject.optString("AllCount"));
					JSONArray jsonArray = jsonObject.optJSONArray("PaperList");
					for (int i = 0, length = jsonArray.length(); i < length; i++) {
						Paper paper = new Paper();
						JSONObject tempJsonObject = jsonArray.getJSONObject(i);
						paper.paperId = tempJsonObject.optString("PaperID");
						paper.classId = tempJsonObject.optString("ClassID");
						paper.paperName = URLDecoder.decode(tempJsonObject.optString("PaperName"));
						paper.examTime = tempJsonObject.optString("ExamTime");
						paper.score = tempJsonObject.optString("Score");
						paper.price = tempJsonObject.optInt("Price");
						paper.courseTF = tempJsonObject.optInt("CourseTF");
						paper.completedTF = tempJsonObject.optInt("CompletedTF");
						paper.recTF = tempJsonObject.optInt("RecTF");
						paper.addDate = tempJsonObject.optString("AddDate");
						paper.DoneTime = tempJsonObject.optString("DoneTime");
						paper.userScore = tempJsonObject.optString("UserScore");
						paper.isModels = tempJsonObject.optInt("IsModels");
						paperd.add(paper);
					}
				} else {
					// With a failing code no papers are parsed and errorMsg takes the server
					// message for errorHandler.
					errorMsg = msg;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull down stamps the header with the current date and time, abbreviated, as its
			// last-updated label before reloading.
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			new GetdataTask(mPtflv, false).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Both pull directions go through GetdataTask; loadMore tells it whether to fetch the
			// next page or page one again.
			new GetdataTask(mPtflv, true).execute();
		}
	}

	class GetdataTask extends AsyncTask<String, Void, Integer> {
		private PullToRefreshListView mPtrlv;
		private boolean loadMore;

		public GetdataTask(PullToRefreshListView ptrlv, boolean loadMore) {
			mPtrlv = ptrlv;
			this.loadMore = loadMore;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// No data is fetched here: with a network the task waits one second and returns 1,
			// otherwise, or when interrupted, it returns 0 and onPostExecute shows a network
			// notice.
			if (UniversalMethod.checkNet(getApplicationContext())) {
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
				UniversalMethod.showNotify(QuestionModelExamRecordActivity.this, R.id.recordlayout, Toast.LENGTH_SHORT, "请检查网络");
				break;
			case 1:
				if (loadMore) {
					// Another page exists while records remain past those already requested: with
					// mAllCount 25, pulls raise mPageCount to 2 (25 - 10 = 15) and 3 (25 - 20 =
					// 5), both loaded, then 4 (25 - 30 = -5) shows "没有更多数据".
					mPageCount++;
					if (mAllCount - ((mPageCount - 1) * 10) > 0) {
						new ExamDataLoadThread().start();
					}else{
						UniversalMethod.showNotify(QuestionModelExamRecordActivity.this, R.id.recordlayout, Toast.LENGTH_SHORT, "没有更多数据");
					}
				} else {
					// Pull down resets to page one with threadFlg set, so loadHandler clears the
					// list and rebuilds the adapter.
					mPageCount = 1;
					threadFlg = true;
					new ExamDataLoadThread().start();
				}
				break;
			}
			// Called for either result so the pull indicator stops even when nothing is loaded.
			mPtrlv.onRefreshComplete();
		}
	}

	/**
	 * 试卷列表Adapter
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public MyListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * 添加数据
		 */
		public void addNews(ArrayList<Paper> ps) {
			// The adapter keeps no list of its own and reads the activity's papers field, so a
			// replacement of that list is seen at the next notifyDataSetChanged.
			papers.addAll(ps);
		}

		@Override
		public int getCount() {
			return papers.size();
		}

		@Override
		public Object getItem(int position) {
			return papers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecordView recordview;
			// Rows are recycled: a new row is inflated and its views cached in a RecordView tag, a
			// reused row gets them back from the tag, and every field below is rebound for the
			// current paper.
			if (convertView == null) {
				recordview = new RecordView();
				convertView = inflater.inflate(R.layout.list_question_examrecord_pageritem, null);
				recordview.paperCheckImageView = (ImageView) convertView.findViewById(R.id.examRecord_paper_check_imageView);
				recordview.paperNameTextView = (TextView) convertView.findViewById(R.id.examRecord_paper_name_TextView);
				recordview.paperInfoTextView1 = (TextView) convertView.findViewById(R.id.examRecord_paper_info_TextView1);
				recordview.paperInfoTextView2 = (TextView) convertView.findViewById(R.id.examRecord_paper_info_TextView2);
				recordview.paperActionBtn = (LinearLayout) convertView.findViewById(R.id.examRecord_paper_exam);
				recordview.paperStateTextView = (TextView) convertView.findViewById(R.id.examRecord_paper_state_textView);
				recordview.paperStateImageView = (ImageView) convertView.findViewById(R.id.examRecord_paper_state_imageView);
				convertView.setTag(recordview);
			} else {
				recordview = (RecordView) convertView.getTag();
			}
			final Paper paper = papers.get(position);
			if (isDelMode) {
				recordview.paperCheckImageView.setVisibility(View.VISIBLE);
				if (paper.delFlg) {
					recordview.paperCheckImageView.setImageResource(R.drawable.tk_checkbox_check);
				} else {
					recordview.paperCheckImageView.setImageResource(R.drawable.tk_checkbox);
				}
				recordview.paperActionBtn.setClickable(false);
			} else {
				recordview.paperCheckImageView.setVisibility(View.GONE);
				recordview.paperActionBtn.setClickable(true);
			}
			recordview.paperNameTextView.setText(paper.paperName);
			// completedTF 0 shows the time with a red "未完成" and a continue label; 1 shows the time
			// with the user's score and a view label.
			if (paper.completedTF == 0) {
				recordview.paperInfoTextView1.setText(paper.DoneTime);
				recordview.paperInfoTextView2.setTextColor(Color.RED);
				recordview.paperInfoTextView2.setText("未完成");
				recordview.paperStateTextView.setText("继续");
				recordview.paperStateImageView.setImageResource(R.drawable.btn_icon_test);
			} else if (paper.completedTF == 1) {
				recordview.paperInfoTextView1.setText(paper.DoneTime + "    得分:");
				recordview.paperInfoTextView2.setText(paper.userScore + "分");
				recordview.paperStateTextView.setText("查看");
				recordview.paperStateImageView.setImageResource(R.drawable.btn_icon_view);
			}
			// A new listener on each bind captures this row's paper, so a recycled row opens the
			// paper it now shows. The isDelMode check inside is what blocks opening in delete
			// mode, since setOnClickListener makes the view clickable again.
			recordview.paperActionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isDelMode) {
						// A paper whose isModels is 9 only gets a notice and nothing is opened.
						if (paper.isModels == 9) {
							UniversalMethod.showNotify(QuestionModelExamRecordActivity.this, R.id.recordlayout, Toast.LENGTH_SHORT, "此卷不支持移动设备做题,请去示例网站进行测试!");
						} else if (paper.completedTF == 0) {
							// An unfinished paper opens in doExam mode with the directory view,
							// and the nickname is passed along.
							Intent intent = new Intent(context, QuestionExamDirectoryActivity.class);
							intent.putExtra("userName", userName);
							intent.putExtra("userPwd", userPwd);
							intent.putExtra("nickName", nickName);
							intent.putExtra("paperId", paper.paperId);
							intent.putExtra("paperName", paper.paperName);
							intent.putExtra("doModeType", "doExam");
							intent.putExtra("doExamType", "doExam");
							intent.putExtra("directoryType", "directoryType");
							intent.putExtra("classId", classId);
							context.startActivity(intent);
						} else if (paper.completedTF == 1) {
							// A finished paper opens in lookExam mode with the report card view,
							// starting at 0 seconds.
							Intent intent = new Intent(context, QuestionExamDirectoryActivity.class);
							intent.putExtra("userName", userName);
							intent.putExtra("userPwd", userPwd);
							intent.putExtra("paperId", paper.paperId);
							intent.putExtra("paperName", paper.paperName);
							intent.putExtra("startSeconds", 0);
							intent.putExtra("doExamType", "doExam");
							intent.putExtra("doModeType", "lookExam");
							intent.putExtra("directoryType", "reportCardType");
							intent.putExtra("classId", classId);
							startActivity(intent);
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Holder cached in each row's tag so reused rows skip findViewById.
		 */
		class RecordView {
			ImageView paperCheckImageView;
			TextView paperNameTextView;
			TextView paperInfoTextView1;
			TextView paperInfoTextView2;
			LinearLayout paperActionBtn;
			TextView paperStateTextView;
			ImageView paperStateImageView;
		}
	}

}
