/*
 * Shows one practice question at a time from a list passed in through the launching Intent, and
 * lets the user answer, review, favourite or delete it. onCreate turns each raw map into an Exam,
 * starts an elapsed-time ticker and a background load of the user's favourite folders, then calls
 * datainit. datainit picks one of four layouts by question type and fills it from exams at index
 * postion. Answers are written back into the Exam objects: radio groups save on each change, while
 * checkboxes, the text box and the digit grids are read by autoSaveUserAnswer before each page
 * turn. Worker threads report back through the Handler fields, which update views, favListMap and
 * the shared errorMsg and runFlag fields on the UI thread.
 */
package org.zaltelio.tabhost.question.practice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.Adapter.LinkExamAdapter;
import org.zaltelio.tabhost.question.Adapter.Question_optionAdapter;
import org.zaltelio.tabhost.question.entity.Exam;
import org.zaltelio.tabhost.question.modelExam.AddfavoriteThread;
import org.zaltelio.tabhost.question.modelExam.DelFavoriteThread;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.Player;
import org.zaltelio.util.URLImageParser;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的练习
 * 
 */
public class QuestionDoMyPracticeActivity extends Activity implements OnClickListener, OnGestureListener {
	/**
	 * Set to the running activity in onCreate, so other classes can reach it statically.
	 */
	public static QuestionDoMyPracticeActivity instance = null;
	/** 当前位置 **/
	private int postion = 0;
	/**
	 * One Exam per entry of listitem, in the same order, so an index means the same question in
	 * both lists; postion selects the question on screen, and delHandler removes from both lists
	 * at that index to keep them aligned.
	 */
	private ArrayList<Exam> exams = new ArrayList<Exam>();
	private ScrollView contentScrollView;
	private String errorMsg;
	private ProgressDialog vDialog;
	private Context context;
	/** View 题型1 **/
	private RadioGroup examOption;
	/** View 题型2 **/
	private LinearLayout examOption2;
	private TextView exam_analysisTextView, exam_analysisTextView2, exam_analysisTextView3, exam_analysisTextView4;
	private TextView exam_Content, exam_Content2, exam_Content3, exam_Content4;
	private TextView sysAnswerTextView, sysAnswerTextView2, sysAnswerTextView3, sysAnswerTextView4;
	/**
	 * The unsuffixed answer views are filled by datainit and mode1dataInit; the suffixed 2, 3 and
	 * 4 copies belong to the multi-choice, essay and number-grid layouts.
	 */
	private TextView myAnswerTextView, myAnswerTextView2, myAnswerTextView3, myAnswerTextView4;
	private ImageButton previousBtn, nextBtn, favoriteBtn, answerBtn;
	/** 选择题型*/
	private LinearLayout doexam_mode1,doexam_mode2,doexam_mode3,doexam_mode4;
	private Button selectTopicId_ImgBtn, exitExamImgBtn;
	private TextView timecount_down_TextView, serial_TextView, examTitle_TextView, examTypeTextView;
	private LinearLayout exam_answer_layout,exam_answer_layout1,exam_answer_layout2, exam_answer_layout3,exam_answer_layout4;
	/**
	 * 答案Edit，题型三
	 */
	private EditText exam_answerEditText;
	/**
	 * Raw question maps from the Intent bundle; every value is read as a String except ExamOption,
	 * which is read as a String[].
	 */
	private ArrayList<HashMap<String, Object>> listitem;
	private String userName, userPwd, paperId, nickName, paperName;
	private int RulesId;
	private Date startTime;// 开始做题时间
	/**
	 * examTime is in minutes and bounds TimerThread; 0 lets the timer run until the activity is
	 * destroyed.
	 */
	private int examNum, examTime, classId, lastRulesId, nextRulesId;
	/** 顺序 练习 考试 等 **/
	private String doModeType, doExamType;
	private String lectureName;
	/** 上翻取页面数 **/
	private int pageNumber = 1;
	private boolean autoNext;
	/**
	 * Set while a favourite add or remove is in flight, so repeated taps on the favourite button
	 * start no second request; the handlers clear it when the result arrives.
	 */
	private boolean runFlag = false;
	/** 返回数据处理 **/
	private String errorType = "";
	/**
	 * Written by FavAddDelLoadingThread while it parses a response, and read by the same thread
	 * just afterwards to choose the state it reports.
	 */
	private int isOk;
	/****** 收藏夹 Start *******/
	private String[] optionList;// 自定义列表
	/**
	 * Seeded in onCreate with two fixed folders before any user folder is loaded; insertion order
	 * matters because both popups find those two fixed entries by position.
	 */
	private LinkedHashMap<String, String> favListMap;// 自定义列表 K userFavName , V
														// userFavId
	private WindowManager wm;
	private PopupWindow previousWindow, addPopupWindow;
	/****** 收藏夹 End *****/
	private Player player;
	private ImageView nowSounds;
	private AnimationDrawable animation;
	/** 试题的Mp3文件 **/
	private ImageView exam_hearing, exam_hearing2, exam_hearing3;
	/**
	 * Display size in pixels, used for option widths, image scaling in URLImageParser and the
	 * fling threshold.
	 */
	private int ScreenW, ScreenH;
	/**
	 * 数字时间码
	 * */
	private int startSeconds = 0, newSeconds = 0;
	private TimerThread timerThread;
	/**
	 * 错题回顾的用户答案
	 */
	private Map<String, String> errorAnswerMap = new HashMap<String, String>();
	private boolean delFlg = false;
	/*** 左右滑动手势监听 **/
	private GestureDetector gestureDetector;// 左右手势监听
	/**
	 * Reset to 0 by every datainit call, so a nonzero value only lasts from a page-turn request
	 * until the next redraw.
	 */
	private int clickDirection;// 状态，表示点击是上一题还是下一题：上一题 1,下一题 2,初始值 0
	private GridView decadeNumGridView, theUnitNumGridView;
	private LinearLayout exam_ListView1,exam_ListView2,exam_ListView3,exam_ListView4;
	private LinearLayout examContentLayout;
	/**
	 * Digits picked in the tens and units grids, with -1 meaning no pick; autoSaveUserAnswer
	 * combines them and resets both to -1.
	 */
	private int decadeNum = -1, theUnitNum = -1;
	private int examCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras must be read before findViewById, because the mode init methods test
		// doModeType and doExamType.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_doexam_layout);
		vDialog = new ProgressDialog(this);
		context = this;
		wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
		instance = this;

		// Bundle 解析start
		Intent intent = getIntent();
		// Unchecked cast: the bundle entry "List" must hold an ArrayList of HashMaps, or a
		// ClassCastException is thrown here.
		listitem = (ArrayList<HashMap<String, Object>>) intent.getBundleExtra("data").get("List");
		userName = intent.getStringExtra("userName");
		userPwd = intent.getStringExtra("userPwd");
		nickName = intent.getStringExtra("nickName");
		paperId = intent.getStringExtra("paperId");
		RulesId = intent.getIntExtra("RulesId", 0);
		paperName = intent.getStringExtra("paperName");
		doModeType = intent.getStringExtra("doModeType");
		doExamType = intent.getStringExtra("doExamType");
		examTime = intent.getIntExtra("examTime", 0);
		// May point past the end of the list; datainit clamps it to the last index.
		postion = intent.getIntExtra("position", 0);
		startSeconds = intent.getIntExtra("startSeconds", 0);
		classId = intent.getIntExtra("classId", 0);
		lectureName = intent.getStringExtra("lectureName");
		examCount = intent.getIntExtra("examCount", 0);
		// Bundle 解析end

		favListMap = new LinkedHashMap<String, String>();
		// Fixed folders that always occupy the first two places in the popup list.
		favListMap.put("收藏", "1");
		favListMap.put("错题集", "2");
		findViewById();
		selectTopicId_ImgBtn.setOnClickListener(this);
		// 异步加载收藏夹列表
		new FavDataLoadingThread().start();
		// When no start time was passed in, the current time of day becomes the timer's reference
		// point.
		startTime = new Date();
		if (startSeconds == 0) {
			// For example, 14:05:30 gives 14*3600 + 5*60 + 30 = 50730 seconds.
			startSeconds = startTime.getHours() * 60 * 60 + startTime.getMinutes() * 60 + startTime.getSeconds();
		}
		// The timer ticks on its own thread and posts each elapsed value to timerHandler;
		// onDestroy interrupts it.
		timerThread = new TimerThread(examTime);
		timerThread.start();

