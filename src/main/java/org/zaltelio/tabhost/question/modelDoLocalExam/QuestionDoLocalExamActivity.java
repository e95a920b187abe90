/*
 * Runs one answering session over a paper's questions held in a local database: it shows a
 * question, keeps the user's answer, and in a timed doExam run turns the answers into a score
 * report. onCreate reads the session settings from the intent and binds four layouts (radio
 * choice, multiple choice, text entry, two digit grids). It then starts LoadingThread, whose
 * loadingHandler calls datainit on the main thread once exams is filled, and TimerThread, which
 * posts elapsed seconds to timerHandler. datainit picks a layout by the current question's type
 * and fills it; buttons and horizontal flings move postion through skipToNext and skipToprevious,
 * which save the pending answer first. In doExam mode radio answers go to QuestionDao at once
 * through disposeSubmitAnswer, and other types are saved when the user leaves the question. Images
 * in question HTML come from a file cache through imageGetter, and a finished download by
 * LoadHtmlImgThread redraws the current question text.
 */
package org.zaltelio.tabhost.question.modelDoLocalExam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.zaltelio.dao.QuestionDao;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.main.TabHostActivity;
import org.zaltelio.tabhost.question.Adapter.Question_optionAdapter;
import org.zaltelio.tabhost.question.entity.LocalExam;
import org.zaltelio.tabhost.question.entity.QuestionSetEntity;
import org.zaltelio.tabhost.question.entity.ReportCard;
import org.zaltelio.util.ConectURL;
import org.zaltelio.util.UniversalMethod;

/**
 * Acts as its own click listener for the five toolbar buttons and its own gesture listener; only
 * onFling acts on gestures, and the other gesture callbacks return false or do nothing.
 */
