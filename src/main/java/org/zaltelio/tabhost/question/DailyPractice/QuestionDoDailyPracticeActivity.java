/*
 * Runs a daily-practice session that shows one question at a time. onCreate reads the Intent
 * extras and binds the views, then starts three background threads: a timer, a favorites-folder
 * loader and LoadingDailyPracticeThread, which hands the question list to loadingHandler. datainit
 * then chooses one of four layouts from the current question's type and fills it from
 * exams.get(postion). Radio answers are submitted as soon as they change, while checkbox, text and
 * digit answers are collected by autoSaveUserAnswer when the user moves between questions with the
 * buttons or a horizontal fling. Background threads report back only through the Handler fields,
 * so views change on the thread that created those handlers. The favorite button opens popup
 * windows that choose, add or delete folders kept in favListMap.
 */
package org.zaltelio.tabhost.question.DailyPractice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.Adapter.LinkExamAdapter;
import org.zaltelio.tabhost.question.Adapter.Question_optionAdapter;
import org.zaltelio.tabhost.question.entity.Exam;
import org.zaltelio.tabhost.question.entity.RulesEntity;
import org.zaltelio.tabhost.question.modelExam.AddfavoriteThread;
import org.zaltelio.tabhost.question.modelExam.DelFavoriteThread;
import org.zaltelio.tabhost.question.modelExam.DisposeSubmitThread;
import org.zaltelio.tabhost.question.modelExam.LoadingDailyPracticeThread;
import org.zaltelio.tabhost.question.modelExam.LoadingThread2;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.Player;
import org.zaltelio.util.URLImageParser;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks on the toolbar buttons itself, and acts as the GestureDetector listener so that
 * horizontal flings on the content scroll view move to the previous or next question.
 */
public class QuestionDoDailyPracticeActivity extends Activity implements OnClickListener,OnGestureListener{
	private LinearLayout sysAnswerlla;// 答案布局
	private TextView myAnswerTextView, sysAnswerTextView;// 答案
	private TextView exam_analysisTextView;// 解析
	private TextView timecount_down_TextView;// 倒计时
	private TextView examTypeTextView;// 题型
	private TextView examTitle_TextView;// 题目标题
	private TextView serial_TextView;// 序号
	private ScrollView contentScrollView;// 内容页
	private Button exitExamImgBtn; // 退出页面
	private LinearLayout exam_answer_layout;// 答案布局

	private TimerThread timerThread;
	private Date startTime;//开始时间
	
	private ImageButton previousBtn; // 上一条
	private ImageButton favoriteBtn; // 收藏
	private ImageButton nextBtn;// 下一条
	private ImageButton answerBtn;// 交卷
	private Button selectTopicId_ImgBtn;// 选题按钮GONE

	private Context context;

	private ProgressDialog vDialog;
	private LinearLayout examContentLayout;// 题目整个布局
	private int isOk;
	private String errorMsg;

	private String userName, userPwd;
	private int classId;
	private int chapterMode;
	private String paperId;//试卷ID
	private int RulesId;
	private int nextRulesId;
	private int lastRulesId;
	/**
	 * Maps each folder name to its id string. It is insertion-ordered because both favorite popups
	 * turn its keys into optionList and pick folders by row position. onCreate puts the two fixed
	 * folders first, so they hold ids 1 and 2 and sit at optionList indices 0 and 1; folders from
	 * the server are appended after them.
	 */
	private LinkedHashMap<String, String> favListMap;// 收藏夹表
	/**
	 * Snapshot of favListMap's keys in insertion order. It is rebuilt when the folder popup is
	 * first built and after each successful folder add or delete. Both popup adapters read this
	 * field each time they draw, so they pick up the latest snapshot.
	 */
	private String[] optionList;
	private PopupWindow previousWindow;
	private PopupWindow addPopupWindow;
	private String topTitle;
	private int favTypeId;
	private int userFavId;
	private boolean flg;
	private String doModeType;
	/**
	 * Matched against fixed strings: "doModuleDailyPractice" fills the submit parameters and the
	 * title, and the navigation methods act only for "doExercise", "doModuleExam" and
	 * "doModuleDailyPractice".
	 */
	private String doExamType;// 练习试卷

	private int dailyPractice_mode;
	private String dailyPractice_subjects;
	
	/**
	 * Read only by loading2Handler when it decides where to position after a LoadingThread2 load.
	 */
	private String entryType = "";//进入页面的方式

	private String paperName;
	private int examId;
	private int lectureId;
	private String lectureName;
	private int examCount;

	private String examID_id;
	private int completedTF;

	private int fsId;
	private int addTime;

	/**
	 * This page size and the page number below are used only when chapterReLoadHandler restarts
	 * LoadingThread2 in reload mode 2.
	 */
	private int papeSize = 20;// 默认的页面大小
	private int pageNumber = 1;// 当前页号 默认为1开始
	private ArrayList<Exam> exams = new ArrayList<Exam>();// 数据

	/**
	 * Index of the question on screen. Every render and submit path reads exams.get(postion), so
	 * it must stay within 0..exams.size()-1; datainit pulls it back to the last index when it is
	 * too large.
	 */
	private int postion = 0;// 当前所在数据的位置
	private RadioGroup examOption;// 选项
	private GridView decadeNumGridView;// 十位选择
	private GridView theUnitNumGridView;// 个位选择
	private EditText exam_answerEditText;// 答案输入框
	
	private int ScreenH;
	private int ScreenW;
	
	private GestureDetector gestureDetector;// 手势检测
	private int clickDirection;// 保存练习中上一题、下一题的标记0:没有动作，1：上一题，2：下一题
	private Map<Integer, RulesEntity> rulesListMap;// 类型章节表

	// 每日一练
	private LinearLayout exam_ListView1;// 类型1的关联题目
	private TextView exam_Content;// 题目
	private AnimationDrawable animation;
	private ImageView nowSounds;
	private ImageView exam_hearing;
	private LinearLayout doexam_mode1;
	private LinearLayout exam_answer_layout1;//答案布局

	private LinearLayout doexam_mode2;
	private LinearLayout exam_answer_layout2;//答案布局
	private TextView exam_Content2;// 题目2
	private ImageView exam_hearing2;
	private LinearLayout examOption2;// 选项1
	private LinearLayout exam_ListView2;// 类型2的关联题目
	
	private LinearLayout sysAnswerlla2;// 答案布局
	private TextView myAnswerTextView2;// 我的答案
	private TextView sysAnswerTextView2;// 系统答案
	private TextView exam_analysisTextView2;// 解析
	
	private LinearLayout doexam_mode3;
	private LinearLayout exam_answer_layout3;//答案布局
	private TextView exam_Content3;// 题目3
	private ImageView exam_hearing3;
	private LinearLayout exam_ListView3;// 类型3的关联题目
	
	private LinearLayout sysAnswerlla3;// 答案布局
	private TextView myAnswerTextView3;// 我的答案
	private TextView sysAnswerTextView3;// 系统答案
	private TextView exam_analysisTextView3;// 解析

	private LinearLayout doexam_mode4;
	private LinearLayout exam_answer_layout4;//答案布局
	private TextView exam_Content4;// 题目4
	private LinearLayout exam_ListView4;// 类型4的关联题目

	private LinearLayout sysAnswerlla4;// 答案布局
	private TextView myAnswerTextView4;// 我的答案
	private TextView sysAnswerTextView4;// 系统答案
	private TextView exam_analysisTextView4;// 解析
	/**
	 * Static reference to the running activity, set in onCreate.
	 */
	public static QuestionDoDailyPracticeActivity instance = null;
	/**
	 * Comma-joined ids of the submitted exams, grown on every accepted submission. Submitting exam
	 * 12 and then exam 15 gives "12,15"; submitting the same exam twice lists its id twice.
	 */
	private String resultExamId = "";
	private Boolean isFirst = true;
	private Boolean selectTF = false;
	private int examNum;// 考试的题目数量
	private String examTypeStr;// 考试类型
	private String errorType = "";// 错误的类型
	private String result = "";
	private int answerId;
	/**
	 * -1 means no tens digit has been picked. A grid tap sets it; datainit (for type 5) and
	 * disposeSubmitHandler set it back to -1.
	 */
	private int decadeNum = -1;// 十位默认
	private int theUnitNum = -1;// 个位默认
	/**
	 * One request map reused for every submission; disposeSubmitAnswer clears it before filling
	 * it.
	 */
	private Map<String, String> parmas = new HashMap<String, String>();// 交卷参数
	/*
	 * 计时
	 */
	private int examTime;//考试时间
	/**
	 * Seconds since midnight when the session started. It comes from the Intent or is computed in
	 * onCreate; TimerThread subtracts it from the current seconds-of-day to get the elapsed time.
	 */
	private int startSeconds = 0;//开始时间
	private int newSeconds = 0;

	private Map<String, String> errorAnswerMap = new HashMap<String, String>();// 错题本答案保存

	private WindowManager wm;

    private boolean delFlg = false;
	/**
	 * Allocated with one slot per exam in loadingHandler, with every slot set to 0.
	 * getDoneExerciseNum and getDoRExerciseNum write into it, so they need that allocation to have
	 * happened first.
	 */
	private int[] userAnswerResult;// 存放答题信息，0：初始，2：作答正确，3：已作答
    private String[] userAnswerStr;// 存放用户答题的答案
    
    /**
     * Blocks repeat taps on the favorite button while an add or delete thread is running. It is
     * set to true before the thread starts, and addfavoriteHandler or delfavoriteHandler sets it
     * back to false.
     */
    private boolean runFlag = false;
	
	/**
	 * Stops a second end dialog from opening. It is set when the dialog opens and reset in the
	 * dialog's dismiss listener, which runs for every button that cancels it.
	 */
	private boolean isShowDialg = false;
    
	/**
	 * Runs on the thread that built the activity and shows the elapsed seconds as MM:SS. For
	 * example, 125 gives 125/60 = 2, so "02", and 125%60 = 5, so "05", for "02:05". Minutes of 100
	 * or more are printed in full, so 6000 gives "100:00".
	 */
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			newSeconds = msg.getData().getInt("newSeconds");

			String MinStr = "00", SecStr = "00";

			// A negative count matches none of the branches, or gives a zero quotient, so each
			// part keeps its "00" default.
			if (newSeconds / 60 >= 10) {
				MinStr = String.valueOf(newSeconds / 60);
			} else if (newSeconds / 60 >= 0 && newSeconds / 60 < 10) {
				MinStr = "0" + String.valueOf(newSeconds / 60);
			}