		// 解析
		exams.clear();
		// Each map becomes one Exam; numeric fields are parsed with Integer.parseInt, so a missing
		// or non-numeric value throws and stops onCreate.
		for (int i = 0; i < listitem.size(); i++) {
			Exam exam = new Exam();
			exam.setExamID(Integer.parseInt((String) listitem.get(i).get("ExamID")));
			exam.setContent((String) listitem.get(i).get("Content"));
			exam.setSysAnswer((String) listitem.get(i).get("SysAnswer"));
			exam.setAnalysis((String) listitem.get(i).get("Analysis"));
			// Saved user answers are URL-decoded only outside doExam mode; in doExam mode the
			// answer starts unset.
			if (!doModeType.equals("doExam")) {
				exam.setUserAnswer(URLDecoder.decode((String) listitem.get(i).get("UserAnswer")));
			}
			exam.setExamTypeName((String) listitem.get(i).get("ExamType"));
			// The same ExamType string is kept both as text, read by datainit for the type label,
			// and as an int, used to choose the layout.
			exam.setExamType(Integer.parseInt((String) listitem.get(i).get("ExamType")));
			exam.setSelectNum(Integer.parseInt((String) listitem.get(i).get("SelectNum")));
			exam.setLinkExamID(Integer.parseInt((String) listitem.get(i).get("LinkExamID")));
			exam.setIsRepeatTF(Integer.parseInt((String) listitem.get(i).get("IsRepeatTF")));
			// PaperId is optional, and when present becomes the order number shown before the
			// question text in doExam mode.
			if (listitem.get(i).get("PaperId") != null) {
				exam.setOrderId(Integer.parseInt((String) listitem.get(i).get("PaperId")));
			}

			List<String> optionStrs = new ArrayList<String>();
			// Option texts arrive URL-encoded and are decoded one by one, keeping their order so
			// index i stays option letter i.
			String[] jsonArray2 = (String[]) listitem.get(i).get("ExamOption");
			for (int j = 0; j < jsonArray2.length; j++) {
				String optionStr = URLDecoder.decode(jsonArray2[j]);
				optionStrs.add(optionStr);
			}
			exam.setExamOption(optionStrs);
			exams.add(exam);
		}
		// Draws the first question after every Exam is built, since datainit reads exams at
		// postion.
		datainit();
		gestureDetector = new GestureDetector(this, this);
		// Touches on the scroll view go to the gesture detector, which calls onFling for left and
		// right swipes.
		contentScrollView.requestDisallowInterceptTouchEvent(true);
		contentScrollView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting the timer breaks its sleep and ends its loop, so no more ticks are posted
		// after the activity is gone.
		timerThread.interrupt();
	}

	/** 过滤html标签 **/
	private String replaceHttp(String source) {
		// Strips the {Page}, {TSE} and {TS} markers and turns {MP3:name.mp3} into
		// <Mp3>name.mp3</Mp3>, the form getMp3Url searches for.
		return source.replace("{Page}", "").replace("{TSE}", "").replace("{TS}", "").replace("{MP3:", "<Mp3>").replace(".mp3}", ".mp3</Mp3>");
	}

	/**
	 * Looks up the shared header, navigation and answer views, runs the four per-layout lookups,
	 * then wires the click listeners for this activity.
	 */
	private void findViewById() {
		contentScrollView = (ScrollView) this.findViewById(R.id.ContentscrollView);
		exitExamImgBtn = (Button) this.findViewById(R.id.exitExamImgBtn);
		previousBtn = (ImageButton) this.findViewById(R.id.previousBtn);
		favoriteBtn = (ImageButton) this.findViewById(R.id.favoriteBtn);
		answerBtn = (ImageButton) this.findViewById(R.id.answerBtn);
		nextBtn = (ImageButton) this.findViewById(R.id.nextBtn);
		examContentLayout = (LinearLayout) this.findViewById(R.id.examContentLayout);

		timecount_down_TextView = (TextView) this.findViewById(R.id.timecount_down_TextView);
		examTitle_TextView = (TextView) this.findViewById(R.id.examTitle_TextView);
		serial_TextView = (TextView) this.findViewById(R.id.serial_TextView);
		examTypeTextView = (TextView) this.findViewById(R.id.examTypeTextView);
		selectTopicId_ImgBtn = (Button) this.findViewById(R.id.selectTopicId_ImgBtn);
		// 4种题型
		mode1init();
		mode2init();
		mode3init();
		mode4init();
		getScreenSize();

		// In a real exam the answer button shows a submit image instead.
		if (doExamType.equals("doExam") && doModeType.equals("doExam")) {
			answerBtn.setImageResource(R.drawable.exam_submit_img);
		}
		// 答案和解析
		exam_answer_layout = (LinearLayout) this.findViewById(R.id.exam_answer_layout);
		// The shared answer panel starts hidden; datainit shows it in lookExam mode, and the
		// answer button toggles it otherwise.
		exam_answer_layout.setVisibility(View.GONE);
		
		myAnswerTextView = (TextView) this.findViewById(R.id.myAnswerTextView);
		sysAnswerTextView = (TextView) this.findViewById(R.id.sysAnswerTextView);
		exam_analysisTextView = (TextView) this.findViewById(R.id.exam_analysisTextView);

		previousBtn.setOnClickListener(this);
		favoriteBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		answerBtn.setOnClickListener(this);
		exitExamImgBtn.setOnClickListener(this);
		// Relabels the top button for deleting the current question; its click goes to the
		// selectTopicId_ImgBtn case in onClick.
		selectTopicId_ImgBtn.setText("删除");
		selectTopicId_ImgBtn.setOnClickListener(this);
	}
	
	//style1--单选、对错
	private void  mode1init(){
		doexam_mode1  = (LinearLayout) this.findViewById(R.id.doexam_mode1layout);
		exam_Content = (TextView) this.findViewById(R.id.exam_Content);
		examOption = (RadioGroup) this.findViewById(R.id.examOption);
		exam_answer_layout1 = (LinearLayout) this.findViewById(R.id.exam_answer_layout1);
		exam_ListView1 = (LinearLayout) this.findViewById(R.id.exam_ListView1);
		
		// Answers stay hidden while answering and are shown when reviewing; any other mode leaves
		// the visibility set in the layout file.
		if(doModeType.equals("doExam")){
			exam_answer_layout1.setVisibility(View.GONE);
		}else if(doModeType.equals("lookExam")){
			exam_answer_layout1.setVisibility(View.VISIBLE);
		}
		
		exam_hearing = (ImageView) this.findViewById(R.id.exam_hearing);
	}
	
	//style2--多选
	private void  mode2init(){
		doexam_mode2  = (LinearLayout) this.findViewById(R.id.doexam_mode2layout);
		exam_Content2 = (TextView) this.findViewById(R.id.exam_Content2);
		examOption2 = (LinearLayout) this.findViewById(R.id.examOption2);
		exam_answer_layout2 = (LinearLayout) this.findViewById(R.id.exam_answer_layout2);
		exam_ListView2 = (LinearLayout) this.findViewById(R.id.exam_ListView2);
		
		myAnswerTextView2 = (TextView) this.findViewById(R.id.myAnswerTextView2);
		sysAnswerTextView2 = (TextView) this.findViewById(R.id.sysAnswerTextView2);
		exam_analysisTextView2 = (TextView) this.findViewById(R.id.exam_analysisTextView2);

		if(doModeType.equals("doExam")){
			exam_answer_layout2.setVisibility(View.GONE);
		}else if(doModeType.equals("lookExam")){
			exam_answer_layout2.setVisibility(View.VISIBLE);
		}
		
		exam_hearing2 = (ImageView) this.findViewById(R.id.exam_hearing2);
	}
	
	//style3--问答
	private void  mode3init(){
		doexam_mode3  = (LinearLayout) this.findViewById(R.id.doexam_mode3layout);
		exam_Content3 = (TextView) this.findViewById(R.id.exam_Content3);
		exam_answerEditText = (EditText) this.findViewById(R.id.exam_answerEditText);
		exam_answer_layout3 = (LinearLayout) this.findViewById(R.id.exam_answer_layout3);
		exam_ListView3 = (LinearLayout) this.findViewById(R.id.exam_ListView3);
		
		myAnswerTextView3 = (TextView) this.findViewById(R.id.myAnswerTextView3);
		sysAnswerTextView3 = (TextView) this.findViewById(R.id.sysAnswerTextView3);
		exam_analysisTextView3 = (TextView) this.findViewById(R.id.exam_analysisTextView3);

		if(doModeType.equals("doExam")){
			exam_answer_layout3.setVisibility(View.GONE);
		}else if(doModeType.equals("lookExam")){
			exam_answer_layout3.setVisibility(View.VISIBLE);
		}
		
		exam_hearing3 = (ImageView) this.findViewById(R.id.exam_hearing3);
	}
	
	//style4--做题框
	private void  mode4init(){
		doexam_mode4  = (LinearLayout) this.findViewById(R.id.doexam_mode4layout);
		exam_Content4 = (TextView) this.findViewById(R.id.exam_Content4);
		
		// Two digit grids form a two-digit answer: one picks the tens digit, the other the units
		// digit.
		decadeNumGridView = (GridView) this.findViewById(R.id.decadeNumGridView);
		theUnitNumGridView = (GridView) this.findViewById(R.id.theUnitNumGridView);
		exam_answer_layout4 = (LinearLayout) this.findViewById(R.id.exam_answer_layout4);
		exam_ListView4 = (LinearLayout) this.findViewById(R.id.exam_ListView4);
		
		myAnswerTextView4 = (TextView) this.findViewById(R.id.myAnswerTextView4);
		sysAnswerTextView4 = (TextView) this.findViewById(R.id.sysAnswerTextView4);
		exam_analysisTextView4 = (TextView) this.findViewById(R.id.exam_analysisTextView4);

		if(doModeType.equals("doExam")){
			exam_answer_layout4.setVisibility(View.GONE);
		}else if(doModeType.equals("lookExam")){
			exam_answer_layout4.setVisibility(View.VISIBLE);
		}
		// Each grid gets its own adapter here; datainit later gives both grids a single shared new
		// adapter for number questions.
		Question_optionAdapter optionAdapter = new Question_optionAdapter(this);
		Question_optionAdapter optionAdapter2 = new Question_optionAdapter(this);
		
		decadeNumGridView.setAdapter(optionAdapter);
		theUnitNumGridView.setAdapter(optionAdapter2);
		decadeNumGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long length) {

				// Resets every visible cell, then marks the tapped one, so at most one tens digit
				// is highlighted.
				for (int i = 0; i < decadeNumGridView.getAdapter().getCount(); i++) {
					decadeNumGridView.getChildAt(i)
							.setBackgroundResource(R.drawable.contenttext_bg1);
					if (i == position) {
						decadeNumGridView.getChildAt(position)
								.setBackgroundResource(R.color.localbule);
					}
				}
				// Only the field is set; the answer is stored when autoSaveUserAnswer runs on the
				// next page turn.
				decadeNum = position;
			}
		});
		theUnitNumGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {

				for (int i = 0; i < theUnitNumGridView.getAdapter().getCount(); i++) {
					theUnitNumGridView.getChildAt(i)
							.setBackgroundResource(R.drawable.contenttext_bg1);
					if (i == position) {
						theUnitNumGridView.getChildAt(position)
								.setBackgroundResource(R.color.localbule);
					}
				}
				theUnitNum = position;

			}

		});
	}
	
	/**
	 * Stores the default display size once, before any question is drawn.
	 */
	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		ScreenH = display.getHeight();
		ScreenW = display.getWidth();
	}
	
	
	//获取试题包含的Mp3音频地址
	private String getMp3Url(String content){
		// Returns the text between the first <Mp3> and the first </Mp3>; for "x<Mp3>a.mp3</Mp3>"
		// the start is indexOf + 5 (the length of "<Mp3>"), giving "a.mp3". Content without <Mp3>
		// gives "". A closing tag must follow the opening one.
		String result = "";
		if(content.contains("<Mp3>")){
			result = content.substring(content.indexOf("<Mp3>")+5, content.indexOf("</Mp3>"));
		}
		return result;
	}
	
	/**数据初始化 选择题型**/
	private void mode1dataInit(){
		//Html格式转换 f
		doexam_mode1.setVisibility(View.VISIBLE);
		// Only the single-choice / true-false layout is shown; the other three are hidden.
		doexam_mode2.setVisibility(View.GONE);
		doexam_mode3.setVisibility(View.GONE);
		doexam_mode4.setVisibility(View.GONE);
		
		
		String content = exams.get(postion).getContent();
		final String url = getMp3Url(content);//试题文件是否含有Mp3
		if(!url.equals("")){
			exam_hearing.setVisibility(View.VISIBLE);
			// Taps toggle playback: a running animation means audio is playing, so it is stopped
			// and the icon reset; otherwise a new Player starts the clip and the animated icon
			// loops until onStopListener or the next tap.
			exam_hearing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(animation != null && animation.isRunning()){
						player.stop();
						player = null;
						animation.stop();
						nowSounds.setBackgroundResource(R.drawable.ex_sound_nomal);
					}else{
						nowSounds = (ImageView) v;
						nowSounds.setBackgroundResource(R.drawable.animation_list);
						animation = (AnimationDrawable) nowSounds.getBackground();
						animation.setOneShot(false);
						player = new Player();
						player.playUrl(url);
						animation.start();
						player.setOnStopListener(onStopListener);//建议Stop监听
					}
				}
			});
			// The audio file name is removed before HTML rendering so it is not shown as text; the
			// empty tag pair stays.
			content = content.replace(url, "");//Html转换前屏蔽Mp3文件地址
		}else{
			exam_hearing.setVisibility(View.GONE);
		}
		URLImageParser imageGetter = new URLImageParser(exam_Content, content, context,ScreenH,ScreenW);
		exam_Content.setText(Html.fromHtml(content, imageGetter, null));
		
		
		// Clearing the selection fires the group's current listener with -1; skipToprevious and
		// skipToNext swap in an empty listener first so this cannot overwrite the new question's
		// saved answer.
		examOption.removeAllViews();
		examOption.check(-1);
		if (exams.get(postion).getExamType() == 0|| exams.get(postion).getExamType() == 1) {
			// 单选
			int size = exams.get(postion).getSelectNum();
			if(size>0){
				int checkId = -1;
				// When reviewing errors in doExam mode, an answer recorded in errorAnswerMap for
				// this exam ID replaces the stored one before it is shown.
				if (doExamType.equals("doErrorExam") && doModeType.equals("doExam")) {
					Iterator<?> it = errorAnswerMap.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						Object key = entry.getKey();
						Object value = entry.getValue();
						if (key.equals(String.valueOf(exams.get(postion).getExamID()))) {
							exams.get(postion).setUserAnswer((String) value);
						}
					}
				}
				if (exams.get(postion).getUserAnswer() != null && exams.get(postion).getUserAnswer().length() != 0) {
					// Maps the first letter of the saved answer to a button index: "C" gives 67 -
					// 65 = 2.
					checkId = exams.get(postion).getUserAnswer().toCharArray()[0] - 65;
				}
				// Options with text are stacked vertically; bare letters are laid out in a row.
				if( exams.get(postion).getExamOption().size() > 0){
					examOption.setOrientation(RadioGroup.VERTICAL);
				}else{
					examOption.setOrientation(RadioGroup.HORIZONTAL);
				}
			
				for (int i = 0; i < size; i++) {
					RadioButton radioBtn = new RadioButton(this);
					radioBtn.setButtonDrawable(R.drawable.radio_btn_img);
					radioBtn.setTextSize(16);
					radioBtn.setPadding(0, 5, 0, 5);
					radioBtn.setGravity(Gravity.LEFT);
					radioBtn.setWidth(ScreenW);
					radioBtn.setTextColor(getResources().getColor(R.color.darkgray));
					// Button IDs equal their option index, so the checkedId in the listener maps
					// directly to a letter.
					radioBtn.setId(i);
					String startStr = UniversalMethod.getOptionStartStr(i,exams.get(postion).getExamType());
					// Prefixes the option text with the label from getOptionStartStr; when there
					// are fewer texts than SelectNum, the extra buttons show only the first
					// character of the prefix.
					if(exams.get(postion).getExamOption().size()>i){
						radioBtn.setText(Html.fromHtml(startStr + exams.get(postion).getExamOption().get(i)) + "\n");
					}else{
						if(startStr.length()>0){
							radioBtn.setText(startStr.substring(0,1) + "   " + "\n");
						}
					}
					if(i == checkId) radioBtn.setChecked(true);
					examOption.addView(radioBtn, i);
				}
				
				// Both branches install the same listeners; in lookExam mode the listener is
				// empty, so taps while reviewing change nothing stored.
				if (exams.get(postion).getLinkExamList() != null) {
					if (doModeType.equals("lookExam")) {
						examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								
							}
						});
					} else if (doModeType.equals("doExam")) {

						examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								// Maps button index 0 to 4 to a letter from A to E; any other ID,
								// including -1 from a cleared group, stores "".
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
								myAnswerTextView.setText(exams.get(postion).getUserAnswer());
							}
						});
					}
				} else {
					if (doModeType.equals("lookExam")) {
						examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								
							}
						});
					} else if (doModeType.equals("doExam")) {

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
								myAnswerTextView.setText(exams.get(postion).getUserAnswer());
							}
						});
					}
				}
			}
		} else if (exams.get(postion).getExamType() == 4) {
			// 对错题
			int checkid = -1;
			if (doExamType.equals("doErrorExam") && doModeType.equals("doExam")) {
				Iterator<?> it = errorAnswerMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					Object key = entry.getKey();
					Object value = entry.getValue();
					if (key.equals(String.valueOf(exams.get(postion).getExamID()))) {
						exams.get(postion).setUserAnswer((String) value);
					}
				}
			}
			if (exams.get(postion).getUserAnswer() != null && exams.get(postion).getUserAnswer().length() != 0) {
				// True/false answers are stored as "0" or "1" and used directly as the button ID.
				checkid = Integer.parseInt(exams.get(postion).getUserAnswer());
			}
			examOption.setOrientation(RadioGroup.VERTICAL);
			RadioButton radioBtn1 = new RadioButton(this);
			radioBtn1.setButtonDrawable(R.drawable.radio_btn_img);
			radioBtn1.setTextSize(16);
			radioBtn1.setPadding(0, 5, 0, 5);
			radioBtn1.setGravity(Gravity.LEFT);
			radioBtn1.setWidth(ScreenW);
			radioBtn1.setTextColor(getResources().getColor(R.color.darkgray));
			// Button 0 is labelled wrong and button 1 right, matching the stored "0" and "1".
			radioBtn1.setId(0);
			radioBtn1.setText("错\n");
			RadioButton radioBtn2 = new RadioButton(this);
			radioBtn2.setButtonDrawable(R.drawable.radio_btn_img);
			radioBtn2.setTextSize(16);
			radioBtn2.setPadding(0, 5, 0, 5);
			radioBtn2.setGravity(Gravity.LEFT);
			radioBtn2.setWidth(ScreenW);
			radioBtn2.setTextColor(getResources().getColor(R.color.darkgray));
			radioBtn2.setId(1);
			radioBtn2.setText("对\n");

			examOption.addView(radioBtn1, 0);
			examOption.addView(radioBtn2, 1);
			// checkid stays -1 when there is no saved answer, which leaves both buttons unchecked.
			examOption.check(checkid);

			if (exams.get(postion).getLinkExamList() != null) {
				if (doModeType.equals("lookExam")) {
					examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
						}
					});
				} else if (doModeType.equals("doExam")) {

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
							// Saves at once and shows the answer as the matching word rather than
							// the digit.
							exams.get(postion).setUserAnswer(userCheck);
							if (exams.get(postion).getUserAnswer().equals("0")) {
								myAnswerTextView.setText("错");
							} else {
								myAnswerTextView.setText("对");
							}
						}
					});
				}
			} else {
				if (doModeType.equals("lookExam")) {
					examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
						}
					});
				} else if (doModeType.equals("doExam")) {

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
							if (exams.get(postion).getUserAnswer().equals("0")) {
								myAnswerTextView.setText("错");
							} else {
								myAnswerTextView.setText("对");
							}
						}
					});
				}
			}

			
		}
		//为每个ListView动态添加子项
		if (exams.get(postion).getLinkExamList() != null) {
			// A non-empty linked list means a compound question; its sub-questions are added under
			// the main one by bindLinearLayout.
			if (exams.get(postion).getLinkExamList().size() > 0) {//大于0表示连带题,初始化列表
				exam_ListView1.setVisibility(View.VISIBLE);// 作为开关
				LinkExamAdapter linkAdapter = new LinkExamAdapter(
						QuestionDoMyPracticeActivity.this, exams.get(postion)
								.getLinkExamList(), doModeType, ScreenH,
						ScreenW);
				bindLinearLayout(linkAdapter, exam_ListView1);
			} else {
				exam_ListView1.setVisibility(View.GONE);// 作为开关
			}
		}
		
		
	}
	
	/**数据初始化*/
	private void mode2dataInit(){
		//Html格式转换 f
		doexam_mode1.setVisibility(View.GONE);
		doexam_mode2.setVisibility(View.VISIBLE);
		doexam_mode3.setVisibility(View.GONE);
		doexam_mode4.setVisibility(View.GONE);
		String content = exams.get(postion).getContent();
		final String url = getMp3Url(content);//试题文件是否含有Mp3
		if(!url.equals("")){
			exam_hearing2.setVisibility(View.VISIBLE);
			exam_hearing2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(animation != null && animation.isRunning()){
						player.stop();
						player = null;
						animation.stop();
						nowSounds.setBackgroundResource(R.drawable.ex_sound_nomal);
					}else{
						nowSounds = (ImageView) v;
						nowSounds.setBackgroundResource(R.drawable.animation_list);
						animation = (AnimationDrawable) nowSounds.getBackground();
						animation.setOneShot(false);
						player = new Player();
						player.playUrl(url);
						animation.start();
						player.setOnStopListener(onStopListener);//建议Stop监听
					}
				}
			});
			content = content.replace(url, "");//Html转换前屏蔽Mp3文件地址
		}else{
			exam_hearing2.setVisibility(View.GONE);
		}
		
		if(doExamType.equals("doExercise") || doExamType.equals("doModuleExam")){
			// Practice modes number the question by list position (index 4 shows "5、"), exams by
			// the stored order ID, and other modes show no number.
			URLImageParser imageGetter = new URLImageParser(exam_Content2,(postion+1)+"、" + content, context,ScreenH,ScreenW);
			exam_Content2.setText(Html.fromHtml((postion+1)+"、" + content, imageGetter, null));
		}else if(doExamType.equals("doExam")){
			URLImageParser imageGetter = new URLImageParser(exam_Content2,exams.get(postion).getOrderId()+"、" + content, context,ScreenH,ScreenW);
			exam_Content2.setText(Html.fromHtml(exams.get(postion).getOrderId()+"、" + content, imageGetter, null));
		}else{
			URLImageParser imageGetter = new URLImageParser(exam_Content2,content, context,ScreenH,ScreenW);
			exam_Content2.setText(Html.fromHtml(content, imageGetter, null));
		}
		
		sysAnswerTextView2.setText(exams.get(postion).getSysAnswer());
		
		examOption2.removeAllViews();
		// Holds at most SelectNum letters from the saved answer; unused slots stay '\0'.
		char[] checkchars = new char[exams.get(postion).getSelectNum()];
		if (doExamType.equals("doErrorExam") && doModeType.equals("doExam")) {
			Iterator<?> it = errorAnswerMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				Object key = entry.getKey();
				Object value = entry.getValue();
				if (key.equals(String.valueOf(exams.get(postion).getExamID()))) {
					exams.get(postion).setUserAnswer((String) value);
				}
			}
		}
		if (exams.get(postion).getUserAnswer() != null && !exams.get(postion).getUserAnswer().equals("")) {
			char[] strchars = exams.get(postion).getUserAnswer()
					.toCharArray();
			for (int i = 0; i < strchars.length; i++) {
				// Saved answers look like "A,C": letters sit at even indexes, so index i/2
				// receives them, here 'A' in slot 0 and 'C' in slot 1.
				if (i % 2 == 0 && (i / 2) < checkchars.length) {
					checkchars[(i / 2)] = strchars[i];
				}
			}
		}
		if( exams.get(postion).getExamOption().size() > 0){
			examOption2.setOrientation(LinearLayout.VERTICAL);
		}else{
			examOption2.setOrientation(LinearLayout.HORIZONTAL);
		}
		
		// SelectNum sets how many checkboxes are built, whether or not option texts exist.
		int optionlength = exams.get(postion).getSelectNum();//optionlength==2选择框,三选择框..
		
		if (exams.get(postion).getExamOption().size() == 0) {//为空时
			for (int i = 0; i < optionlength; i++) {
				CheckBox checkBox = new CheckBox(this);
				checkBox.setButtonDrawable(R.drawable.checkbox_button3);
				checkBox.setTextSize(16);
				checkBox.setWidth(ScreenW);
				checkBox.setPadding(0, 5, 0, 5);
				checkBox.setGravity(Gravity.LEFT);
				checkBox.setTextColor(getResources().getColor(R.color.darkgray));
				checkBox.setId(i);
				String startStr = UniversalMethod.getOptionStartStr(i,exams.get(postion).getExamType());
				if(startStr.length()>0){
					checkBox.setText(startStr.substring(0,1) + "   " + "\n");
				}
				for(int j=0;j<checkchars.length;j++){
					char check = checkchars[j];
					// A box is checked when any saved letter maps to its index; empty '\0' slots
					// give -65 and match none.
					if ((check -65) == i)checkBox.setChecked(true);
				}
				// 选中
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
				String startStr = UniversalMethod.getOptionStartStr(i,exams.get(postion).getExamType());
				if(exams.get(postion).getExamOption().size()>i){
					checkBox.setText(Html.fromHtml(startStr + exams.get(postion).getExamOption().get(i)) + "\n");
				}else{
					checkBox.setText(startStr.substring(0,1) + "   " + "\n");
				}
				for(int j=0;j<checkchars.length;j++){
					char check = checkchars[j];
					if ((check -65) == i)checkBox.setChecked(true);
				}
				examOption2.addView(checkBox, i);
			}
		}
		
		//为每个ListView动态添加子项
		if (exams.get(postion).getLinkExamList() != null) {
			if(exams.get(postion).getLinkExamList().size()>0){
				exam_ListView2.setVisibility(View.VISIBLE);
				LinkExamAdapter linkAdapter = new LinkExamAdapter(QuestionDoMyPracticeActivity.this, exams.get(postion).getLinkExamList(), doModeType,ScreenH,ScreenW);
				bindLinearLayout(linkAdapter, exam_ListView2);
			}else if(exams.get(postion).getLinkExamList().size()==0){
				exam_ListView2.setVisibility(View.GONE);
			}
		} else {
			exam_ListView2.setVisibility(View.GONE);
		}
		
		// Answer, key and analysis are filled even when hidden, so toggling the panel shows
		// current values.
		myAnswerTextView2.setText(exams.get(postion).getUserAnswer());
		sysAnswerTextView2.setText(exams.get(postion).getSysAnswer());
		URLImageParser imageGetter = new URLImageParser(exam_analysisTextView2,exams.get(postion).getAnalysis(), context,ScreenH,ScreenW);
		exam_analysisTextView2.setText(Html.fromHtml(exams.get(postion).getAnalysis(), imageGetter, null));
		
	}
	
	/**数据初始化,问答题**/
	private void mode3dataInit(){
		doexam_mode1.setVisibility(View.GONE);
		doexam_mode2.setVisibility(View.GONE);
		doexam_mode3.setVisibility(View.VISIBLE);
		doexam_mode4.setVisibility(View.GONE);
		
		String content = exams.get(postion).getContent();
		
		final String url = getMp3Url(content);//试题文件是否含有Mp3
		if(!url.equals("")){
			exam_hearing3.setVisibility(View.VISIBLE);
			exam_hearing3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(animation != null && animation.isRunning()){
						player.stop();
						player = null;
						animation.stop();
						nowSounds.setBackgroundResource(R.drawable.ex_sound_nomal);
					}else{
						nowSounds = (ImageView) v;
						nowSounds.setBackgroundResource(R.drawable.animation_list);
						animation = (AnimationDrawable) nowSounds.getBackground();
						animation.setOneShot(false);
						player = new Player();
						player.playUrl(url);
						animation.start();
						player.setOnStopListener(onStopListener);//建议Stop监听
					}
				}
			});
			content = content.replace(url, "");//Html转换前屏蔽Mp3文件地址
		}else{
			exam_hearing3.setVisibility(View.GONE);
		}
		if(doExamType.equals("doExercise") || doExamType.equals("doModuleExam")){
			URLImageParser imageGetter = new URLImageParser(exam_Content3,(postion+1)+"、" + content, context,ScreenH,ScreenW);
			exam_Content3.setText(Html.fromHtml((postion+1)+"、" + content, imageGetter, null));
		}else if(doExamType.equals("doExam")){
			URLImageParser imageGetter = new URLImageParser(exam_Content3,exams.get(postion).getOrderId()+"、" + content, context,ScreenH,ScreenW);
			exam_Content3.setText(Html.fromHtml(exams.get(postion).getOrderId()+"、" + content, imageGetter, null));
		}else{
			URLImageParser imageGetter = new URLImageParser(exam_Content3,content, context,ScreenH,ScreenW);
			exam_Content3.setText(Html.fromHtml(content, imageGetter, null));
		}
		
		
		
		// Same error-review restore as in the other layouts, done before the text box is filled.
		if (doExamType.equals("doErrorExam")&& doModeType.equals("doExam")) {
			// 错题回顾时从 errorAnswerMap 回显答案
			Iterator<?> it = errorAnswerMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				Object key = entry.getKey();
				Object value = entry.getValue();
				if (key.equals(String.valueOf(exams.get(postion).getExamID()))) {
					exams.get(postion).setUserAnswer((String) value);
				}
			}
		}
		if (exams.get(postion).getUserAnswer() != null && exams.get(postion).getUserAnswer().length() != 0) {
			// datainit empties the text box before calling this method, so a question without a
			// saved answer shows an empty box.
			exam_answerEditText.setText(exams.get(postion).getUserAnswer());
		}
		
		//为每个ListView动态添加子项
	    if (exams.get(postion).getLinkExamList() != null) {
	        if (exams.get(postion).getLinkExamList().size() > 0) {
	            exam_ListView3.setVisibility(View.VISIBLE);// 作为开关
	            LinkExamAdapter linkAdapter = new LinkExamAdapter(QuestionDoMyPracticeActivity.this, exams.get(postion).getLinkExamList(), doModeType, ScreenH, ScreenW);
	            bindLinearLayout(linkAdapter, exam_ListView3);
	        } else if (exams.get(postion).getLinkExamList().size() == 0) {
	            exam_ListView3.setVisibility(View.GONE);// 作为开关
	        }
	    } else {
	        exam_ListView3.setVisibility(View.GONE);
	    }

		myAnswerTextView3.setText(exams.get(postion).getUserAnswer());
		sysAnswerTextView3.setText(exams.get(postion).getSysAnswer());
		URLImageParser imageGetter = new URLImageParser(exam_analysisTextView3, exams.get(postion).getAnalysis(), context,ScreenH, ScreenW);
		exam_analysisTextView3.setText(Html.fromHtml(exams.get(postion).getAnalysis(), imageGetter, null));
	}
	
	/**数据初始化,做题框*/
	private void mode4dataInit(){
		
		doexam_mode1.setVisibility(View.GONE);
		doexam_mode2.setVisibility(View.GONE);
		doexam_mode3.setVisibility(View.GONE);
		doexam_mode4.setVisibility(View.VISIBLE);
		
		
		// Same numbering rule as the multi-choice and essay layouts, but without audio handling.
		if (doExamType.equals("doExercise") || doExamType.equals("doModuleExam")) {
			URLImageParser imageGetter = new URLImageParser(exam_Content4,(postion + 1) + "、" + exams.get(postion).getContent(),context, ScreenH, ScreenW);
			exam_Content4.setText(Html.fromHtml((postion + 1) + "、"+ exams.get(postion).getContent(), imageGetter, null));
		} else if (doExamType.equals("doExam")) {
			URLImageParser imageGetter = new URLImageParser(exam_Content4, exams.get(postion).getOrderId() + "、"+ exams.get(postion).getContent(), context, ScreenH,ScreenW);
			exam_Content4.setText(Html.fromHtml(exams.get(postion).getOrderId() + "、"+ exams.get(postion).getContent(), imageGetter, null));
		} else {
			URLImageParser imageGetter = new URLImageParser(exam_Content4,exams.get(postion).getContent(), context, ScreenH,ScreenW);
			exam_Content4.setText(Html.fromHtml(exams.get(postion).getContent(), imageGetter, null));
		}
		
		//为每个ListView动态添加子项
		if (exams.get(postion).getLinkExamList() != null) {
			if (exams.get(postion).getLinkExamList().size() > 0) {
				exam_ListView4.setVisibility(View.VISIBLE); // 作为开关
				LinkExamAdapter linkAdapter = new LinkExamAdapter(QuestionDoMyPracticeActivity.this, exams.get(postion)
						.getLinkExamList(), doModeType, ScreenH, ScreenW);
				bindLinearLayout(linkAdapter, exam_ListView4);
			} else {
				exam_ListView4.setVisibility(View.GONE);// 作为开关

				// Error-review answers are restored only for number questions whose linked list
				// exists but is empty.
				if (doExamType.equals("doErrorExam")&& doModeType.equals("doExam")) {
					Iterator<?> it = errorAnswerMap.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						Object key = entry.getKey();
						Object value = entry.getValue();
						if (key.equals(String .valueOf(exams.get(postion).getExamID()))) {
							exams.get(postion).setUserAnswer((String) value);
						}
					}
				}
				if (exams.get(postion).getUserAnswer() != null&& exams.get(postion).getUserAnswer().length() != 0) {
					Integer.parseInt(exams.get(postion).getUserAnswer());
					// These locals shadow the fields, so showing a saved answer does not change
					// the pending grid picks read by autoSaveUserAnswer.
					int decadeNum = 0;
					int theUnitNum = 0;
					
					// A two-character answer splits into tens and units, so "37" gives 3 and 7; a
					// one-character answer "7" gives tens 0 and units 7.
					if (exams.get(postion).getUserAnswer().length() == 2) {
						 decadeNum = Integer.parseInt(String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[0]));
						 theUnitNum = Integer.parseInt(String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[1]));
					} else if (exams.get(postion).getUserAnswer().length()==1) {
						theUnitNum = Integer.parseInt(String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[0]));
					}
					for (int i = 0; i < decadeNumGridView.getAdapter().getCount(); i++) {
						if (i == decadeNum) {
							decadeNumGridView.getAdapter().getView(i,null, null).setBackgroundResource(R.color.localbule);
						}

						if (i == theUnitNum) {
							theUnitNumGridView.getAdapter().getView(i,null, theUnitNumGridView)
									.setBackgroundResource(R.color.localbule);
						}
					}
				}
			}
		} else {
			exam_ListView4.setVisibility(View.GONE);
			//非连带题,直接加载用户之前做过记录,用户答案显示用户之前
			if (exams.get(postion).getUserAnswer() != null&& exams.get(postion).getUserAnswer().length() != 0) {
				Integer.parseInt(exams.get(postion).getUserAnswer());
				int decadeNum = 0;
				int theUnitNum = 0;
				
				if (exams.get(postion).getUserAnswer().length() == 2) {
					 decadeNum = Integer.parseInt(String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[0]));
					 theUnitNum = Integer.parseInt(String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[1]));
				} else if (exams.get(postion).getUserAnswer().length()==1) {
					theUnitNum = Integer.parseInt(String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[0]));
				}
				for (int i = 0; i < decadeNumGridView.getAdapter().getCount(); i++) {
					if (i == decadeNum) {
						decadeNumGridView.getAdapter().getView(i,null, null).setBackgroundResource(R.color.localbule);
					}

					if (i == theUnitNum) {
						theUnitNumGridView.getAdapter().getView(i,null, theUnitNumGridView)
								.setBackgroundResource(R.color.localbule);
					}
				}
			}
			
		}
		
		
		// Shown unformatted, for example "37" for a number question.
		myAnswerTextView4.setText(exams.get(postion).getUserAnswer());
		sysAnswerTextView4.setText(exams.get(postion).getSysAnswer());
		URLImageParser imageGetter = new URLImageParser(exam_analysisTextView4,exams.get(postion).getAnalysis(), context, ScreenH, ScreenW);
		exam_analysisTextView4.setText(Html.fromHtml(exams.get(postion).getAnalysis(), imageGetter, null));
		
		
	}
	
	

	// 返回已做过练习数
	private int getDoneExerciseNum() {
		// Counts questions with a non-empty answer; for example, 3 answered out of 10 gives 3.
		int doneNum = 0;
		for (Exam exam : exams) {
			if (exam.getUserAnswer() != null && !exam.getUserAnswer().equals("")) {
				doneNum++;
			}
		}
		return doneNum;
	}

	// 返回已做过正确率练习数
	private int getDoRExerciseNum() {
		// Counts answered questions whose answer string equals the key exactly, so "A,C" does not
		// match "C,A".
		int doRNum = 0;
		for (Exam exam : exams) {
			if (exam.getUserAnswer() != null && !exam.getUserAnswer().equals("")) {
				if (exam.getUserAnswer().equals(exam.getSysAnswer())) {
					doRNum++;
				}
			}
		}
		return doRNum;
	}
	
	

	/** 为每个ListView动态添加子项 **/
	private void bindLinearLayout(LinkExamAdapter adapter, LinearLayout exam_ListView) {
		// Inflates each adapter row and appends it at its index; callers clear the container
		// first, or rows from the previous question would remain.
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View v = adapter.getView(i, null, null);
			exam_ListView.addView(v, i);//这里动态加载数据
		}
		
		Log.v("countTAG", "" + count);
	}

	
	
	// 数据初始化
	private void datainit() {
		
		// Button states are set first because they depend only on postion and the list size.
		ActionBtnInit();
		clickDirection = 0;// Tag重置
		// 数据解析
		if (exams.size() == 0) {
			UniversalMethod.showNotify(this, R.id.dolayout, Toast.LENGTH_SHORT, "取得数据失败!");// 学员提示信息
		} else {
			// Keeps postion valid after deletions or an out-of-range start; for example, with 2
			// questions left and postion 2 it becomes 1.
			if (postion >= exams.size()) {
				postion = exams.size() - 1;
			}
			
			if( doExamType.equals("doErrorExam") ){
				examTitle_TextView.setText(this.getResources().getString(R.string.errorQuesitionStr));
				examTypeTextView.setText(UniversalMethod.getExamTypeStr(Integer.parseInt(exams.get(postion).getExamTypeName())));
			}
			
			myAnswerTextView.setText(exams.get(postion).getUserAnswer());
			if (exams.get(postion).getFavFlag() == 0) {
				favoriteBtn.setImageResource(R.drawable.exam_favorite_img);
			}else if(exams.get(postion).getFavFlag() == 1){

				favoriteBtn.setImageResource(R.drawable.exam_favorited_img);
			}
			
			// Two-option questions show their key and answer as wrong/right for "0"/"1"; anything
			// else shows blank.
			if(exams.get(postion).getSelectNum() ==2){
				if(exams.get(postion).getSysAnswer().equals("0")){
					sysAnswerTextView.setText("错");
				}else if(exams.get(postion).getSysAnswer().equals("1")){
					sysAnswerTextView.setText("对");
				}else{
					sysAnswerTextView.setText("");
				}
				if(exams.get(postion).getUserAnswer().equals("0")){
					myAnswerTextView.setText("错");
				}else if(exams.get(postion).getUserAnswer().equals("1")){
					myAnswerTextView.setText("对");
				}else{
					myAnswerTextView.setText("");
				}
			}else{
				sysAnswerTextView.setText(exams.get(postion).getSysAnswer());
			}
			// Shows a 1-based position over the total, for example "3/10".
			serial_TextView.setText((postion + 1) + "/" + exams.size());
			URLImageParser imageGetter = new URLImageParser(exam_analysisTextView, exams.get(postion).getAnalysis(), context,ScreenH, ScreenW);
			exam_analysisTextView.setText(Html.fromHtml(exams.get(postion).getAnalysis(), imageGetter, null));
			
			// Review mode reveals every answer panel each time a question is drawn.
			if(doModeType.equals("lookExam")){
				exam_answer_layout.setVisibility(View.VISIBLE);
				exam_answer_layout1.setVisibility(View.VISIBLE);
				exam_answer_layout2.setVisibility(View.VISIBLE);
				exam_answer_layout3.setVisibility(View.VISIBLE);
				exam_answer_layout4.setVisibility(View.VISIBLE);
			}
			
			// Types 0, 1 and 4 use the radio layout, 2 and 3 checkboxes, 6 and 7 the text box, and
			// 5 the digit grids; any other type changes no layout.
			if (exams.get(postion).getExamType() == 1|| exams.get(postion).getExamType() == 0|| exams.get(postion).getExamType() == 4) {
				examOption.removeAllViews();
				// Linked sub-question rows from the previous question are removed because
				// bindLinearLayout only appends.
				if (exam_ListView1.getChildCount() > 0) {// 移除所有子控件
					exam_ListView1.removeAllViewsInLayout();
				}
				
				//式样1
				mode1dataInit();
			} else if (exams.get(postion).getExamType() == 2 || exams.get(postion).getExamType() == 3) {// 多选
				examOption2.removeAllViews();
				if (exam_ListView2.getChildCount() > 0) {// 移除所有子控件
					exam_ListView2.removeAllViewsInLayout();
				}
				
				mode2dataInit();
			} else if (exams.get(postion).getExamType() == 6 || exams.get(postion).getExamType() == 7) {// 问答
				exam_answerEditText.setText("");
				if (exam_ListView3.getChildCount() > 0) {// 移除所有子控件
					exam_ListView3.removeAllViewsInLayout();
				}
				
				//式样3
				mode3dataInit();
			} else if (exams.get(postion).getExamType() == 5) {// 做题框
				
				// New adapters clear the highlights left by the previous number question.
				Question_optionAdapter optionAdapter = new Question_optionAdapter(this);
				decadeNumGridView.setAdapter(optionAdapter);
				theUnitNumGridView.setAdapter(optionAdapter);
				
				
				if (exam_ListView4.getChildCount() > 0) {// 移除所有子控件
					exam_ListView4.removeAllViewsInLayout();
				}
				
				//式样4
				mode4dataInit();
			}
		
		}
	}
	
	// 按钮初始化
	private void ActionBtnInit() {
		// In doExam mode, previous and next are disabled only at the list ends when the matching
		// neighbour rules ID is 0.
		if (doExamType.equals("doExam")) {

			if (postion == 0 && lastRulesId == 0) {
				previousBtn.setEnabled(false);
			} else {
				previousBtn.setEnabled(true);
			}
			if (postion == exams.size() - 1 && nextRulesId == 0) {
				nextBtn.setEnabled(false);
			} else {
				nextBtn.setEnabled(true);
			}
		} else if (doExamType.equals("doExercise")|| doExamType.equals("doModuleExam") || doExamType.equals("doModuleDailyPractice")) {// 按钮初始化
			// 顺序练习
			if (postion == 0) {
				previousBtn.setEnabled(false);
			} else {
				previousBtn.setEnabled(true);
			}
		} else if (doExamType.equals("doRecordExam")) {
			// Previous stays enabled in record mode when more questions exist than are loaded or a
			// later page is shown, even at index 0.
			if ((postion != 0 || examCount > exams.size() || pageNumber > 1)) {
				previousBtn.setEnabled(true);
			} else {
				previousBtn.setEnabled(false);
			}
		} else if (doExamType.equals("doErrorExam")) {// 错题
		}
	}

	/** 应用动画效果 上翻页 **/
	private void skipPreviousAnimation() {
		// Slides the content in from one full width to the left over 200 ms, then holds the final
		// position.
		TranslateAnimation tran = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0);// 移动动画
		tran.setDuration(200);
		tran.setFillAfter(true);// 动画执行完后保持最后状态
		examContentLayout.startAnimation(tran);
	}

	// 应用动画效果 翻下页
	private void skipNextAnimation() {
		// Mirror of the previous-page slide, entering from the right.
		TranslateAnimation tran = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0);
		tran.setDuration(200);
		tran.setFillAfter(true);
		examContentLayout.startAnimation(tran);
	}

	/**自动保存答案  其他类型为选择器即时更新  多选题、问答题和做题框采用其他方式 **/
	private boolean autoSaveUserAnswer() {
		// Reads the current input into the Exam before leaving the question; review mode and an
		// empty list skip this. Radio types are not handled because their listeners already saved.
		if(exams.size()>0 && !doModeType.equals("lookExam")){
			String userAnswer = "";
			int type = exams.get(postion).getExamType();
			if (type == 6 || type == 7) {// 有输入框的题目,即问答题
				userAnswer = exam_answerEditText.getText().toString();
			}
			if (type == 2 || type == 3) {
				StringBuffer thisAnswerStrBuf = new StringBuffer();
				int index = exams.get(postion).getSelectNum();
				// SelectNum 0 is treated as four boxes, so up to A to D are scanned.
				if(index == 0)  index = 4;
				for (int i = 0; i < index; i++) {
					CheckBox checkBox = (CheckBox) examOption2.getChildAt(i);
					if (checkBox != null && checkBox.isChecked()) {
						// 65 is 'A', so checked boxes 0 and 2 build "A,C," and the trailing comma
						// is then cut.
						thisAnswerStrBuf.append((char) (i + 65));
						thisAnswerStrBuf.append(",");
					}
				}
				userAnswer = thisAnswerStrBuf.toString();
				if(userAnswer.length()>0)
					userAnswer = userAnswer.substring(0,userAnswer.length() - 1);
			}
			if (type == 5 && (decadeNum >= 0 || theUnitNum >= 0)) {// 做题框: 十位、个位
				// A missing digit counts as 0: tens 3 with no units pick gives 30, and units 7
				// with no tens pick gives 7.
				userAnswer = String.valueOf(Math.max(decadeNum, 0) * 10 + Math.max(theUnitNum, 0));
				decadeNum = -1;
				theUnitNum = -1;
			}
			if (!userAnswer.equals(exams.get(postion).getUserAnswer())) {
				// Number questions store only when a digit was picked, so an unanswered grid keeps
				// the old answer.
				if (type == 2 || type == 3 || type == 6 || type == 7 || (type == 5 && userAnswer.length() > 0)) {
					exams.get(postion).setUserAnswer(userAnswer);
				}
			}
		}
		// Returns false in every case, so the page-turn branches in both callers always run.
		return false;
	}

	// 上个问题
	private void skipToprevious() {
		// Any playing clip is stopped before the page changes, so audio and its animation do not
		// run on the next question.
		if(animation != null && animation.isRunning()){
			player.stop();
			player = null;
			animation.stop();
			nowSounds.setBackgroundResource(R.drawable.ex_sound_nomal);
			nowSounds = null;
		}
		// 上翻页
		clickDirection = 1;
		if (!autoSaveUserAnswer()) {
			contentScrollView.fullScroll(ScrollView.FOCUS_UP);
			
			if(exams.size()>0 ){
				if (postion > 0) {
					// An empty listener replaces the saving one before redrawing, so clearing the
					// radio group cannot write "" into the newly selected question.
					examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
						}
					});
					postion = postion - 1;

					datainit();
					skipPreviousAnimation();
				} else {
					UniversalMethod.showNotify(this, R.id.dolayout, Toast.LENGTH_SHORT,"已经是第一题了");
				} 
			}
		}
	}
	
	// 下一个
	private void skipToNext() {
		if(animation != null && animation.isRunning()){
			player.stop();
			player = null;
			animation.stop();
			nowSounds.setBackgroundResource(R.drawable.ex_sound_nomal);
			nowSounds = null;
		}
		// 下翻页
		clickDirection = 2;

		if (!autoSaveUserAnswer()) {
			contentScrollView.fullScroll(ScrollView.FOCUS_UP);
			if(exams.size()>0 ){
				if (postion < exams.size() - 1) {
					examOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
						}
					});
					// Advances before datainit so the redraw reads the next question.
					postion = postion + 1;
					datainit();
					skipNextAnimation();
				} else {
					UniversalMethod.showNotify(this, R.id.dolayout, Toast.LENGTH_SHORT,"已经是最后一题了");
				}
			}
		}
	}

	// 滑动事件处理
	@SuppressWarnings("deprecation")
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/***
	 * 用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发
	 * 
	 * @param e1
	 *            第1个ACTION_DOWN MotionEvent
	 * @param e2
	 *            最后一个ACTION_MOVE MotionEvent
	 * @param velocityX
	 *            X轴上的移动速度，像素/秒
	 * @param velocityY
	 *            Y轴上的移动速度，像素/秒
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling turns the page only when it is at least as horizontal as vertical and longer
		// than a quarter of the screen width.
		if (e1 != null && e2 != null) {
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();
			if (!(Math.abs(x) < Math.abs(y))) {
				// Integer division: a 720-pixel width gives 180, so a swipe 200 px left goes to
				// the next question and 200 px right goes to the previous one.
				float x_limit = ScreenW / 4;
				if (x > x_limit || x < -x_limit) {
					if (x < 0) {
						skipToNext();
					} else if (x > 0) {
						skipToprevious();
					}
				}

			}

		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	// 按住屏幕，并拖动，由1个MotionEvent ACTION_DOWN, 多个ACTION_MOVE触发
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	// 按住屏幕,执行时间超过瞬间，由ACTION_DOWN触发，长久不松开，但是又没有拖动
	@Override
	public void onShowPress(MotionEvent e) {
	}

	// 轻触屏幕后抬起
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// KEYCODE_BACK

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press closes the screen; auto-repeat events from a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			this.finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		return false;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 页面通用快捷键
		case R.id.exitExamImgBtn:
			this.finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		case R.id.selectTopicId_ImgBtn: // 删除错题
			// Builds "examId[-]0[-]orderId[|]" and cuts the last three characters, so exam 12 with
			// order 5 gives "12[-]0[-]5".
			StringBuffer type = new StringBuffer();
			type.append(exams.get(postion).getExamID());
			type.append("[-]");
			type.append("0");
			type.append("[-]");
			type.append(exams.get(postion).getOrderId());
			type.append("[|]");
			type.delete(type.length() - 3, type.length());
			vDialog.show();
			// The string is URL-encoded before the delete thread receives it; delHandler handles
			// success and errorHandler handles failure.
			new DeleLoadingThread(this, URLEncoder.encode(type.toString()),delHandler, errorHandler, reLoadHandler).start();
			break;

		case R.id.previousBtn:// 上一道
			skipToprevious();
			break;
		case R.id.favoriteBtn:// 收藏
			// An unmarked question opens the folder chooser; a marked one is unmarked through
			// DelFavoriteThread, and runFlag stays set until a handler clears it.
			if (!runFlag) {
				if(exams.size() > postion){
					if (exams.get(postion).getFavFlag() == 0) {
						// 这里有个弹窗，选择不同的收藏夹
						initPreviousPopupWindow();
						WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
						// Anchors the chooser at the bottom-left, offset by one ninth of the
						// screen width and 70 pixels up.
						previousWindow.showAtLocation(favoriteBtn, Gravity.BOTTOM|Gravity.LEFT, wm.getDefaultDisplay().getWidth() / 9, 70);
					} else {
						runFlag = true;
						DelFavoriteThread delFavoriteThread = new DelFavoriteThread(exams.get(postion).getExamID(), this, userName, userPwd, delfavoriteHandler, errorHandler,reLoadHandler);
						delFavoriteThread.start();
					}
				}else{
					UniversalMethod.showNotify(this, R.id.dolayout, Toast.LENGTH_SHORT, "数据错误!");
					runFlag = false;
				}
			}
			break;
		case R.id.answerBtn:// 作答
			if (!runFlag) {
				runFlag = true;
				// Outside real exams, the button toggles all five answer panels, using the shared
				// panel's visibility to decide the direction.
				if (!doExamType.equals("doExam")) {
					if (exam_answer_layout.getVisibility() == View.GONE) {
						exam_answer_layout.setVisibility(View.VISIBLE);
						exam_answer_layout1.setVisibility(View.VISIBLE);
						exam_answer_layout2.setVisibility(View.VISIBLE);
						exam_answer_layout3.setVisibility(View.VISIBLE);
						exam_answer_layout4.setVisibility(View.VISIBLE);
						
					} else {
						exam_answer_layout1.setVisibility(View.GONE);
						exam_answer_layout.setVisibility(View.GONE);
						exam_answer_layout2.setVisibility(View.GONE);
						exam_answer_layout3.setVisibility(View.GONE);
						exam_answer_layout4.setVisibility(View.GONE);
						
					}
				}
				runFlag = false;
			}
			break;
		case R.id.nextBtn:// 下一道
			skipToNext();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Passed to the re-login helper and worker threads as a callback target; it handles no
	 * messages itself.
	 */
	Handler reLoadHandler = new Handler() {};

	// 计时显示
	Handler timerHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Formats seconds as mm:ss: 125 gives "02:05" and 754 gives "12:34"; a negative value
			// such as -5 fails both checks and shows "00:00".
			newSeconds = msg.getData().getInt("newSeconds");
			String MinStr = "00";
			String SecStr = "00";
			if ((newSeconds / 60) >= 10) {
				MinStr = String.valueOf(newSeconds / 60);
			} else if (newSeconds / 60 >= 0 && (newSeconds / 60) < 10) {
				MinStr = "0" + String.valueOf(newSeconds / 60);
			}
			if (newSeconds % 60 >= 10) {
				SecStr = String.valueOf(newSeconds % 60);
			} else if (newSeconds % 60 >= 0 && (newSeconds % 60) < 10) {
				SecStr = "0" + String.valueOf(newSeconds % 60);
			}
			String timerText = MinStr + ":" + SecStr;
			timecount_down_TextView.setText(timerText);
		}
	};

	//播放器结束监听
	private Player.OnStopListener onStopListener = new Player.OnStopListener() {
		@Override
		public void onStop() {
			// Resets the sound icon when playback ends on its own.
			animation.stop();
			nowSounds.setBackgroundResource(R.drawable.ex_sound_nomal);
		}
	};
	
	Handler loading2errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the progress dialog before showing the error text from the message.
			vDialog.cancel();
			errorMsg = msg.getData().getString("errorMsg");
			UniversalMethod.showNotify(QuestionDoMyPracticeActivity.this,R.id.dolayout, Toast.LENGTH_SHORT, errorMsg);
		}
	};
	

	Handler addfavoriteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			errorMsg = msg.getData().getString("errorMsg");
			UniversalMethod.showNotify(QuestionDoMyPracticeActivity.this,R.id.dolayout, Toast.LENGTH_SHORT, errorMsg);
			// Marks the button as favourited and allows new favourite taps.
			favoriteBtn.setImageResource(R.drawable.exam_favorited_img);
			runFlag = false;
		}
	};

	Handler delHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (vDialog != null) {
				vDialog.cancel();
			}
			errorMsg = msg.getData().getString("errorMsg");

			// Deleting the last remaining question only removes this group from the list screen's
			// adapter; otherwise the question leaves both parallel lists and the next one at the
			// same index is drawn.
			if (listitem.size() == 1) {
				QuestionMyPracticeActivity.questlistadapter.removeItem(RulesId);
			} else {
				listitem.remove(postion);
				QuestionMyPracticeActivity.questlistadapter .setArrayList(listitem);
				exams.remove(postion);
				// Detaching the radio listener keeps the redraw from saving into the question that
				// moves into this index.
				examOption.setOnCheckedChangeListener(null);
				datainit();
			}
			QuestionMyPracticeActivity.questlistadapter.notifyDataSetChanged();
			UniversalMethod.showNotify(QuestionDoMyPracticeActivity.this,R.id.dolayout, Toast.LENGTH_SHORT, errorMsg);
		}
	};

	Handler delfavoriteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			delFlg = true;
			// Clears the flag on the current question so the next tap adds rather than removes.
			exams.get(postion).setFavFlag(0);
			errorMsg = msg.getData().getString("errorMsg");
			UniversalMethod.showNotify(QuestionDoMyPracticeActivity.this,R.id.dolayout, Toast.LENGTH_SHORT, errorMsg);// 学员提示信息
			favoriteBtn.setImageResource(R.drawable.exam_favorite_img);
			runFlag = false;
		}
	};

	Handler FavAddDelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// State 0 means the request succeeded: actionMode 0 adds the folder name and ID,
			// otherwise the name is removed, and optionList is rebuilt so both popups see the
			// change.
			int actionMode = msg.getData().getInt("actionMode", 0);
			int userFavId = msg.getData().getInt("userFavId", 0);
			String userFavName = msg.getData().getString("userFavName");
			int state = msg.getData().getInt("state", 1);
			if (state == 0) {
				if (actionMode == 0) {
					favListMap.put(userFavName, String.valueOf(userFavId));
				} else {
					favListMap.remove(userFavName);
				}
				optionList = favListMap.keySet().toArray(new String[0]);
			}
			// Shows errorMsg, which the worker thread set in the shared field before posting.
			UniversalMethod.showNotify(QuestionDoMyPracticeActivity.this, R.id.dolayout, Toast.LENGTH_SHORT, errorMsg);
		}
	};

	Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			vDialog.cancel();
			examContentLayout.setVisibility(View.VISIBLE);
			runFlag = false;
			errorType = msg.getData().getString("errorType");
			errorMsg = msg.getData().getString("errorMsg");

			// In module-exam mode a failure to read questions is replaced with advice to change
			// the filter settings.
			if (doExamType.equals("doModuleExam") && errorMsg.equals("读取试题失败")) {
				errorMsg = "根据您的筛选条件已经找不到试题了，请点击“设置筛选器”重新设置筛选条件.";
			}
			if (errorType != null && errorType != "") {
				UniversalMethod.showNotify(QuestionDoMyPracticeActivity.this, R.id.dolayout, Toast.LENGTH_SHORT,errorMsg);
			} else {
				UniversalMethod.showNotify(QuestionDoMyPracticeActivity.this, R.id.dolayout, Toast.LENGTH_SHORT, errorMsg);// 学员提示信息
			}
		}
	};

	/** 数据处理(5) **/
	Handler disposeSubmitHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Clears the pending grid picks, records the answer for error review, then continues
			// in the direction the user asked for.
			decadeNum = -1;
			theUnitNum = -1;
			vDialog.cancel();
			errorMsg = msg.getData().getString("errorMsg");
			if (doExamType.equals("doErrorExam") && doModeType.equals("doExam")) {// 错题回顾下一个
				errorAnswerMap.put(String.valueOf(exams.get(postion).getExamID()), exams.get(postion).getUserAnswer());
			}
			// autoNext also moves forward when no previous-page request is pending.
			if (clickDirection == 1 ) {
				skipToprevious();
			} else if (clickDirection == 2 || autoNext) {
				skipToNext();
			}
		}
	};

	/** 加载收藏夹列表 **/
	private class FavDataLoadingThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Runs off the UI thread and adds the user's own folders after the two fixed ones in
			// favListMap.
			String jsonStr = getJsonStrFromNet();
			getDataFromJsonStr(jsonStr);
		}

		/** 从网络上获取一个字符串 **/
		private String getJsonStrFromNet() {
			StringBuffer urlBuffer = new StringBuffer("http://wx.example/search/api/chapter/");
			urlBuffer.append("getFavClass");
			HttpClients vhttps = new HttpClients(QuestionDoMyPracticeActivity.this);
			String resut = vhttps.doGet(urlBuffer.toString());
			vhttps.shutDownClient();
			return resut;
		}

		/** 从Json格式字符串中获取数据 **/
		private void getDataFromJsonStr(String jsonStr) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				int isOk = jsonObject.optInt("S");
                // S = 1 gives the folder list; S = 2 means the session has expired.
                if(isOk == 1){
                    JSONArray jsonArray = jsonObject.optJSONArray("List");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        favListMap.put(jsonObject2.getString("favName"), jsonObject2.getString("id"));
                    }
                }else if(isOk == 2){
					// Logs in again with the stored user name and password and, if that succeeds,
					// repeats the fetch and parse.
					String url = "http://wx.example/search/api/chapter/Login?userName="+ URLEncoder.encode(userName, "UTF-8") + "&pwd=" + userPwd;
					if (HttpClients.NetLoginAgain(url, reLoadHandler, 0, QuestionDoMyPracticeActivity.this)) {
						getDataFromJsonStr(getJsonStrFromNet());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 添加或删除自定义收藏夹 */
	private class FavAddDelLoadingThread extends Thread {
		private String userFavName;
		private int userFavId;
		/**
		 * 0 adds a folder named userFavName under classId; 1 deletes the folder userFavId.
		 */
		private int actionMode; // 0 addUserFav 1 delUserFav

		public FavAddDelLoadingThread(int actionMode, String userFavName,int userFavId) {
			this.actionMode = actionMode;
			this.userFavId = userFavId;
			this.userFavName = userFavName;
		}

		@Override
		public void run() {
			super.run();
			if (UniversalMethod.checkNet(context)) {
				String jsonStr = getJsonStrFromNet();
				if (UniversalMethod.IsConOk(jsonStr)) {
					getDataFromJsonStr(jsonStr);
					// isOk was set by getDataFromJsonStr just above, so the reported state follows
					// this response.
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

		/** 从网络上获取一个字符串 **/
		private String getJsonStrFromNet() {
			StringBuffer urlBuffer = new StringBuffer("http://wx.example/search/api/chapter/");
			// The add request carries the folder name unencoded; the delete request carries only
			// the numeric ID.
			if (actionMode == 0) {
				urlBuffer.append("addUserFav");
				urlBuffer.append("?classId=");
				urlBuffer.append(classId);
				urlBuffer.append("&userFavName=");
				urlBuffer.append(userFavName);
			} else {
				urlBuffer.append("delUserFav");
				urlBuffer.append("?userFavId=");
				urlBuffer.append(userFavId);
			}
			HttpClients vhttps = new HttpClients(QuestionDoMyPracticeActivity.this);
			String reust = vhttps.doGet(urlBuffer.toString());
			vhttps.shutDownClient();
			return reust;
		}

		/** 从Json格式字符串中获取数据 **/
		private void getDataFromJsonStr(String jsonStr) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				isOk = jsonObject.optInt("S");
				errorMsg = jsonObject.optString("msg");
				if (isOk == 1) {
					if (actionMode == 0) {
						JSONArray jsonArray = jsonObject.getJSONArray("List");
						for (int i = 0; i < jsonArray.length(); i++) {
							// On add, the last ID in the returned list becomes the new folder's ID
							// and is sent with the success message.
							userFavId = jsonArray.getJSONObject(i).getInt("ID");
						}
					}
				} else if (isOk == 2) {
					// Same re-login and retry as in FavDataLoadingThread.
					String url = "http://wx.example/search/api/chapter/Login?userName="+ URLEncoder.encode(userName, "UTF-8") + "&pwd=" + userPwd;
					if (HttpClients.NetLoginAgain(url, reLoadHandler, 0, QuestionDoMyPracticeActivity.this)) {
						getDataFromJsonStr(getJsonStrFromNet());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 初始化收藏夹自定义列表
	private void initPreviousPopupWindow() {

		// The chooser is built once and reused; its adapter reads the optionList field on each
		// call, so later folder changes still appear.
		if (previousWindow == null) {
			optionList = favListMap.keySet().toArray(new String[0]);
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.question_previous_window, null);
			ListView listView = (ListView) layout.findViewById(R.id.question_previous_listView);
			listView.setAdapter(new BaseAdapter() {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.previous_item, null);
					TextView textView = (TextView) layout.findViewById(R.id.prvious_textView);
					// Row 0 opens the custom-folder editor, and row n shows optionList[n - 1].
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
						int favTypeId = 1;
						int userFavId = 0;
						// Row 1 is the default favourites folder (type 1), row 2 the error folder
						// (type 2), and later rows pass the user folder's ID from favListMap.
						if (position == 2) {
							favTypeId = 2;
						}
						if (position > 2) {
							userFavId = Integer.valueOf(favListMap.get(optionList[position - 1]));
						}
						runFlag = true;
						AddfavoriteThread addfavoriteThread = new AddfavoriteThread(exams.get(postion).getExamID(), QuestionDoMyPracticeActivity.this, favTypeId, userFavId, postion, exams, addfavoriteHandler, errorHandler);
						addfavoriteThread.start();
						previousWindow.dismiss();
					}
				}
			});
			// More than four folders cap the list height at half the screen width so the list
			// scrolls.
			if (optionList.length > 4) {
				listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, wm.getDefaultDisplay().getWidth() / 2));
			}
			int width = wm.getDefaultDisplay().getWidth() / 3;
			previousWindow = new PopupWindow(layout, width, LayoutParams.WRAP_CONTENT);
			// A background drawable is set so touches outside the popup can dismiss it.
			previousWindow.setBackgroundDrawable(new BitmapDrawable());
			previousWindow.setOutsideTouchable(true);
			previousWindow.setTouchable(true);
			previousWindow.setFocusable(true);
		}
	}

	// 收藏框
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
				// One input row plus every user folder: the two fixed entries are not listed, so
				// four entries give three rows.
				return optionList.length - 1;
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
					// The new-folder name is limited to 10 characters.
					editView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
					imageView.setImageResource(R.drawable.tk_zt_pop_add_btn_selector);
				} else {
					// Row p shows optionList[p + 1], skipping the two fixed folders; with [fav,
					// error, A, B], row 1 shows A and row 2 shows B.
					editView.setText(optionList[position + 1]);
					editView.setBackgroundResource(R.drawable.tk_zt_pop_btn1);
					imageView.setImageResource(R.drawable.tk_zt_pop_del_btn_selector);
					editView.setEnabled(false);
				}
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Adds only a name that is not blank after trimming; a delete looks up the
						// folder ID by the displayed name.
						String userFavName = editView.getEditableText().toString();
						if (position == 0) {
							if (!"".equals(userFavName.trim())) {
								addPopupWindow.dismiss();
								new FavAddDelLoadingThread(0, userFavName.trim(), 0).start();
							}
						} else {
							addPopupWindow.dismiss();
							new FavAddDelLoadingThread(1, userFavName, Integer.valueOf(favListMap.get(userFavName))).start();
						}
					}
				});
				return layout;
			}
		});
		WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
		// More than three entries cap the list height at half the screen width.
		if (optionList.length > 3) {
			listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, wm.getDefaultDisplay().getWidth() / 2));
		}
		addPopupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		addPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		addPopupWindow.setOutsideTouchable(true);
		addPopupWindow.setTouchable(true);
		addPopupWindow.setFocusable(true);
		addPopupWindow.showAtLocation(view, Gravity.FILL, 0, 0);
	}

	/**
	 * 数字时间码 [1] 根据开始时间初始化起始秒，和最终结束秒数
	 * [2]定义定时器动态設定显示text，直至考试结束时调用该定时器
	 * */
	class TimerThread extends Thread {

		/**
		 * Exam length in minutes, copied so the loop can test it without the activity field.
		 */
		private int examTime;

		public TimerThread(int examTime) {
			this.examTime = examTime;
		}

		@Override
		public void run() {
			super.run();
			while (true) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
				Date newDate = new Date();
				// Elapsed seconds are the current seconds since midnight minus startSeconds.
				int nowSeconds = newDate.getHours() * 60 * 60 + newDate.getMinutes() * 60 + newDate.getSeconds();
				int newSeconds = nowSeconds - startSeconds;

				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("newSeconds", newSeconds);
				message.setData(bundle);
				timerHandler.sendMessage(message);
				// 考试时根据考试时长判断考试状态
				if (examTime != 0 && newSeconds >= examTime * 60) {
					break;
				}

			}
		}
	}
}