public class QuestionDoLocalExamActivity extends Activity implements
		View.OnClickListener, GestureDetector.OnGestureListener {
	/**
	 * Assigned in onCreate; nothing in this class clears it.
	 */
	public static QuestionDoLocalExamActivity instance = null;
	
	private String paperId;// 试卷Id
	private String userName;// 用户名
	private String userPwd;// 密码
	private String nickName;
	private String paperName;// 试卷名称
	private int paperScore;// 试卷分数
	private int examNum;// 试卷总题目
	/**
	 * doModeType and doExamType come straight from the intent and are compared by calling equals
	 * on the field, so both extras must be present before onCreate binds any layout; values
	 * outside the listed ones skip every mode-specific branch.
	 */
	private String doModeType;// 宝典模式类型 lookExam--查看答案模式
								// doExam--答题模式
	private String doExamType;// 答题类型 doExercise -- 未完成
								// doErrorExam--错题重做 doModuleExam--章节习题
								// doExam--模拟考试

	private int examTime;// 考试时长
	
	/**
	 * Scroll container for the question area; its touch listener feeds the gesture detector, and
	 * each skip call scrolls it back to the top.
	 */
	private ScrollView contentScrollView;
	private LinearLayout doexam_mode1;
	private LinearLayout doexam_mode2;
	private LinearLayout doexam_mode3;
	private LinearLayout doexam_mode4;

	private LinearLayout examContentLayout;

	private Button exitExamImgBtn;// 退出考试
	private ImageButton previousBtn;// 上一题
	private ImageButton answerBtn;// 查看答案
	private ImageButton nextBtn;// 下一题

	private TextView timecount_down_TextView;// 计时
	private TextView examTitle_TextView;// 考试标题
	private TextView serial_TextView;// 题目序号
	private TextView examTypeTextView;// 题目类型
	private Button selectTopicId_ImgBtn;// 快跳

	private TextView exam_Content;// 题干部分
	private RadioGroup examOption;// 选项部分
	private LinearLayout exam_ListView1;// 关联题部分
	private LinearLayout exam_answer_layout1;// 答案解析部分
	private TextView sysAnswerTextView;// 系统答案
	private TextView myAnswerTextView;// 我的答案
	private TextView exam_analysisTextView;// 答案解析

	private TextView exam_Content2;// 题干部分
	private LinearLayout examOption2;// 选项部分
	private LinearLayout exam_ListView2;// 关联题部分
	private LinearLayout exam_answer_layout2;// 答案解析部分
	private TextView sysAnswerTextView2;// 系统答案
	private TextView myAnswerTextView2;// 我的答案
	private TextView exam_analysisTextView2;// 答案解析

	private TextView exam_Content3;// 题干部分
	private EditText exam_answerEditText;// 选项部分
	private LinearLayout exam_ListView3;// 关联题部分
	private LinearLayout exam_answer_layout3;// 答案解析部分
	private TextView sysAnswerTextView3;// 系统答案
	private TextView myAnswerTextView3;// 我的答案
	private TextView exam_analysisTextView3;// 答案解析

	private TextView exam_Content4;// 题干部分
	private GridView decadeNumGridView;//十位数选项
	private GridView theUnitNumGridView;//个位数选项
	private LinearLayout exam_ListView4;// 关联题部分
	private LinearLayout exam_answer_layout4;// 答案解析部分
	private TextView sysAnswerTextView4;// 系统答案
	private TextView myAnswerTextView4;// 我的答案
	private TextView exam_analysisTextView4;// 答案解析
	
	private LinearLayout exam_answer_layout;// 答案解析部分
	private Boolean selectTF = false;//快跳窗口出现判断
	private GestureDetector gestureDetector;// 手势接口
	/**
	 * Index into exams of the question on screen, read by every dataInit method as
	 * exams.get(postion). After onCreate it is changed only by the skip methods and by
	 * LoadingThread's clamp, so it stays within 0 to size-1 once the list is non-empty.
	 */
	private int postion = 0;// 当前考试序号
	/**
	 * Starts empty and is replaced by LoadingThread with the list from QuestionDao;
	 * autoSaveUserAnswer and the skip methods test for an empty list before indexing it.
	 */
	private List<LocalExam> exams = new ArrayList<LocalExam>();// 试题集合
	/**
	 * Copied from the user's settings record by LoadingThread (getIsQehuan() == 1); when true,
	 * disposeSubmitAnswer schedules a move to the next question after each successful save.
	 */
	private boolean autoNext;// 答题后自动切换下一题开关
	private int ScreenH;
	private int ScreenW;// 屏幕高宽
	/**
	 * decadeNum and theUnitNum hold the tapped cell positions of the two digit grids for type 5
	 * questions, with -1 meaning no cell tapped. datainit resets both to -1 when a type 5 question
	 * is shown, and autoSaveUserAnswer saves only once theUnitNum is set.
	 */
	private int decadeNum=-1;//十位数编码 0-9
	private int theUnitNum=-1;//个位数编码 0-9

	/**
	 * Seconds since midnight when the session began. A nonzero value from the intent is kept, and
	 * onClick forwards it to the directory activity, so timing can continue from an earlier start
	 * instead of restarting.
	 */
	private int startSeconds = 0;// 开始时间：当天秒数
	private Date startTime;
	/**
	 * Read from the intent; when it equals 1, LoadingThread deletes the stored answers for this
	 * paper before loading.
	 */
	private int completedTF = -1;//完成状态标记
	private String errorMsg;
	private TimerThread timerThread;

	/**
	 * Answers keyed by String.valueOf(examID). In doErrorExam with doModeType doExam, each
	 * dataInit method copies the matching value onto the current exam's user answer before it
	 * restores the on-screen selection.
	 */
	private Map<String, String> errorAnswerMap = new HashMap<String, String>();// 错误题集合

	/**
	 * Guards the answer button against re-entry. The toggle branches reset it to false; the submit
	 * branch leaves it true, so a second tap while the activity is finishing is ignored.
	 */
	private boolean runFlag = false;
	/**
	 * True only while a type 0, 1 or 4 question is shown, as set in datainit. The delayed runnable
	 * in disposeSubmitAnswer checks it, so automatic moves follow only a radio answer, not saves
	 * made while leaving other question types.
	 */
	private boolean isnext=false;
	
	/**
	 * Finishes on the first back key press (repeat count 0) with a slide animation, whatever
	 * doExamType is, and returns false for every key including that one.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		return false;
	}

	/**
	 * Interrupting the timer makes its sleep throw InterruptedException, which ends its loop.
	 * timerThread is created at the end of onCreate, so this relies on onCreate having got that
	 * far.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timerThread.interrupt();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_doexam_layout);

		instance = this;
		// All session settings come from the intent; doModeType and doExamType are used right away
		// by the mode init methods below, so they must be read first.
		Intent intent = this.getIntent();
		// 获取Intent参数
		userName = intent.getStringExtra("userName");
		userPwd = intent.getStringExtra("userPwd");
		nickName = intent.getStringExtra("nickName");
		paperId = intent.getStringExtra("paperId");// 试题Id
		paperName = intent.getStringExtra("paperName");// 试题名称
		paperScore = intent.getIntExtra("paperScore", 0);// 试题分数
		examNum = intent.getIntExtra("examCount", 0);// 试题数目
		doModeType = intent.getStringExtra("doModeType");// 宝典模式类型
															// lookExam--查看答案模式
															// doExam--答题模式
		doExamType = intent.getStringExtra("doExamType");// 答题类型
															// doExercise--未做
															// doErrorExam--错题重做
															// doModuleExam--章节习题
															// doExam--模拟考试
		examTime = intent.getIntExtra("examTime", 0);// 考试时间
		// Start index requested by the caller; LoadingThread lowers it to the last index when it
		// is past the end of the loaded list.
		postion = intent.getIntExtra("position", 0);// 当前位置序号
		selectTF = intent.getBooleanExtra("selectTF", false);// 快跳窗口出现判断
		startSeconds = intent.getIntExtra("startSeconds", 0);
		startTime = new Date();
		// Computes seconds since midnight from the deprecated Date getters: at 09:05:30 it is
		// 9*3600 + 5*60 + 30 = 32730. TimerThread subtracts this from the same measure each
		// second.
		if (startSeconds == 0) {// 如果startSeconds==0重新获取开始时间
			// 得到的是点击开始时的时间
			startSeconds = startTime.getHours() * 60 * 60
					+ startTime.getMinutes() * 60 + startTime.getSeconds();
		}
		completedTF = intent.getIntExtra("completedTF", -1);

		contentScrollView = (ScrollView) findViewById(R.id.ContentscrollView);
		exitExamImgBtn = (Button) findViewById(R.id.exitExamImgBtn);// 退出考试
		previousBtn = (ImageButton) findViewById(R.id.previousBtn);// 上一题
		answerBtn = (ImageButton) findViewById(R.id.answerBtn);// 查看答案
		nextBtn = (ImageButton) findViewById(R.id.nextBtn);
		examContentLayout = (LinearLayout) findViewById(R.id.examContentLayout);

		timecount_down_TextView = (TextView) findViewById(R.id.timecount_down_TextView);
		examTitle_TextView = (TextView) findViewById(R.id.examTitle_TextView);
		serial_TextView = (TextView) findViewById(R.id.serial_TextView);
		examTypeTextView = (TextView) findViewById(R.id.examTypeTextView);
		selectTopicId_ImgBtn = (Button) findViewById(R.id.selectTopicId_ImgBtn);

		// The activity is the detector's listener, and onFling takes its threshold from ScreenW.
		gestureDetector = new GestureDetector(this, this);// 滑动手势初始化
		// Asks the ScrollView's parents not to intercept its touch events.
		contentScrollView.requestDisallowInterceptTouchEvent(true);
		// Every touch is passed to gestureDetector and its result returned. onDown returns false,
		// so the down event is not consumed and the ScrollView keeps scrolling vertically, while a
		// horizontal fling still reaches onFling through this listener.
		contentScrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		// Binding all four layouts up front lets datainit switch between them by visibility alone;
		// each init also sets its answer panel's visibility from doModeType.
		mode1init();
		mode2init();
		mode3init();
		mode4init();

		answerinit();

		// ScreenW must be set before the first datainit, because option widths, image scaling and
		// the fling threshold all read it; datainit runs only after the loading thread posts back.
		getScreenSize();// 得到屏幕的宽高
		// Only a timed answering session (doExam in both fields) turns the answer button into a
		// submit button; onClick uses the same test to choose submitting over toggling the answer
		// panels.
		if (doExamType.equals("doExam") && doModeType.equals("doExam")) {
			answerBtn.setImageResource(R.drawable.exam_submit_img);
		}
		previousBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		answerBtn.setOnClickListener(this);
		exitExamImgBtn.setOnClickListener(this);
		selectTopicId_ImgBtn.setOnClickListener(this);

		// 后台执行，从本地数据库加载试卷习题列表及答案
		LoadingThread loadingThread = new LoadingThread(this, paperId);
		// Loading runs off the main thread; until loadingHandler fires, exams is empty and no
		// question is drawn.
		loadingThread.start();
		// Started alongside loading, so elapsed time counts from startSeconds even while questions
		// load.
		timerThread = new TimerThread(examTime);
		timerThread.start();

	}

	/**
	 * 
	 * @方法 :mode1init 单选、判断题数据显示部分
	 * @return void
	 */
	private void mode1init() {
		// The four init methods only bind views and set answer panel visibility; a doModeType
		// other than doExam or lookExam leaves the layout default. The shared my-answer,
		// system-answer and analysis views used by this layout are bound in answerinit.
		doexam_mode1 = (LinearLayout) findViewById(R.id.doexam_mode1layout);
		exam_Content = (TextView) findViewById(R.id.exam_Content);
		examOption = (RadioGroup) findViewById(R.id.examOption);
		exam_answer_layout1 = (LinearLayout) findViewById(R.id.exam_answer_layout1);

		exam_ListView1 = (LinearLayout) findViewById(R.id.exam_ListView1);

		if (doModeType.equals("doExam")) {
			// 如果doModeType模式是答题模式则将答案隐藏
			exam_answer_layout1.setVisibility(View.GONE);
		} else if (doModeType.equals("lookExam")) {
			// 如果doModeType模式是查看答案模式则将答案显示
			exam_answer_layout1.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @方法 :mode2init 多选、不定项数据显示部分
	 * @return void
	 */
	private void mode2init() {
		doexam_mode2 = (LinearLayout) findViewById(R.id.doexam_mode2layout);
		exam_Content2 = (TextView) findViewById(R.id.exam_Content2);
		examOption2 = (LinearLayout) findViewById(R.id.examOption2);
		exam_answer_layout2 = (LinearLayout) findViewById(R.id.exam_answer_layout2);

		exam_ListView2 = (LinearLayout) findViewById(R.id.exam_ListView2);

		myAnswerTextView2 = (TextView) findViewById(R.id.myAnswerTextView2);
		sysAnswerTextView2 = (TextView) findViewById(R.id.sysAnswerTextView2);
		exam_analysisTextView2 = (TextView) findViewById(R.id.exam_analysisTextView2);

		if (doModeType.equals("doExam")) {
			// 如果doModeType模式是答题模式则将答案隐藏
			exam_answer_layout2.setVisibility(View.GONE);
		} else if (doModeType.equals("lookExam")) {
			// 如果doModeType模式是查看答案模式则将答案显示
			exam_answer_layout2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @方法 :mode3init 填空题数据显示部分
	 * @return void
	 */
	private void mode3init() {
		doexam_mode3 = (LinearLayout) findViewById(R.id.doexam_mode3layout);
		exam_Content3 = (TextView) findViewById(R.id.exam_Content3);
		exam_answerEditText = (EditText) findViewById(R.id.exam_answerEditText);
		exam_answer_layout3 = (LinearLayout) findViewById(R.id.exam_answer_layout3);

		exam_ListView3 = (LinearLayout) findViewById(R.id.exam_ListView3);

		myAnswerTextView3 = (TextView) findViewById(R.id.myAnswerTextView3);
		sysAnswerTextView3 = (TextView) findViewById(R.id.sysAnswerTextView3);
		exam_analysisTextView3 = (TextView) findViewById(R.id.exam_analysisTextView3);

		if (doModeType.equals("doExam")) {
			// 如果doModeType模式是答题模式则将答案隐藏
			exam_answer_layout3.setVisibility(View.GONE);
		} else if (doModeType.equals("lookExam")) {
			// 如果doModeType模式是查看答案模式则将答案显示
			exam_answer_layout3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @方法 :mode4init 报关员模式数据显示部分
	 * @return void
	 */
	private void mode4init() {
		doexam_mode4 = (LinearLayout) findViewById(R.id.doexam_mode4layout);
		exam_Content4 = (TextView) findViewById(R.id.exam_Content4);
		decadeNumGridView = (GridView) findViewById(R.id.decadeNumGridView);
		theUnitNumGridView = (GridView) findViewById(R.id.theUnitNumGridView);
		exam_answer_layout4 = (LinearLayout) findViewById(R.id.exam_answer_layout4);

		exam_ListView4 = (LinearLayout) findViewById(R.id.exam_ListView4);

		myAnswerTextView4 = (TextView) findViewById(R.id.myAnswerTextView4);
		sysAnswerTextView4 = (TextView) findViewById(R.id.sysAnswerTextView4);
		exam_analysisTextView4 = (TextView) findViewById(R.id.exam_analysisTextView4);

		if (doModeType.equals("doExam")) {
			// 如果doModeType模式是答题模式则将答案隐藏
			exam_answer_layout4.setVisibility(View.GONE);
		} else if (doModeType.equals("lookExam")) {
			// 如果doModeType模式是查看答案模式则将答案显示
			exam_answer_layout4.setVisibility(View.VISIBLE);
		}
		
		// Each grid gets its own adapter instance here; datainit later replaces both with one
		// shared instance for every type 5 question.
		Question_optionAdapter optionAdapter=new Question_optionAdapter(QuestionDoLocalExamActivity.this);
		Question_optionAdapter optionAdapter2=new Question_optionAdapter(QuestionDoLocalExamActivity.this);
		decadeNumGridView.setAdapter(optionAdapter);
		theUnitNumGridView.setAdapter(optionAdapter2);
		
		// A tap repaints all cells with the plain background, highlights the tapped one and
		// records its index as decadeNum; nothing is saved until autoSaveUserAnswer runs on
		// leaving the question.
		decadeNumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long length) {
				// Child i is treated as item i, which holds while the grid shows its items
				// starting from the first one.
				for (int i = 0; i < decadeNumGridView.getAdapter().getCount(); i++) {
					decadeNumGridView.getChildAt(i).setBackgroundResource(R.drawable.contenttext_bg1);

					if (i == position) {
						decadeNumGridView.getChildAt(position).setBackgroundResource(
								R.color.localbule);
					}
				}
				decadeNum=position;
			}

		});
		// Same as the tens grid but records the units digit; this pick is the one
		// autoSaveUserAnswer requires before it saves a type 5 answer.
		theUnitNumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				for (int i = 0; i < theUnitNumGridView.getAdapter().getCount(); i++) {
					theUnitNumGridView.getChildAt(i).setBackgroundResource(R.drawable.contenttext_bg1);

					if (i == position) {
						theUnitNumGridView.getChildAt(position).setBackgroundResource(
								R.color.localbule);
					}
				}
				theUnitNum=position;
			}
		});
	}

	/**
	 * 
	 * @方法 :answerinit 答案初始化
	 * @return void
	 */
	private void answerinit() {
		exam_answer_layout = (LinearLayout) findViewById(R.id.exam_answer_layout);
		// The shared answer panel starts hidden in every mode; datainit shows it, together with
		// the per-layout panels, when doModeType is lookExam.
		exam_answer_layout.setVisibility(View.GONE);
		myAnswerTextView = (TextView) findViewById(R.id.myAnswerTextView);
		sysAnswerTextView = (TextView) findViewById(R.id.sysAnswerTextView);
		exam_analysisTextView = (TextView) findViewById(R.id.exam_analysisTextView);
	}

	/**
	 * 
	 * @方法 :getScreenSize 获取屏幕的宽高函数
	 * @return void
	 */
	private void getScreenSize() {
		// Uses the deprecated Display size getters; the values are read once, here.
		Display display = getWindowManager().getDefaultDisplay();// 获取屏幕宽高类
		ScreenH = display.getHeight();
		ScreenW = display.getWidth();
	}

	/**
	 * 
	 * @方法 :mode1dataInit 模式单选、判断数据初始化函数
	 * @return void
	 */
	private void mode1dataInit() {
		// Shows only the radio layout. The heading before the content is postion + 1 for
		// doExercise and doModuleExam (index 4 shows "5、"), the exam's order ID for doExam, and
		// nothing for other types.
		doexam_mode1.setVisibility(View.VISIBLE);
		doexam_mode2.setVisibility(View.GONE);
		doexam_mode3.setVisibility(View.GONE);
		doexam_mode4.setVisibility(View.GONE);

		// 显示题干
		if (doExamType.equals("doExercise") || doExamType.equals("doModuleExam")) {
			// 判断如果doExamType测试类型是未完成题、章节习题时则将题目单独编号
			exam_Content.setText(Html.fromHtml((postion + 1) + "、"
					+ exams.get(postion).getContent(), imageGetter, null));
		} else if (doExamType.equals("doExam")) {
			// 模拟考试模式是则使用如下方式显示内容
			exam_Content.setText(Html.fromHtml(exams.get(postion).getOrderId()
					+ "、" + exams.get(postion).getContent(), imageGetter, null));
		} else {
			// 其他如错题重做模式则正常显示
			exam_Content.setText(Html.fromHtml(exams.get(postion).getContent(),
					imageGetter, null));
		}

		// 题目选项选择及事件监听处理
		examOption.removeAllViews();// 移除现有子类布局
		// Clears the group's remembered checked ID so the new buttons start unselected unless a
		// stored answer checks one.
		examOption.check(-1);// 取消选择
		// 为上一次选择复原,及为View添加RadioButton
		if (exams.get(postion).getExamType() == 1
				|| exams.get(postion).getExamType() == 0) {
			// 初始化、为录选项，并根据数据库中得选择项复原选择
			// 根据查询到得该题目选择项对应选项位数(如：6个选项),对应界面会显示相应6个选项按钮
			int size = exams.get(postion).getExamOption().size();
			// With no option texts, type 0 and 1 questions get no buttons and no new listener.
			if (size > 0) {
				int checkId = -1;// 设置checkId
				// When errorAnswerMap holds this exam's ID, its value replaces the stored answer
				// before the selection is restored.
				if (doExamType.equals("doErrorExam") && doModeType.equals("doExam")) {
					Iterator<?> it = errorAnswerMap.entrySet().iterator();
					while (it.hasNext()) {
						@SuppressWarnings("rawtypes")
						Map.Entry entry = (Map.Entry) it.next();
						Object key = entry.getKey();
						Object value = entry.getValue();
						if (key.equals(String.valueOf(exams.get(postion)
								.getExamID()))) {
							exams.get(postion).setUserAnswer((String) value);
						}
					}
				}
				if (exams.get(postion).getUserAnswer() != null
						&& exams.get(postion).getUserAnswer().length() != 0) {
					// A stored letter answer becomes a button ID: "C" is 67 - 65 = 2, the ID given
					// to the third option below. Only the first character is read.
					checkId = (exams.get(postion).getUserAnswer()
							.toCharArray()[0]) - 65;
				}
				if (exams.get(postion).getExamOption().size() > 0) {
					examOption.setOrientation(LinearLayout.VERTICAL);// 设置为纵向扩展
				} else {
					examOption.setOrientation(LinearLayout.HORIZONTAL);// 设置为横向扩展
				}

				// One RadioButton per option with IDs 0 to size-1, so the listener's checkedId
				// equals the option index.
				for (int i = 0; i < size; i++) {
					RadioButton radioBtn = new RadioButton(this);
					radioBtn.setButtonDrawable(R.drawable.radio_btn_img);// 设置背景图
					radioBtn.setTextSize(16);// 设置字体大小
					radioBtn.setPadding(0, 5, 0, 5);// 设置内边间距
					radioBtn.setGravity(Gravity.LEFT);// 设置居左
					radioBtn.setWidth(ScreenW);// 设置空间宽度
					radioBtn.setTextColor(getResources().getColor(R.color.darkgray));// 设置字体颜色
					radioBtn.setId(i);// 给选项按钮对应序号
					String startStr = getOptionStartStr(i,
							exams.get(postion).getExamType());// 得到前缀选项序号
					if (exams.get(postion).getExamOption().size() > 0) {
						radioBtn.setText(Html.fromHtml(startStr
								+ exams.get(postion).getExamOption().get(i)));// 设置选项内容
					} else {
						radioBtn.setText(startStr.substring(0, 1) + "   ");
					}
					// A checked button added to a RadioGroup is reported through the group's
					// listener; the skip methods swap in an empty listener beforehand so this
					// restore is not saved again.
					if (i == checkId) {// 判断是否已选择
						radioBtn.setChecked(true);// 选择
					}
					// 为当前位置添加创建的选项
					examOption.addView(radioBtn, i);
				}

				// 判断是否关联试题
				if (exams.get(postion).getLinkExamList() != null) {
					// A listener is attached only when the linked list is empty or null; for a
					// question with linked sub-questions the group keeps whatever listener it
					// already had, and answers come from the linked views.
					if (exams.get(postion).getLinkExamList().size() == 0) {
						// 查看答案模式不响应选择，答题模式提交选择
						if (doModeType.equals("lookExam")) {
							// In lookExam the listener is replaced with one that ignores changes,
							// so checking a button saves nothing.
							examOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								
								@Override
								public void onCheckedChanged(RadioGroup group, int checkedId) {
									
								}
							});
						} else if (doModeType.equals("doExam")) {
							examOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								public void onCheckedChanged(RadioGroup group,int checkedId) {
									String userCheck = null;
									// Option index to letter: 0 to 4 give A to E. A sixth option
									// (ID 5) matches no case and leaves userCheck null, which
									// disposeSubmitAnswer answers with its no-answer toast.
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
									// The answer is set on the entity before disposeSubmitAnswer,
									// which writes the entity at postion through QuestionDao
									// rather than the string it receives.
									exams.get(postion).setUserAnswer(userCheck);
									disposeSubmitAnswer(userCheck);//将答案提交给数据库
									myAnswerTextView.setText(exams.get(postion).getUserAnswer());// 我的答案
								}
							});
						}
					}
				} else {
					// 查看答案模式不响应选择，答题模式提交选择
					if (doModeType.equals("lookExam")) {
						examOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								
							}
						});
					} else if (doModeType.equals("doExam")) {
						examOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							public void onCheckedChanged(RadioGroup group,int checkedId) {
								String userCheck = null;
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
								disposeSubmitAnswer(userCheck);//将答案提交给数据库
								myAnswerTextView.setText(exams.get(postion).getUserAnswer());// 我的答案
							}
						});
					}
				}
			}
		} else if (exams.get(postion).getExamType() == 4) {
			// True/false questions always get exactly two buttons, ID 0 labelled 错 and ID 1
			// labelled 对, matching stored answers "0" and "1".
			int checkid = -1;// 设置checkId
			if (doExamType.equals("doErrorExam") && doModeType.equals("doExam")) {
				Iterator<?> it = errorAnswerMap.entrySet().iterator();
				while (it.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry) it.next();
					Object key = entry.getKey();
					Object value = entry.getValue();
					if (key.equals(String.valueOf(exams.get(postion).getExamID()))) {
						exams.get(postion).setUserAnswer((String) value);
					}
				}
			}
			if (exams.get(postion).getUserAnswer() != null
					&& exams.get(postion).getUserAnswer().length() != 0) {
				// Parses the stored answer as the button ID; a stored answer that is not a number
				// throws NumberFormatException.
				checkid = (Integer.parseInt(exams.get(postion).getUserAnswer()));
			}
			examOption.setOrientation(LinearLayout.VERTICAL);
			RadioButton radioBtn1 = new RadioButton(this);
			radioBtn1.setButtonDrawable(R.drawable.radio_btn_img);// 设置背景图
			radioBtn1.setTextSize(16);
			radioBtn1.setPadding(0, 5, 0, 5);
			radioBtn1.setGravity(Gravity.LEFT);
			radioBtn1.setWidth(ScreenW);
			radioBtn1.setTextColor(getResources().getColor(R.color.darkgray));
			radioBtn1.setId(0);
			radioBtn1.setText("错");

			RadioButton radioBtn2 = new RadioButton(this);
			radioBtn2.setButtonDrawable(R.drawable.radio_btn_img);// 设置背景图
			radioBtn2.setTextSize(16);
			radioBtn2.setPadding(0, 5, 0, 5);
			radioBtn2.setGravity(Gravity.LEFT);
			radioBtn2.setWidth(ScreenW);
			radioBtn2.setTextColor(getResources().getColor(R.color.darkgray));
			radioBtn2.setId(1);
			radioBtn2.setText("对");

			examOption.addView(radioBtn1, 0);
			examOption.addView(radioBtn2, 1);

			// check(-1) clears the group when there is no stored answer; a real ID is reported to
			// the current listener, which the skip methods have made a no-op.
			examOption.check(checkid);
			if (exams.get(postion).getLinkExamList() != null) {
				if (exams.get(postion).getLinkExamList().size() == 0) {
					// 查看答案模式不响应选择，答题模式提交选择
					if (doModeType.equals("lookExam")) {
						examOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								
							}
						});
					} else if (doModeType.equals("doExam")) {
						// Saves "0" or "1" by button ID, then shows the matching label in the
						// my-answer view.
						examOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							public void onCheckedChanged(RadioGroup group,int checkedId) {
								String userCheck = null;
								switch (checkedId) {
								case 0:
									userCheck = "0";
									break;
								case 1:
									userCheck = "1";
									break;
								}
								exams.get(postion).setUserAnswer(userCheck);
								disposeSubmitAnswer(userCheck);//将答案提交给数据库
								if (exams.get(postion).getUserAnswer().equals("0")) {
									myAnswerTextView.setText("错");// 我的答案
								} else {
									myAnswerTextView.setText("对");// 我的答案
								}
							}
						});
					}
				}
			} else {
				// 查看答案模式不响应选择，答题模式提交选择
				if (doModeType.equals("lookExam")) {
					examOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							
						}
					});
				} else if (doModeType.equals("doExam")) {
					examOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group,int checkedId) {
							String userCheck = null;
							switch (checkedId) {
							case 0:
								userCheck = "0";
								break;
							case 1:
								userCheck = "1";
								break;
							}
							exams.get(postion).setUserAnswer(userCheck);
							disposeSubmitAnswer(userCheck);//将答案提交给数据库
							if (exams.get(postion).getUserAnswer().equals("0")) {
								myAnswerTextView.setText("错");// 我的答案
							} else {
								myAnswerTextView.setText("对");// 我的答案
							}
						}
					});
				}
			}
		}

		// Linked sub-questions are rendered by linkExamAdapter into exam_ListView1; datainit has
		// already removed any earlier linked views.
		if (exams.get(postion).getLinkExamList() != null) {
			if (exams.get(postion).getLinkExamList().size() > 0) {
				exam_ListView1.setVisibility(View.VISIBLE);
				linkExamAdapter linkAdapter = new linkExamAdapter(this,
						exams.get(postion).getLinkExamList());
				bindLinearLayout(linkAdapter, exam_ListView1);
			}
		}
	}

	/**
	 * 
	 * @方法 :mode2dataInit 多选、不定项显示加载
	 * @return void
	 */
	private void mode2dataInit() {
		// Shows only the checkbox layout. The checkboxes get no listener, so type 2 and 3 answers
		// are read from the boxes by autoSaveUserAnswer when the user leaves or submits.
		doexam_mode1.setVisibility(View.GONE);
		doexam_mode2.setVisibility(View.VISIBLE);
		doexam_mode3.setVisibility(View.GONE);
		doexam_mode4.setVisibility(View.GONE);

		// 显示题干
		if (doExamType.equals("doExercise") || doExamType.equals("doModuleExam")) {
			// 判断如果doExamType测试类型是未完成题、章节习题时则将题目单独编号
			exam_Content2.setText(Html.fromHtml((postion + 1) + "、"
					+ exams.get(postion).getContent(), imageGetter, null));
		} else if (doExamType.equals("doExam")) {
			// 模拟考试模式是则使用如下方式显示内容
			exam_Content2.setText(Html.fromHtml(exams.get(postion).getOrderId()
					+ "、" + exams.get(postion).getContent(), imageGetter, null));
		} else {
			// 其他如错题重做模式则正常显示
			exam_Content2.setText(Html.fromHtml(exams.get(postion).getContent(),
					imageGetter, null));
		}

		sysAnswerTextView2.setText(exams.get(postion).getSysAnswer());// 系统答案

		// 根据后台给的试题类型，给予编号
		examOption2.removeAllViews();// 移除现有子类布局

		// One slot per selectable option. A stored answer like "A,C" keeps the letters at even
		// indexes, so with getSelectNum() 4 the array becomes {'A','C',0,0}; an empty slot minus
		// 65 gives -65 and matches no box.
		char[] checkchars = new char[exams.get(postion).getSelectNum()];// 上次选择编码内容
		if (doExamType.equals("doErrorExam") && doModeType.equals("doExam")) {
			Iterator<?> it = errorAnswerMap.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) it.next();
				Object key = entry.getKey();
				Object value = entry.getValue();
				if (key.equals(String.valueOf(exams.get(postion).getExamID()))) {
					exams.get(postion).setUserAnswer((String) value);
				}
			}
		}
		if (exams.get(postion).getUserAnswer() != null
				&& !exams.get(postion).getUserAnswer().equals("")) {
			char[] strchars = exams.get(postion).getUserAnswer().toCharArray();
			for (int i = 0; i < strchars.length; i++) {
				if (i % 2 == 0 && i / 2 < checkchars.length) {
					checkchars[i / 2] = strchars[i];
				}
			}
		}
		if (exams.get(postion).getExamOption().size() > 0) {
			examOption2.setOrientation(LinearLayout.VERTICAL);// 设置为纵向扩展
		} else {
			examOption2.setOrientation(LinearLayout.HORIZONTAL);// 设置为横向扩展
		}
		int optionlength = exams.get(postion).getExamOption().size();
		// With no option texts four bare boxes A to D are drawn; autoSaveUserAnswer likewise falls
		// back to reading four boxes when getSelectNum() is 0.
		if (optionlength==0) {
			for (int i = 0; i < 4; i++) {
				CheckBox checkBox = new CheckBox(this);
				checkBox.setButtonDrawable(R.drawable.checkbox_button3);// 设置背景图
				checkBox.setTextSize(16);
				checkBox.setPadding(0, 5, 0, 5);
				checkBox.setGravity(Gravity.LEFT);
				checkBox.setWidth(ScreenW);
				checkBox.setTextColor(getResources().getColor(R.color.darkgray));
				checkBox.setId(i);
				String startStr = getOptionStartStr(i,
						exams.get(postion).getExamType());// 得到前缀选项序号
				checkBox.setText(startStr.substring(0, 1) + "   ");
				for (int j = 0; j < checkchars.length; j++) {
					// Checks box i when any restored letter maps to it: 'C' - 65 = 2 checks the
					// third box.
					if (checkchars[j] - 65 == i) {
						checkBox.setChecked(true);
					}
				}
				examOption2.addView(checkBox, i);
			}
		} else {
			for (int i = 0; i < optionlength; i++) {
				CheckBox checkBox = new CheckBox(this);
				checkBox.setButtonDrawable(R.drawable.checkbox_button3);// 设置背景图
				checkBox.setTextSize(16);
				checkBox.setPadding(0, 5, 0, 5);
				checkBox.setGravity(Gravity.LEFT);
				checkBox.setWidth(ScreenW);
				checkBox.setTextColor(getResources().getColor(R.color.darkgray));
				checkBox.setId(i);
				String startStr = getOptionStartStr(i,
						exams.get(postion).getExamType());// 得到前缀选项序号
				if (exams.get(postion).getExamOption().size() > 0) {
					checkBox.setText(Html.fromHtml(startStr
							+ exams.get(postion).getExamOption().get(i)));
				} else {
					checkBox.setText(startStr.substring(0, 1) + "   ");
				}
				for (int j = 0; j < checkchars.length; j++) {
					if (checkchars[j] - 65 == i) {
						checkBox.setChecked(true);
					}
				}
				examOption2.addView(checkBox, i);
			}
		}
		// 判断是否关联试题
		if (exams.get(postion).getLinkExamList() != null) {
			// The linked area is shown only when there is at least one linked question and is
			// hidden otherwise.
			if (exams.get(postion).getLinkExamList().size() > 0) {
				exam_ListView2.setVisibility(View.VISIBLE);
				linkExamAdapter linkAdapter = new linkExamAdapter(this,
						exams.get(postion).getLinkExamList());
				bindLinearLayout(linkAdapter, exam_ListView2);
			} else if (exams.get(postion).getLinkExamList().size() == 0) {
				exam_ListView2.setVisibility(View.GONE);
			}
		} else {
			exam_ListView2.setVisibility(View.GONE);
		}
		// The my-answer view shows the stored string as is, for example "A,C".
		myAnswerTextView2.setText(exams.get(postion).getUserAnswer());
		sysAnswerTextView2.setText(exams.get(postion).getSysAnswer());// 系统答案
		exam_analysisTextView2.setText(Html.fromHtml(exams.get(postion)
				.getAnalysis(), imageGetter, null)); // 答案解析
	}

	/**
	 * 
	 * @方法 :mode3dataInit 模式填空题显示加载函数
	 * @return void
	 */
	private void mode3dataInit() {
		// Shows only the text-entry layout for types 6 and 7; the typed text is saved by
		// autoSaveUserAnswer, not on each keystroke.
		doexam_mode1.setVisibility(View.GONE);
		doexam_mode2.setVisibility(View.GONE);
		doexam_mode3.setVisibility(View.VISIBLE);
		doexam_mode4.setVisibility(View.GONE);

		// 显示题干
		if (doExamType.equals("doExercise") || doExamType.equals("doModuleExam")) {
			// 判断如果doExamType测试类型是未完成题、章节习题时则将题目单独编号
			exam_Content3.setText(Html.fromHtml((postion + 1) + "、"
					+ exams.get(postion).getContent(), imageGetter, null));
		} else if (doExamType.equals("doExam")) {
			// 模拟考试模式是则使用如下方式显示内容
			exam_Content3.setText(Html.fromHtml(exams.get(postion).getOrderId()
					+ "、" + exams.get(postion).getContent(), imageGetter, null));
		} else {
			// 其他如错题重做模式则正常显示
			exam_Content3.setText(Html.fromHtml(exams.get(postion).getContent(),
					imageGetter, null));
		}

		if (doExamType.equals("doErrorExam") && doModeType.equals("doExam")) {
			Iterator<?> it = errorAnswerMap.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) it.next();
				Object key = entry.getKey();
				Object value = entry.getValue();
				if (key.equals(String.valueOf(exams.get(postion).getExamID()))) {
					exams.get(postion).setUserAnswer((String) value);
				}
			}
		}

		// datainit has emptied the field before this, so a question without a stored answer does
		// not show the previous question's text.
		if (exams.get(postion).getUserAnswer() != null
				&& exams.get(postion).getUserAnswer().length() != 0) {
			exam_answerEditText.setText(exams.get(postion).getUserAnswer());
		}

		// 判断是否关联试题
		if (exams.get(postion).getLinkExamList() != null) {
			if (exams.get(postion).getLinkExamList().size() > 0) {
				exam_ListView3.setVisibility(View.VISIBLE);
				linkExamAdapter linkAdapter = new linkExamAdapter(this,
						exams.get(postion).getLinkExamList());
				bindLinearLayout(linkAdapter, exam_ListView3);
			} else if (exams.get(postion).getLinkExamList().size() == 0) {
				exam_ListView3.setVisibility(View.GONE);
			}
		} else {
			exam_ListView3.setVisibility(View.GONE);
		}

		myAnswerTextView3.setText(exams.get(postion).getUserAnswer());
		sysAnswerTextView3.setText(exams.get(postion).getSysAnswer());// 系统答案
		exam_analysisTextView3.setText(Html.fromHtml(exams.get(postion)
				.getAnalysis(), imageGetter, null));// 答案解析
	}

	/**
	 * 
	 * @方法 :mode4dataInit 模式报关员显示加载函数
	 * @return void
	 */
	private void mode4dataInit() {
		// Shows only the digit-grid layout for type 5. The stored answer is restored from its
		// digits, while the saved value is built by autoSaveUserAnswer from the grid picks.
		doexam_mode1.setVisibility(View.GONE);
		doexam_mode2.setVisibility(View.GONE);
		doexam_mode3.setVisibility(View.GONE);
		doexam_mode4.setVisibility(View.VISIBLE);

		// 显示题干
		if (doExamType.equals("doExercise") || doExamType.equals("doModuleExam")) {
			// 判断如果doExamType测试类型是未完成题、章节习题时则将题目单独编号
			exam_Content4.setText(Html.fromHtml((postion + 1) + "、"
					+ exams.get(postion).getContent(), imageGetter, null));
		} else if (doExamType.equals("doExam")) {
			// 模拟考试模式是则使用如下方式显示内容
			exam_Content4.setText(Html.fromHtml(exams.get(postion).getOrderId()
					+ "、" + exams.get(postion).getContent(), imageGetter, null));
		} else {
			// 其他如错题重做模式则正常显示
			exam_Content4.setText(Html.fromHtml(exams.get(postion).getContent(),
					imageGetter, null));
		}

		// 判断是否关联试题
		if (exams.get(postion).getLinkExamList() != null) {
			if (exams.get(postion).getLinkExamList().size() > 0) {
				exam_ListView4.setVisibility(View.VISIBLE);
				linkExamAdapter linkAdapter = new linkExamAdapter(this,
						exams.get(postion).getLinkExamList());
				bindLinearLayout(linkAdapter, exam_ListView4);
			} else {
				exam_ListView4.setVisibility(View.GONE);
				// The error-redo override is applied only in this branch, where the question has
				// an empty linked list.
				if (doExamType.equals("doErrorExam")&& doModeType.equals("doExam")) {
					Iterator<?> it = errorAnswerMap.entrySet().iterator();
					while (it.hasNext()) {
						@SuppressWarnings("rawtypes")
						Map.Entry entry = (Map.Entry) it.next();
						Object key = entry.getKey();
						Object value = entry.getValue();
						if (key.equals(String.valueOf(exams.get(postion).getExamID()))) {
							exams.get(postion).setUserAnswer((String) value);
						}
					}
				}
				if (exams.get(postion).getUserAnswer() != null
						&& exams.get(postion).getUserAnswer().length() != 0) {
					// Parsing once up front makes a non-numeric answer throw before any digit is
					// read; the parsed value itself is discarded.
					Integer.parseInt(exams.get(postion).getUserAnswer());// 答案须为数字
					// These locals are separate from the decadeNum and theUnitNum fields, which
					// stay at -1 from datainit until the user taps a cell. "37" gives tens 3 and
					// units 7; "7" gives tens 0 and units 7.
					int decadeNum=0;//十位数编码 0-9
					int theUnitNum=0;//个位数编码 0-9
					if(exams.get(postion).getUserAnswer().length()==2){
						decadeNum = Integer.parseInt(
								String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[0]));
						theUnitNum = Integer.parseInt(
								String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[1]));
					}else if(exams.get(postion).getUserAnswer().length()==1){
						theUnitNum = Integer.parseInt(
								String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[0]));
					}
					// Walks the tens grid's item count and sets the highlight colour on the
					// adapter view at index decadeNum from the tens adapter and at theUnitNum from
					// the units adapter.
					for (int i = 0; i < decadeNumGridView.getAdapter().getCount(); i++) {
						
						if (i == decadeNum) {
							decadeNumGridView.getAdapter().getView(i, null, null).setBackgroundResource(
									R.color.localbule);
						} 
						if (i == theUnitNum) {
							theUnitNumGridView.getAdapter().getView(i, null, theUnitNumGridView).setBackgroundResource(
									R.color.localbule);
						}
					}
				}
			}
		} else {
			exam_ListView4.setVisibility(View.GONE);
			if (exams.get(postion).getUserAnswer() != null
					&& exams.get(postion).getUserAnswer().length() != 0) {
				Integer.parseInt(exams.get(postion).getUserAnswer());// 答案须为数字
				int decadeNum=0;//十位数编码 0-9
				int theUnitNum=0;//个位数编码 0-9
				if(exams.get(postion).getUserAnswer().length()==2){
					decadeNum = Integer.parseInt(
							String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[0]));
					theUnitNum = Integer.parseInt(
							String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[1]));
				}else if(exams.get(postion).getUserAnswer().length()==1){
					theUnitNum = Integer.parseInt(
							String.valueOf(exams.get(postion).getUserAnswer().toCharArray()[0]));
				}
				for (int i = 0; i < decadeNumGridView.getAdapter().getCount(); i++) {
					if (i == decadeNum) {
						decadeNumGridView.getAdapter().getView(i, null, null).setBackgroundResource(
								R.color.localbule);
					} 
					if (i == theUnitNum) {
						theUnitNumGridView.getAdapter().getView(i, null, theUnitNumGridView).setBackgroundResource(
								R.color.localbule);
					}
				}
			}
		}

		// The answer panel gets the raw stored string, such as "37".
		myAnswerTextView4.setText(exams.get(postion).getUserAnswer());
		sysAnswerTextView4.setText(exams.get(postion).getSysAnswer());// 系统答案
		exam_analysisTextView4.setText(Html.fromHtml(exams.get(postion)
				.getAnalysis(), imageGetter, null));// 答案解析
	}

	/**
	 * @方法 :datainit 数据初始化
	 * @return void
	 */
	private void datainit() {
		// The title and question-type label are set only for doExam; other types keep whatever the
		// layout shows.
		if (doExamType.equals("doExam")) {
			examTitle_TextView.setText(paperName);// 设置试卷名称
			examTypeTextView.setText(exams.get(postion).getRules_name());// 设置题目类型
		}
		if (doExamType.equals("doExam")) {
			serial_TextView.setText(exams.get(postion).getOrderId() + "/"
					+ examNum);// 设置题目序列号
		}
		myAnswerTextView.setText(exams.get(postion).getUserAnswer());// 我的答案
		// A getSelectNum() of 2 is displayed as a true/false question: "0" shows 错, "1" shows 对,
		// and anything else shows empty text. The constant-first equals calls tolerate a null user
		// answer.
		if (exams.get(postion).getSelectNum() == 2) {
			if (exams.get(postion).getSysAnswer().equals("0")) {
				sysAnswerTextView.setText("错");// 系统答案
			} else if (exams.get(postion).getSysAnswer().equals("1")) {
				sysAnswerTextView.setText("对");// 系统答案
			} else {
				sysAnswerTextView.setText("");// 系统答案
			}

			if ("0".equals(exams.get(postion).getUserAnswer())) {
				myAnswerTextView.setText("错");// 我的答案
			} else if ("1".equals(exams.get(postion).getUserAnswer())) {
				myAnswerTextView.setText("对");// 我的答案
			} else {
				myAnswerTextView.setText("");// 我的答案
			}
		} else {
			sysAnswerTextView.setText(exams.get(postion).getSysAnswer());// 系统答案
		}
		exam_analysisTextView.setText(Html.fromHtml(exams.get(postion)
				.getAnalysis(), imageGetter, null));// 答案解析
		// 如果mode模式是查看答案模式则将答案界面显示
		if (doModeType.equals("lookExam")) {
			exam_answer_layout.setVisibility(View.VISIBLE);
			exam_answer_layout1.setVisibility(View.VISIBLE);
			exam_answer_layout2.setVisibility(View.VISIBLE);
			exam_answer_layout3.setVisibility(View.VISIBLE);
			exam_answer_layout4.setVisibility(View.VISIBLE);
		}

		// 判断当前要显示的题目类型
		if (exams.get(postion).getExamType() == 1
				|| exams.get(postion).getExamType() == 0
				|| exams.get(postion).getExamType() == 4) {
			// Type dispatch: 0, 1 and 4 use the radio layout, 2 and 3 the checkbox layout, 6 and 7
			// the text field, and 5 the digit grids. Any other type leaves the previous question's
			// layout in place.
			examOption.removeAllViews();// 移除现有的子类布局
			// Linked views from the previous question are removed before the layout is refilled;
			// otherwise they would pile up under the new question.
			if (exam_ListView1.getChildCount() > 0) {
				exam_ListView1.removeAllViewsInLayout();
			}
			isnext=true;
			mode1dataInit();

		} else if (exams.get(postion).getExamType() == 2
				|| exams.get(postion).getExamType() == 3) {
			examOption2.removeAllViews();// 移除现有的子类布局
			if (exam_ListView2.getChildCount() > 0) {
				exam_ListView2.removeAllViewsInLayout();
			}
			isnext=false;
			mode2dataInit();
		} else if (exams.get(postion).getExamType() == 6
				|| exams.get(postion).getExamType() == 7) {
			// Cleared here, so mode3dataInit only has to fill it when there is a stored answer.
			exam_answerEditText.setText("");// 每次初始化editText为空
			if (exam_ListView3.getChildCount() > 0) {
				exam_ListView3.removeAllViewsInLayout();
			}
			isnext=false;
			mode3dataInit();
		} else if (exams.get(postion).getExamType() == 5) {
			// A fresh adapter shared by both grids replaces the previous ones, and both picks go
			// back to -1, so digits tapped on an earlier question are not saved for this one.
			Question_optionAdapter optionAdapter=new Question_optionAdapter(QuestionDoLocalExamActivity.this);
			decadeNumGridView.setAdapter(optionAdapter);
			theUnitNumGridView.setAdapter(optionAdapter);
			decadeNum=-1;
			theUnitNum=-1;
			
			if (exam_ListView4.getChildCount() > 0) {
				exam_ListView4.removeAllViewsInLayout();
			}
			isnext=false;
			mode4dataInit();
		}
	}

	/**
	 * @方法 :getOptionStartStr 根据类型得到前缀选项
	 * @return String
	 */
	private String getOptionStartStr(int i, int type) {
		// Maps option index 0 to 5 to a prefix: numerals 1、 to 6、 for type 0, letters A、 to F、 for
		// types 1 to 3. Other types, or indexes above 5, give an empty string.
		String startStr = "";
		switch (i) {
		case 0:
			if (type == 0) {// 0--日韩
				startStr = "1、";
			} else if (type == 1 || type == 2 || type == 3) {// 1--单项选择 2--多选 3--不定项
				startStr = "A、";
			}
			break;
		case 1:
			if (type == 0) {
				startStr = "2、";
			} else if (type == 1 || type == 2 || type == 3) {
				startStr = "B、";
			}
			break;
		case 2:
			if (type == 0) {
				startStr = "3、";
			} else if (type == 1 || type == 2 || type == 3) {
				startStr = "C、";
			}
			break;
		case 3:
			if (type == 0) {
				startStr = "4、";
			} else if (type == 1 || type == 2 || type == 3) {
				startStr = "D、";
			}
			break;
		case 4:
			if (type == 0) {
				startStr = "5、";
			} else if (type == 1 || type == 2 || type == 3) {
				startStr = "E、";
			}
			break;
		case 5:
			if (type == 0) {
				startStr = "6、";
			} else if (type == 1 || type == 2 || type == 3) {
				startStr = "F、";
			}
			break;
		}
		return startStr;
	}

	/**
	 * 
	 * @方法 :onClick 页面监听
	 * @param v
	 * @return void
	 */
	public void onClick(View v) {
		// Dispatches by view ID for the five buttons wired in onCreate; any other ID falls through
		// to default.
		switch (v.getId()) {
		case R.id.exitExamImgBtn://退出答题
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		case R.id.selectTopicId_ImgBtn:// 试题导航
			// Opens the question directory with the session state, including startSeconds so the
			// clock continues; this activity is not finished here.
			Intent intent = new Intent(QuestionDoLocalExamActivity.this,
					QuestionLocalExamDirectoryActivity.class);
			intent.putExtra("userName", userName);
			intent.putExtra("userPwd", userPwd);
			intent.putExtra("paperId", paperId);
			intent.putExtra("paperName", paperName);
			intent.putExtra("startSeconds", startSeconds);
			intent.putExtra("paperScore", paperScore);
			intent.putExtra("examCount", examNum);
			intent.putExtra("doExamType", doExamType);
			intent.putExtra("doModeType", doModeType);
			intent.putExtra("directoryType", "directoryType");
			intent.putExtra("examTime", examTime);
			startActivity(intent);
			break;
		case R.id.previousBtn:// 上一题
			skipToprevious();
			break;
		case R.id.answerBtn:// 查看答案
			if (!runFlag) {
				runFlag = true;
				if (doExamType.equals("doExam")) {
					if (doModeType.equals("doExam")) {
						// 答案提交交卷
						autoSaveUserAnswer();
						// Before this, autoSaveUserAnswer stores the pending answer of a checkbox,
						// text or digit question so that it is counted. getUserDoSorce then fills
						// the counts and score, and the remaining fields come from the intent and
						// the timer.
						ReportCard reportCard = new ReportCard();
						getUserDoSorce(reportCard);
						reportCard.examNum = exams.size();
						reportCard.paperScore = paperScore;// 试卷总分
						reportCard.paperTime = examTime;// 考试时长
						// newSeconds is the last value posted by TimerThread, so it can trail the
						// real elapsed time by up to about a second.
						reportCard.userTime = newSeconds;// 考试用时
						// The report is written for paperId; the directory is then opened with
						// reportCardType and this activity finishes.
						QuestionDao dao = new QuestionDao(this, userName);
						dao.submitPaperInfo(reportCard, paperId);
						dao.closeDataBase();
						// 跳转到考试列表
						intent = new Intent(QuestionDoLocalExamActivity.this,
								QuestionLocalExamDirectoryActivity.class);
						intent.putExtra("userName", userName);
						intent.putExtra("userPwd", userPwd);
						intent.putExtra("paperId", paperId);
						intent.putExtra("paperName", paperName);
						intent.putExtra("startSeconds", startSeconds);
						intent.putExtra("doExamType", doExamType);
						intent.putExtra("doModeType", doModeType);
						intent.putExtra("directoryType", "reportCardType");
						intent.putExtra("paperScore", paperScore);
						intent.putExtra("examCount", examNum);
						intent.putExtra("examTime", examTime);
						startActivity(intent);
						finish();
					} else if (doModeType.equals("lookExam")) {
						// The shared panel's visibility decides the direction, and all five panels
						// are set together so they stay in step.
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
						runFlag = false;
					}
				} else {
					// Every doExamType other than doExam toggles the panels, whatever doModeType
					// is.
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
					runFlag = false;
				}
			}
			break;
		case R.id.nextBtn:// 下一题
			skipToNext();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @方法 :onBackPressed 系统返回键监听
	 * @return void
	 */
	@Override
	public void onBackPressed() {
		// 如果doExamType是模拟考试时不允许返回。
		if (!doExamType.equals("doExam")) {
			// In doExam the back press does nothing here; other types finish without the slide
			// animation used in onKeyDown.
			finish();
		}
	}

	/**
	 * 
	 * @方法 :skipToprevious 跳转到上一题
	 * @return void
	 */
	private void skipToprevious() {
		// 实现题目上一题
		if (!autoSaveUserAnswer()) {
			// autoSaveUserAnswer returns false in every path, so the save always runs first and
			// never blocks the move; the scroll to the top happens even when no move follows.
			contentScrollView.fullScroll(ScrollView.FOCUS_UP);// 换题时滚动到页顶部
			// With other doExamType values the answer is still saved, but postion does not change.
			if (doExamType.equals("doExam") && exams.size() > 0) {// 仅模拟考试模式可切题
				if (postion > 0) {
					// 序号减一前取消单选监听事件，切题完成后重新设置
					examOption
							.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								public void onCheckedChanged(
										RadioGroup group, int checkedId) {
								}
							});
					// Order matters: the listener swap comes first, then postion, then datainit
					// rebuilding the view for the new index, then the slide-in animation.
					postion--;
					datainit();
					skipPreviousAnimation();
				} else {
					UniversalMethod.showNotify(this, TabHostActivity.LinearLayoutID, Toast.LENGTH_SHORT, "已经是第一题了");
				}
			}
		}
	}

	/**
	 * 
	 * @方法 :skipToNext 跳转到下一题
	 * @return void
	 */
	private void skipToNext() {
		// 实现题目下一题
		if (!autoSaveUserAnswer()) {
			contentScrollView.fullScroll(ScrollView.FOCUS_UP);// 换题时滚动到页顶部
			if (doExamType.equals("doExam") && exams.size() > 0) {// 仅模拟考试模式可切题
				// Moves only while a later question exists; at the last index a notice is shown
				// instead.
				if (postion < exams.size() - 1) {
					// 序号加一前取消单选监听事件，切题完成后重新设置
					examOption
							.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								public void onCheckedChanged(
										RadioGroup group, int checkedId) {
								}
							});
					postion++;
					datainit();
					skipNextAnimation();
				} else {
					UniversalMethod.showNotify(this, R.id.dolayout, Toast.LENGTH_SHORT, "已经是最后一题了");
				}
			}
		}
	}

	/**
	 * 
	 * @方法 :skipPreviousAnimation 跳转上一题系统动画
	 * @return void
	 */
	private void skipPreviousAnimation() {
		// Slides the content in from one width to the left over 200 ms; setFillAfter keeps it at
		// its end position.
		TranslateAnimation tran = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		tran.setDuration(200);
		tran.setFillAfter(true);
		examContentLayout.startAnimation(tran);
	}

	/**
	 * 
	 * @方法 :skipNextAnimation 跳转下一题系统动画
	 * @return void
	 */
	private void skipNextAnimation() {
		// Mirror image: slides in from one width to the right, matching a left swipe to the next
		// question.
		TranslateAnimation tran = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		tran.setDuration(200);
		tran.setFillAfter(true);
		examContentLayout.startAnimation(tran);
	}

	/**
	 * 
	 * @方法 :autoSaveUserAnswer 自动保存当前用户答案入库
	 * @return boolean
	 */
	private boolean autoSaveUserAnswer() {
		// Stays false in every path; callers treat true as a reason not to move.
		boolean rebool = false;
		// Nothing is saved in lookExam, and with an empty list there is no current question to
		// read.
		if (exams.size() > 0 && !doModeType.equals("lookExam")) {
			String userAnswer = "";
			int type = exams.get(postion).getExamType();
			// Types 6 and 7 take the text field as typed, with no trimming.
			if (type == 6 || type == 7) {
				userAnswer = exam_answerEditText.getText().toString();
			}
			if (type == 5 && theUnitNum != -1) {
				// Tens*10 + units, the form mode4dataInit splits back: 3 and 7 give "37", 0 and 7 give "7".
				userAnswer = String.valueOf(Math.max(decadeNum, 0) * 10 + theUnitNum);
			}
			if (type == 2 || type == 3) {
				StringBuffer thisAnswerStrBuf = new StringBuffer();
				// Reads one checkbox per selectable option, or four when getSelectNum() is 0,
				// matching the bare boxes mode2dataInit draws. With A and C ticked the buffer is
				// "A,C,", and cutting the trailing comma gives "A,C".
				int index = exams.get(postion).getSelectNum();
				if(index==0){
					index=4;
				}
				for (int i = 0; i < index; i++) {
					CheckBox checkBox = (CheckBox) examOption2.getChildAt(i);
					// getChildAt returns null past the last box, so indexes beyond the drawn boxes
					// are skipped.
					if (checkBox != null && checkBox.isChecked()) {
						thisAnswerStrBuf.append((char) (65 + i));// 添加答案
						thisAnswerStrBuf.append(",");
					}
				}
				userAnswer = thisAnswerStrBuf.toString();
				if (userAnswer.length() > 0) {
					userAnswer = userAnswer.substring(0,
							userAnswer.length() - 1);// 有","去掉最后一
											// 个","然后在存储
				}
			}
			// Only types 2, 3, 6 and 7, and type 5 once a units digit is picked, are saved here, and
			// only when the text differs from the stored answer. Types 0, 1 and 4 are saved at once
			// by their radio listener. An emptied answer is kept in memory, but disposeSubmitAnswer
			// does not write it.
			if (!userAnswer.equals(exams.get(postion).getUserAnswer())
					&& (type == 2
							|| type == 3
							|| type == 6
							|| type == 7
							|| (type == 5 && theUnitNum != -1)
							)) {
				// The entity is updated first because disposeSubmitAnswer writes the entity at
				// postion, not the string it is given.
				exams.get(postion).setUserAnswer(userAnswer);
				disposeSubmitAnswer(userAnswer);
			}
		}
		return rebool;
	}

	/**
	 * 
	 * @方法 :disposeSubmitAnswer 跨页提交答案入库
	 * @param thisAnswerStr 本页作答部分
	 * @return void
	 */
	private void disposeSubmitAnswer(String thisAnswerStr) {
		// The string only decides whether to write: null or empty shows an error toast and skips
		// the database.
		if (thisAnswerStr != null && thisAnswerStr.length() > 0) {
			// A new QuestionDao is opened for each save and closed afterwards, on success and on
			// failure alike.
			QuestionDao dao = new QuestionDao(QuestionDoLocalExamActivity.this,
					userName);
			// Passes the entity at postion with its index; the entity must already carry the new
			// answer.
			if (dao.submitExamInfo(exams.get(postion), paperId, postion)) {
				if (autoNext) {
					// 开启自动切题时延时跳转到下一题
					Handler handler = new Handler();
					// The move runs 50 ms later on the main thread, after the current listener
					// call has returned, and only if the question on screen is a radio type
					// (isnext).
					Runnable runable = new Runnable() {
						@Override
						public void run() {
							if(isnext){
								skipToNext();
							}
						}
					};
					handler.postDelayed(runable, 50);
				}
			} else {
				Toast.makeText(QuestionDoLocalExamActivity.this, "提交答案失败",
						50).show();
			}
			dao.closeDataBase();
		} else {
			Toast
					.makeText(QuestionDoLocalExamActivity.this,
							"Error:没有作答，无法提交", 50).show();
		}
	}

	/**
	 * 
	 * @类名 :LoadHtmlImgThread 加载html图片线程
	 * 
	 */
	class LoadHtmlImgThread extends Thread {
		/**
		 * Downloads one image URL into the shared image cache folder under its last path segment,
		 * then asks reLoadingHtmlHandler to redraw the current question text.
		 */
		private String ImgUrl = "";

		public LoadHtmlImgThread(String imgUrl) {
			ImgUrl = imgUrl;
		}

		public void run() {
			InputStream is = null;
			OutputStream outputStream = null;
			// The cache file name is the text after the last '/', so two URLs ending in the same
			// segment share one file.
			String filename = ImgUrl.substring(ImgUrl.lastIndexOf("/") + 1,
					ImgUrl.length());
			String filepath = ConectURL.fileImages;
			String file = filepath + filename;
			URL imgUri = null;
			HttpURLConnection conn = null;
			try {
				imgUri = new URL(ImgUrl);
				conn = (HttpURLConnection) imgUri.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				if (!(new File(filepath).exists())) {
					new File(filepath).mkdirs();
				}
				// Opened in append mode; imageGetter starts this thread only when the file is
				// missing or has just been deleted.
				outputStream = new FileOutputStream(file, true);
				byte[] buffer = new byte[1024];
				while (true) {
					int readsize = is.read(buffer);
					if (readsize == -1) {
						break;
					}
					outputStream.write(buffer, 0, readsize);
				}
				// Sent only after the whole body is copied. On any exception the stack trace is
				// printed, no message is sent, and the placeholder stays until the text is drawn
				// again.
				reLoadingHtmlHandler.sendEmptyMessage(0);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
						outputStream.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
	}

	/**
	 * Resolves img sources for Html.fromHtml. A cached file is decoded and sized; otherwise a
	 * download starts and a placeholder drawable is returned at its own size.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			// Sources not starting with http have their /files/ and /imgcache/ path parts replaced
			// by fixed absolute prefixes before use.
			if (!source.startsWith("http")) {
				source = source
						.replaceAll("/files/", "http://questions.example/files/")
						.replaceAll("/imgcache/", "http://images.example/");
			}
			String filename = source.substring(source.lastIndexOf("/") + 1,
					source.length());
			String filepath = ConectURL.fileImages;
			String file = filepath + filename;
			if (new File(file).exists()) {
				drawable = Drawable.createFromPath(file);
				// A cached file that cannot be decoded is deleted and fetched again, with the
				// placeholder shown meanwhile.
				if (drawable == null) {
					new File(file).delete();
					LoadHtmlImgThread loadImgThread = new LoadHtmlImgThread(source);
					loadImgThread.start();
					drawable = QuestionDoLocalExamActivity.this.getResources().getDrawable(R.drawable.loadimg);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
				} else {
					// 如果获取获取到得宽高值大于100则将图片进行等比缩放。
					if (drawable.getIntrinsicWidth() > 100|| drawable.getIntrinsicHeight() > 100) {
						// Images wider or taller than 100 px are drawn 30 px narrower than the
						// screen with the height kept in proportion: with ScreenW 480 a 300x200
						// image becomes 450x300 (200*450/300). Smaller images keep their own size.
						int draW = ScreenW - 30;
						int draH = ((drawable.getIntrinsicHeight() * (ScreenW - 30)) / drawable
								.getIntrinsicWidth());
						drawable.setBounds(0, 0, draW, draH);
					} else {
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
					}
				}
			} else {
				LoadHtmlImgThread loadImgThread = new LoadHtmlImgThread(source);
				loadImgThread.start();
				drawable = QuestionDoLocalExamActivity.this.getResources().getDrawable(R.drawable.loadimg);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
			}
			return drawable;
		}
	};

	/**
	 * 
	 * @类名 :LoadingThread
	 * 类说明 后台从本地数据库加载试题集合
	 * 
	 */
	class LoadingThread extends Thread {
		private Context context;
		private String paperid;

		public LoadingThread(Context context, String paperid) {
			this.context = context;
			this.paperid = paperid;
		}

		/**
		 * Runs on its own thread and writes exams, autoNext and postion there; loadingHandler
		 * reads them on the main thread after the message is sent.
		 */
		public void run() {
			QuestionDao dao = new QuestionDao(context,
					QuestionDoLocalExamActivity.this.userName);
			//清除历史数据重新做
			if(completedTF==1){
				// When completedTF is 1 the stored answers for this paper are deleted before the
				// list is loaded.
				dao.delUserAnswer(paperId);
			}
			exams = dao.getLocalExamInfos(paperid);
			QuestionSetEntity entity = dao.getUserSetInfo();
			dao.closeDataBase();
			if (entity.getIsQehuan() == 1) {
				autoNext = true;
			} else {
				autoNext = false;
			}
			dao.closeDataBase();
			// Clamps a start index that is past the end: position 12 with 10 questions becomes 9.
			// With no questions it becomes -1, and loadingHandler then skips datainit.
			if (exams.size() <= postion) {
				postion = exams.size() - 1;
			}
			loadingHandler.sendEmptyMessage(0);
			super.run();
		}
	}

	/**
	 * Created on the main thread with the activity, so datainit runs on the main thread.
	 */
	Handler loadingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (selectTF) {
				selectTF = false;
			}
			if (exams.size() > 0) {
				datainit();
			}
		}

	};

	/**
	 * Redraws only the question text of the current layout after an image download, so imageGetter
	 * now finds the cached file. It follows dataInit's heading rules for doExercise and doExam;
	 * every other doExamType, doModuleExam included, gets the bare content here. Options and
	 * linked questions are not redrawn.
	 */
	Handler reLoadingHtmlHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (doExamType.equals("doExercise")) {
				if (exams.get(postion).getExamType() == 1 
					|| exams.get(postion).getExamType() == 0
					|| exams.get(postion).getExamType() == 4) {
					// 未完成题模式将题目单独编号
					exam_Content.setText(Html.fromHtml((postion + 1) + "、"
							+ exams.get(postion).getContent(), imageGetter, null));
				}else if (exams.get(postion).getExamType() == 2
						|| exams.get(postion).getExamType() == 3) {
					// 判断 如果当前类型为多选不定项
					exam_Content2.setText(Html.fromHtml((postion + 1) + "、"
							+ exams.get(postion).getContent(), imageGetter, null));
				} else if (exams.get(postion).getExamType() == 6
						|| exams.get(postion).getExamType() == 7) {
					// 判断 如果当前类型为现上现下填空
					exam_Content3.setText(Html.fromHtml((postion + 1) + "、"
							+ exams.get(postion).getContent(), imageGetter, null));
				} else if (exams.get(postion).getExamType() == 5) {
					// 判断 如果当前类型为报关员填空
					exam_Content4.setText(Html.fromHtml((postion + 1) + "、"
							+ exams.get(postion).getContent(), imageGetter, null));
				}
			} else if (doExamType.equals("doExam")) {
				if (exams.get(postion).getExamType() == 1 
					|| exams.get(postion).getExamType() == 0
					|| exams.get(postion).getExamType() == 4) {
					// 模拟考试模式是则使用如下方式显示内容
					exam_Content.setText(Html.fromHtml(exams.get(postion).getOrderId()+ "、" 
							+ exams.get(postion).getContent(), imageGetter, null));
				}else if (exams.get(postion).getExamType() == 2
						|| exams.get(postion).getExamType() == 3) {
					// 判断 如果当前类型为多选不定项
					exam_Content2.setText(Html.fromHtml(exams.get(postion).getOrderId()+ "、"
							+ exams.get(postion).getContent(), imageGetter, null));
				} else if (exams.get(postion).getExamType() == 6
						|| exams.get(postion).getExamType() == 7) {
					// 判断 如果当前类型为现上现下填空
					exam_Content3.setText(Html.fromHtml(exams.get(postion).getOrderId()+ "、"
							+ exams.get(postion).getContent(), imageGetter, null));
				} else if (exams.get(postion).getExamType() == 5) {
					// 判断 如果当前类型为报关员填空
					exam_Content4.setText(Html.fromHtml(exams.get(postion).getOrderId()+ "、"
							+ exams.get(postion).getContent(), imageGetter, null));
				}

			} else {
				if (exams.get(postion).getExamType() == 1 
					|| exams.get(postion).getExamType() == 0
					|| exams.get(postion).getExamType() == 4) {
					// 其他如错题重做模式则正常显示
					exam_Content.setText(Html.fromHtml(exams.get(postion).getContent(), imageGetter, null));
				}else if (exams.get(postion).getExamType() == 2
						|| exams.get(postion).getExamType() == 3) {
					// 判断 如果当前类型为多选不定项
					exam_Content2.setText(Html.fromHtml(exams.get(postion).getContent(), imageGetter, null));
				} else if (exams.get(postion).getExamType() == 6
						|| exams.get(postion).getExamType() == 7) {
					// 判断 如果当前类型为现上现下填空
					exam_Content3.setText(Html.fromHtml(exams.get(postion).getContent(), imageGetter, null));
				} else if (exams.get(postion).getExamType() == 5) {
					// 判断 如果当前类型为报关员填空
					exam_Content4.setText(Html.fromHtml(exams.get(postion).getContent(), imageGetter, null));
				}
			}
		}
	};

	/**
	 * 
	 * @方法 :onDown 手势监听
	 * @param e
	 * @return boolean
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * 
	 * @方法 :onFling 手势监听
	 * @param e1
	 * @param e2
	 * @param velocityX
	 * @param velocityY
	 * @return boolean
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling can arrive without its start event; it is treated as handled and ignored.
		if (e1 == null || e2 == null) {
			return true;
		}

		float x = e2.getX() - e1.getX();
		float y = e2.getY() - e1.getY();
		// Mostly vertical flings are left to scrolling.
		if (Math.abs(x) < Math.abs(y)) {
			return true;
		}

		// Integer division: with ScreenW 480 the threshold is 120 px of horizontal travel. A left
		// swipe beyond it goes to the next question, a right swipe to the previous one.
		float x_limit = ScreenW / 4;

		if (x > x_limit || x < -x_limit) {
			if (x < 0) {// 向左滑动，下一题
				skipToNext();
			} else if (x > 0) {// 向右滑动，上一题
				skipToprevious();
			}
		}
		return true;
	}

	/**
	 * 
	 * @方法 :onLongPress 手势监听
	 * @param e
	 * @return void
	 */
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * 
	 * @方法 :onScroll 手势监听
	 * @param e1
	 * @param e2
	 * @param distanceX
	 * @param distanceY
	 * @return boolean
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/**
	 * 
	 * @方法 :onShowPress 手势监听
	 * @param e
	 * @return void
	 */
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * 
	 * @方法 :onSingleTapUp 手势监听
	 * @param e
	 * @return boolean
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Last elapsed seconds delivered by timerHandler on the main thread; the report uses it as the
	 * time taken. TimerThread keeps its own local variable of the same name.
	 */
	private int newSeconds = 0;// 已用时间（秒）
	/**
	 * 计时器线程
	 */
	class TimerThread extends Thread {
		/**
		 * Limit in minutes, copied from the intent; 0 means the loop runs until interrupted.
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
					// An interrupt during the sleep, as sent by onDestroy, ends the thread.
					this.sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
				Date newDate = new Date();
				int nowSeconds = newDate.getHours() * 60 * 60
						+ newDate.getMinutes() * 60 + newDate.getSeconds();
				// Elapsed seconds since startSeconds, both measured in seconds since midnight: a
				// start at 32730 and a reading of 33484 give 754.
				int newSeconds = nowSeconds - startSeconds;

				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("newSeconds", newSeconds);
				message.setData(bundle);
				// The value travels in a Bundle to timerHandler, so the view and the newSeconds
				// field are touched only on the main thread.
				timerHandler.sendMessage(message);
				// An examTime of 0 means no limit. Otherwise the loop ends once elapsed seconds
				// reach examTime minutes, so 90 minutes ends at 5400 seconds. onDestroy ends it too.
				if (examTime != 0 && newSeconds >= (examTime * 60)) {
					break;
				}
			}
		}
	}

	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Formats minutes and seconds with two-digit padding: 754 gives "12:34", 65 gives
			// "01:05", and 6000 gives "100:00" because minutes are not capped.
			newSeconds = msg.getData().getInt("newSeconds");
			String MinStr = "00";
			String SecStr = "00";
			String timerText = "";
			if (newSeconds / 60 >= 10) {
				MinStr = String.valueOf(newSeconds / 60);
			} else if (newSeconds / 60 >= 0 && newSeconds / 60 < 10) {
				MinStr = "0" + String.valueOf((newSeconds / 60));
			}

			if (newSeconds % 60 >= 10) {
				SecStr = String.valueOf(newSeconds % 60);
			} else if (newSeconds % 60 >= 0 && newSeconds % 60 < 10) {
				SecStr = "0" + String.valueOf((newSeconds % 60));
			}
			timerText = MinStr + ":" + SecStr;
			timecount_down_TextView.setText(timerText);
		}
	};

	/**
	 * Maps type IDs 0 to 8 to display labels; 7 and 8 share one label, and unknown IDs give an
	 * empty string.
	 */
	private String getExamTypeStr(int typeId) {
		String typeStr = "";
		switch (typeId) {
		case 0:// 0--日韩单选
			typeStr = "单选题（日/韩）";
			break;

		case 1:// 1--单项选择
			typeStr = "单选题";
			break;

		case 2:// 2--多选
			typeStr = "多选题";
			break;

		case 3:// 3--不定项
			typeStr = "不定项题";
			break;

		case 4:// 4--判断
			typeStr = "判断题";
			break;

		case 5:// 5--报关员填空
			typeStr = "填空题（报关员）";
			break;

		case 6:// 6--现上填空
			typeStr = "填空题";
			break;

		case 7:
		case 8:
			typeStr = "论述题";
			break;
		}
		return typeStr;
	}

	/**
	 * 关联列表适配器面板
	 */
	class linkExamAdapter extends BaseAdapter {
		/**
		 * Renders linked sub-questions with the same four layouts as the main question, building a
		 * new view on every getView call. Answers go onto the LocalExam objects in the list passed
		 * in and into listAnswerMap.
		 */
		private List<LocalExam> linkExams = new ArrayList<LocalExam>();
		private LayoutInflater inflater;
		/**
		 * Last answer produced by any item's listener, shared across all items.
		 */
		public String linkItemAnswerStr = "";
		/**
		 * Keyed by item position as a string, with values of the form "examID[-]answer", such as
		 * "12[-]A,C".
		 */
		public Map<String, String> listAnswerMap = new HashMap<String, String>();

		public linkExamAdapter(Context context, List<LocalExam> linkExams) {
			this.linkExams = linkExams;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return linkExams.size();
		}

		public Object getItem(int position) {
			return linkExams.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is ignored and replaced by a freshly inflated layout chosen by the item's
		 * type; for types outside 0 to 7 convertView is returned as passed, which is null when
		 * called from bindLinearLayout.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (linkExams.get(position).getExamType() == 1
					|| linkExams.get(position).getExamType() == 0
					|| linkExams.get(position).getExamType() == 4) {
				// 初始化
				convertView = inflater.inflate(
						R.layout.doexam_mode1, null, true);// 为View绑定Layout

				TextView link_exam_Content = (TextView) convertView
						.findViewById(R.id.exam_Content);
				RadioGroup link_examOption = (RadioGroup) convertView
						.findViewById(R.id.examOption);
				link_exam_Content.setText(Html.fromHtml((linkExams
						.get(position).getOrderId())
						+ "、" + linkExams.get(position).getContent(),
						imageGetter, null));
				if (link_examOption.getChildCount() > 0) {
					link_examOption.removeAllViews();// 移除现有的子类布局
				}

				// 初始化、为录选项，并根据数据库中得选择项复原选择
				// 根据查询到得该题目选择项对应选项位数(如：6个选项),对应界面会显示相应6个选项按钮
				if (linkExams.get(position).getExamType() == 1
						|| linkExams.get(position).getExamType() == 0) {// 1--单项选择
					int size = linkExams.get(position).getExamOption().size();
					if (size > 0) {
						int checkId = -1;// 设置checkId
						if (linkExams.get(position).getUserAnswer() != null && linkExams.get(position).getUserAnswer().length() != 0) {
							// As in the main layout, the first letter of the stored answer gives
							// the button to check: "B" gives 1.
							checkId = (linkExams.get(position).getUserAnswer().toCharArray()[0]) - 65;
						}
						if (linkExams.get(position).getExamOption().size() > 0) {
							link_examOption.setOrientation(LinearLayout.VERTICAL);
						} else {
							link_examOption.setOrientation(LinearLayout.HORIZONTAL);
						}
						for (int i = 0; i < size; i++) {
							RadioButton radioBtn = new RadioButton(QuestionDoLocalExamActivity.this);
							radioBtn.setButtonDrawable(R.drawable.radio_btn_img);// 设置背景图
							radioBtn.setTextSize(16);
							radioBtn.setPadding(0, 5, 0, 5);
							radioBtn.setGravity(Gravity.LEFT);
							radioBtn.setWidth(ScreenW);
							radioBtn.setTextColor(getResources().getColor(R.color.darkgray));
							radioBtn.setId(i);
							String startStr = getOptionStartStr(i,linkExams.get(position).getExamType());// 得到前缀选项序号
							if (linkExams.get(position).getExamOption().size() > 0) {
								radioBtn.setText(Html.fromHtml(startStr+linkExams.get(position).getExamOption().get(i)));
							} else {
								radioBtn.setText(startStr.substring(0, 1)+ "   ");
							}
							if (i == checkId) {
								radioBtn.setChecked(true);
							}
							link_examOption.addView(radioBtn, i);
							// Set on every pass of the loop, each pass replacing it with an
							// identical listener. It maps the checked ID back to a letter (2 gives
							// "C") and records it on the entity and in listAnswerMap.
							link_examOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								public void onCheckedChanged(RadioGroup group,int checkedId) {
									linkItemAnswerStr = String.valueOf((char) (checkedId + 65));
									linkExams.get(position).setUserAnswer(linkItemAnswerStr);
									listAnswerMap.put(String.valueOf(position),linkExams.get(position).getExamID() + "[-]"+ linkItemAnswerStr);
								}
							});
						}
					}
				} else if (linkExams.get(position).getExamType() == 4) {
					// 4--判断
					int checkid = -1;// 设置checkId
					if (linkExams.get(position).getUserAnswer() != null
							&& linkExams.get(position).getUserAnswer().length() != 0) {
						checkid = (Integer.parseInt(linkExams
								.get(position).getUserAnswer()));
					}
					link_examOption.setOrientation(LinearLayout.VERTICAL);
					RadioButton radioBtn1 = new RadioButton(QuestionDoLocalExamActivity.this);
					radioBtn1.setButtonDrawable(R.drawable.radio_btn_img);// 设置背景图
					radioBtn1.setTextSize(16);
					radioBtn1.setPadding(0, 5, 0, 5);
					radioBtn1.setGravity(Gravity.LEFT);
					radioBtn1.setWidth(ScreenW);
					radioBtn1.setTextColor(getResources().getColor(R.color.darkgray));
					radioBtn1.setId(0);
					radioBtn1.setText("错");

					RadioButton radioBtn2 = new RadioButton(QuestionDoLocalExamActivity.this);
					radioBtn2.setButtonDrawable(R.drawable.radio_btn_img);// 设置背景图
					radioBtn2.setTextSize(16);
					radioBtn2.setPadding(0, 5, 0, 5);
					radioBtn2.setGravity(Gravity.LEFT);
					radioBtn2.setWidth(ScreenW);
					radioBtn2.setTextColor(getResources().getColor(R.color.darkgray));
					radioBtn2.setId(1);
					radioBtn2.setText("对");

					link_examOption.addView(radioBtn1, 0);
					link_examOption.addView(radioBtn2, 1);

					// The stored answer is checked before the listener is attached, so restoring
					// it records nothing.
					link_examOption.check(checkid);
					link_examOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group,int checkedId) {
							linkItemAnswerStr = String.valueOf(checkedId);
							linkExams.get(position).setUserAnswer(linkItemAnswerStr);
							listAnswerMap.put(String.valueOf(position),linkExams.get(position).getExamID() + "[-]"+ linkItemAnswerStr);
						}
					});
				}

				// The item's own answer panel follows doModeType; any other mode leaves it as
				// inflated.
				LinearLayout link_exam_answer_layout = (LinearLayout) convertView.findViewById(
						R.id.exam_answer_layout);
				TextView link_myAnswerTextView = (TextView) convertView.findViewById(
						R.id.myAnswerTextView);
				TextView link_sysAnswerTextView = (TextView) convertView.findViewById(
						R.id.sysAnswerTextView);
				TextView link_exam_analysisTextView = (TextView) convertView
						.findViewById(R.id.exam_analysisTextView);
				link_myAnswerTextView.setText(linkExams.get(position).getUserAnswer());
				link_sysAnswerTextView.setText(linkExams.get(position).getSysAnswer());
				link_exam_analysisTextView.setText(Html.fromHtml(linkExams.get(position).getAnalysis(), imageGetter, null));
				// 如果mode模式是答题模式则将答案隐藏
				if (doModeType.equals("doExam")) {
					link_exam_answer_layout.setVisibility(View.GONE);// 模拟考试模式不显示答案解析
				}
				// 如果mode模式是查看答案模式则将答案界面显示
				else if (doModeType.equals("lookExam")) {
					link_exam_answer_layout.setVisibility(View.VISIBLE);// 错题训练模式显示答案解析
				}

			}
			/**
			 * 判断 如果当前类型为多选不定项
			 */
			else if (linkExams.get(position).getExamType() == 2
					|| linkExams.get(position).getExamType() == 3) {
				convertView = inflater.inflate(R.layout.doexam_mode2, null);

				TextView link_exam_Content2 = (TextView) convertView.findViewById(R.id.exam_Content2);
				final LinearLayout link_examOption2 = (LinearLayout) convertView.findViewById(R.id.examOption2);
				link_exam_Content2.setText(Html.fromHtml(linkExams.get(position).getOrderId()+ "、"+ linkExams.get(position).getContent(),imageGetter, null));

				link_examOption2.removeAllViews();// 移除现有的子类布局

				// Restores checks the same way mode2dataInit does: letters at even indexes of the
				// stored answer, at most getSelectNum() of them.
				char[] checkchars = new char[linkExams.get(position).getSelectNum()];// 上次选择编码内容
				if (linkExams.get(position).getUserAnswer() != null
						&& !linkExams.get(position).getUserAnswer().equals("")) {
					char[] strchars = linkExams.get(position).getUserAnswer().toCharArray();
					for (int i = 0; i < strchars.length; i++) {
						if (i % 2 == 0 && i / 2 < checkchars.length) {
							checkchars[i / 2] = strchars[i];
						}
					}
				}

				if (linkExams.get(position).getExamOption().size() > 0) {
					link_examOption2.setOrientation(LinearLayout.VERTICAL);// 设置为纵向扩展
				} else {
					link_examOption2.setOrientation(LinearLayout.HORIZONTAL);// 设置为横向扩展
				}
				int optionlength = linkExams.get(position).getExamOption().size();
				for (int i = 0; i < optionlength; i++) {
					CheckBox checkBox = new CheckBox(QuestionDoLocalExamActivity.this);
					checkBox.setButtonDrawable(R.drawable.checkbox_button3);// 设置背景图
					checkBox.setTextSize(16);
					checkBox.setPadding(0, 5, 0, 5);
					checkBox.setGravity(Gravity.LEFT);
					checkBox.setWidth(ScreenW);
					checkBox.setTextColor(getResources().getColor(R.color.darkgray));
					checkBox.setId(i);
					String startStr = getOptionStartStr(i,linkExams.get(position).getExamType());// 得到前缀选项序号
					if (linkExams.get(position).getExamOption().size() > 0) {
						checkBox.setText(Html.fromHtml(startStr+ linkExams.get(position).getExamOption().get(i)));
					} else {
						checkBox.setText(startStr.substring(0, 1) + "   ");
					}
					for (int j = 0; j < checkchars.length; j++) {
						if (checkchars[j] - 65 == i) {
							checkBox.setChecked(true);
						}
					}
					link_examOption2.addView(checkBox, i);

					// Each box is checked before its listener is set, so restoring records
					// nothing. A toggle rebuilds the answer from all boxes: with A and C ticked
					// the entity gets "A,C," and listAnswerMap the trimmed "A,C"; restoring from
					// "A,C," still works because the letters sit at even indexes. With every box
					// unchecked the string is empty and neither is changed.
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton arg0,	boolean isChecked) {
							StringBuffer thisAnswerStrBuf = new StringBuffer();
							thisAnswerStrBuf.reverse();
							for (int j = 0; j < linkExams.get(position).getExamOption().size(); j++) {
								CheckBox checkBox = (CheckBox) link_examOption2.getChildAt(j);
								if (checkBox.isChecked()) {
									thisAnswerStrBuf.append((char) (65 + j));// 添加答案
									thisAnswerStrBuf.append(",");
								}
							}
							linkItemAnswerStr = thisAnswerStrBuf.toString();// 得到答案存入数据库
							if (linkItemAnswerStr.length() > 0) {
								linkExams.get(position).setUserAnswer(linkItemAnswerStr);
								listAnswerMap.put(String.valueOf(position),linkExams.get(position).getExamID()+ "[-]"+ linkItemAnswerStr.substring(0, linkItemAnswerStr.length()-1));
							}
						}
					});
				}
				LinearLayout link_exam_answer_layout2 = (LinearLayout) convertView.findViewById(R.id.exam_answer_layout2);
				TextView link_myAnswerTextView2 = (TextView) convertView.findViewById(R.id.myAnswerTextView2);
				TextView link_sysAnswerTextView2 = (TextView) convertView.findViewById(R.id.sysAnswerTextView2);
				TextView link_exam_analysisTextView2 = (TextView) convertView.findViewById(R.id.exam_analysisTextView2);
				link_myAnswerTextView2.setText(linkExams.get(position).getUserAnswer());
				link_sysAnswerTextView2.setText(linkExams.get(position).getSysAnswer());
				link_exam_analysisTextView2
						.setText(Html.fromHtml(linkExams.get(position).getAnalysis(), imageGetter, null));
				// 如果mode模式是答题模式则将答案隐藏
				if (doModeType.equals("doExam")) {
					link_exam_answer_layout2.setVisibility(View.GONE);// 模拟考试模式不显示答案解析
				}
				// 如果mode模式是查看答案模式则将答案界面显示
				else if (doModeType.equals("lookExam")) {
					link_exam_answer_layout2.setVisibility(View.VISIBLE);// 错题训练模式显示答案解析
				}
			}
			/**
			 * 判断 如果当前类型为现上现下填空
			 */
			else if (linkExams.get(position).getExamType() == 6
					|| linkExams.get(position).getExamType() == 7) {
				convertView = inflater.inflate(R.layout.doexam_mode3, null);

				TextView link_exam_Content3 = (TextView) convertView
						.findViewById(R.id.exam_Content3);
				final EditText link_exam_answerEditText = (EditText) convertView
						.findViewById(R.id.exam_answerEditText);
				link_exam_answerEditText
						.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
								// Fill-in link answers are kept URL-encoded in linkItemAnswerStr
								// on every keystroke, and as typed on the entity, which is saved
								// with its question. They are not put into listAnswerMap here.
								linkItemAnswerStr = URLEncoder
										.encode(link_exam_answerEditText
												.getText().toString());
								linkExams.get(position).setUserAnswer(link_exam_answerEditText
										.getText().toString());
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
							}
						});
				link_exam_Content3.setText(Html.fromHtml(
						(linkExams.get(position).getOrderId()) + "、"
								+ linkExams.get(position).getContent(),
						imageGetter, null));

				// Setting the stored text after the watcher is attached runs onTextChanged once,
				// writing the same text back to the entity and encoding it again.
				if (linkExams.get(position).getUserAnswer() != null
						&& linkExams.get(position).getUserAnswer().length() != 0) {
					link_exam_answerEditText.setText(linkExams.get(position)
							.getUserAnswer());
				}

				LinearLayout link_exam_answer_layout3 = (LinearLayout) convertView
						.findViewById(R.id.exam_answer_layout3);
				TextView link_myAnswerTextView3 = (TextView) convertView
						.findViewById(R.id.myAnswerTextView3);
				TextView link_sysAnswerTextView3 = (TextView) convertView
						.findViewById(R.id.sysAnswerTextView3);
				TextView link_exam_analysisTextView3 = (TextView) convertView
						.findViewById(R.id.exam_analysisTextView3);
				link_myAnswerTextView3.setText(linkExams.get(position)
						.getUserAnswer());
				link_sysAnswerTextView3.setText(linkExams.get(position)
						.getSysAnswer());
				link_exam_analysisTextView3.setText(Html.fromHtml(linkExams
						.get(position).getAnalysis(), imageGetter, null));
				// 如果mode模式是答题模式则将答案隐藏
				if (doModeType.equals("doExam")) {
					link_exam_answer_layout3.setVisibility(View.GONE);// 模拟考试模式不显示答案解析
				}
				// 如果mode模式是查看答案模式则将答案界面显示
				else if (doModeType.equals("lookExam")) {
					link_exam_answer_layout3.setVisibility(View.VISIBLE);// 错题训练模式显示答案解析
				}
			}

			/**
			 * 判断 如果当前类型为报关员填空题
			 */
			else if (linkExams.get(position).getExamType() == 5) {
				// Type 5 linked items get answers only through the grid taps below; no stored
				// answer is restored into the grids.
				convertView = inflater.inflate(R.layout.doexam_mode4, null);

				TextView link_exam_Content4 = (TextView) convertView
						.findViewById(R.id.exam_Content4);
				final GridView link_decadeNumGridView = (GridView) convertView.findViewById(R.id.decadeNumGridView);
				final GridView link_theUnitNumGridView = (GridView) convertView.findViewById(R.id.theUnitNumGridView);
				link_exam_Content4.setText(Html.fromHtml(
						(linkExams.get(position).getOrderId()) + "、"
								+ linkExams.get(position).getContent(),
						imageGetter, null));
				
				// Both grids share one adapter instance; unlike the main layout, the picks are
				// read from each grid's checked position rather than from fields.
				Question_optionAdapter link_optionAdapter=new Question_optionAdapter(QuestionDoLocalExamActivity.this);
				link_decadeNumGridView.setAdapter(link_optionAdapter);
				link_theUnitNumGridView.setAdapter(link_optionAdapter);
				
				// A tap checks the digit in its grid (single choice), so each grid keeps its pick.
				link_decadeNumGridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
				link_theUnitNumGridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
				link_decadeNumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if(link_theUnitNumGridView.getCheckedItemPosition() != AdapterView.INVALID_POSITION){
							// A customs answer is tens*10 + units, so 3 and 7 give "37". It is
							// stored only when the other grid also has a pick; otherwise the
							// pending answer is cleared.
							linkItemAnswerStr=String.valueOf(link_decadeNumGridView.getCheckedItemPosition()*10
									+link_theUnitNumGridView.getCheckedItemPosition());
							linkExams.get(position).setUserAnswer(linkItemAnswerStr);
							listAnswerMap.put(String.valueOf(position),linkExams.get(position).getExamID()+ "[-]"+ linkItemAnswerStr);
						}else{
							linkItemAnswerStr="";
						}
						
					}
				});
				// Mirror of the tens listener: whichever tap comes second completes the answer
				// once both grids have a pick, so the tap order does not matter.
				link_theUnitNumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if(link_decadeNumGridView.getCheckedItemPosition() != AdapterView.INVALID_POSITION){
							linkItemAnswerStr=String.valueOf(link_decadeNumGridView.getCheckedItemPosition()*10
									+link_theUnitNumGridView.getCheckedItemPosition());
							linkExams.get(position).setUserAnswer(linkItemAnswerStr);
							listAnswerMap.put(String.valueOf(position),linkExams.get(position).getExamID()+ "[-]"+ linkItemAnswerStr);
						}else{
							linkItemAnswerStr="";
						}
					}
				});

				LinearLayout link_exam_answer_layout4 = (LinearLayout) convertView
						.findViewById(R.id.exam_answer_layout4);
				TextView link_myAnswerTextView4 = (TextView) convertView
						.findViewById(R.id.myAnswerTextView4);
				TextView link_sysAnswerTextView4 = (TextView) convertView
						.findViewById(R.id.sysAnswerTextView4);
				TextView link_exam_analysisTextView4 = (TextView) convertView
						.findViewById(R.id.exam_analysisTextView4);
				link_myAnswerTextView4.setText(linkExams.get(position)
						.getUserAnswer());
				link_sysAnswerTextView4.setText(linkExams.get(position)
						.getSysAnswer());
				link_exam_analysisTextView4.setText(Html.fromHtml(linkExams
						.get(position).getAnalysis(), imageGetter, null));
				// 如果mode模式是答题模式则将答案隐藏
				if (doModeType.equals("doExam")) {
					link_exam_answer_layout4.setVisibility(View.GONE);// 模拟考试模式不显示答案解析
				}
				// 如果mode模式是查看答案模式则将答案界面显示
				else if (doModeType.equals("lookExam")) {
					link_exam_answer_layout4.setVisibility(View.VISIBLE);// 错题训练模式显示答案解析
				}
			}
			return convertView;
		}
	}

	/**
	 * 
	 * @方法 :bindLinearLayout Adapter加载到LinearLayout
	 * @param adapter
	 * @param layout
	 * @return void
	 */
	private void bindLinearLayout(linkExamAdapter adapter, LinearLayout layout) {
		// Adds one view per linked item, in order, with no parent passed to getView; the callers
		// remove earlier children before calling this.
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View v = adapter.getView(i, null, null);
			layout.addView(v, i);
		}
		Log.v("countTAG", "" + count);

	}
	
	/**
	 * 
	 * @方法 :getUserDoSorce 得到用户做题情况 作答数，对/错题，得分 设置到对象reportCard中
	 * @param reportCard
	 * @return void
	 */
	private void getUserDoSorce(ReportCard reportCard){
		// Counts answered questions (non-null, non-empty answer), correct ones (exact string match
		// with the system answer) and points: 1 for types 0, 1 and 4, 2 for types 2 and 3, and
		// none for other types even when correct. Only the top-level exams are scored, not linked
		// sub-questions.
		int doneNum=0;
		int doRNum=0;
		int userSorce=0;
		for (LocalExam exam : exams) {
			if(exam.getUserAnswer()!=null && !exam.getUserAnswer().equals("")){
				 doneNum+=1;//记录完成情况
				// The comparison is exact, so a multi-choice answer must be in the same "A,C" form
				// as the stored system answer.
				if(exam.getUserAnswer().equals(exam.getSysAnswer())){
					 doRNum+=1;//记录作答正确情况
					 
					 switch (exam.getExamType()) {
					case 0://0--日韩单选
						userSorce+=1;
						break;
	
					case 1:// 单项选择
						userSorce+=1;
						break;
	
					case 2:// 多选
						userSorce+=2;
						break;
	
					case 3:// 不定项
						userSorce+=2;
						break;	
	
					case 4:// 判断
						userSorce+=1;
						break;
					}
				}	
			}
		}
		// Example: three correct single choices, one correct multi-choice and one wrong answer
		// give doneNum 5, wrightNum 4, userScore 5 and errorNum 1.
		reportCard.doneNum=doneNum;//作答数量
		reportCard.wrightNum=doRNum;//作答正确数量
		reportCard.userScore=userSorce;//作答分数
		reportCard.errorNum=(doneNum-doRNum);//作答错误数量
	}
}