			if (newSeconds % 60 >= 10) {
				SecStr = String.valueOf(newSeconds % 60);
			} else if (newSeconds % 60 >= 0 && newSeconds % 60 < 10) {
				SecStr = "0" + String.valueOf(newSeconds % 60);
			}
			String timerText = MinStr + ":" + SecStr;
			timecount_down_TextView.setText(timerText);
		};
	};

	/**
	 * Ticks once a second and posts the elapsed seconds to timerHandler. If examTime is 0 it runs
	 * until it is interrupted. Otherwise it also stops once the elapsed time reaches examTime
	 * minutes.
	 */
	class TimerThread extends Thread {
		private int examTime;
		
		public TimerThread(int examTime) {
			this.examTime = examTime;
		}
		@Override
		public void run() {
			super.run();

			while (true) {
				try {
					// An interrupt during sleep ends the loop; onDestroy relies on this to stop
					// the thread.
					sleep(1000);
				} catch (InterruptedException e) {
					break;
				}

				Date newDate = new Date();
				// Uses the same seconds-of-day formula as onCreate, so subtracting startSeconds
				// gives the elapsed seconds. For example, 10:00:30 minus a start of 10:00:00 gives
				// 30.
				int nowSeconds = newDate.getHours() * 60 * 60 + newDate.getMinutes() * 60 + newDate.getSeconds();
				// This local hides the activity field of the same name; the field is updated only
				// when timerHandler handles the message.
				int	newSeconds = nowSeconds - startSeconds;
			
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("newSeconds", newSeconds);
				message.setData(bundle);
				timerHandler.sendMessage(message);

				// With examTime 30 the loop stops after the tick whose elapsed value reaches 1800.
				// That last value is still posted first, so the display ends at "30:00" or just
				// past it.
				if(examTime != 0 && newSeconds >= examTime * 60){
					break;
				}
			}
		}
	}

	/**
	 * Order matters here. The extras must be read before findViewById(), because the mode init
	 * methods call equals on doModeType. The timer and the favorites loader start before the
	 * question load, and the content stays hidden until a loading or error handler shows it again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_doexam_layout);
		vDialog = new ProgressDialog(this);
		context = this;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		instance = QuestionDoDailyPracticeActivity.this;

		Intent intent = getIntent();
		userName = intent.getStringExtra("userName");
		userPwd = intent.getStringExtra("userPwd");
		
		nickName = intent.getStringExtra("nickName");
		
		paperId = intent.getStringExtra("paperId");
		RulesId = intent.getIntExtra("rulesId", 0);
		paperName = intent.getStringExtra("paperName");

		// Must be present in the Intent: findViewById() and almost every render path call equals
		// on it without a null check.
		doModeType = intent.getStringExtra("doModeType");// 是看试卷还是做试卷
		doExamType = intent.getStringExtra("doExamType");// 做练习的类型
		entryType = intent.getStringExtra("entryType");// 入口类型
		
		examTime = intent.getIntExtra("examTime", 0);
		// Kept only when selectTF is true; otherwise loadingHandler replaces it with the first or
		// last index, depending on the load type.
		postion = intent.getIntExtra("position", 0);
		selectTF = intent.getBooleanExtra("selectTF", false);
		startSeconds = intent.getIntExtra("startSeconds", 0);

		classId = intent.getIntExtra("classId", 0);// 课程id
		examId = intent.getIntExtra("examId", 0);
		lectureId = intent.getIntExtra("lectureId", 0);
		lectureName = intent.getStringExtra("lectureName");
		fsId = intent.getIntExtra("fsId", 0);
		
		examCount = intent.getIntExtra("examCount", 0);
		chapterMode = intent.getIntExtra("chapterMode", 0);
		favTypeId = intent.getIntExtra("favTypeId", 1);
		userFavId = intent.getIntExtra("userFavId", 0);

		// Defaults to -1 when the extra is missing; it is not read again in this class.
		completedTF = intent.getIntExtra("completedTF", -1);
		examID_id = intent.getStringExtra("examID_id");

		dailyPractice_mode = intent.getIntExtra("dailyPractice_mode", 0);
		dailyPractice_subjects = intent.getStringExtra("dailyPractice_subjects");
		
		topTitle = intent.getStringExtra("toptitle");
		
		// The two fixed folders go in first, so they become rows 1 and 2 of the folder popup and
		// are left out of the management popup's delete list.
		favListMap = new LinkedHashMap<String, String>();
		favListMap.put("收藏", "1");
		favListMap.put("错题集", "2");

		findViewById();

		startTime = new Date();
		// A start time passed by the caller is kept, so a session that comes back to this screen
		// keeps counting from its original start.
		if(startSeconds == 0){
			startSeconds = startTime.getHours() * 60 * 60 + startTime.getMinutes() * 60 + startTime.getSeconds(); 
		}
		timerThread = new TimerThread(examTime);
		timerThread.start();
		
		// Runs alongside the question load and adds server folders to favListMap from its own
		// thread.
		new FavDataLoadingThread().start();
		 
		examContentLayout.setVisibility(View.GONE);
		vDialog.show();
		
		// The thread gets the current exams list and all the handlers. loadingHandler later
		// replaces exams with the list the thread posts in msg.obj.
		LoadingDailyPracticeThread dailyPracticeThread = new LoadingDailyPracticeThread(dailyPractice_mode,
				dailyPractice_subjects, classId, this, userName, userPwd, examID_id, doModeType, fsId, exams,
				loadingHandler, errorHandler, reLoginHandler, chapterReLoadHandler);
		
		dailyPracticeThread.start();

		gestureDetector = new GestureDetector(this, this);
		// Touches on the scroll view go to the gesture detector, which calls onFling when the user
		// swipes; the detector's return value decides whether the touch is consumed.
		contentScrollView.requestDisallowInterceptTouchEvent(true);
		contentScrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the timer thread is stopped here; the loading, submit and favorite threads are not
		// interrupted.
		timerThread.interrupt();
	}

	/**
	 * 绑定所有的控件
	 * */
	private void findViewById() {

		// Binds the shared toolbar and answer views, then each mode's views, then the screen size.
		// Those must exist before any render, since option widths and image sizing use ScreenW and
		// ScreenH. Finally it registers this activity as the click listener for the five toolbar
		// buttons.
		contentScrollView = (ScrollView) findViewById(R.id.ContentscrollView);
		exitExamImgBtn = (Button) findViewById(R.id.exitExamImgBtn);
		previousBtn = (ImageButton) findViewById(R.id.previousBtn);
		favoriteBtn = (ImageButton) findViewById(R.id.favoriteBtn);
		answerBtn = (ImageButton) findViewById(R.id.answerBtn);
		nextBtn = (ImageButton) findViewById(R.id.nextBtn);
		selectTopicId_ImgBtn = (Button) findViewById(R.id.selectTopicId_ImgBtn);
		selectTopicId_ImgBtn.setVisibility(View.GONE);
		examContentLayout = (LinearLayout) findViewById(R.id.examContentLayout);

		timecount_down_TextView = (TextView) findViewById(R.id.timecount_down_TextView);

		examTitle_TextView = (TextView) findViewById(R.id.examTitle_TextView);
		serial_TextView = (TextView) findViewById(R.id.serial_TextView);
		examTypeTextView = (TextView) findViewById(R.id.examTypeTextView);
		// Each mode init reads doModeType to decide whether its answer panel starts hidden or
		// shown.
		mode1init();
		mode2init();
		mode3init();
		mode4init();
		getScreenSize();
		answerBtn.setImageResource(R.drawable.exam_submit_img);
		exam_answer_layout = (LinearLayout) findViewById(R.id.exam_answer_layout);
		exam_answer_layout.setVisibility(View.GONE);

		myAnswerTextView = (TextView) findViewById(R.id.myAnswerTextView);
		sysAnswerTextView = (TextView) findViewById(R.id.sysAnswerTextView);
		sysAnswerlla = (LinearLayout) findViewById(R.id.sysAnswerlla);
		exam_analysisTextView = (TextView) findViewById(R.id.exam_analysisTextView);
		previousBtn.setOnClickListener(this);
		favoriteBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		answerBtn.setOnClickListener(this);
		exitExamImgBtn.setOnClickListener(this);
		
	}

	/**
	 * 题型
	 * */
	private void mode1init() {
		// Binds the layout used for exam types 0, 1 and 4: a content TextView, a RadioGroup for
		// the choices, a linked-question container and an audio icon. The answer panel is hidden
		// for "doExam", shown for "lookExam", and left as the layout sets it for any other value.
		doexam_mode1 = (LinearLayout) findViewById(R.id.doexam_mode1layout);
		exam_Content = (TextView) findViewById(R.id.exam_Content);
		examOption = (RadioGroup) findViewById(R.id.examOption);
		exam_answer_layout1 = (LinearLayout) findViewById(R.id.exam_answer_layout1);
		exam_ListView1 = (LinearLayout) findViewById(R.id.exam_ListView1);
		 
		 if(doModeType.equals("doExam"))
		 {
			 exam_answer_layout1.setVisibility(View.GONE);
		 }else if(doModeType.equals("lookExam")){
			 exam_answer_layout1.setVisibility(View.VISIBLE);
		 }
		
		exam_hearing = (ImageView) findViewById(R.id.exam_hearing);
	}

	/**
	 * 题型
	 * */
	private void mode2init() {

		// Binds the layout used for exam types 2 and 3. Options are CheckBoxes added to
		// examOption2, and its answer panel has its own my-answer, system-answer and analysis
		// views.
		doexam_mode2 = (LinearLayout) findViewById(R.id.doexam_mode2layout);
		exam_Content2 = (TextView) findViewById(R.id.exam_Content2);
		examOption2 = (LinearLayout) findViewById(R.id.examOption2);
		exam_answer_layout2 = (LinearLayout) findViewById(R.id.exam_answer_layout2);
		exam_ListView2 = (LinearLayout) findViewById(R.id.exam_ListView2);
		
		sysAnswerlla2 = (LinearLayout) findViewById(R.id.sysAnswerlla2);
		myAnswerTextView2 = (TextView) findViewById(R.id.myAnswerTextView2);
		sysAnswerTextView2 = (TextView) findViewById(R.id.sysAnswerTextView2);
		exam_analysisTextView2 = (TextView) findViewById(R.id.exam_analysisTextView2);
		
		 if(doModeType.equals("doExam"))
		 {
			 exam_answer_layout2.setVisibility(View.GONE);
		 }else if(doModeType.equals("lookExam")){
			 exam_answer_layout2.setVisibility(View.VISIBLE);
		 }
		exam_hearing2 = (ImageView) findViewById(R.id.exam_hearing2);
	}

	/**
	 * 题型
	 * */
	private void mode3init() {
		// Binds the layout used for exam types 6 and 7, where the answer is typed into
		// exam_answerEditText.
		doexam_mode3 = (LinearLayout) findViewById(R.id.doexam_mode3layout);
		exam_Content3 = (TextView) findViewById(R.id.exam_Content3);
		exam_answerEditText = (EditText) findViewById(R.id.exam_answerEditText);
		exam_answer_layout3 = (LinearLayout) findViewById(R.id.exam_answer_layout3);
		exam_ListView3 = (LinearLayout) findViewById(R.id.exam_ListView3);
		
		myAnswerTextView3 = (TextView) findViewById(R.id.myAnswerTextView3);
		sysAnswerlla3 = (LinearLayout) findViewById(R.id.sysAnswerlla3);
		sysAnswerTextView3 = (TextView) findViewById(R.id.sysAnswerTextView3);
		exam_analysisTextView3 = (TextView) findViewById(R.id.exam_analysisTextView3);
		
		 if(doModeType.equals("doExam"))
		 {
			 exam_answer_layout3.setVisibility(View.GONE);
		 }else if(doModeType.equals("lookExam")){
			 exam_answer_layout3.setVisibility(View.VISIBLE);
		 }
		exam_hearing3 = (ImageView) findViewById(R.id.exam_hearing3);
	}

	/**
	 * 题型
	 * */
	private void mode4init() {
		// Binds the layout used for exam type 5, where the answer is picked from two grids: one
		// for the tens digit and one for the units digit. Each grid gets its own adapter here;
		// datainit later gives both grids one shared adapter.
		doexam_mode4 = (LinearLayout) findViewById(R.id.doexam_mode4layout);
		exam_Content4 = (TextView) findViewById(R.id.exam_Content4);
		decadeNumGridView = (GridView) findViewById(R.id.decadeNumGridView);
		theUnitNumGridView = (GridView) findViewById(R.id.theUnitNumGridView);
		exam_answer_layout4 = (LinearLayout) findViewById(R.id.exam_answer_layout4);
		exam_ListView4 = (LinearLayout) findViewById(R.id.exam_ListView4);
		
		sysAnswerlla4 = (LinearLayout) findViewById(R.id.sysAnswerlla4);
		myAnswerTextView4 = (TextView) findViewById(R.id.myAnswerTextView4);
		sysAnswerTextView4 = (TextView) findViewById(R.id.sysAnswerTextView4);
		exam_analysisTextView4 = (TextView) findViewById(R.id.exam_analysisTextView4);
		
		 if(doModeType.equals("doExam"))
		 {
			 exam_answer_layout4.setVisibility(View.GONE);
		 }else if(doModeType.equals("lookExam")){
			 exam_answer_layout4.setVisibility(View.VISIBLE);
		 }
		Question_optionAdapter optionAdapter = new Question_optionAdapter(this);
		Question_optionAdapter optionAdapter2 = new Question_optionAdapter(this);
		decadeNumGridView.setAdapter(optionAdapter);
		theUnitNumGridView.setAdapter(optionAdapter2);
		decadeNumGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Resets the background of every item, then highlights the tapped one. The tapped
				// index becomes the tens digit that autoSaveUserAnswer combines into the answer.
				for (int i = 0; i < decadeNumGridView.getAdapter().getCount(); i++) {
					decadeNumGridView.getChildAt(i).setBackgroundResource(R.drawable.contenttext_bg1);
					if (i == position) {
						decadeNumGridView.getChildAt(position).setBackgroundResource(R.color.localbule);
						
					}
				}
				decadeNum = position;
			}
		});
		theUnitNumGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				for (int i = 0; i < theUnitNumGridView.getAdapter().getCount(); i++) {
					theUnitNumGridView.getChildAt(i).setBackgroundResource(R.drawable.contenttext_bg1);
					if (i == position) {
						theUnitNumGridView.getChildAt(position).setBackgroundResource(R.color.localbule);
					}
				}
				// The tapped index becomes the units digit; for example, picks 4 and 7 are saved
				// as "47".
				theUnitNum = position;
			}
		});
	}
	
	/*
	 * 
	 * 获取屏幕高宽
	 */			
	private void getScreenSize() {

		// Reads the default display's height and width in pixels. ScreenW sets the width of option
		// buttons and popups and the fling threshold, and both values are passed to
		// URLImageParser.
		Display display = getWindowManager().getDefaultDisplay();
	 
		ScreenH = display.getHeight();
		ScreenW = display.getWidth();

	}
	

	/**
	 * Returns the text between the first "<Mp3>" and the next "</Mp3>", skipping the 5 characters
	 * of the opening tag. For example, "Q<Mp3>a.mp3</Mp3>" gives "a.mp3", and content with no
	 * opening tag gives "". If the closing tag is missing, indexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	private String getMp3Url(String content) { 
		String result = ""; 
		if(content.contains("<Mp3>")) 
		{
		result = content.substring(content.indexOf("<Mp3>") + 5,
				content.indexOf("</Mp3>")); 
		}
		
		return result;
	}
	
	/**
	 * Renders a single-choice question (types 0 and 1) or a true/false question (type 4) into the
	 * RadioGroup and shows only the mode 1 layout. In "doExam" mode each checked change is saved
	 * and submitted at once; in "lookExam" mode the listener does nothing.
	 */
	private void mode1dataInit() {
	 
		doexam_mode1.setVisibility(View.VISIBLE);
		doexam_mode2.setVisibility(View.GONE);
		doexam_mode3.setVisibility(View.GONE);
		doexam_mode4.setVisibility(View.GONE);

		String content = exams.get(postion).getContent();
		// When the content holds an audio clip, the icon is shown and toggles playback. Only the
		// URL text is removed, so "<Mp3>a.mp3</Mp3>Q" is rendered as "<Mp3></Mp3>Q".
		final String url = getMp3Url(content);
		if(!url.equals("")){
			exam_hearing.setVisibility(View.VISIBLE);
			exam_hearing.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// animation, player and nowSounds are shared by all three audio icons. Tapping
					// any icon while a clip plays stops that clip instead of starting a new one.
					if (animation != null && animation.isRunning()) {
						player.stop();
						player = null;
						animation.stop();
						nowSounds.setBackgroundResource(R.drawable.ex_sound_nomal);
					} else {
						nowSounds = (ImageView) v;
						nowSounds.setBackgroundResource(R.drawable.animation_list);
						animation = (AnimationDrawable) nowSounds.getBackground();
						animation.setOneShot(false);
						player = new Player();
						player.playUrl(url);
						animation.start();
						// The stop listener resets the icon when playback ends on its own.
						player.setOnStopListener(onStopListener);
					}
				}
			});
			content = content.replace(url, "");
		}else{
			exam_hearing.setVisibility(View.GONE);
		}
		// URLImageParser is given the target view and the screen size so that images in the HTML
		// can be fetched and sized for this view.
		URLImageParser imageGetter = new URLImageParser(exam_Content, content,context,ScreenH,ScreenW);
		exam_Content.setText(Html.fromHtml(content, imageGetter, null));
		
		examOption.removeAllViews();
		// The old buttons are removed and the selection is cleared before the new buttons are
		// built.
		examOption.check(-1);
		if (exams.get(postion).getExamType() == 0 || exams.get(postion).getExamType() == 1) {
		
			int size = exams.get(postion).getSelectNum();

			if (size > 0) {

				int checkId = -1;
				if (exams.get(postion).getUserAnswer() != null && exams.get(postion).getUserAnswer().length() != 0) {
					// Subtracting 65, the code of 'A', from the first letter gives the button
					// index. For example, "C" gives 67 - 65 = 2, so the third button starts
					// checked.
					checkId = exams.get(postion).getUserAnswer().toCharArray()[0] - 65;// 按ASCII码换算选项序号
				}

				// Options with text are stacked vertically; letter-only options sit in a row.
				if (exams.get(postion).getExamOption().size() > 0) {
					examOption.setOrientation(LinearLayout.VERTICAL);
				} else {
					examOption.setOrientation(LinearLayout.HORIZONTAL);
				}
				for (int i = 0; i < size; i++) {
					RadioButton radioBtn = new RadioButton(this);
					radioBtn.setButtonDrawable(R.drawable.radio_btn_img);
					radioBtn.setTextSize(16);
					radioBtn.setWidth(ScreenW);
					radioBtn.setTextColor(getResources().getColor(R.color.darkgray));
					radioBtn.setPadding(0, 5, 0, 5);
					radioBtn.setGravity(Gravity.LEFT);
					// Each button's id equals its index, which the change listener turns back into
					// a letter.
					radioBtn.setId(i);
					String startStr = UniversalMethod.getOptionStartStr(i, exams.get(postion).getExamType());
					
					if (exams.get(postion).getExamOption().size() > i) {
						radioBtn.setText(Html.fromHtml(startStr + exams.get(postion).getExamOption().get(i))+"\n");
					}else if(startStr.length()>0){			
						radioBtn.setText(startStr.substring(0,1)+"   "+"\n");
					}
					
					if (i == checkId) {
						// The saved answer is checked before this method attaches its own listener
						// below.
						radioBtn.setChecked(true);
					}
					examOption.addView(radioBtn, i);
				}

				// Both branches attach the same listeners; the linked-question list only decides
				// which branch is taken.
				if(exams.get(postion).getLinkExamList() != null){
					
					if(doModeType.equals("lookExam")){
						examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							 
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								return;
							}
						});
						
					}else if(doModeType.equals("doExam")){
					
					examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							String userCheck = "";
							
							// Ids 0 to 4 map to "A" to "E". Any other id, including -1 when the
							// selection is cleared, leaves "", which disposeSubmitAnswer rejects
							// with a notice.
							switch (checkedId) {
							case 0:
								userCheck = "A";
								break;
							case 1:
								userCheck = "B";
								break;
							case 2:
								userCheck = "C";
								break;
							case 3:
								userCheck = "D";
								break;
							case 4:
								userCheck = "E";
								break;
							}
							// The answer is stored on the Exam before submitting, so the done and
							// correct counts built during the submit include it.
							exams.get(postion).setUserAnswer(userCheck);
							
							disposeSubmitAnswer(userCheck);
							myAnswerTextView.setText(exams.get(postion).getUserAnswer());
						}
					});
					}
				
				}else{
					
					if(doModeType.equals("lookExam")){
						examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							 
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								return;
							}
						});
						
					}else if(doModeType.equals("doExam")){
					examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							String userCheck = "";
							switch (checkedId) {
							case 0:
								userCheck = "A";
								break;
							case 1:
								userCheck = "B";
								break;
							case 2:
								userCheck = "C";
								break;
							case 3:
								userCheck = "D";
								break;
							case 4:
								userCheck = "E";
								break;
							}
							exams.get(postion).setUserAnswer(userCheck);
							disposeSubmitAnswer(userCheck);
							myAnswerTextView.setText(exams.get(postion).getUserAnswer());
							
						}
					});
				}
				}
			}
		}else if(exams.get(postion).getExamType() == 4){
			
			int checkid =-1;
			
			if (exams.get(postion).getUserAnswer() != null && exams.get(postion).getUserAnswer().length() != 0) {
				// True/false answers are stored as "0" or "1" and used directly as the button id.
				// For example, "1" checks the second button. A non-numeric stored answer throws
				// NumberFormatException.
				checkid = Integer.parseInt(exams.get(postion).getUserAnswer());
			}
			
			examOption.setOrientation(LinearLayout.VERTICAL);
			
			RadioButton radioBtn1 = new RadioButton(this);
			radioBtn1.setButtonDrawable(R.drawable.radio_btn_img);
			radioBtn1.setTextSize(16);
			radioBtn1.setPadding(0, 5, 0, 5);
			radioBtn1.setGravity(Gravity.LEFT);
			radioBtn1.setWidth(ScreenW);
			radioBtn1.setTextColor(getResources().getColor(R.color.darkgray));
			radioBtn1.setId(0);
			radioBtn1.setText("错"+"\n");

			RadioButton radioBtn2 = new RadioButton(this);
			radioBtn2.setButtonDrawable(R.drawable.radio_btn_img);
			radioBtn2.setTextSize(16);
			radioBtn2.setPadding(0, 5, 0, 5);
			radioBtn2.setGravity(Gravity.LEFT);
			radioBtn2.setWidth(ScreenW);
			radioBtn2.setTextColor(getResources().getColor(R.color.darkgray));
			radioBtn2.setId(1);
			radioBtn2.setText("对"+"\n");

			examOption.addView(radioBtn1, 0);
			examOption.addView(radioBtn2, 1);
			// A checkid of -1 clears the selection when there is no saved answer.
			examOption.check(checkid);
			
			if(exams.get(postion).getLinkExamList() != null){
				
				if(doModeType.equals("lookExam")){
					examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						 
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							return;
						}
					});
					
				}else if(doModeType.equals("doExam")){
				
				examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						String userCheck = "";
						
						switch (checkedId) {
						case 0:
							userCheck = "0";
							break;
						case 1:
							userCheck = "1";
							break;
						}
						exams.get(postion).setUserAnswer(userCheck);
						disposeSubmitAnswer(userCheck);
						// "0" is shown with the first label; any other value, including "", is
						// shown with the second.
						if(exams.get(postion).getUserAnswer().equals("0")){
							
							myAnswerTextView.setText("错");
						}else{
							
							myAnswerTextView.setText("对");
						}
						
					}
				});
				}
			
			}else{
				
				if(doModeType.equals("lookExam")){
					examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						 
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							return;
						}
					});
					
				}else if(doModeType.equals("doExam")){
				examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						String userCheck = "";
						switch (checkedId) {
						case 0:
							userCheck = "0";
							break;
						case 1:
							userCheck = "1";
							break;
						}
						exams.get(postion).setUserAnswer(userCheck);
						disposeSubmitAnswer(userCheck);
						if(exams.get(postion).getUserAnswer().equals("0")){
							
							myAnswerTextView.setText("错");
						}else{
							
							myAnswerTextView.setText("对");
						}
						
					}
				});
			}
			}
			
		
		}
		 

		// Linked sub-questions are built by LinkExamAdapter and added to exam_ListView1. When the
		// list is null, this method leaves the container's visibility unchanged.
		if(exams.get(postion).getLinkExamList() != null){
			
			if(exams.get(postion).getLinkExamList().size() > 0){
				exam_ListView1.setVisibility(View.VISIBLE);
				LinkExamAdapter linkAdapter = new LinkExamAdapter(this, exams.get(postion).getLinkExamList(), doModeType,ScreenH,ScreenW);
				bindLinearLayout(linkAdapter, exam_ListView1);
			}else{
				exam_ListView1.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Renders a multiple-choice question (types 2 and 3) as CheckBoxes and shows only the mode 2
	 * layout. Ticking a box submits nothing; autoSaveUserAnswer reads the boxes when the user
	 * leaves the question. The answer and analysis panel for this mode is filled here as well.
	 */
	private void mode2dataInit() {
		doexam_mode1.setVisibility(View.GONE);
		doexam_mode2.setVisibility(View.VISIBLE);
		doexam_mode3.setVisibility(View.GONE);
		doexam_mode4.setVisibility(View.GONE);
		String content = exams.get(postion).getContent();
		final String url = getMp3Url(content);
		if(!url.equals("")){
			exam_hearing2.setVisibility(View.VISIBLE);
			exam_hearing2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (animation != null && animation.isRunning()) {
						player.stop();
						player = null;
						animation.stop();
						nowSounds.setBackgroundResource(R.drawable.ex_sound_nomal);
					} else {
						nowSounds = (ImageView) v;
						nowSounds.setBackgroundResource(R.drawable.animation_list);
						animation = (AnimationDrawable) nowSounds.getBackground();
						animation.setOneShot(false);
						player = new Player();
						player.playUrl(url);
						animation.start();
						player.setOnStopListener(onStopListener);
					}
				}
			});
			content = content.replace(url, "");
		}else{
			exam_hearing2.setVisibility(View.GONE);
		}
		
		URLImageParser imageGetter = new URLImageParser(exam_Content2, content,context,ScreenH,ScreenW);
		exam_Content2.setText(Html.fromHtml(content, imageGetter, null));
		
		// A system answer equal to the string "null" means there is none, and the panel is hidden.
		if (exams.get(postion).getSysAnswer().equals("null")) {
			sysAnswerlla2.setVisibility(View.GONE);
		} else {
			sysAnswerlla2.setVisibility(View.VISIBLE);
			sysAnswerTextView2.setText(exams.get(postion).getSysAnswer());
		}
		
		examOption2.removeAllViews();
		// A saved answer such as "A,C" keeps its letters at even indices, so with selectNum 4 this
		// array becomes {'A','C',0,0}. The bound on i/2 keeps extra letters from going past
		// selectNum; empty slots minus 65 are negative and match no box.
		char[] checkchars = new char[exams.get(postion).getSelectNum()];
		// 用户答案形如"A,C"，取出其中的选项字母
		if (exams.get(postion).getUserAnswer() != null && !exams.get(postion).getUserAnswer().equals("")) {
			char[] strchars = exams.get(postion).getUserAnswer().toCharArray();
			for (int i = 0; i < strchars.length; i++) {
				if (i % 2 == 0 && (i / 2) < checkchars.length) {
					checkchars[i / 2] = strchars[i];
				}
			}
		}

		if (exams.get(postion).getExamOption().size() > 0) {
			examOption2.setOrientation(LinearLayout.VERTICAL);
		} else {
			examOption2.setOrientation(LinearLayout.HORIZONTAL);
			
		}

		int optionlength = exams.get(postion).getSelectNum();
		if (exams.get(postion).getExamOption().size() == 0) {
			for (int i = 0; i < optionlength; i++) {

				CheckBox checkBox = new CheckBox(this);
				checkBox.setButtonDrawable(R.drawable.checkbox_button3);
				checkBox.setTextSize(16);
				checkBox.setWidth(ScreenW);
				checkBox.setPadding(0, 5, 0, 5);
				checkBox.setGravity(Gravity.LEFT);
				checkBox.setTextColor(getResources().getColor(R.color.darkgray));
				checkBox.setId(i);
				String startStr = UniversalMethod.getOptionStartStr(i, exams.get(postion).getExamType());
				// Without braces, this check guards only the setText call; the box is still added
				// with no label when the prefix is empty.
				if(startStr.length() > 0)
				checkBox.setText(startStr.substring(0,1)+"   "+"\n");
				
				for(int j =0;j < checkchars.length;j++){
					char check =  checkchars[j];
					// 'C' - 65 = 2, so the box at index 2 is checked.
					if (check - 65 == i) {
						checkBox.setChecked(true);
					}
				}
				examOption2.addView(checkBox, i);
			}
		} else {
			for (int i = 0; i < optionlength; i++) {

				CheckBox checkBox = new CheckBox(this);
				checkBox.setButtonDrawable(R.drawable.checkbox_button3);
				checkBox.setTextSize(16);
				checkBox.setWidth(ScreenW);
				checkBox.setPadding(0, 5, 0, 5);
				checkBox.setGravity(Gravity.LEFT);
				checkBox.setTextColor(getResources().getColor(R.color.darkgray));
				checkBox.setId(i);
				String startStr = UniversalMethod.getOptionStartStr(i, exams.get(postion).getExamType());
				if (exams.get(postion).getExamOption().size() > i) {
					checkBox.setText(Html.fromHtml(startStr + exams.get(postion).getExamOption().get(i))+"\n");
				}else{			
					checkBox.setText(startStr.substring(0,1)+"   "+"\n");
				}
				for(int j =0;j < checkchars.length;j++){
					char check =  checkchars[j];
					if (check - 65 == i) {
						checkBox.setChecked(true);
					}
				}
				
				examOption2.addView(checkBox, i);
			}
		}
		// Unlike mode 1, the container is hidden both when the linked list is empty and when it is
		// null.
		if(exams.get(postion).getLinkExamList() != null){
			
			if(exams.get(postion).getLinkExamList().size() > 0){
				exam_ListView2.setVisibility(View.VISIBLE);
				LinkExamAdapter linkAdapter = new LinkExamAdapter(this, exams.get(postion).getLinkExamList(), doModeType,ScreenH,ScreenW);
				bindLinearLayout(linkAdapter, exam_ListView2);
			}else if(exams.get(postion).getLinkExamList().size() == 0){
				exam_ListView2.setVisibility(View.GONE);
			}
		}else{
			exam_ListView2.setVisibility(View.GONE);
		}
			
		myAnswerTextView2.setText(exams.get(postion).getUserAnswer());
		if (exams.get(postion).getSysAnswer().equals("null")) {
			sysAnswerlla2.setVisibility(View.GONE);
		} else {
			sysAnswerlla2.setVisibility(View.VISIBLE);
			sysAnswerTextView2.setText(exams.get(postion).getSysAnswer());
		}
		
		URLImageParser imageGetter1 = new URLImageParser(exam_analysisTextView2, exams.get(postion).getAnalysis(),context,ScreenH,ScreenW);
		exam_analysisTextView2.setText(Html.fromHtml(exams.get(postion).getAnalysis(), imageGetter1, null));
		
	}

	/**
	 * Renders a free-text question (types 6 and 7) and shows only the mode 3 layout. The typed
	 * answer is submitted only by autoSaveUserAnswer when the user moves to another question.
	 */
	private void mode3dataInit() {
		doexam_mode1.setVisibility(View.GONE);
		doexam_mode2.setVisibility(View.GONE);
		doexam_mode3.setVisibility(View.VISIBLE);
		doexam_mode4.setVisibility(View.GONE);

		String content = exams.get(postion).getContent();
		final String url = getMp3Url(content);
		if(!url.equals("")){
			exam_hearing3.setVisibility(View.VISIBLE);
			exam_hearing3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (animation != null && animation.isRunning()) {
						player.stop();
						player = null;
						animation.stop();
						nowSounds.setBackgroundResource(R.drawable.ex_sound_nomal);
					} else {
						nowSounds = (ImageView) v;
						nowSounds.setBackgroundResource(R.drawable.animation_list);
						animation = (AnimationDrawable) nowSounds.getBackground();
						animation.setOneShot(false);
						player = new Player();
						player.playUrl(url);
						animation.start();
						player.setOnStopListener(onStopListener);
					}
				}
			});
			content = content.replace(url, "");
		}else{
			exam_hearing3.setVisibility(View.GONE);
		}
		URLImageParser imageGetter = new URLImageParser(exam_Content3, content,context,ScreenH,ScreenW);
		exam_Content3.setText(Html.fromHtml(content, imageGetter, null));
		
		// 问答题数据的显示
		if (exams.get(postion).getUserAnswer() != null && exams.get(postion).getUserAnswer().length() != 0) {
			// datainit empties the box first for these types, so only a non-empty saved answer is
			// written back here.
			exam_answerEditText.setText(exams.get(postion).getUserAnswer());
		}
	
		if(exams.get(postion).getLinkExamList() != null){
			
			if(exams.get(postion).getLinkExamList().size() > 0){
				exam_ListView3.setVisibility(View.VISIBLE);
				LinkExamAdapter linkAdapter = new LinkExamAdapter(this, exams.get(postion).getLinkExamList(), doModeType,ScreenH,ScreenW);
				bindLinearLayout(linkAdapter, exam_ListView3);
			}else if(exams.get(postion).getLinkExamList().size() == 0){
				exam_ListView3.setVisibility(View.GONE);
			}
		}else{
			exam_ListView3.setVisibility(View.GONE);
		}
		
		myAnswerTextView3.setText(exams.get(postion).getUserAnswer());
		if (exams.get(postion).getSysAnswer().equals("null")) {
			sysAnswerlla3.setVisibility(View.GONE);
		} else {
			sysAnswerlla3.setVisibility(View.VISIBLE);
			sysAnswerTextView3.setText(exams.get(postion).getSysAnswer());
		}
		
		URLImageParser imageGetter1 = new URLImageParser(exam_analysisTextView3, exams.get(postion).getAnalysis(),context,ScreenH,ScreenW);
		exam_analysisTextView3.setText(Html.fromHtml(exams.get(postion).getAnalysis(), imageGetter1, null));
		
	}

	/**
	 * Renders a digit-pick question (type 5) and shows only the mode 4 layout; no audio icon is
	 * handled here. A saved answer is split into digits: "47" gives tens 4 and units 7, and "7"
	 * gives tens 0 and units 7. Answers of any other length highlight tens 0 and units 0.
	 */
	private void mode4dataInit() {
		doexam_mode1.setVisibility(View.GONE);
		doexam_mode2.setVisibility(View.GONE);
		doexam_mode3.setVisibility(View.GONE);
		doexam_mode4.setVisibility(View.VISIBLE);
		URLImageParser imageGetter = new URLImageParser(exam_Content4, exams.get(postion).getContent(),context,ScreenH,ScreenW);
		exam_Content4.setText(Html.fromHtml(exams.get(postion).getContent(), imageGetter, null));
		
		if(exams.get(postion).getLinkExamList() != null){
			
			if(exams.get(postion).getLinkExamList().size() > 0){
				exam_ListView4.setVisibility(View.VISIBLE);
				LinkExamAdapter linkAdapter = new LinkExamAdapter(this, exams.get(postion).getLinkExamList(), doModeType,ScreenH,ScreenW);
				bindLinearLayout(linkAdapter, exam_ListView4);
			}else{
				
				exam_ListView4.setVisibility(View.GONE);

				// The parse result is discarded; a non-numeric saved answer throws
				// NumberFormatException here, before anything is highlighted.
				if (exams.get(postion).getUserAnswer() != null && exams.get(postion).getUserAnswer().length() != 0) {
					// 答案须为数字
					Integer.parseInt(exams.get(postion).getUserAnswer());
					// These locals hide the fields of the same name, so restoring the highlight
					// leaves the fields at the -1 that datainit set.
					int decadeNum = 0;
					int theUnitNum = 0;
					if (exams.get(postion).getUserAnswer().length() == 2) {
						decadeNum = Integer.parseInt(String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[0]));
						theUnitNum = Integer.parseInt(String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[1]));

					} else if (exams.get(postion).getUserAnswer().length() == 1) {
						theUnitNum = Integer.parseInt(String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[0]));
					}
					// Asks each grid's adapter for the view at the saved digit's index and sets
					// its background.
					for (int i = 0; i < decadeNumGridView.getAdapter().getCount(); i++) {
						if (i == decadeNum) {
							decadeNumGridView.getAdapter().getView(i, null, null).setBackgroundResource(R.color.localbule);
						}
						if (i == theUnitNum) {
							theUnitNumGridView.getAdapter().getView(i, null, theUnitNumGridView).setBackgroundResource(R.color.localbule);
						}
					}	
				}
			}
		}else{
			
			exam_ListView4.setVisibility(View.GONE);

			if (exams.get(postion).getUserAnswer() != null && exams.get(postion).getUserAnswer().length() != 0) {
				// 答案须为数字
				Integer.parseInt(exams.get(postion).getUserAnswer());
				int decadeNum = 0;
				int theUnitNum = 0;
				if (exams.get(postion).getUserAnswer().length() == 2) {
					decadeNum = Integer.parseInt(String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[0]));
					theUnitNum = Integer.parseInt(String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[1]));

				} else if (exams.get(postion).getUserAnswer().length() == 1) {
					theUnitNum = Integer.parseInt(String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[0]));
				}
				for (int i = 0; i < decadeNumGridView.getAdapter().getCount(); i++) {
					if (i == decadeNum) {
						decadeNumGridView.getAdapter().getView(i, null, null).setBackgroundResource(R.color.localbule);
					}
					if (i == theUnitNum) {
						theUnitNumGridView.getAdapter().getView(i, null, theUnitNumGridView).setBackgroundResource(R.color.localbule);
					}
				}	
			}
		}

		myAnswerTextView4.setText(exams.get(postion).getUserAnswer());
		if (exams.get(postion).getSysAnswer().equals("null")) {
			sysAnswerlla4.setVisibility(View.GONE);
		} else {
			sysAnswerlla4.setVisibility(View.VISIBLE);
			sysAnswerTextView4.setText(exams.get(postion).getSysAnswer());
		}
		
		URLImageParser imageGetter1 = new URLImageParser(exam_analysisTextView4, exams.get(postion).getAnalysis(),context,ScreenH,ScreenW);
		exam_analysisTextView4.setText(Html.fromHtml(exams.get(postion).getAnalysis(), imageGetter1, null));
	}

	/**
	 * Shared by every player created on this screen; it resets the icon currently held in
	 * nowSounds when playback stops.
	 */
	private Player.OnStopListener onStopListener = new Player.OnStopListener() {
		@Override 
		public void onStop() {
			animation.stop();
			nowSounds.setBackgroundResource(R.drawable.ex_sound_nomal);
		}
	};
 
	
	/********
	 * 提交答案
	 * */
	private void disposeSubmitAnswer(String thisAnswerStr) {

		// Submits one answer in the background. The content value joins, with "[-]", the exam id,
		// the answer, the total, answered and correct counts. For example, exam 12 answered "B"
		// with 10 questions, 3 answered and 2 correct gives "12[-]B[-]10[-]3[-]2". The map is
		// filled only for "doModuleDailyPractice"; other types start the thread with an empty map.
		// A null or empty answer sends nothing, leaves resultExamId unchanged and shows a notice.
		if (thisAnswerStr != null && thisAnswerStr.length() > 0) {

			if (resultExamId.length() > 0) {
				// The current id is appended before the map is built, so examIds already includes
				// this submission.
				resultExamId = resultExamId + "," + exams.get(postion).getExamID();
			} else {
				resultExamId = resultExamId + exams.get(postion).getExamID();
			}
			parmas.clear();
			if (doExamType.equals("doModuleDailyPractice")) {

				// The two count methods run here and write into userAnswerResult and
				// userAnswerStr, so those arrays must already be allocated by loadingHandler.
				result = exams.get(postion).getExamID() + "[-]" + thisAnswerStr + "[-]" + exams.size() + "[-]"
						+ getDoneExerciseNum() + "[-]" + getDoRExerciseNum();
				parmas.put("content", result);
				parmas.put("fsId", fsId + "");
				parmas.put("subClassId", classId + "");
				parmas.put("dayId", dailyPractice_mode + "");
				parmas.put("date", UniversalMethod.dateTotime());
				
				parmas.put("examIds", resultExamId);
		
			}
			// The progress dialog stays up until disposeSubmitHandler cancels it.
			vDialog.show();
			DisposeSubmitThread disposeSubmitThread = new DisposeSubmitThread(parmas, this, userName, userPwd, doExamType,
					disposeSubmitHandler, errorHandler, reLoadHandler);
			disposeSubmitThread.start();
		} else {
			UniversalMethod.showNotify(this, R.id.dolayout, Toast.LENGTH_SHORT, "Error:没有作答，无法提交");
		} 
	}

	/**
	 * Has no handleMessage override, so messages sent to it by threads or the re-login call are
	 * not acted on here.
	 */
	Handler reLoadHandler = new Handler() {
	};

	/**
	 * Counts the exams whose saved answer is non-empty. For each counted exam it also writes 3 and
	 * that exam's answer into the slots at index postion, so those slots end up holding the last
	 * answered exam's values.
	 */
	private int getDoneExerciseNum() {
		int doneNum = 0;
		for (Exam exam : exams) {
			if (exam.getUserAnswer() != null && !exam.getUserAnswer().equals("")) {
				userAnswerResult[postion] = 3;
				userAnswerStr[postion] = exam.getUserAnswer();
				doneNum++;
			}
		}
		return doneNum;
	}
	

	/**
	 * An answer counts as correct only if it is exactly equal to the system answer string. For
	 * example, "A,C" matches "A,C" but not "C,A"; autoSaveUserAnswer always builds letters in
	 * ascending order. Each match writes 2 into the slot at index postion.
	 */
	private int getDoRExerciseNum() {
		int doRNum = 0;
		for (Exam exam : exams) {
			if (exam.getUserAnswer() != null && !exam.getUserAnswer().equals("")
					&& exam.getUserAnswer().equals(exam.getSysAnswer())) {
				userAnswerResult[postion] = 2;
				doRNum++;
			}
		}
		return doRNum;
	}

	/**
	 * Adds every row the adapter builds, with no view reuse, so all linked questions sit inside
	 * the scroll view. addView at index i needs the container to be empty first, which datainit
	 * ensures for each mode.
	 */
	private void bindLinearLayout(LinkExamAdapter adapter, LinearLayout exam_ListView) {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View v = adapter.getView(i, null, null);
			exam_ListView.addView(v, i);
		}

	} 

	/**
	 * Central render, called after each load and on every move to another question. It sets the
	 * previous button, fixes an out-of-range postion, fills the title, counter, favorite icon and
	 * shared answer panel, then picks the layout by type: 0, 1 and 4 use mode 1; 2 and 3 use mode
	 * 2; 6 and 7 use mode 3; 5 uses mode 4. Any other type leaves the previous layout on screen.
	 * An empty list only shows a notice.
	 */
	private void datainit() {
		ActionBtnInit();
		 
		
		clickDirection = 0;
		if (exams.size() == 0) {
			UniversalMethod.showNotify(this, R.id.dolayout, Toast.LENGTH_SHORT, "取得数据失败!");
		} else {
			// For example, postion 12 with 10 exams becomes 9.
			if (postion >= exams.size()) {
				postion = exams.size() - 1;
			}
			if(doExamType.equals("doModuleDailyPractice"))//每日一练
			{
				
				examTitle_TextView.setText(getResources().getString(R.string.dailyPractice));
				examTypeTextView.setText(UniversalMethod.getExamTypeStr(exams.get(postion).getExamType() ));
			}  
			
			// The counter is 1-based: postion 0 of 10 shows "1/10".
			serial_TextView.setText((postion + 1) + "/" + exams.size());
			myAnswerTextView.setText(exams.get(postion).getUserAnswer());
			
			// A favFlag of 0 shows the empty icon and 1 shows the filled one; other values leave
			// the icon as it was.
			if(exams.get(postion).getFavFlag() == 0){
				favoriteBtn.setImageResource(R.drawable.exam_favorite_img);
			}else if(exams.get(postion).getFavFlag() == 1){
				favoriteBtn.setImageResource(R.drawable.exam_favorited_img);
			}
			
			// A question with two options gets its "0" and "1" answers shown as the two true/false
			// labels in the shared panel; any other value shows blank.
			if (exams.get(postion).getSelectNum() == 2) {
				if (exams.get(postion).getSysAnswer().equals("0")) {
					sysAnswerTextView.setText("错");
				} else if (exams.get(postion).getSysAnswer().equals("1")) {
					sysAnswerTextView.setText("对");
				} else {
					sysAnswerTextView.setText("");
				}
				if (exams.get(postion).getUserAnswer().equals("0")) {
					myAnswerTextView.setText("错");
				} else if (exams.get(postion).getUserAnswer().equals("1")) {
					myAnswerTextView.setText("对");
				} else {
					myAnswerTextView.setText("");
				}

			} else {
				if (exams.get(postion).getSysAnswer().equals("null")) {
					sysAnswerlla.setVisibility(View.GONE);
				} else {
					sysAnswerlla.setVisibility(View.VISIBLE);
					sysAnswerTextView.setText(exams.get(postion).getSysAnswer());
				}
			}
			URLImageParser imageGetter = new URLImageParser(exam_analysisTextView, exams.get(postion).getAnalysis(),context,ScreenH,ScreenW);
			exam_analysisTextView.setText(Html.fromHtml(exams.get(postion).getAnalysis(), imageGetter, null));

			// "lookExam" shows every answer panel; in "doExam" mode the navigation methods hide
			// them again after each render.
			if(doModeType.equals("lookExam")){
				
				exam_answer_layout.setVisibility(View.VISIBLE);
				exam_answer_layout1.setVisibility(View.VISIBLE);
				exam_answer_layout2.setVisibility(View.VISIBLE);
				exam_answer_layout3.setVisibility(View.VISIBLE);
				exam_answer_layout4.setVisibility(View.VISIBLE);
			}

			// 判断哪一题型
			if (exams.get(postion).getExamType() == 1 || exams.get(postion).getExamType() == 0 || exams.get(postion).getExamType() == 4) {
				examOption.removeAllViews();
				// The old linked questions are removed before the mode init adds the current ones.
				if (exam_ListView1.getChildCount() > 0) {
					exam_ListView1.removeAllViewsInLayout(); 
				}
				mode1dataInit();
			} else if (exams.get(postion).getExamType() == 2 || exams.get(postion).getExamType() == 3) {

				examOption2.removeAllViews();
				if (exam_ListView2.getChildCount() > 0) {
					exam_ListView2.removeAllViewsInLayout();
				}
				mode2dataInit();
			} else if (exams.get(postion).getExamType() == 6 || exams.get(postion).getExamType() == 7) {
				// The text box is emptied so a previous question's text is not carried over when
				// the saved answer is empty.
				exam_answerEditText.setText("");
				if (exam_ListView3.getChildCount() > 0) {
					exam_ListView3.removeAllViewsInLayout();
				}
				mode3dataInit();

			} else if (exams.get(postion).getExamType() == 5) {
				// One new adapter is shared by both grids, and both digit picks go back to -1, so
				// a previous question's picks are not saved by mistake.
				Question_optionAdapter optionAdapter = new Question_optionAdapter(this);
				decadeNumGridView.setAdapter(optionAdapter);
				theUnitNumGridView.setAdapter(optionAdapter);
				decadeNum = -1;
				theUnitNum = -1;
				if (exam_ListView4.getChildCount() > 0) {
					exam_ListView4.removeAllViewsInLayout();
				}
				mode4dataInit();
			}
		}
	}

	private void ActionBtnInit() {
		// Disables the previous button on the first question.
		if (postion == 0) {
			previousBtn.setEnabled(false);
		} else {
			previousBtn.setEnabled(true);
		}
		
	}

	// 向左移动一屏(跳到上一题)
	private void skipPreviousAnimation() {
		// Slides the question area in from one full width to the left over 200 ms; fill-after
		// keeps it at the end position, which is its normal place.
		TranslateAnimation tran = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		tran.setDuration(200);
		tran.setFillAfter(true);
		examContentLayout.startAnimation(tran);
	}

	// 向右移动一屏(跳到下一题)
	private void skipNextAnimation() {
		// Same slide, but coming in from one full width to the right.
		TranslateAnimation tran = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		tran.setDuration(200);
		tran.setFillAfter(true);
		examContentLayout.startAnimation(tran);
	}

	/**
	 * Collects the answer for the types that are not submitted on tap and submits it if it differs
	 * from the saved one. Nothing happens in "lookExam" mode or when there are no exams, and it
	 * returns false every time, so both navigation methods always go on. Digits: tens 4 and units
	 * -1 give "40"; tens -1 and units 7 give "7". Types 0, 1 and 4 build "" and fail the type
	 * check, so they are never submitted here.
	 */
	private boolean autoSaveUserAnswer() {

		if (exams.size() > 0 && !doModeType.equals("lookExam")) {

			String userAnswer = "";
			int type = exams.get(postion).getExamType();
			if (type == 6 || type == 7) {
				userAnswer = exam_answerEditText.getText().toString();
			}
			// The answer is built only when at least one digit was picked; a missing digit counts
			// as 0.
			if (type == 5 && (decadeNum >= 0 || theUnitNum >= 0)) {
				userAnswer = String.valueOf(Math.max(decadeNum, 0) * 10 + Math.max(theUnitNum, 0));
			}
			if (type == 2 || type == 3) {

				StringBuffer thisAnswerStrBuf = new StringBuffer();
				// When selectNum is 0, the first four children are scanned; children that do not
				// exist come back null and are skipped.
				int index = exams.get(postion).getSelectNum();
				if (index == 0) {
					index = 4;
				}
				for (int i = 0; i < index; i++) {
					CheckBox checkBox = (CheckBox) examOption2.getChildAt(i);
					if (checkBox != null && checkBox.isChecked()) {
						// Index plus 65 gives the letter, so ticked boxes 0 and 2 give "A,C,"; the
						// trailing comma is removed below.
						thisAnswerStrBuf.append((char) (i + 65));
						thisAnswerStrBuf.append(",");
					}

				}
				userAnswer = thisAnswerStrBuf.toString();
				if (userAnswer.length() > 0) {
					userAnswer = userAnswer.substring(0, userAnswer.length() - 1);
				}
			}

			if (!userAnswer.equals(exams.get(postion).getUserAnswer())) {
				// For a cleared text box, "" is stored on the Exam, but disposeSubmitAnswer then
				// only shows its not-answered notice.
				if (type == 2 || type == 3 || type == 6 || type == 7 || (type == 5 && userAnswer.length() > 0)) {
					exams.get(postion).setUserAnswer(userAnswer);
					disposeSubmitAnswer(userAnswer);
				}
			}
		}
		return false;
	}

	/**
	 * Moves back one question. It stops any playing audio and saves the pending answer, scrolls to
	 * the top, then renders with a left slide. On the first question it shows a notice instead.
	 */
	private void skipToprevious() {
		if (animation != null && animation.isRunning()) {
			player.stop();
			player = null;
			animation.stop();
			nowSounds.setBackgroundResource(R.drawable.ex_sound_nomal);
			nowSounds = null;
		}
		clickDirection = 1;
		if (!autoSaveUserAnswer()) {
			
			contentScrollView.fullScroll(ScrollView.FOCUS_UP);
			if (doExamType.equals("doExercise") || doExamType.equals("doModuleExam")
					|| doExamType.equals("doModuleDailyPractice")) {

				if (exams.size() > 0) {

					if (postion > 0) {
						postion--;
						// A do-nothing listener replaces the live one before rendering, so
						// clearing and re-checking the radio buttons does not submit an answer for
						// the new question.
						examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {

								return;
							}
						});
						datainit();
						skipPreviousAnimation();
					} else if(postion == 0){

						UniversalMethod.showNotify(QuestionDoDailyPracticeActivity.this, R.id.dolayout, Toast.LENGTH_SHORT,
								"已经是第一题了");
					}
				}
				// In "doExam" mode the answer panels are hidden after every move, even when the
				// position did not change.
				if (doModeType.equals("doExam")) {

					exam_answer_layout1.setVisibility(View.GONE);
					exam_answer_layout.setVisibility(View.GONE);
					exam_answer_layout2.setVisibility(View.GONE);
					exam_answer_layout3.setVisibility(View.GONE);
					exam_answer_layout4.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Moves forward one question, in the same steps as skipToprevious. On the last question it
	 * opens the end dialog in "doExam" mode and does nothing in "lookExam" mode.
	 */
	private void skipToNext() {
		if (animation != null && animation.isRunning()) {
			player.stop();
			player = null;
			animation.stop();
			nowSounds.setBackgroundResource(R.drawable.ex_sound_nomal);
			nowSounds = null;
		}
		clickDirection = 2;
		if (!autoSaveUserAnswer()) {
			
			contentScrollView.fullScroll(ScrollView.FOCUS_UP);
			if (doExamType.equals("doExercise") || doExamType.equals("doModuleExam")
				      || doExamType.equals("doModuleDailyPractice")) {

				if (exams.size() > 0) {

					if (postion < exams.size() - 1) {
						examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								return;
							}
						});
						postion++;
						datainit();
						skipNextAnimation();
					} else if (postion == exams.size() - 1 && doModeType.equals("doExam")) {
						showEndDialog();
					}
				}
				if (doModeType.equals("doExam")) {
					exam_answer_layout1.setVisibility(View.GONE);
					exam_answer_layout.setVisibility(View.GONE);
					exam_answer_layout2.setVisibility(View.GONE);
					exam_answer_layout3.setVisibility(View.GONE);
					exam_answer_layout4.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * In "doExam" mode it opens a score dialog that cannot be dismissed with back, unless one is
	 * already open. In any other mode it finishes the activity, so the submit button closes the
	 * screen while answers are being reviewed.
	 */
	private void showEndDialog() {
		
		if(!isShowDialg)
		{
		if (doModeType.equals("doExam")) {

			final AlertDialog vAlertDialog = new AlertDialog.Builder(this).create();
			vAlertDialog.show();
			Window window = vAlertDialog.getWindow();
			vAlertDialog.setCancelable(false);
			window.setContentView(R.layout.dialog_question_doexam);
			TextView dialog_scoreText = (TextView) window.findViewById(R.id.dialog_scoreText);
			Button dialog_lookAnswer_btn = (Button) window.findViewById(R.id.dialog_lookAnswer_btn);
			Button dialog_exit_btn = (Button) window.findViewById(R.id.dialog_exit_btn);
			Button dialog_cancel_btn = (Button) window.findViewById(R.id.dialog_cancel_btn);

			int doneNum = getDoneExerciseNum();
			int doRNum = getDoRExerciseNum();
			// For example, 7 correct of 9 answered gives 77.7, shown as "77%". With none answered,
			// 0/0.0 is NaN and the int cast gives "0%".
			String doRPercent = (int) (doRNum / (double) (doneNum) * 100) + "%";
			// The score line calls both count methods again; the elapsed time is taken from the
			// timer label.
			String scoreStr = "做题数：" + getDoneExerciseNum() + "  做对数：" + getDoRExerciseNum() + "\n用时：" + timecount_down_TextView.getText().toString()
					+ "  正确率：" + doRPercent;
			dialog_scoreText.setText(scoreStr);
			
			isShowDialg = true;
			// 查看解析
			dialog_lookAnswer_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 按顺序查看试卷所有题目
					examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							return;
						}
					});
					// Review starts again from the first question in "lookExam" mode, so datainit
					// shows every answer panel and the new radio listeners do nothing.
					postion = 0;
					doModeType = "lookExam";
					datainit();
					vAlertDialog.cancel();
				}
			});

			// 退出试卷
			dialog_exit_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					vAlertDialog.cancel();
					finish();
				}
			});

			dialog_cancel_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					vAlertDialog.cancel();
				}
			});
			
			vAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					isShowDialg = false;
				}
			});
		} else {
			finish();
		}
		}
	}

	 
	/**
	 * Loads the user's favorite folders and adds them to favListMap from this background thread.
	 * Any exception, such as a null response or invalid JSON, is printed and the map is left as it
	 * was.
	 */
	private class FavDataLoadingThread extends Thread {
		@Override
		public void run() {
			super.run();
			String jsonStr = getJsonStrFromNet();
			getDataFromJsonStr(jsonStr);
		}

		/**
		 * Sends a GET request for the folder list and closes the client before returning the body.
		 */
		private String getJsonStrFromNet() {
			StringBuffer urlBuffer = new StringBuffer("http://exam.example/search/api/chapter/");
			urlBuffer.append("getFavClass");
			HttpClients vhttps = new HttpClients(QuestionDoDailyPracticeActivity.this);
			String resut = vhttps.doGet(urlBuffer.toString());
			
			vhttps.shutDownClient();
			return resut;
		}

		/**
		 * Status "S" 1 adds each {favName, id} entry, and a repeated name overwrites the earlier
		 * id. Status 2 logs in again and, if that succeeds, fetches and parses again by recursion,
		 * so every further status 2 repeats the login.
		 */
		private void getDataFromJsonStr(String jsonStr) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				int isOk = jsonObject.optInt("S");
				if (isOk == 1) {

					JSONArray jsonArray = jsonObject.optJSONArray("List");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						favListMap.put(jsonObject2.getString("favName"), jsonObject2.getString("id"));
					}
				} else if (isOk == 2) {

					// The login query carries the user name URL-encoded as UTF-8, followed by the
					// password.
					String url = "http://exam.example/search/api/chapter/Login" + "?userName=" + URLEncoder.encode(userName, "UTF-8")
							+ "&pwd=" + userPwd;
					if (HttpClients.NetLoginAgain(url, reLoadHandler, 0, QuestionDoDailyPracticeActivity.this)) {
						getDataFromJsonStr(getJsonStrFromNet());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 加载数据完成后的处理
	 * 
	 * loadtype 加载的类型 0：定位到第一题，1：定位到最后一题
	 */

	Handler loadingHandler = new Handler() {
		// Receives the loaded question list in msg.obj and replaces exams with it, then allocates
		// the per-exam arrays. A true selectTF keeps the position from the Intent once and then
		// clears the flag. Otherwise load type 0 selects the first question and 1 the last; any
		// other value keeps postion. A null or empty list shows a notice and leaves the content
		// blank.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			vDialog.cancel();
			examContentLayout.setVisibility(View.VISIBLE);

			exams = (ArrayList<Exam>) msg.obj;
			if (exams != null && exams.size() != 0) {
				userAnswerResult = new int[exams.size()];
				userAnswerStr = new String[exams.size()];
				for (int i = 0; i < exams.size(); i++) {
					userAnswerStr[i] = "";
					userAnswerResult[i] = 0;
				}
				// getInt returns 0 when the key is missing, so a bundle without "loadtype" starts
				// at the first question.
				int loadtype = msg.getData().getInt("loadtype");
				if (selectTF) {
					selectTF = false;
				} else if (selectTF == false) {
					if (loadtype == 0) {
						postion = 0;
					} else if (loadtype == 1) {
						postion = exams.size() - 1;
					}
				}
				RulesId = msg.getData().getInt("RulesId");
				nextRulesId = msg.getData().getInt("nextRulesId");
				examNum = msg.getData().getInt("examNum");
				examTypeStr = msg.getData().getString("examTypeStr");

			
				datainit();
			} else {
				UniversalMethod.showNotify(QuestionDoDailyPracticeActivity.this, R.id.dolayout, Toast.LENGTH_SHORT, "没有数据!");
			}
		}
	};
	/*
	 * 加载数据的异常信息
	 */
	Handler errorHandler = new Handler() {
		// Hides the progress dialog, shows the content again and displays the error text from the
		// message bundle; both branches show the same notice.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			vDialog.cancel();
			examContentLayout.setVisibility(View.VISIBLE);
			errorType = msg.getData().getString("errorType");
			errorMsg = msg.getData().getString("errorMsg");
			if (errorType != null && errorType != "") {
				UniversalMethod.showNotify(QuestionDoDailyPracticeActivity.this, R.id.dolayout, Toast.LENGTH_SHORT, errorMsg);
			} else {
				UniversalMethod.showNotify(QuestionDoDailyPracticeActivity.this, R.id.dolayout, Toast.LENGTH_SHORT, errorMsg);
			}
		}
	};

	/*
	 * 加载数据并记录answerId
	 */
	Handler loadingErrorHandler = new Handler() {
		// Replaces exams with the posted list and records answerId, then renders without changing
		// postion.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			examContentLayout.setVisibility(View.VISIBLE);
			vDialog.cancel();

			exams = (ArrayList<Exam>) msg.obj;

			answerId = msg.getData().getInt("answerId");

			datainit();
		}
	};
	
	/*
	 * 加载数据2的异常信息
	 */
	Handler loading2errorHandler = new Handler() {
		// Hides the progress dialog and shows the error text from the bundle; the content
		// visibility is left as it is.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			vDialog.cancel();
			errorMsg = msg.getData().getString("errorMsg");
			UniversalMethod.showNotify(QuestionDoDailyPracticeActivity.this, R.id.dolayout, Toast.LENGTH_SHORT, errorMsg);
		}
	};
	
	/*
	 * 加载数据2
	 */
	Handler loading2Handler = new Handler() {
		// Handles lists posted by LoadingThread2. "doRecordExam" opened from "directoryEntry"
		// keeps postion. Otherwise load type 0 selects the first question and any other value the
		// last, and this check decides the final position even for directory entries.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			vDialog.cancel();
			examContentLayout.setVisibility(View.VISIBLE);

			exams = (ArrayList<Exam>) msg.obj;

			if (doExamType.equals("doRecordExam") && entryType.equals("directoryEntry")) {

			} else {
				if (entryType.equals("directoryEntry")) {
					postion = 0;
				}

				int loadtype = msg.getData().getInt("loadtype");
				if (loadtype == 0) {
					postion = 0;
				} else {
					postion = exams.size() - 1;// 跳转到最后一题
				}
			}

			datainit();
		}
	};
	
	/*
	 * 重载时数据的加载
	 */
	Handler chapterReLoadHandler = new Handler() {
		// Runs after a re-login attempt. The bundle's "mode" says what to reload: 1 the favorite
		// folders, 2 the LoadingThread2 page, 3 the daily practice list. Other modes, such as the
		// 4 sent by the folder add/delete thread, only show the content. If re-login failed, modes
		// other than 1 pass the failure on to errorHandler.
		public void handleMessage(Message msg) {

			int mode = msg.getData().getInt("mode");
			vDialog.cancel();
			examContentLayout.setVisibility(View.GONE);
			String result = msg.getData().getString("result");
			if (result.equals("1")) {
				switch (mode) {
				case 1:
					examContentLayout.setVisibility(View.GONE);
					vDialog.show();
					new FavDataLoadingThread().start();

					break;
				case 2:// 数据加载2
					examContentLayout.setVisibility(View.GONE);
					vDialog.show();
					new LoadingThread2(QuestionDoDailyPracticeActivity.this, classId, 0, papeSize, pageNumber, favTypeId,
							userFavId, userName, userPwd, exams, loading2Handler, loading2errorHandler, errorHandler,
							chapterReLoadHandler).start();
					break;
				case 3://每日一练
					examContentLayout.setVisibility(View.GONE);
					vDialog.show();
					new LoadingDailyPracticeThread(dailyPractice_mode, dailyPractice_subjects, classId,
							 QuestionDoDailyPracticeActivity.this, userName, userPwd, examID_id,
							 doModeType,fsId, exams, loadingHandler, errorHandler, reLoginHandler,
							chapterReLoadHandler).start();
					break;
				default:
					examContentLayout.setVisibility(View.VISIBLE);
					break;
				}
			} else {
				if (mode != 1) {
					errorMsg = "请重新登录.";
					errorHandler.sendEmptyMessage(0);
				}
			}
		}
	};
	

	/*
	 * 再次登陆成功重载成功,自动获取数据请求
	 */
	Handler reLoginHandler = new Handler() {
		// A value of "1" under "ErrorMsg" means the login again succeeded, and the daily-practice
		// load restarts with the same arguments as in onCreate; any other value shows a
		// login-failed notice.
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("ErrorMsg");
			if (result.equals("1")) {
				LoadingDailyPracticeThread dailyPracticeThread = new LoadingDailyPracticeThread(dailyPractice_mode,
						dailyPractice_subjects, classId, QuestionDoDailyPracticeActivity.this, userName, userPwd, examID_id,
						 doModeType, fsId, exams, loadingHandler, errorHandler, reLoginHandler,
						chapterReLoadHandler);

				dailyPracticeThread.start();
			} else {
				UniversalMethod.showNotify(QuestionDoDailyPracticeActivity.this, R.id.dolayout, Toast.LENGTH_SHORT, "登陆失败!");
			}
		}
	};

	/**
	 * Clears the digit picks after each submission, so a later save of the same type-5 question
	 * finds no pick and does not resubmit. It also hides the progress dialog and, only in
	 * "doErrorExam" with "doExam", records the current answer by exam id.
	 */
	Handler disposeSubmitHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			decadeNum = -1;
			theUnitNum = -1;

			vDialog.cancel();
			errorMsg = msg.getData().getString("errorMsg");
			

			if (doExamType.equals("doErrorExam") && doModeType.equals("doExam")) {
				errorAnswerMap.put(exams.get(postion).getExamID() + "", exams.get(postion).getUserAnswer());
			}
		};
	};

	/**
	 * Shows the favorited icon and clears runFlag so the button accepts taps again.
	 */
	Handler addfavoriteHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			errorMsg = msg.getData().getString("errorMsg");
			favoriteBtn.setImageResource(R.drawable.exam_favorited_img);
			runFlag = false;
		}
	};

	/**
	 * Marks the question at the current postion as not favorited, so the next tap opens the folder
	 * popup instead of deleting.
	 */
	Handler delfavoriteHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			delFlg = true;
			exams.get(postion).setFavFlag(0);
			errorMsg = msg.getData().getString("errorMsg");
			favoriteBtn.setImageResource(R.drawable.exam_favorite_img);
			runFlag = false;
		}
	};

	/**
	 * State 0 means the folder add or delete succeeded: the map is updated and optionList rebuilt,
	 * so both popups list the new names the next time they draw. The notice always shows the
	 * shared errorMsg field that the thread set.
	 */
	Handler FavAddDelHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			// The second argument to getInt is the default used when the key is missing; failure
			// messages carry only "state", so the state check stops the map from changing.
			int actionMode = msg.getData().getInt("actionMode", 0);
			int userFavId = msg.getData().getInt("userFavId", 0);
			String userFavName = msg.getData().getString("userFavName");
			
			int state = msg.getData().getInt("state", 1);
			if (state == 0) {
				
				if (actionMode == 0) {// 添加
					favListMap.put(userFavName, String.valueOf(userFavId));
				} else {// 删除
					favListMap.remove(userFavName);
				}
				
				optionList = favListMap.keySet().toArray(new String[] {});
			}
			UniversalMethod.showNotify(QuestionDoDailyPracticeActivity.this, R.id.dolayout, Toast.LENGTH_SHORT, errorMsg);
		};
	};
	
	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	/**
	 * Turns a horizontal swipe into a move to another question. It returns true in every case,
	 * including missing events.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		if ((e1 == null) || (e2 == null)) {
			return true;
		}

		// 上下拉不执行切屏操作
		float x = e2.getX() - e1.getX();
		float y = e2.getY() - e1.getY();

		// A swipe that is mainly vertical is left to the scroll view and does not change the
		// question.
		if (Math.abs(x) < Math.abs(y)) {
			return true;
		}
		// The threshold is a quarter of the screen width; with ScreenW 1080 it is 270 px. A left
		// swipe of 300 px goes to the next question and a right swipe goes to the previous one.
		float x_limit = ScreenW / 4;
		if ((x > x_limit) || x < -x_limit) {
			if (x < 0) {
				// 向左滑动，跳到下一题
				skipToNext();

			} else if (x > 0) {
				// 向右滑动，跳到上一题
				skipToprevious();

			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without key repeat closes the screen with the slide-down transition; other keys are
		// not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			
		}
		return false;
	}
	

	private String nickName;
	@Override
	public void onClick(View v) {
		// Sends each toolbar button to its action by view id.
		switch (v.getId()) {
		case R.id.exitExamImgBtn:
			
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		
			break;
		case R.id.previousBtn://上一题
			skipToprevious();
			
			break;
		// Ignored while runFlag is set. For an unfavorited question it opens the folder popup; for
		// a favorited one it starts the delete thread.
		case R.id.favoriteBtn: //收藏
			//防止重复点击
			if(runFlag == false)
			{
			
			if (exams.size() > postion) {
				// The popup is built only on the first tap and reused after that.
				if (exams.get(postion).getFavFlag() == 0) {

					// 弹出收藏夹选择框
					initPreviousPopupWindow();
					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					// Placed from the bottom-left of the window, offset by a ninth of the screen
					// width (120 px on a 1080 px display) and 70 px up.
					previousWindow.showAtLocation(favoriteBtn, Gravity.BOTTOM | Gravity.LEFT, (wm.getDefaultDisplay().getWidth()/9), 70);

				} else {
					// Set before the thread starts; delfavoriteHandler clears it.
					runFlag = true;
					// 处理取消收藏问题
					DelFavoriteThread delFavoriteThread = new DelFavoriteThread(exams.get(postion).getExamID(), this,
							userName, userPwd, delfavoriteHandler, errorHandler, reLoadHandler);
					delFavoriteThread.start(); 
				}
			} else {
				UniversalMethod.showNotify(QuestionDoDailyPracticeActivity.this, R.id.dolayout, Toast.LENGTH_SHORT, "数据错误!");
				runFlag = false;
			}
			}
			break;
		case R.id.answerBtn://交卷
				showEndDialog();
			
			break;
		case R.id.nextBtn://下一题
			skipToNext();
			
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the folder popup once. Row 0 is the "custom" entry, which opens the folder management
	 * popup; row k shows optionList[k-1]. The row count is optionList.length + 1. Later calls
	 * return at once, so the adapter still reads the live optionList field.
	 */
	private void initPreviousPopupWindow() {

		if (previousWindow == null) {
			optionList = favListMap.keySet().toArray(new String[] {});
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.question_previous_window, null);
			ListView listView = (ListView) layout.findViewById(R.id.question_previous_listView);
			listView.setAdapter(new BaseAdapter() {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.previous_item, null);
					TextView textView = (TextView) layout.findViewById(R.id.prvious_textView);
					if (position == 0) {
						textView.setText("自定义");
					} else {
						textView.setText(optionList[position - 1]);
					}
					return layout;
				}

				@Override
				public long getItemId(int position) {

					return 0;
				}

				@Override
				public Object getItem(int position) {

					return null;
				}

				@Override
				public int getCount() {

					return optionList.length + 1;
				}
			});
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position == 0) {
						previousWindow.dismiss();
						addPopupWindow(view);
					} else {
						// Row 1 (first fixed folder) sends type 1 with folder id 0, and row 2
						// (second fixed folder) sends type 2. Rows after that send type 1 with the
						// folder's id from the map. For example, row 3 is optionList[2], and its
						// id string is parsed with Integer.valueOf.
						int favTypeId = 1;
						int userFavId = 0;
						if (position == 2) {
							favTypeId = 2;// 错题集
						}

						if (position > 2) {
							userFavId = Integer.valueOf(favListMap.get(optionList[position - 1]));// 收藏夹ID
						}
						
						runFlag = true;

						AddfavoriteThread addfavoriteThread = new AddfavoriteThread(exams.get(postion).getExamID(),
								QuestionDoDailyPracticeActivity.this, favTypeId, userFavId, postion, exams, addfavoriteHandler,
								errorHandler);
						addfavoriteThread.start();

						previousWindow.dismiss();
					}
				}
			});

			// More than four folders fixes the list height at half the screen width so it scrolls;
			// the popup is a third of the screen width.
			if (optionList.length > 4) {
				listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wm
						.getDefaultDisplay().getWidth()/2));
			}
			
			int width = (wm.getDefaultDisplay().getWidth())/3;
			
			previousWindow = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT);
			previousWindow.setBackgroundDrawable(new BitmapDrawable());
			previousWindow.setOutsideTouchable(true);
			previousWindow.setTouchable(true);
			previousWindow.setFocusable(true);
		}
	}

	/**
	 * Builds a new full-screen folder management popup on every call. Row 0 is an input, limited
	 * to 10 characters, for a new folder name; row k from 1 shows optionList[k+1] with a delete
	 * icon, so the two fixed folders are never listed. For example, with four names the rows are
	 * the input, optionList[2] and optionList[3].
	 */
	private void addPopupWindow(View view) {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.add_previous_window, null);
		ImageView returnBtn = (ImageView) layout.findViewById(R.id.add_previous_window_closeView);
		ListView listView = (ListView) layout.findViewById(R.id.add_previous_listView);
		returnBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addPopupWindow.dismiss();

			}
		});
		listView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {

				return (optionList.length - 1);
			}

			@Override
			public Object getItem(int position) {

				return null;
			}

			@Override
			public long getItemId(int position) {

				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.add_previous_item, null);
				final EditText editView = (EditText) layout.findViewById(R.id.add_previous_item_name);
				ImageView imageView = (ImageView) layout.findViewById(R.id.add_previous_item_image);

				if (position == 0) {
					editView.setText("");
					editView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
					imageView.setImageResource(R.drawable.tk_zt_pop_add_btn_selector);
				} else {
					editView.setText(optionList[position + 1]);
					editView.setBackgroundResource(R.drawable.tk_zt_pop_btn1);
					imageView.setImageResource(R.drawable.tk_zt_pop_del_btn_selector);
					editView.setEnabled(false);
				}
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String userFavName = editView.getEditableText().toString();
						// 处理收藏夹的添加或删除
						if (position == 0) {
							// Blank names are ignored; the trimmed name is sent.
							if (!"".equals(userFavName.trim())) {
								addPopupWindow.dismiss();
								new FavAddDelLoadingThread(0, userFavName.trim(), 0).start();
							}
						} else {
							addPopupWindow.dismiss();
							// The folder id for a delete is looked up in the map by the row's
							// name.
							new FavAddDelLoadingThread(1, userFavName, Integer.valueOf(favListMap.get(userFavName))).start();
						}
					}
				});
				return layout;
			}
		});
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// More than three names fixes the list height at half the screen width.
		if (optionList.length > 3) {
			listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wm.getDefaultDisplay().getWidth()/2));
		}
		addPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		addPopupWindow.setOutsideTouchable(true);
		addPopupWindow.setTouchable(true);
		addPopupWindow.setFocusable(true);
		addPopupWindow.showAtLocation(view, Gravity.FILL, 0, 0);

	}

	/**
	 * Adds (actionMode 0) or deletes (actionMode 1) a folder on the server. The results come back
	 * through the activity's isOk and errorMsg fields, and a message to FavAddDelHandler: state 0
	 * with the name and id on success, state 1 otherwise.
	 */
	private class FavAddDelLoadingThread extends Thread {
		private int actionMode;//0：添加，1：删除
		private String userFavName;
		private int userFavId;
		
		public FavAddDelLoadingThread(int actionMode, String userFavName, int userFavId) {
			this.actionMode = actionMode;
			this.userFavId = userFavId;
			this.userFavName = userFavName;
		}

		@Override
		public void run() {
			super.run();
			// Without a network only a state 1 message is sent, with errorMsg set to the
			// no-network text.
			if (UniversalMethod.checkNet(context)) {
				String jsonStr = getJsonStrFromNet();

				if (UniversalMethod.IsConOk(jsonStr)) {
					getDataFromJsonStr(jsonStr);
					// isOk here is the activity field, set by getDataFromJsonStr on this same
					// thread just before.
					if (isOk == 1) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("actionMode", actionMode);
						bundle.putInt("userFavId", userFavId);
						bundle.putString("userFavName", userFavName);
						bundle.putInt("state", 0);
						message.setData(bundle);
						FavAddDelHandler.sendMessage(message);
					} else {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("state", 1);
						message.setData(bundle);
						FavAddDelHandler.sendMessage(message);
					}
				} else {
					// errorMsg is set before the message so the notice in FavAddDelHandler shows
					// this text.
					errorMsg = "网络异常!";

					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("state", 1);
					message.setData(bundle);
					FavAddDelHandler.sendMessage(message);
				}
			} else {
				errorMsg = "网络未连接!";
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("state", 1);
				message.setData(bundle);
				FavAddDelHandler.sendMessage(message);
			}
		}

		private String getJsonStrFromNet() {
			StringBuffer urlBuffer = new StringBuffer("http://exam.example/search/api/chapter/");

				// An add sends the class id and the folder name; a delete sends only the folder
				// id.
				if (actionMode == 0) {
					urlBuffer.append("addUserFav");// 添加
					urlBuffer.append("?classId=");
					urlBuffer.append(classId);
					urlBuffer.append("&userFavName=");
					urlBuffer.append(userFavName);
				} else {
					urlBuffer.append("delUserFav");// 删除
					urlBuffer.append("?userFavId=");
					urlBuffer.append(userFavId);
				}

			HttpClients vhttps = new HttpClients(context);
			String reust = vhttps.doGet(urlBuffer.toString());
			vhttps.shutDownClient();
			return reust;
		}

		/**
		 * Parses the reply into the shared isOk and errorMsg fields. optInt returns 0 when "S" is
		 * missing, which counts as failure. For a successful add, userFavId is set to the last
		 * "ID" in the returned list, so the map stores the id the server assigned. Exceptions are
		 * printed and leave isOk at whatever it held before.
		 */
		private void getDataFromJsonStr(String jsonStr) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				isOk = jsonObject.optInt("S");
				errorMsg = jsonObject.optString("msg");

				if (isOk == 1) {
					if (actionMode == 0) {
						JSONArray jsonArray = jsonObject.getJSONArray("List");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject objectSon = jsonArray.getJSONObject(i);
							userFavId = objectSon.getInt("ID");
						}
					}
				} else if (isOk == 2) {
					String url = "http://exam.example/search/api/chapter/Login" + "?userName=" + URLEncoder.encode(userName, "UTF-8")
							+ "&pwd=" + userPwd;
					// Re-login reports to chapterReLoadHandler with mode 4, which only shows the
					// content; on success this thread parses a fresh request by recursion.
					if (HttpClients.NetLoginAgain(url, chapterReLoadHandler, 4,
							context)) {
						getDataFromJsonStr(getJsonStrFromNet());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The player for the clip now playing, or null after a stop; each tap that starts playback
	 * creates a new one.
	 */
	private Player player;
}
