/*
 * Runs a one-question-at-a-time exam screen. onCreate reads the launch extras, starts a clock
 * thread and a favorite-folder fetch, then starts one loader thread chosen by doExamType. Each
 * loader's result comes back through a Handler that stores the list in exams and calls datainit,
 * which renders exams.get(postion) in one of four layouts picked by the question's ExamType.
 * skipToNext and skipToprevious, reached from the buttons or a horizontal fling, first auto-submit
 * changed multi-choice or text answers and then move postion, crossing into another rule section
 * or favorites page when the local list runs out. Background threads write shared fields such as
 * exams, errorMsg, isOk and the rule ids, then post to Handlers so that view updates run on the
 * main thread.
 */
package org.zaltelio.tabhost.question.modelExam;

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
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.Adapter.LinkExamAdapter;
import org.zaltelio.tabhost.question.Adapter.Question_optionAdapter;
import org.zaltelio.tabhost.question.entity.Exam;
import org.zaltelio.tabhost.question.entity.RulesEntity;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.Player;
import org.zaltelio.util.URLImageParser;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionDoExamActivity extends Activity implements
		View.OnClickListener, GestureDetector.OnGestureListener {
	/**
	 * Set to the activity in onCreate so that other code can reach the running screen statically.
	 */
	public static QuestionDoExamActivity instance = null;
	private String userName;
	private String userPwd;
	private String nickName;
	/**
	 * paperId arrives as a string extra and is sent unchanged in paper requests; RulesId is the
	 * current rule section and is overwritten each time a section is loaded or taken from the
	 * cache.
	 */
	private String paperId;
	private int RulesId;
	private String paperName, doModeType, doExamType, entryType;
	private int examId, fsId;
	private int examTime;
	/**
	 * postion indexes exams and drives every render; loaders, navigation and datainit all move or
	 * clamp it, so it must stay inside 0..exams.size()-1 before any exams.get(postion) call.
	 */
	private int postion, chapterMode;
	/**
	 * When true, the next load keeps the position taken from the extras instead of jumping to the
	 * first or last question; loadingHandler and loading2Handler clear it after that one use.
	 */
	private boolean selectTF;
	/**
	 * Seconds since midnight at which timing began; TimerThread subtracts it from the current
	 * seconds since midnight to get the elapsed time.
	 */
	private int startSeconds;
	/**
	 * Elapsed seconds last reported by TimerThread, sent as ExamTime with each doExam answer and
	 * with the whole-paper submission.
	 */
	private int newSeconds;
	private boolean flg;
	private int classId;
	private WindowManager wm;
	private int lectureId;
	private String lectureName;
	/**
	 * Read only by the first paper request in getJsonStrFromNet; every later request uses the
	 * rules id.
	 */
	private int completedTF;// -1：按题型加载；0：doTF=1；1：doTF=2
	// 单选、判断题的题目内容
	private TextView exam_Content;
	// 单选、判断题的选项
	private RadioGroup examOption;
	// 文字作答输入框
	private EditText exam_answerEditText;
	// 单选、判断题的答案区域
	private LinearLayout exam_answer_layout1;
	private LinearLayout doexam_mode1, doexam_mode2, doexam_mode3, doexam_mode4;
	// 多选题选项
	private LinearLayout examOption2;
	// 与题目关联试题。
	private LinearLayout exam_ListView1, exam_ListView2, exam_ListView3,
			exam_ListView4;

	private ScrollView contentScrollView;
	/**
	 * Favorites paging: pages start at 1 with papeSize items each, and examCount is the total
	 * across pages, so page 2 index 3 is shown as item 3+1+20 = 24.
	 */
	private int pageNumber=1;
	private int papeSize=20;
	private int examCount=0;
	// 多选题答案区域：
	private LinearLayout exam_answer_layout2;
	private TextView myAnswerTextView2, sysAnswerTextView2,
			exam_analysisTextView2;

	// 多选题,试题内容:
	private TextView exam_Content2;
	// 文字作答题答案区域：
	private LinearLayout exam_answer_layout3;
	private TextView myAnswerTextView3, sysAnswerTextView3,
			exam_analysisTextView3;

	// 文字作答题,试题内容:
	private TextView exam_Content3;
	// 数字选择题答案区域：
	private LinearLayout exam_answer_layout4;
	// 数字选择
	private TextView exam_Content4;
	private TextView myAnswerTextView4, sysAnswerTextView4,
			exam_analysisTextView4;
	private GridView decadeNumGridView;
	private GridView theUnitNumGridView;
	private LinearLayout exam_answer_layout;

	private TextView myAnswerTextView;
	private TextView sysAnswerTextView;
	private TextView exam_analysisTextView;
	/**
	 * Guards the favorite and answer buttons while a request runs: set true before a thread starts
	 * and cleared by the handler that receives its result.
	 */
	private boolean runFlag;

	/**
	 * True until the first paper request is built, so completedTF affects only that request.
	 */
	private Boolean isFirst = true;
	/**
	 * Neighbouring rule section ids for doExam; 0 means no section exists in that direction, which
	 * ActionBtnInit uses to disable the button.
	 */
	private int lastRulesId;
	private int nextRulesId;
	private int examNum;
	private String examTypeStr;
	private int answerId;
	/**
	 * Digit picked in the tens and units grids of a type 5 question; -1 means nothing picked, and
	 * both are reset to -1 after every answer submission.
	 */
	private int decadeNum = -1;
	private int theUnitNum = -1;
	private AnimationDrawable animation;// 动画
	private ImageView nowSounds;// 当前已点音频（播放音频）
	private Player player;// 播放(音频)
	private LinearLayout examContentLayout;
	private GestureDetector gestureDetector;
	/**
	 * clickDirection is set to 1 when going back, 2 when going forward, and back to 0 by datainit.
	 */
	private int ScreenH, ScreenW, clickDirection;
	private int addTime;
	private int userFavId;
	private String nowDate;
	private int favTypeId;
	private String errorType = "";
	/**
	 * Request parameters reused for every answer submission; disposeSubmitAnswer clears it before
	 * filling it for the current mode.
	 */
	private Map<String, String> parmas = new HashMap<String, String>();
	/**
	 * Exam id as a string mapped to the answer submitted this session in error-exam practice, so
	 * revisiting a question shows that answer instead of the one from the server.
	 */
	private Map<String, String> errorAnswerMap = new HashMap<String, String>();
	/**
	 * True only for types 0, 1 and 4, set by datainit; disposeSubmitHandler then moves on after a
	 * single tap answer, while other types submit during navigation instead.
	 */
	private boolean isnext;

	private int dailyPractice_mode;
	private String dailyPractice_subjects;
	private String examID_id;
	private boolean delFlg;
	private ImageButton previousBtn, favoriteBtn, answerBtn, nextBtn;
	private Button exitExamImgBtn, selectTopicId_ImgBtn;// 退出（题目区）,查看题目区
	private TextView timecount_down_TextView;// 计时器
	private TextView examTitle_TextView;// 试卷名称
	private TextView serial_TextView;// 当前题号
	private TextView examTypeTextView;// 题目类型
	private ImageView exam_hearing;// 题目播放音频
	/**
	 * Questions of the current section or page; replaced as a whole by each loader result or
	 * cached section.
	 */
	private ArrayList<Exam> exams = new ArrayList<Exam>();
	private ProgressDialog vDialog;
	private Context context;
	private TimerThread timerThread;
	/**
	 * Formats newSeconds as MM:SS with zero padding: 754 gives 754/60 = 12 and 754%60 = 34, so
	 * "12:34"; 65 gives "01:05". Past 99 minutes the minute part grows to three digits.
	 */
	Handler timerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Stored in the field, not only displayed, so that submissions read the latest elapsed
			// time.
			newSeconds = msg.getData().getInt("newSeconds");
			String MinStr = "00";
			String SecStr = "00";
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
		}

	};

	/**
	 * 处理答案
	 */
	private String result = "";
	/**
	 * Runs after the whole paper is submitted: closes the dialog, opens the directory screen as a
	 * report card in look mode with the same paper and clock start, then finishes this screen so
	 * back does not return to the answered paper.
	 */
	Handler disposeSubmitPaperHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			vDialog.cancel();
			errorMsg = msg.getData().getString("errorMsg");
			Intent intent = new Intent(QuestionDoExamActivity.this,
					QuestionExamDirectoryActivity.class);
			intent.putExtra("userName", userName);
			intent.putExtra("userPwd", userPwd);
			intent.putExtra("paperId", paperId);
			intent.putExtra("paperName", paperName);
			intent.putExtra("startSeconds", startSeconds);
			intent.putExtra("doExamType", doExamType);
			intent.putExtra("doModeType", "lookExam");
			intent.putExtra("classId", classId);
			intent.putExtra("directoryType", "reportCardType");
			startActivity(intent);
			QuestionDoExamActivity.this.finish();
		};
	};;

	/**
	 * Receives a doExam section or a daily-practice set. An empty or null list shows a notice and
	 * returns before datainit, leaving the old question state in place.
	 */
	Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			vDialog.cancel();
			examContentLayout.setVisibility(View.VISIBLE);
			exams = (ArrayList<Exam>) msg.obj;
			if (exams == null || exams.size() == 0) {
				UniversalMethod.showNotify(QuestionDoExamActivity.this,
						R.id.dolayout, Toast.LENGTH_SHORT, "没有数据!");
				return;
			}
			// loadtype 0 starts at the first question and 1 at the last, the latter used when
			// stepping back into the previous section; any other value keeps postion as it was.
			int loadtype = msg.getData().getInt("loadtype");
			if (!selectTF) {
				if (loadtype == 0) {
					postion = 0;
				} else if (loadtype == 1) {
					postion = exams.size() - 1;
				}
			} else {
				selectTF = false;
			}
			// Section metadata comes from the bundle; keys the sender did not put read as 0 from
			// the Bundle.
			RulesId = msg.getData().getInt("RulesId");
			nextRulesId = msg.getData().getInt("nextRulesId");
			examNum = msg.getData().getInt("examNum");
			examTypeStr = msg.getData().getString("examTypeStr");
			datainit();
		};
	};
	/**
	 * Shared failure path for loaders and submissions: restores the content view, clears runFlag
	 * so the buttons work again, and shows errorMsg.
	 */
	Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			vDialog.cancel();
			examContentLayout.setVisibility(View.VISIBLE);
			errorType = msg.getData().getString("errorType");
			errorMsg = msg.getData().getString("errorMsg");
			runFlag = false;
			// For module practice the generic read-failure text is replaced with a hint that the
			// current filter matches no questions and should be reset.
			if (doExamType.equals("doModuleExam") && errorMsg.equals("读取试题失败")) {
				errorMsg = "根据您的筛选条件已经找不到试题了，请点击“设置筛选器”重新设置筛选条件." ;
			}
			UniversalMethod.showNotify(QuestionDoExamActivity.this, R.id.dolayout,
					Toast.LENGTH_SHORT, errorMsg);
		};
	};
	/**
	 * Passed to login helpers and threads; it overrides nothing, so any message posted to it is
	 * dropped by the default Handler.
	 */
	Handler reLoadHandler = new Handler() {
	};

	private String errorMsg;
	/**
	 * Folder display name mapped to its id string, in insertion order: the two fixed entries first
	 * (id 1 and id 2), then folders fetched from the server; optionList is a key snapshot that the
	 * popup rows index into.
	 */
	private LinkedHashMap<String, String> favListMap;
	private String[] optionList;

	/**
	 * After a re-login attempt for daily practice, "1" restarts the same daily-practice loader
	 * with the same handlers; anything else shows a login-failed notice.
	 */
	Handler reLoginHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.getData().getString("ErrorMsg").equals("1")) {
				LoadingDailyPracticeThread dailyPracticeThread = new LoadingDailyPracticeThread(
						dailyPractice_mode, dailyPractice_subjects, classId,
						QuestionDoExamActivity.this, userName, userPwd,
						examID_id, doModeType, fsId, exams, loadingHandler,
						errorHandler, reLoginHandler, chapterReLoadHandler);
				dailyPracticeThread.start();
			} else {
				UniversalMethod.showNotify(QuestionDoExamActivity.this,
						R.id.dolayout, Toast.LENGTH_SHORT, "登录失败");
			}
		};
	};
	/**
	 * Receives the outcome of a re-login and restarts the loader named by mode: 0 chapter
	 * practice, 1 favorite folders, 2 a favorites page, 3 daily practice. A mode with no case does
	 * nothing on success.
	 */
	Handler chapterReLoadHandler = new Handler() {
		public void handleMessage(Message msg) {
			int mode = msg.getData().getInt("mode");
			if (vDialog != null) {
				vDialog.cancel();
			}
			examContentLayout.setVisibility(View.VISIBLE);
			// The content view is made visible first and hidden again by each case, so a failed
			// re-login leaves the old question on screen.
			if (msg.getData().getString("result").equals("1")) {
				switch (mode) {
				case 0:
					// Hiding the content and showing the dialog before a reload keeps the stale
					// question out of view; the handler receiving the reload reverses both.
					examContentLayout.setVisibility(View.GONE);
					vDialog.show();
					LoadingChapterThead thread = new LoadingChapterThead(
							lectureId, QuestionDoExamActivity.this, chapterMode,
							userName, userPwd, classId,pageNumber, exams,
							loadingExerciseHandler, errorHandler,
							chapterReLoadHandler);
					thread.start();
					break;
				case 1:
					examContentLayout.setVisibility(View.GONE);
					vDialog.show();
					new FavDataLoadingThread().start();
					break;
				case 2:
					examContentLayout.setVisibility(View.GONE);
					vDialog.show();
					LoadingThread2 thread2 = new LoadingThread2(
							QuestionDoExamActivity.this, classId, 0,papeSize,pageNumber,
							favTypeId, userFavId, userName, userPwd, exams,
							loading2Handler, loading2errorHandler, errorHandler,
							chapterReLoadHandler);
					thread2.start();
					break;
				case 3:
					examContentLayout.setVisibility(View.GONE);
					vDialog.show();
					LoadingDailyPracticeThread dailyPracticeThread = new LoadingDailyPracticeThread(
							dailyPractice_mode, dailyPractice_subjects,
							classId, QuestionDoExamActivity.this, userName,
							userPwd, examID_id, doModeType, fsId, exams,
							loadingHandler, errorHandler, reLoginHandler,
							chapterReLoadHandler);
					dailyPracticeThread.start();
					break;
				}
			} else {
				// Mode 1 failures stay silent because the folder fetch runs in the background;
				// other modes ask the user to log in again through errorHandler.
				if (mode != 1) {
					errorMsg = "请重新登录.";
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("errorMsg", errorMsg);
					message.setData(bundle);
					errorHandler.sendMessage(message);
				}
			}
		};
	};
	/**
	 * Chapter practice results: no empty check here because datainit shows its own notice for an
	 * empty list, and postion is kept as is and clamped there.
	 */
	Handler loadingExerciseHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			vDialog.cancel();
			examContentLayout.setVisibility(View.VISIBLE);
			exams = (ArrayList<Exam>) msg.obj;
			datainit();

		};
	};

	/**
	 * Result of loading the single question for doNoteExam; answerId is kept from the bundle and
	 * postion stays at its starting value.
	 */
	Handler loadingErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			examContentLayout.setVisibility(View.VISIBLE);
			vDialog.cancel();
			exams = (ArrayList<Exam>) msg.obj;
			answerId = msg.getData().getInt("answerId");
			datainit();

		};
	};
	/**
	 * Favorites page results. The position is reset unless this is the one-time jump from the
	 * directory into doRecordExam with selectTF set, in which case the page index computed in
	 * onCreate is kept.
	 */
	Handler loading2Handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			vDialog.cancel();
			examContentLayout.setVisibility(View.VISIBLE);
			exams = (ArrayList<Exam>) msg.obj;
			// Inside this branch directoryEntry first sets 0, but loadtype then decides: 0 keeps
			// the first item and any other value picks the last, used when paging backwards.
			if (!doExamType.equals("doRecordExam")
					|| !entryType.equals("directoryEntry") || !selectTF) {
				if (entryType.equals("directoryEntry")) {
					postion = 0;
				}
				int loadtype = msg.getData().getInt("loadtype");
				if (loadtype == 0) {
					postion = 0;
				} else {
					postion = exams.size() - 1;
				}
			} else {
				selectTF = false;
			}
			datainit();
		};
	};
	/**
	 * Shows the favorites loader's message only; examContentLayout and runFlag are left as they
	 * are.
	 */
	Handler loading2errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			vDialog.cancel();
			errorMsg = msg.getData().getString("errorMsg");
			UniversalMethod.showNotify(QuestionDoExamActivity.this,
					R.id.dolayout, Toast.LENGTH_SHORT, errorMsg);
		};
	};
	/**
	 * After a favorite is added, the star shows as favorited and the button is unlocked.
	 */
	Handler addfavoriteHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			errorMsg = msg.getData().getString("errorMsg");
			favoriteBtn.setImageResource(R.drawable.exam_favorited_img);
			runFlag = false;
		};
	};
	/**
	 * The local favFlag is cleared so the next tap on the star opens the add popup rather than
	 * deleting again.
	 */
	Handler delfavoriteHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			delFlg = true;
			exams.get(postion).setFavFlag(0);
			errorMsg = msg.getData().getString("errorMsg");
			favoriteBtn.setImageResource(R.drawable.exam_favorite_img);
			runFlag = false;
		};
	};
	/**
	 * Applies a folder add or delete to favListMap and rebuilds optionList. state 0 means success;
	 * actionMode 0 adds the name with its new id and any other value removes it. The popup
	 * adapters read the optionList field on each redraw, so they pick up the new array.
	 */
	Handler FavAddDelHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int actionMode = msg.getData().getInt("actionMode", 0);
			int userFavId = msg.getData().getInt("userFavId", 0);
			String userFavName = msg.getData().getString("userFavName");
			int state = msg.getData().getInt("state", 1);
			// On failure the map is left untouched and only errorMsg, set by the thread before
			// posting, is shown.
			if (state == 0) {
				if (actionMode == 0) {
					favListMap.put(userFavName, String.valueOf(userFavId));
				} else {
					favListMap.remove(userFavName);
				}
				optionList = favListMap.keySet()
						.toArray(new String[] {});
			}
			UniversalMethod
					.showNotify(context, R.id.dolayout, Toast.LENGTH_SHORT, errorMsg);

		};
	};
	private PopupWindow previousWindow;
	private PopupWindow addPopupWindow;

	// 处理答案提交
	Handler disposeSubmitHandler = new Handler() {
		// Runs after an answer submission: clears the grid picks, closes the dialog, records the
		// answer for error-exam practice, and moves on when the current type answers in one tap.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			decadeNum = -1;
			theUnitNum = -1;
			vDialog.cancel();
			errorMsg = msg.getData().getString("errorMsg");
			// The map entry is read back by the mode*dataInit methods, so an answered error
			// question shows its new answer when revisited even though exams may be reloaded.
			if (doExamType.equals("doErrorExam")
					&& doModeType.equals("doExam")) {
				errorAnswerMap.put(
						String.valueOf(exams.get(postion).getExamID()), exams
								.get(postion).getUserAnswer());
			}

			// isnext is true only for single choice and true/false, so those questions advance
			// automatically after the server confirms the answer.
			if (isnext) {
				skipToNext();
			}
		};
	};

	/**
	 * Called when playback ends: stops the speaker animation and restores the idle icon of the
	 * view that started it.
	 */
	private Player.OnStopListener onStopListener = new Player.OnStopListener()// 播放完成
	{
		@Override
		public void onStop() {
			animation.stop();
			nowSounds.setBackgroundResource(R.drawable.ex_sound_nomal);
		}
	};

	/**
	 * Reads the launch extras, builds the views, starts the clock and the folder fetch, and starts
	 * the loader for the chosen mode with the content hidden behind the progress dialog until a
	 * handler shows it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_doexam_layout);
		vDialog = new ProgressDialog(this);
		context = this;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		instance = this;
		Intent intent = getIntent();
		userName = intent.getStringExtra("userName");
		userPwd = intent.getStringExtra("userPwd");
		nickName = intent.getStringExtra("nickName");
		paperId = intent.getStringExtra("paperId");
		RulesId = intent.getIntExtra("rulesId", 0);
		paperName = intent.getStringExtra("paperName");
		doModeType = intent.getStringExtra("doModeType");
		doExamType = intent.getStringExtra("doExamType");
		entryType = intent.getStringExtra("entryType");
		examTime = intent.getIntExtra("examTime", 0);
		postion = intent.getIntExtra("position", 0);
		selectTF = intent.getBooleanExtra("selectTF", false);
		startSeconds = intent.getIntExtra("startSeconds", 0);
		classId = intent.getIntExtra("classId", 0);
		examId = intent.getIntExtra("examId", 0);
		lectureId = intent.getIntExtra("lectureId", 0);
		lectureName = intent.getStringExtra("lectureName");
		fsId = intent.getIntExtra("fsId", 0);
		examCount=intent.getIntExtra("examCount", 0);
		chapterMode = intent.getIntExtra("chapterMode", 0);
		favTypeId = intent.getIntExtra("favTypeId", 1);
		userFavId = intent.getIntExtra("userFavId", 0);
		completedTF = intent.getIntExtra("completedTF", -1);

		examID_id = intent.getStringExtra("examID_id");
		dailyPractice_mode = intent.getIntExtra("dailyPractice_mode", 0);
		dailyPractice_subjects = intent.getStringExtra("dailyPractice_subjects");

		// Must exist before FavDataLoadingThread starts below, because that thread appends server
		// folders to it after the two fixed entries.
		favListMap = new LinkedHashMap<String, String>();
		favListMap.put("收藏", "1");
		favListMap.put("错题集", "2");
		// Runs after the extras are read because the view setup checks doExamType and doModeType.
		findViewById();
		selectTopicId_ImgBtn.setOnClickListener(this);

		startTime = new Date();// 获取当前日期
		// 0 means a fresh start, so the clock starts now: at 14:05:30 this gives 14*3600 + 5*60 +
		// 30 = 50730. A nonzero value passed back from the directory keeps the earlier clock
		// running.
		if (startSeconds == 0) {
			startSeconds = startTime.getHours() * 60 * 60 + startTime.getMinutes()
					* 60 + startTime.getSeconds();
		}
		// examTime is in minutes; 0 lets the timer run until onDestroy interrupts it.
		timerThread = new TimerThread(examTime);
		timerThread.start();
		new FavDataLoadingThread().start();// 在服务端取得用户收藏夹列表

		// One loader per doExamType; any other value, such as doExercise or doErrorExam, starts no
		// loader here.
		if (doExamType.equals("doExam")) {
			// The section cache exists only in doExam mode, which is the only mode whose
			// navigation reads it.
			rulesListMap = new HashMap<Integer, RulesEntity>();
			examContentLayout.setVisibility(View.GONE);
			vDialog.show();
			LoadingThread loadingThread = new LoadingThread(this, paperId,
					RulesId, 0);
			loadingThread.start();
		} else if (doExamType.equals("doModuleDailyPractice")) {
			examContentLayout.setVisibility(View.GONE);
			vDialog.show();
			LoadingDailyPracticeThread dailyPracticeThread = new LoadingDailyPracticeThread(
					dailyPractice_mode, dailyPractice_subjects, classId, this,
					userName, userPwd, examID_id, doModeType, fsId, exams,
					loadingHandler, errorHandler, reLoginHandler,
					chapterReLoadHandler);
			dailyPracticeThread.start();
		} else if (doExamType.equals("doModuleExam")) {
			examContentLayout.setVisibility(View.GONE);
			vDialog.show();
			LoadingChapterThead loadingChapterThead = new LoadingChapterThead(
					lectureId, this, chapterMode, userName, userPwd, classId,pageNumber,
					exams, loadingExerciseHandler, errorHandler,
					chapterReLoadHandler);
			loadingChapterThead.start();
		} else if (doExamType.equals("doRecordExam")) {
			if (entryType.equals("listEntry")) {
				examContentLayout.setVisibility(View.GONE);
				vDialog.show();
				LoadingThread2 loadingThread2 = new LoadingThread2(this,
						classId, 0,papeSize, pageNumber,favTypeId, userFavId, userName, userPwd,
						exams, loading2Handler, loading2errorHandler,
						errorHandler, chapterReLoadHandler);
				loadingThread2.start();
			} else if (entryType.equals("directoryEntry")) {
				// 将总序号换算为页码和页内序号
				if (postion + 1 > papeSize) {
					postion++;
					int k = postion / papeSize;
					pageNumber = k;
					if(papeSize*k<postion){
						pageNumber++;
					}
					postion = postion - (papeSize * (k));
					if (postion == 0) {
						postion = papeSize - 1;
					} else {
						postion = postion - 1;
					}
				}
				examContentLayout.setVisibility(View.GONE);
				vDialog.show();
				LoadingThread2 loadingThread2 = new LoadingThread2(this,
						classId, 0, papeSize,pageNumber, favTypeId, userFavId, userName, userPwd,
						exams, loading2Handler, loading2errorHandler,
						errorHandler, chapterReLoadHandler);
				loadingThread2.start();
			}
		} else if (doExamType.equals("doNoteExam")) {
			examContentLayout.setVisibility(View.GONE);
			vDialog.show();
			// A single question is loaded by examId, so previous, next and the directory button
			// are made unclickable.
			LoadingAnyoneExamThead loadingAnyoneExamThread = new LoadingAnyoneExamThead(
					examId, this, userName, userPwd, exams, loadingErrorHandler,
					errorHandler, reLoadHandler);
			loadingAnyoneExamThread.start();
			previousBtn.setClickable(false);
			nextBtn.setClickable(false);
			selectTopicId_ImgBtn.setClickable(false);
		}
		// This activity is the gesture listener, so swipes over the question reach onFling.
		gestureDetector = new GestureDetector(this, this);
		contentScrollView.requestDisallowInterceptTouchEvent(true);
		// Touches are passed to the detector; when it reports the event handled, as onFling always
		// does, the scroll view does not receive it.
		contentScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 返回 true 消耗事件
				return gestureDetector.onTouchEvent(event);
			}
		});

	}

	private Date startTime;
	private Map<Integer, RulesEntity> rulesListMap;

	/**
	 * Back finishes the screen with the slide-down transition; false is returned for every key, so
	 * the key is reported as not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		;
		return false;
	};

	/**
	 * Interrupting the timer makes its sleep throw, which breaks the loop and ends the thread.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timerThread.interrupt();
	}

	/**
	 * Looks up the shared controls and the four question layouts; the directory button is hidden
	 * for modes that have no question directory, and in doExam practice the answer button becomes
	 * the paper submit button.
	 */
	private void findViewById() {
		contentScrollView = (ScrollView) findViewById(R.id.ContentscrollView);
		exitExamImgBtn = (Button) findViewById(R.id.exitExamImgBtn);
		previousBtn = (ImageButton) findViewById(R.id.previousBtn);
		favoriteBtn = (ImageButton) findViewById(R.id.favoriteBtn);
		answerBtn = (ImageButton) findViewById(R.id.answerBtn);
		nextBtn = (ImageButton) findViewById(R.id.nextBtn);

		examContentLayout = (LinearLayout) findViewById(R.id.examContentLayout);
		timecount_down_TextView = (TextView) findViewById(R.id.timecount_down_TextView);
		examTitle_TextView = (TextView) findViewById(R.id.examTitle_TextView);
		serial_TextView = (TextView) findViewById(R.id.serial_TextView);
		examTypeTextView = (TextView) findViewById(R.id.examTypeTextView);

		selectTopicId_ImgBtn = (Button) findViewById(R.id.selectTopicId_ImgBtn);
		if (doExamType.equals("doExercise") || doExamType.equals("doModuleExam")
				|| doExamType.equals("doNoteExam")
				|| doExamType.equals("doModuleDailyPractice")) {
			selectTopicId_ImgBtn.setVisibility(View.GONE);
		}
		mode1init();
		mode2init();
		mode3init();
		mode4init();
		getScreenSize();
		if (doExamType.equals("doExam") && doModeType.equals("doExam")) {
			answerBtn.setImageResource(R.drawable.exam_submit_img);
		}
		exam_answer_layout = (LinearLayout) findViewById(R.id.exam_answer_layout);
		exam_answer_layout.setVisibility(View.GONE);
		myAnswerTextView = (TextView) findViewById(R.id.myAnswerTextView);
		sysAnswerTextView = (TextView) findViewById(R.id.sysAnswerTextView);
		exam_analysisTextView = (TextView) findViewById(R.id.exam_analysisTextView);
		previousBtn.setOnClickListener(this);
		favoriteBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		answerBtn.setOnClickListener(this);
		exitExamImgBtn.setOnClickListener(this);
		selectTopicId_ImgBtn.setOnClickListener(this);
	}

	/**
	 * 初始化单选、判断题布局资源
	 */
	private void mode1init() {
		// Single choice and true/false layout: the answer area starts hidden while answering and
		// visible when reviewing.
		doexam_mode1 = (LinearLayout) findViewById(R.id.doexam_mode1layout);
		exam_Content = (TextView) findViewById(R.id.exam_Content);
		examOption = (RadioGroup) findViewById(R.id.examOption);
		exam_answer_layout1 = (LinearLayout) findViewById(R.id.exam_answer_layout1);
		exam_ListView1 = (LinearLayout) findViewById(R.id.exam_ListView1);
		if (doModeType.equals("doExam")) {
			exam_answer_layout1.setVisibility(View.GONE);
		} else if (doModeType.equals("lookExam")) {
			exam_answer_layout1.setVisibility(View.VISIBLE);
		}
		exam_hearing = (ImageView) findViewById(R.id.exam_hearing);

	}

	/**
	 * 初始化多选题布局资源
	 */

	private void mode2init() {
		// Multi-select layout; like the others its answer area is hidden in doExam mode and shown
		// in lookExam mode.
		doexam_mode2 = (LinearLayout) findViewById(R.id.doexam_mode2layout);
		exam_Content2 = (TextView) findViewById(R.id.exam_Content2);
		examOption2 = (LinearLayout) findViewById(R.id.examOption2);
		exam_answer_layout2 = (LinearLayout) findViewById(R.id.exam_answer_layout2);
		exam_ListView2 = (LinearLayout) findViewById(R.id.exam_ListView2);
		myAnswerTextView2 = (TextView) findViewById(R.id.myAnswerTextView2);
		sysAnswerTextView2 = (TextView) findViewById(R.id.sysAnswerTextView2);
		exam_analysisTextView2 = (TextView) findViewById(R.id.exam_analysisTextView2);
		if (doModeType.equals("doExam")) {
			exam_answer_layout2.setVisibility(View.GONE);
		} else if (doModeType.equals("lookExam")) {
			exam_answer_layout2.setVisibility(View.VISIBLE);
		}

		exam_hearing2 = (ImageView) findViewById(R.id.exam_hearing2);
	}

	/**
	 * 初始化文字作答题布局资源
	 */
	private void mode3init() {
		// Text-answer layout; the typed answer is read back by autoSaveUserAnswer when the user
		// navigates away.
		doexam_mode3 = (LinearLayout) findViewById(R.id.doexam_mode3layout);
		exam_Content3 = (TextView) findViewById(R.id.exam_Content3);
		exam_answerEditText = (EditText) findViewById(R.id.exam_answerEditText);
		exam_answer_layout3 = (LinearLayout) findViewById(R.id.exam_answer_layout3);
		exam_ListView3 = (LinearLayout) findViewById(R.id.exam_ListView3);
		myAnswerTextView3 = (TextView) findViewById(R.id.myAnswerTextView3);
		sysAnswerTextView3 = (TextView) findViewById(R.id.sysAnswerTextView3);
		exam_analysisTextView3 = (TextView) findViewById(R.id.exam_analysisTextView3);
		if (doModeType.equals("doExam")) {
			exam_answer_layout3.setVisibility(View.GONE);
		} else if (doModeType.equals("lookExam")) {
			exam_answer_layout3.setVisibility(View.VISIBLE);
		}

		exam_hearing3 = (ImageView) findViewById(R.id.exam_hearing3);
	}

	private ImageView exam_hearing2, exam_hearing3;

	/**
	 * 初始化数字选择题布局资源
	 */
	private void mode4init() {
		// Numeric answers are picked as a tens digit and a units digit from two grids fed by
		// separate adapters.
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
			exam_answer_layout4.setVisibility(View.GONE);
		} else if (doModeType.equals("lookExam")) {
			exam_answer_layout4.setVisibility(View.VISIBLE);
		}
		Question_optionAdapter optionAdapter = new Question_optionAdapter(
				QuestionDoExamActivity.this);
		Question_optionAdapter optionAdapter2 = new Question_optionAdapter(
				QuestionDoExamActivity.this);
		decadeNumGridView.setAdapter(optionAdapter);
		theUnitNumGridView.setAdapter(optionAdapter2);
		// Each click repaints every child plain and then highlights the clicked one, so exactly
		// one digit per grid looks selected; the index is kept in decadeNum or theUnitNum.
		decadeNumGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long length) {
						for (int i = 0; i < decadeNumGridView.getAdapter()
								.getCount(); i++) {
							decadeNumGridView.getChildAt(i).setBackgroundResource(
									R.drawable.contenttext_bg1);
							if (i == position) {
								decadeNumGridView.getChildAt(position)
										.setBackgroundResource(R.color.localbule);
							}
						}
						decadeNum = position;
					}
				});
		theUnitNumGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						for (int i = 0; i < theUnitNumGridView.getAdapter()
								.getCount(); i++) {
							theUnitNumGridView.getChildAt(i).setBackgroundResource(
									R.drawable.contenttext_bg1);
							if (i == position) {
								theUnitNumGridView.getChildAt(position)
										.setBackgroundResource(R.color.localbule);
							}
						}
						theUnitNum = position;
					}
				});
	};

	/**
	 * Screen size used to widen option buttons and to scale images in question text.
	 */
	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		ScreenH = display.getHeight();
		ScreenW = display.getWidth();
	}

	/**
	 * Builds and sends the paper request with a blocking HTTP GET, so it must run on a background
	 * thread such as LoadingThread. The first call honours completedTF: 0 asks with doTF=1 and no
	 * rules id; later calls always send paperid and rulesid.
	 */
	private String getJsonStrFromNet(String paperid, int rulesid) {
		String urlStr = "";
		if (isFirst) {
			if (completedTF == -1) {
				urlStr = "exam.asp?act=exam&paperid=" + paperid + "&rulesid="
						+ rulesid;
			} else if (completedTF == 0) {
				urlStr = "exam.asp?act=exam&paperid=" + paperid + "&doTF=1";
			} else if (completedTF == 1) {
				urlStr = "exam.asp?act=exam&paperid=" + paperid + "&doTF=2";
			}
			isFirst = false;
		} else {
			urlStr = "exam.asp?act=exam&paperid=" + paperid + "&rulesid="
					+ rulesid;
		}
		String url = "http://wx.exam-app.example/search/shoujiapp/" + urlStr;
		HttpClients vhttp = new HttpClients(this);
		String reust = vhttp.doGet(url);
		vhttp.shutDownClient();
		return reust;
	}

	private int isOk;

	/**
	 * Parses a paper response whose S field decides the path: 1 carries a section, 0 an error
	 * message, 2 a lapsed login. Sections update RulesId, nextRulesId, lastRulesId, examNum,
	 * examTypeStr and exams, and are cached in rulesListMap under their rules id for later
	 * navigation. Any exception is printed and swallowed, leaving isOk as last set.
	 */
	private void getDataFromJsonStr(String paperid, int rulesid, String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// The message text is URL-decoded because the server sends encoded text; the same
			// applies to every string field of the questions below.
			String msg = URLDecoder.decode(jsonObject.optString("msg"));

			isOk = jsonObject.optInt("S");
			// An error whose message is the not-logged-in text triggers a re-login and, if it
			// succeeds, a fresh request parsed by this same method; any other error keeps the
			// message for errorHandler.
			if (isOk == 0) {
				if (msg.equals("未登录")) {
					String url = "http://wx.exam-app.example/search/shoujiapp/memberlogin.asp?uid="
							+ URLEncoder.encode(userName, "UTF-8") + "&pwd=" + userPwd;
					if (HttpClients.LoginAgain(reLoadHandler, this, url)) {
						getDataFromJsonStr(paperid, rulesid,
								getJsonStrFromNet(paperid, rulesid));
					} else {
						errorMsg = msg;
					}
				} else {
					errorMsg = msg;
				}

			} else if (isOk == 2) {
				errorMsg = msg;
				String url = "http://wx.exam-app.example/search/shoujiapp/memberlogin.asp?uid="
						+ URLEncoder.encode(userName, "UTF-8") + "&pwd=" + userPwd;
				if (HttpClients.LoginAgain(reLoadHandler, this, url)) {
					getDataFromJsonStr(paperid, rulesid,
							getJsonStrFromNet(paperid, rulesid));
				}
			} else if (isOk == 1) {

				// Section ids and the count shown in the serial label; a key absent from the
				// response reads as 0, which ActionBtnInit treats as no neighbouring section.
				RulesId = jsonObject.optInt("RulesID");
				nextRulesId = jsonObject.optInt("nextRulesID");
				lastRulesId = jsonObject.optInt("lastRulesID");
				examNum = jsonObject.optInt("ExamNum");
				examTypeStr = URLDecoder.decode(jsonObject
						.optString("rtitle"));
				// Each entry becomes an Exam; Content also passes through replaceHttp so that
				// audio markers become tags getMp3Url can find.
				JSONArray jsonArray = jsonObject.optJSONArray("ExamList");
				int arrayLength = jsonArray.length();
				ArrayList<Exam> examList = new ArrayList<Exam>();
				RulesEntity entity = new RulesEntity();
				for (int i = 0; i < arrayLength; i++) {
					Exam exam = new Exam();
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					exam.setExamID(jsonObject2.optInt("ExamID"));

					exam.setContent(replaceHttp(URLDecoder
							.decode(jsonObject2.optString("Content"))));
					exam.setSysAnswer(URLDecoder.decode(jsonObject2
							.optString("sysAnswer")));
					exam.setAnalysis(URLDecoder.decode(jsonObject2
							.optString("Analysis")));
					exam.setUserAnswer(URLDecoder
							.decode(
									jsonObject2.optString("UserAnswer")));
					exam.setExamType(jsonObject2.optInt("ExamType"));
					exam.setSelectNum(jsonObject2.optInt("SelectNum"));
					exam.setLinkExamID(jsonObject2.optInt("LinkExamID"));
					exam.setOrderId(jsonObject2.optInt("OrderID"));
					exam.setIsRepeatTF(jsonObject2.optInt("IsRepeatTF"));
					exam.setFavFlag(jsonObject2.optInt("favFlag"));
					// Every question in the section gets the section title, which datainit shows
					// as the type label in doExam mode.
					exam.setExamTypeName(examTypeStr);

					List<String> optionStrs = new ArrayList<String>();
					JSONArray jsonArray2 = jsonObject2
							.optJSONArray("ExamOption");
					// Options are URL-decoded one by one and kept in order, so option i lines up
					// with the button labelled by getOptionStartStr(i, type).
					for (int j = 0; j < jsonArray2.length(); j++) {
						String optionStr = URLDecoder.decode(jsonArray2
								.getString(j));
						optionStrs.add(optionStr);
					}

					exam.setExamOption(optionStrs);

					List<String> linkExamStrs = new ArrayList<String>();
					JSONArray jsonArray3 = jsonObject2
							.optJSONArray("LinkExamList");
					for (int k = 0; k < jsonArray3.length(); k++) {
						String linkExamStr = jsonArray3.getString(k);
						linkExamStrs.add(linkExamStr);
					}
					// Linked questions arrive as JSON strings and are parsed separately by
					// getLinkExamList.
					exam.setLinkExamList(getLinkExamList(linkExamStrs));
					examList.add(exam);
				}
				entity.setRulesId(RulesId);
				entity.setNextRulesId(nextRulesId);
				entity.setLastRulesId(lastRulesId);
				entity.setRulesName(examTypeStr);
				entity.setExams(examList);
				// Caching by RulesId lets skipToNext and skipToprevious return to this section
				// without another request.
				rulesListMap.put(RulesId, entity);
				exams = examList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses linked questions with the same fields as main questions except favFlag; UserAnswer is
	 * taken as sent, without URL decoding. A bad entry stops the loop, and the entries parsed
	 * before it are still returned.
	 */
	private List<Exam> getLinkExamList(List<String> linkExamList) {
		List<Exam> LinkExams = new ArrayList<Exam>();
		try {
			for (int i = 0; i < linkExamList.size(); i++) {
				JSONObject json = new JSONObject(linkExamList.get(i));
				Exam exam = new Exam();
				exam.setExamID(json.optInt("ExamID"));
				exam.setContent(replaceHttp(URLDecoder.decode(json
						.optString("Content"))));
				exam.setSysAnswer(URLDecoder.decode(json
						.optString("sysAnswer")));
				exam.setAnalysis(URLDecoder.decode(json
						.optString("Analysis")));
				exam.setUserAnswer(json.optString("UserAnswer"));
				exam.setExamType(json.optInt("ExamType"));
				exam.setSelectNum(json.optInt("SelectNum"));
				exam.setLinkExamID(json.optInt("LinkExamID"));
				exam.setOrderId(json.optInt("OrderID"));
				exam.setIsRepeatTF(json.optInt("IsRepeatTF"));
				List<String> optionStrs = new ArrayList<String>();
				JSONArray jsonArray2 = json.optJSONArray("ExamOption");
				for (int j = 0; j < jsonArray2.length(); j++) {
					String optionStr = URLDecoder.decode(jsonArray2
							.getString(j));
					optionStrs.add(optionStr);
				}
				exam.setExamOption(optionStrs);
				LinkExams.add(exam);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return LinkExams;
	}

	/**
	 * Strips page and layout markers and turns "{MP3:x.mp3}" into "<Mp3>x.mp3</Mp3>": "Listen
	 * {MP3:a/b.mp3}" becomes "Listen <Mp3>a/b.mp3</Mp3>".
	 */
	private String replaceHttp(String source) {
		return source.replace("{Page}", "").replace("{TSE}", "")
				.replace("{TS}", "").replace("{MP3:", "<Mp3>")
				.replace(".mp3}", ".mp3</Mp3>");
	}

	/**
	 * Returns the text between the first <Mp3> and the first </Mp3>, skipping the 5 characters of
	 * the opening tag, so the example above yields "a/b.mp3"; text without the tag yields "",
	 * which callers read as no audio.
	 */
	private String getMp3Url(String content) {
		String result = "";
		if (content.contains("<Mp3>")) {
			result = content.substring(content.indexOf("<Mp3>") + 5,
					content.indexOf("</Mp3>"));
		}
		return result;
	}

	/**
	 * 单选、判断题
	 */
	private void mode1dataInit() {
		// Renders a single choice or true/false question: audio button, numbered text, options
		// rebuilt from the question, the change listener for the mode, then linked questions.
		doexam_mode1.setVisibility(View.VISIBLE);
		doexam_mode2.setVisibility(View.GONE);
		doexam_mode3.setVisibility(View.GONE);
		doexam_mode4.setVisibility(View.GONE);
		String content = exams.get(postion).getContent();
		final String url = getMp3Url(content);
		// With audio present, the speaker is shown and the URL is removed from the text, leaving
		// the empty tag pair in place.
		if (!url.equals("")) {
			exam_hearing.setVisibility(View.VISIBLE);
			exam_hearing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// One tap toggles playback: while the shared animation runs, the player is
					// stopped and released; otherwise this view becomes nowSounds and a new Player
					// starts. The fields are shared by all three speaker buttons, so only one clip
					// is tracked at a time.
					if (animation != null && animation.isRunning()) {
						player.stop();
						player = null;
						animation.stop();
						nowSounds.setBackgroundResource(R.drawable.ex_sound_nomal);
					} else {
						nowSounds = (ImageView) v;
						nowSounds
								.setBackgroundResource(R.drawable.animation_list);
						animation = (AnimationDrawable) nowSounds
								.getBackground();
						animation.setOneShot(false);
						player = new Player();
						player.playUrl(url);
						animation.start();
						player.setOnStopListener(onStopListener);
					}
				}
			});
			content = content.replace(url, "");
		} else {
			exam_hearing.setVisibility(View.GONE);
		}
		URLImageParser imageGetter = null;
		// Numbering differs by mode: list position plus one in exercise and module practice, the
		// server OrderId in doExam, and none elsewhere.
		if (doExamType.equals("doExercise") || doExamType.equals("doModuleExam")) {
			imageGetter = new URLImageParser(exam_Content, (postion + 1)
					+ "、" + content, context, ScreenH, ScreenW);
			exam_Content.setText(Html.fromHtml((postion + 1) + "、" + content,
					imageGetter, null));
		} else if (doExamType.equals("doExam")) {
			imageGetter = new URLImageParser(exam_Content,
					(exams.get(postion).getOrderId()) + "、" + content, context,
					ScreenH, ScreenW);
			exam_Content.setText(Html.fromHtml(
					(exams.get(postion).getOrderId()) + "、" + content,
					imageGetter, null));
		} else {
			imageGetter = new URLImageParser(exam_Content, content, context,
					ScreenH, ScreenW);
			exam_Content.setText(Html.fromHtml(content, imageGetter, null));
		}

		examOption.removeAllViews();
		examOption.check(-1);
		// Type 4 is true/false: button id 0 is wrong and id 1 is right, and the stored answer "0"
		// or "1" is parsed straight into the id to check.
		if (exams.get(postion).getExamType() == 4) {
			// 判断题
			int checkid = -1;
			// An answer submitted this session in error practice replaces the stored one before
			// the check state is restored.
			if (doExamType.equals("doErrorExam") && doModeType.equals("doExam")) {
				for (Map.Entry<String, String> entry : errorAnswerMap.entrySet()) {
					Object key = entry.getKey();
					String value = entry.getValue();
					if (key.equals(String.valueOf(exams.get(postion)
							.getExamID()))) {
						exams.get(postion).setUserAnswer(value);
					}
				}
			}
			// A stored answer that is not a number makes parseInt throw here.
			if (exams.get(postion).getUserAnswer() != null
					&& exams.get(postion).getUserAnswer().length() != 0) {
				checkid = Integer
						.parseInt(exams.get(postion).getUserAnswer());
			}
			examOption.setOrientation(LinearLayout.VERTICAL);
			RadioButton radioBtn = new RadioButton(this);
			radioBtn.setButtonDrawable(R.drawable.radio_btn_img);
			radioBtn.setTextSize(16);
			radioBtn.setPadding(0, 5, 0, 5);
			radioBtn.setGravity(Gravity.LEFT);
			radioBtn.setWidth(ScreenW);
			radioBtn.setTextColor(getResources().getColor(R.color.darkgray));

			radioBtn.setId(0);
			radioBtn.setText("错\n");
			RadioButton radioBtn2 = new RadioButton(this);
			radioBtn2.setButtonDrawable(R.drawable.radio_btn_img);
			radioBtn2.setTextSize(16);
			radioBtn2.setPadding(0, 5, 0, 5);
			radioBtn2.setGravity(Gravity.LEFT);
			radioBtn2.setWidth(ScreenW);
			radioBtn2.setTextColor(getResources().getColor(R.color.darkgray));

			radioBtn2.setId(1);
			radioBtn2.setText("对\n");
			examOption.addView(radioBtn, 0);
			examOption.addView(radioBtn2, 1);
			// The saved answer is checked before this question's listener is attached, and
			// navigation swaps in a no-op listener before datainit, so restoring a saved answer
			// does not submit it again.
			examOption.check(checkid);
			// Both branches install the same listeners: a no-op while reviewing, and
			// submit-on-check while answering.
			if (exams.get(postion).getLinkExamList() != null) {
				if (doModeType.equals("lookExam")) {
					examOption
							.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										RadioGroup group, int checkedId) {
								}
							});
				} else if (doModeType.equals("doExam")) {
					examOption
							.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										RadioGroup group, int checkedId) {
									// Ids 0 and 1 map to "0" and "1"; a cleared group reports -1,
									// which leaves "" and makes disposeSubmitAnswer refuse with a
									// notice.
									String userCheck = "";
									switch (checkedId) {
									case 0:
										userCheck = "0";
										break;
									case 1:
										userCheck = "1";
										break;
									default:
										break;
									}
									exams.get(postion).setUserAnswer(userCheck);
									// Submitted at once; because isnext is true for this type,
									// disposeSubmitHandler then advances to the next question.
									disposeSubmitAnswer(userCheck);
									if (exams.get(postion).getUserAnswer()
											.equals("0")) {
										myAnswerTextView.setText("错");
									} else {
										myAnswerTextView.setText("对");
									}
								}
							});
				}
			} else {
				if (doModeType.equals("lookExam")) {
					examOption
							.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										RadioGroup group, int checkedId) {
								}
							});
				} else if (doModeType.equals("doExam")) {
					examOption
							.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										RadioGroup group, int checkedId) {
									String userCheck = "";
									switch (checkedId) {
									case 0:
										userCheck = "0";
										break;
									case 1:
										userCheck = "1";
										break;
									default:
										break;
									}
									exams.get(postion).setUserAnswer(userCheck);
									disposeSubmitAnswer(userCheck);
									if (exams.get(postion).getUserAnswer()
											.equals("0")) {
										myAnswerTextView.setText("错");
									} else {
										myAnswerTextView.setText("对");
									}
								}
							});
				}
			}
		} else if (exams.get(postion).getExamType() == 1
				|| exams.get(postion).getExamType() == 0) {
			// 单选题
			int size = exams.get(postion).getSelectNum();
			// Types 0 and 1 get SelectNum radio buttons; a count of 0 adds none and leaves the
			// group empty.
			if (size > 0) {
				int checkId = -1;
				if (doExamType.equals("doErrorExam") && doModeType.equals("doExam")) {
					for (Map.Entry<String, String> entry : errorAnswerMap.entrySet()) {
						Object key = entry.getKey();
						String value = entry.getValue();
						if (key.equals(String.valueOf(exams.get(postion)
								.getExamID()))) {
							exams.get(postion).setUserAnswer(value);
						}
					}
				}
				if (exams.get(postion).getUserAnswer() != null
						&& exams.get(postion).getUserAnswer().length() != 0) {
					// The saved letter becomes a button id by subtracting 65, the code of 'A': "C"
					// is 67 - 65 = 2, the third button.
					checkId = exams.get(postion).getUserAnswer().toCharArray()[0] - 65;
				}
				if(exams.get(postion).getExamOption().size()>0){
					examOption.setOrientation(LinearLayout.VERTICAL);
				}else{
				examOption.setOrientation(LinearLayout.HORIZONTAL);
				}
				examOption.setOrientation(LinearLayout.VERTICAL);
				for (int i = 0; i < size; i++) {
					RadioButton radioBtn = new RadioButton(this);
					radioBtn.setButtonDrawable(R.drawable.radio_btn_img);
					radioBtn.setTextSize(16);
					radioBtn.setPadding(0, 5, 0, 5);
					radioBtn.setGravity(Gravity.LEFT);
					radioBtn.setWidth(ScreenW);
					radioBtn.setTextColor(getResources().getColor(
							R.color.darkgray));

					radioBtn.setId(i);
					String startStr = UniversalMethod.getOptionStartStr(i,
							exams.get(postion).getExamType());
					// Buttons past the end of the option list show only their letter, so a
					// question printed on an image still offers SelectNum choices.
					if (exams.get(postion).getExamOption().size() > i) {
						  radioBtn.setText(Html.fromHtml(startStr+exams.get(postion).getExamOption().get(i))+ "\n");
					} else {
						if (startStr.length() > 0) {
							radioBtn.setText(startStr.substring(0, 1) + "   "
									+ "\n");
						}
					}
					if (i == checkId) {
						radioBtn.setChecked(true);
					}
					examOption.addView(radioBtn, i);
					
				}

				// Both branches again install the same listeners; the doExam one turns the checked
				// id into a letter and submits it.
				if (exams.get(postion).getLinkExamList() != null) {
					if (doModeType.equals("lookExam")) {
						examOption
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											RadioGroup group, int checkedId) {
									}
								});
					} else if (doModeType.equals("doExam")) {
						examOption
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											RadioGroup group, int checkedId) {
										// Ids 0 to 4 map to A to E; an id above 4 leaves "" and
										// disposeSubmitAnswer refuses it.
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
										default:
											break;
										}
										exams.get(postion).setUserAnswer(
												userCheck);
										disposeSubmitAnswer(userCheck);
										myAnswerTextView.setText(exams.get(
												postion).getUserAnswer());
									}
								});
					}
				} else {
					if (doModeType.equals("lookExam")) {
						examOption
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											RadioGroup group, int checkedId) {
									}
								});
					} else if (doModeType.equals("doExam")) {
						examOption
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											RadioGroup group, int checkedId) {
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
										default:
											break;
										}
										exams.get(postion).setUserAnswer(
												userCheck);
										disposeSubmitAnswer(userCheck);
										myAnswerTextView.setText(exams.get(
												postion).getUserAnswer());

									}
								});
					}
				}
			}

		}
		// Linked questions are appended to an empty container because datainit clears it first; a
		// null list leaves the container's visibility unchanged.
		if (exams.get(postion).getLinkExamList() != null) {
			if (exams.get(postion).getLinkExamList().size() > 0) {
				exam_ListView1.setVisibility(View.VISIBLE);
				LinkExamAdapter linkAdapter = new LinkExamAdapter(QuestionDoExamActivity.this,
						exams.get(postion).getLinkExamList(), doModeType,
						ScreenH, ScreenW);
				bindLinearLayout(linkAdapter, exam_ListView1);
			} else {
				exam_ListView1.setVisibility(View.GONE);
			}
		}
	}

	/***
	 * 多选题
	 */
	private void mode2dataInit() {
		// Renders a multi-select question as check boxes. Ticking boxes submits nothing here;
		// autoSaveUserAnswer reads the boxes and submits when the user leaves the question.
		doexam_mode1.setVisibility(View.GONE);
		doexam_mode2.setVisibility(View.VISIBLE);
		doexam_mode3.setVisibility(View.GONE);
		doexam_mode4.setVisibility(View.GONE);
		String content = exams.get(postion).getContent();
		final String url = getMp3Url(content);
		if (!url.equals("")) {
			exam_hearing2.setVisibility(View.VISIBLE);
			exam_hearing2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (animation != null && animation.isRunning()) {
						player.stop();
						player = null;
						animation.stop();
						nowSounds.setBackgroundResource(R.drawable.ex_sound_nomal);
					} else {
						nowSounds = (ImageView) v;
						nowSounds
								.setBackgroundResource(R.drawable.animation_list);
						animation = (AnimationDrawable) nowSounds
								.getBackground();
						animation.setOneShot(false);
						player = new Player();
						player.playUrl(url);
						animation.start();
						player.setOnStopListener(onStopListener);
					}
				}
			});
			content = content.replace(url, "");
		} else {
			exam_hearing2.setVisibility(View.GONE);
		}
		URLImageParser imageGetter = null;
		if (doExamType.equals("doExercise") || doExamType.equals("doModuleExam")) {
			imageGetter = new URLImageParser(exam_Content2, (postion + 1)
					+ "、" + content, context, ScreenH, ScreenW);
			exam_Content2.setText(Html.fromHtml((postion + 1) + "、" + content,
					imageGetter, null));
		} else if (doExamType.equals("doExam")) {
			imageGetter = new URLImageParser(exam_Content2,
					(exams.get(postion).getOrderId()) + "、"
							+ content, context, ScreenH, ScreenW);
			exam_Content2.setText(Html.fromHtml(
					(exams.get(postion).getOrderId()) + "、" + content,
					imageGetter, null));
		} else {
			imageGetter = new URLImageParser(exam_Content2, content, context,
					ScreenH, ScreenW);
			exam_Content2.setText(Html.fromHtml(content, imageGetter, null));
		}
		sysAnswerTextView2.setText(exams.get(postion).getSysAnswer());
		examOption2.removeAllViews();
		// One slot per option; slots never filled stay '\0', whose value minus 65 is -65 and
		// matches no box.
		char[] checkchars = new char[exams.get(postion).getSelectNum()];

		if (doExamType.equals("doErrorExam") && doModeType.equals("doExam")) {
			for (Map.Entry<String, String> entry : errorAnswerMap.entrySet()) {
				Object key = entry.getKey();
				String value = entry.getValue();
				if (key.equals(String.valueOf(exams.get(postion).getExamID()))) {
					exams.get(postion).setUserAnswer(value);
				}
			}
		}
		// 答案形如 "A,C"，取偶数位上的字母
		if (exams.get(postion).getUserAnswer() != null
				&& !exams.get(postion).getUserAnswer().equals("")) {
			// The answer is stored as letters separated by commas, so "A,C" has letters at indices
			// 0 and 2, giving slots 'A' and 'C' and ticking boxes 0 and 2; letters beyond
			// SelectNum slots are dropped.
			char[] strchars = exams.get(postion).getUserAnswer()
					.toCharArray();
			for (int i = 0; i < strchars.length; i++) {
				if (i % 2 == 0) {
					if (i / 2 < checkchars.length) {
						checkchars[i / 2] = strchars[i];
					}
				}
			}
		}
		if(exams.get(postion).getExamOption().size()>0){
			examOption2.setOrientation(LinearLayout.VERTICAL);
		}else{
		examOption2.setOrientation(LinearLayout.HORIZONTAL);
		}
		int optionlength = 0;
		optionlength = exams.get(postion).getSelectNum();

		// Without option text each box shows only its letter; otherwise the letter is joined to
		// the option HTML, and boxes beyond the list fall back to the letter.
		if (exams.get(postion).getExamOption().size() == 0) {
			for (int i = 0; i < optionlength; i++) {
				CheckBox checkBox = new CheckBox(this);
				checkBox.setButtonDrawable(R.drawable.checkbox_button3);
				checkBox.setTextSize(16);
				checkBox.setPadding(0, 5, 0, 5);
				checkBox.setGravity(Gravity.LEFT);
				checkBox.setWidth(ScreenW);
				checkBox.setTextColor(getResources().getColor(R.color.darkgray));
				checkBox.setId(i);
				String startStr = UniversalMethod.getOptionStartStr(i,
						exams.get(postion).getExamType());
				if (startStr.length() > 0) {
					checkBox.setText(startStr.substring(0, 1) + "   " + "\n");
				}
				for (int j = 0; j < checkchars.length; j++) {
					char check = checkchars[j];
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
				checkBox.setTextColor(getResources().getColor(R.color.darkgray));
				checkBox.setId(i);
				checkBox.setWidth(ScreenW);
				checkBox.setPadding(0, 5, 0, 5);
				checkBox.setGravity(Gravity.LEFT);
				String startStr = UniversalMethod.getOptionStartStr(i,
						exams.get(postion).getExamType());
				if (exams.get(postion).getExamOption().size() > i) {
					  checkBox.setText(Html.fromHtml(startStr+exams.get(postion).getExamOption().get(i))+ "\n");
				} else {
					checkBox.setText(startStr.substring(0, 1) + "   " + "\n");
				}
				for (int j = 0; j < checkchars.length; j++) {
					char check = checkchars[j];
					if (check - 65 == i) {
						checkBox.setChecked(true);
					}
				}
				examOption2.addView(checkBox, i);
			}

		}
		// A null or empty linked list hides the container; only a non-empty one is filled.
		if (exams.get(postion).getLinkExamList() != null) {
			if (exams.get(postion).getLinkExamList().size() > 0) {
				exam_ListView2.setVisibility(View.VISIBLE);
				LinkExamAdapter linkAdapter = new LinkExamAdapter(QuestionDoExamActivity.this,
						exams.get(postion).getLinkExamList(), doModeType,
						ScreenH, ScreenW);
				bindLinearLayout(linkAdapter, exam_ListView2);
			} else if (exams.get(postion).getLinkExamList().size() == 0) {
				exam_ListView2.setVisibility(View.GONE);
			}
		} else {
			exam_ListView2.setVisibility(View.GONE);
		}
		// The answer area for this layout is filled even while hidden, so toggling it with the
		// answer button needs no reload.
		myAnswerTextView2.setText(exams.get(postion).getUserAnswer());
		sysAnswerTextView2.setText(exams.get(postion).getSysAnswer());
		imageGetter = new URLImageParser(exam_analysisTextView2,
				exams.get(postion).getAnalysis(), context, ScreenH, ScreenW);
		exam_analysisTextView2.setText(Html.fromHtml(exams.get(postion)
				.getAnalysis(), imageGetter, null));

	}

	/**
	 * 文字作答题
	 */
	private void mode3dataInit() {
		// Renders a text-answer question; the stored answer is put back into the edit box, which
		// datainit cleared before calling this.
		doexam_mode1.setVisibility(View.GONE);
		doexam_mode2.setVisibility(View.GONE);
		doexam_mode3.setVisibility(View.VISIBLE);
		doexam_mode4.setVisibility(View.GONE);
		String content = exams.get(postion).getContent();
		final String url = getMp3Url(content);

		if (!url.equals("")) {
			exam_hearing3.setVisibility(View.VISIBLE);
			exam_hearing3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (animation != null && animation.isRunning()) {
						player.stop();
						player = null;
						animation.stop();
						nowSounds.setBackgroundResource(R.drawable.ex_sound_nomal);
					} else {
						nowSounds = (ImageView) v;
						nowSounds
								.setBackgroundResource(R.drawable.animation_list);
						animation = (AnimationDrawable) nowSounds
								.getBackground();
						animation.setOneShot(false);
						player = new Player();
						player.playUrl(url);
						animation.start();
						player.setOnStopListener(onStopListener);
					}
				}
			});
			content = content.replace(url, "");
		} else {
			exam_hearing3.setVisibility(View.GONE);
		}
		URLImageParser imageGetter = null;
		if (doExamType.equals("doExercise") || doExamType.equals("doModuleExam")) {
			imageGetter = new URLImageParser(exam_Content3, (postion + 1)
					+ "、" + content, context, ScreenH, ScreenW);
			exam_Content3.setText(Html.fromHtml((postion + 1) + "、" + content,
					imageGetter, null));
		} else if (doExamType.equals("doExam")) {
			imageGetter = new URLImageParser(exam_Content3,
					(exams.get(postion).getOrderId()) + "、" + content, context,
					ScreenH, ScreenW);
			exam_Content3.setText(Html.fromHtml(
					(exams.get(postion).getOrderId()) + "、" + content,
					imageGetter, null));
		} else {
			imageGetter = new URLImageParser(exam_Content3, content, context,
					ScreenH, ScreenW);
			exam_Content3.setText(Html.fromHtml(content, imageGetter, null));
		}
		if (doExamType.equals("doErrorExam") && doModeType.equals("doExam")) {
			for (Map.Entry<String, String> entry : errorAnswerMap.entrySet()) {
				Object key = entry.getKey();
				String value = entry.getValue();
				if (key.equals(String.valueOf(exams.get(postion).getExamID()))) {
					exams.get(postion).setUserAnswer(value);
				}
			}
		}
		// An empty stored answer leaves the box as cleared by datainit, so text from the previous
		// question does not carry over.
		if (exams.get(postion).getUserAnswer() != null
				&& exams.get(postion).getUserAnswer().length() != 0) {
			exam_answerEditText.setText(exams.get(postion).getUserAnswer());
		}

		if (exams.get(postion).getLinkExamList() != null) {
			if (exams.get(postion).getLinkExamList().size() > 0) {
				exam_ListView3.setVisibility(View.VISIBLE);
				LinkExamAdapter linkAdapter = new LinkExamAdapter(QuestionDoExamActivity.this,
						exams.get(postion).getLinkExamList(), doModeType,
						ScreenH, ScreenW);
				bindLinearLayout(linkAdapter, exam_ListView3);
			} else if (exams.get(postion).getLinkExamList().size() == 0) {
				exam_ListView3.setVisibility(View.GONE);
			}
		} else {
			exam_ListView3.setVisibility(View.GONE);
		}
		myAnswerTextView3.setText(exams.get(postion).getUserAnswer());
		sysAnswerTextView3.setText(exams.get(postion).getSysAnswer());
		imageGetter = new URLImageParser(exam_analysisTextView3, exams.get(
				postion).getAnalysis(), context, ScreenH, ScreenW);
		exam_analysisTextView3.setText((Html.fromHtml(exams.get(postion)
				.getAnalysis(), imageGetter, null)));
	}

	/**
	 * 综合计算题
	 */
	private void mode4dataInit() {
		// Renders a numeric question answered by picking a tens and a units digit; the content is
		// numbered like the other layouts but has no audio handling.
		doexam_mode1.setVisibility(View.GONE);
		doexam_mode2.setVisibility(View.GONE);
		doexam_mode3.setVisibility(View.GONE);
		doexam_mode4.setVisibility(View.VISIBLE);
		URLImageParser imageGetter = null;
		if (doExamType.equals("doExercise") || doExamType.equals("doModuleExam")) {
			imageGetter = new URLImageParser(exam_Content4, (postion + 1)
					+ "、" + exams.get(postion).getContent(), context, ScreenH,
					ScreenW);
			exam_Content4.setText(Html.fromHtml((postion + 1) + "、"
					+ exams.get(postion).getContent(), imageGetter, null));
		} else if (doExamType.equals("doExam")) {
			imageGetter = new URLImageParser(exam_Content4,
					(exams.get(postion).getOrderId()) + "、"
							+ exams.get(postion).getContent(), context,
					ScreenH, ScreenW);
			exam_Content4.setText(Html.fromHtml(
					(exams.get(postion).getOrderId()) + "、"
							+ exams.get(postion).getContent(), imageGetter,
					null));
		} else {
			imageGetter = new URLImageParser(exam_Content4, exams.get(postion)
					.getContent(), context, ScreenH, ScreenW);
			exam_Content4.setText(Html.fromHtml(
					exams.get(postion).getContent(), imageGetter, null));
		}
		// With linked questions present they are shown and no saved answer is restored; the saved
		// digits are restored only when the list is empty or null.
		if (exams.get(postion).getLinkExamList() != null) {
			if (exams.get(postion).getLinkExamList().size() > 0) {
				exam_ListView4.setVisibility(View.VISIBLE);
				LinkExamAdapter linkAdapter = new LinkExamAdapter(QuestionDoExamActivity.this,
						exams.get(postion).getLinkExamList(), doModeType,
						ScreenH, ScreenW);
				bindLinearLayout(linkAdapter, exam_ListView4);
			} else {
				exam_ListView4.setVisibility(View.GONE);
				// The session answer overrides the stored one only in this branch, where the
				// linked list exists but is empty.
				if (doExamType.equals("doErrorExam") && doModeType.equals("doExam")) {
					for (Map.Entry<String, String> entry : errorAnswerMap.entrySet()) {
						Object key = entry.getKey();
						String value = entry.getValue();
						if (key.equals(String.valueOf(exams.get(postion)
								.getExamID()))) {
							exams.get(postion).setUserAnswer(value);
						}
					}
				}
				if (exams.get(postion).getUserAnswer() != null
						&& exams.get(postion).getUserAnswer().length() != 0) {
					// The parsed value is discarded; the call acts as a check, so a non-numeric
					// answer throws here.
					Integer.parseInt(exams.get(postion).getUserAnswer());
					int decadeNum2 = 0;
					int theUnitNum2 = 0;
					// Two characters are tens and units: "37" gives 3 and 7. One character is
					// units only: "5" gives units 5 and tens 0.
					if (exams.get(postion).getUserAnswer().length() == 2) {
						decadeNum2 = Integer.parseInt(String.valueOf(exams
								.get(postion).getUserAnswer().toCharArray()[0]));
						theUnitNum2 = Integer.parseInt(String.valueOf(exams
								.get(postion).getUserAnswer().toCharArray()[1]));
					} else if (exams.get(postion).getUserAnswer().length() == 1) {
						theUnitNum2 = Integer.parseInt(String.valueOf(exams
								.get(postion).getUserAnswer().toCharArray()[0]));
					}
					// Asks each grid's adapter for the view at the chosen index and colours it.
					for (int i = 0; i < decadeNumGridView.getAdapter()
							.getCount(); i++) {
						if (i == decadeNum2) {
							decadeNumGridView.getAdapter().getView(i, null, null)
									.setBackgroundResource(R.color.localbule);
						}
						if (i == theUnitNum2) {
							theUnitNumGridView.getAdapter()
									.getView(i, null, theUnitNumGridView)
									.setBackgroundResource(R.color.localbule);
						}
					}
				}
			}
		} else {
			exam_ListView4.setVisibility(View.GONE);
			if (exams.get(postion).getUserAnswer() != null
					&& exams.get(postion).getUserAnswer().length() != 0) {
				Integer.parseInt(exams.get(postion).getUserAnswer());
				int decadeNum2 = 0;
				int theUnitNum2 = 0;
				if (exams.get(postion).getUserAnswer().length() == 2) {
					decadeNum2 = Integer.parseInt(String.valueOf(exams
							.get(postion).getUserAnswer().toCharArray()[0]));
					theUnitNum2 = Integer.parseInt(String.valueOf(exams
							.get(postion).getUserAnswer().toCharArray()[1]));
				} else if (exams.get(postion).getUserAnswer().length() == 1) {
					theUnitNum2 = Integer.parseInt(String.valueOf(exams
							.get(postion).getUserAnswer().toCharArray()[0]));
				}
				for (int i = 0; i < decadeNumGridView.getAdapter().getCount(); i++) {
					if (i == decadeNum2) {
						decadeNumGridView.getAdapter().getView(i, null, null)
								.setBackgroundResource(R.color.localbule);
					}
					if (i == theUnitNum2) {
						theUnitNumGridView.getAdapter()
								.getView(i, null, theUnitNumGridView)
								.setBackgroundResource(R.color.localbule);
					}
				}
			}
		}
		myAnswerTextView4.setText(exams.get(postion).getUserAnswer());
		sysAnswerTextView4.setText(exams.get(postion).getSysAnswer());
		imageGetter = new URLImageParser(exam_analysisTextView4, exams.get(
				postion).getAnalysis(), context, ScreenH, ScreenW);
		exam_analysisTextView4.setText(Html.fromHtml(exams.get(postion)
				.getAnalysis(), imageGetter, null));
	}

	/**
	 * 提交用户答案
	 * 
	 * @param thisAnswerStr
	 */
	private void disposeSubmitAnswer(String thisAnswerStr) {
		// Sends an answer for the current question through DisposeSubmitThread, which reports to
		// disposeSubmitHandler or errorHandler. Empty or null input shows a notice and sends
		// nothing.
		if (thisAnswerStr != null && thisAnswerStr.length() > 0) {
			parmas.clear();
			// doExam sends "examId[-]answer[-]rulesId" with the paper id and elapsed seconds: exam
			// 812, answer B, section 5 gives "812[-]B[-]5".
			if (doExamType.equals("doExam")) {
				result = exams.get(postion).getExamID() + "[-]"
						+ thisAnswerStr + "[-]"
						+ exams.get(postion).getRulesId();
				parmas.put("paperId", paperId);
				parmas.put("content", result);
				parmas.put("ExamTime", String.valueOf(newSeconds));
			} else if (doExamType.equals("doModuleExam")) {
				// Module practice grades locally: 1 when the answer equals sysAnswer exactly, else
				// 0, so "A,C" against "A,C" for exam 812 of type 2 gives "812[-]1[-]A,C[-]2".
				// Other modes send the cleared, empty map.
				int Randw = 0;
				if (thisAnswerStr.equals(exams.get(postion).getSysAnswer())) {
					Randw = 1;
				} else {
					Randw = 0;
				}
				result = exams.get(postion).getExamID() + "[-]" + Randw
						+ "[-]" + thisAnswerStr + "[-]"
						+ exams.get(postion).getExamType();
				parmas.put("logId", "");
				parmas.put("source", "EXERCISE");
				parmas.put("examId", String.valueOf(examId));
				parmas.put("fsId", String.valueOf(fsId));
				parmas.put("chapterId", String.valueOf(lectureId));
				parmas.put("content", result);
			}
			// The dialog is shown before the thread starts and closed by whichever handler gets
			// its result.
			vDialog.show();
			DisposeSubmitThread disposeSubmitThread = new DisposeSubmitThread(
					parmas, this, userName, userPwd, doExamType,
					disposeSubmitHandler, errorHandler, reLoadHandler);
			disposeSubmitThread.start();
		} else {
			UniversalMethod.showNotify(this, R.id.dolayout, Toast.LENGTH_SHORT,
					"Error:没有作答，无法提交");
		}
	}

	private void bindLinearLayout(LinkExamAdapter adapter,
			LinearLayout exam_ListView) {
		// Adds one adapter view per item in order; nothing is removed here, so callers must clear
		// the container first, as datainit does.
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View v = adapter.getView(i, null, null);
			exam_ListView.addView(v, i);
		}
	}

	/**
	 * 数据初始化
	 */
	private void datainit() {
		// Central render step, called after every load and move: sets the buttons, clamps postion,
		// fills the title, serial, favorite star and answer labels, then picks the layout by
		// ExamType. An ExamType outside 0 to 7 leaves the previous layout on screen.
		ActionBtnInit();
		clickDirection = 0;
		// An empty list shows a notice and renders nothing.
		if (exams.size() == 0) {
			UniversalMethod.showNotify(this, R.id.dolayout, Toast.LENGTH_SHORT, "取得数据失败!");
		} else {
			// Keeps the index valid when a reload returns fewer questions: 10 questions with
			// postion 12 gives 9.
			if (postion >= exams.size()) {
				postion = exams.size() - 1;
			}
			// The title and type label depend on the mode: the paper name and section title for
			// doExam, fixed strings elsewhere with the lecture name or a type name from the
			// question.
			if (!doExamType.equals("doExercise")) {
				if (doExamType.equals("doExam")) {
					examTitle_TextView.setText(paperName);
					examTypeTextView.setText(exams.get(postion)
							.getExamTypeName());
				} else if (doExamType.equals("doRecordExam")) {
					examTitle_TextView.setText(getResources().getString(
							R.string.my_favoriteStr));
					examTypeStr = UniversalMethod.getExamTypeStr(exams.get(
							postion).getExamType());
					examTypeTextView.setText(examTypeStr);
				} else if (doExamType.equals("doErrorExam")) {
					examTitle_TextView.setText(getResources().getString(
							R.string.errorQuesitionStr));
					examTypeTextView.setText(lectureName);
				} else if (doExamType.equals("doNoteExam")) {
					examTitle_TextView.setText(getResources().getString(
							R.string.my_notebookStr));
					examTypeTextView.setText(lectureName);
				} else if (doExamType.equals("doModuleExam")) {
					examTitle_TextView.setText(getResources().getString(
							R.string.moduleStr));
					examTypeTextView.setText(lectureName);
				}else if (doExamType.equals("doModuleDailyPractice")) {
					examTitle_TextView.setText(getResources().getString(
							R.string.dailyPractice));
					examTypeTextView.setText(UniversalMethod.getExamTypeStr(exams.get(postion).getExamType()));
				}
			}
			// Error, note and module practice opened from the directory always start at the first
			// question.
			if (!doExamType.equals("doExercise")
					&& !doExamType.equals("doExam")  && !doExamType.equals("doModuleDailyPractice")
					&& !doExamType.equals("doRecordExam")
					&& entryType.equals("directoryEntry")) {
				postion = 0;
			}
			if (doExamType.equals("doExercise")
					|| doExamType.equals("doModuleExam")|| doExamType.equals("doModuleDailyPractice") ) {
				serial_TextView.setText((postion + 1) + "/"
						+ exams.size());
			} else if (doExamType.equals("doExam")) {
				serial_TextView.setText(exams.get(postion).getOrderId()
						+ "/" + examNum);
			} else if (doExamType.equals("doRecordExam")) {
				// Favorites show the overall number: page 2 index 4 with 20 per page is 4 + 1 + 20
				// = 25 of examCount.
				serial_TextView.setText((postion + 1+(pageNumber-1)*papeSize) + "/"
						+ examCount);
			} 
			myAnswerTextView.setText(exams.get(postion).getUserAnswer());
			if (exams.get(postion).getFavFlag() == 0) {
				favoriteBtn.setImageResource(R.drawable.exam_favorite_img);
			} else if (exams.get(postion).getFavFlag() == 1) {
				favoriteBtn.setImageResource(R.drawable.exam_favorited_img);
			}
			// Two options is treated as true/false, so the stored "0" and "1" are shown as wrong
			// and right; any other value shows blank.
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
				sysAnswerTextView.setText(exams.get(postion).getSysAnswer());
			}

			URLImageParser imageGetter = new URLImageParser(
					exam_analysisTextView, exams.get(postion).getAnalysis(),
					context, ScreenH, ScreenW);
			exam_analysisTextView.setText(Html.fromHtml(exams.get(postion)
					.getAnalysis(), imageGetter, null));

			// Reviewing always shows every answer area; while answering, they stay as the answer
			// button last left them.
			if (doModeType.equals("lookExam")) {
				exam_answer_layout.setVisibility(View.VISIBLE);
				exam_answer_layout1.setVisibility(View.VISIBLE);
				exam_answer_layout2.setVisibility(View.VISIBLE);
				exam_answer_layout3.setVisibility(View.VISIBLE);
				exam_answer_layout4.setVisibility(View.VISIBLE);
			}

			// Types 0, 1 and 4 use the radio layout, 2 and 3 check boxes, 6 and 7 free text, 5 the
			// digit grids; each old linked list is cleared before the mode method adds new rows.
			if (exams.get(postion).getExamType() == 1
					|| exams.get(postion).getExamType() == 0
					|| exams.get(postion).getExamType() == 4) {
				// 单选、判断题
				examOption.removeAllViews();
				if (exam_ListView1.getChildCount() > 0) {
					exam_ListView1.removeAllViewsInLayout();
				}
				isnext = true;
				mode1dataInit();
			} else if (exams.get(postion).getExamType() == 2
					|| exams.get(postion).getExamType() == 3) {
				// 多选
				examOption2.removeAllViews();
				if (exam_ListView2.getChildCount() > 0) {
					exam_ListView2.removeAllViewsInLayout();
				}
				isnext = false;
				mode2dataInit();
			} else if (exams.get(postion).getExamType() == 6
					|| exams.get(postion).getExamType() == 7) {
				// 文字作答
				exam_answerEditText.setText("");
				if (exam_ListView3.getChildCount() > 0) {
					exam_ListView3.removeAllViewsInLayout();
				}
				isnext = false;
				mode3dataInit();
			} else if (exams.get(postion).getExamType() == 5) {
				// 综合计算，数据展示
				Question_optionAdapter optionAdapter = new Question_optionAdapter(
						QuestionDoExamActivity.this);
				// A fresh adapter shared by both grids replaces the ones from mode4init before the
				// saved digits are highlighted.
				decadeNumGridView.setAdapter(optionAdapter);
				theUnitNumGridView.setAdapter(optionAdapter);
				if (exam_ListView4.getChildCount() > 0) {
					exam_ListView4.removeAllViewsInLayout();
				}
				isnext = false;
				mode4dataInit();
			}
		}
	}

	/**
	 * Sets whether previous and next are enabled from postion and the mode. doExam disables
	 * previous only at the first question of the first section and next only at the last question
	 * of the last. Practice modes touch only previous, and favorites disable previous on page 1
	 * index 0 when the list already holds examCount items.
	 */
	private void ActionBtnInit() {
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
		} else if (doExamType.equals("doExercise")
				|| doExamType.equals("doModuleExam")|| doExamType.equals("doModuleDailyPractice")) {
			if (postion == 0) {
				previousBtn.setEnabled(false);
			} else {
				previousBtn.setEnabled(true);
			}
		} else if (doExamType.equals("doRecordExam")) {
			if (postion == 0 && examCount<=exams.size() && pageNumber<=1) {
				previousBtn.setEnabled(false);
			} else {
				previousBtn.setEnabled(true);
			}
		}
	}

	private void skipPreviousAnimation() {
		// The content slides in from one full width to the left over 200 ms and keeps its end
		// position.
		TranslateAnimation tran = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);
		tran.setDuration(200);
		tran.setFillAfter(true);
		examContentLayout.startAnimation(tran);
	}

	/**
	 * Slides in from the right; also used when going back across a section or page boundary.
	 */
	private void skipNextAnimation() {
		TranslateAnimation tran = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);
		tran.setDuration(200);
		tran.setFillAfter(true);
		examContentLayout.startAnimation(tran);
	}

	private boolean autoSaveUserAnswer() {
		// 自动提交多选、文字作答题有改动的答案
		if (exams.size() > 0 && !doModeType.equals("lookExam")) {
			// Builds the current answer from the screen: typed text for types 6 and 7, or checked
			// letters for 2 and 3. Boxes 0 and 2 give "A,C," and the trailing comma is cut to
			// "A,C".
			String userAnswer = "";
			final int type = exams.get(postion).getExamType();
			if (type == 6 || type == 7) {
				userAnswer = exam_answerEditText.getText().toString();

			}
			// Other types leave "", which differs from any stored answer, but the type check below
			// keeps them from being submitted here.
			if (type == 2 || type == 3) {
				StringBuffer thisAnswerStrBuf = new StringBuffer();
				int index = exams.get(postion).getSelectNum();
				// A question reporting 0 options is scanned as 4 boxes; missing children come back
				// null and are skipped.
				if (index == 0) {
					index = 4;
				}
				for (int i = 0; i < index; i++) {
					new CheckBox(QuestionDoExamActivity.this);
					CheckBox checkBox = (CheckBox) examOption2.getChildAt(i);
					if (checkBox != null && checkBox.isChecked()) {
						thisAnswerStrBuf.append((char) (i + 65));
						thisAnswerStrBuf.append(",");
					}
				}
				userAnswer = thisAnswerStrBuf.toString();
				if (userAnswer.length() > 0) {
					userAnswer = userAnswer.substring(0, userAnswer.length() - 1);
				}
			}
			// Only a changed answer is stored and submitted, so moving through unchanged questions
			// sends nothing. The method returns false in every case, so navigation always goes
			// ahead.
			if (!userAnswer.equals(exams.get(postion).getUserAnswer())) {
				if (type == 2 || type == 3 || type == 6 || type == 7) {
					exams.get(postion).setUserAnswer(userAnswer);
					disposeSubmitAnswer(userAnswer);

				}
			}

		}
		return false;
	}

	/**
	 * 向前滑动
	 */
	private void skipToprevious() {
		// Stops any playing clip before leaving the question, so the speaker of the old question
		// does not keep animating.
		if (animation != null && animation.isRunning()) {
			player.stop();
			player = null;
			animation.stop();
			nowSounds.setBackgroundResource(R.drawable.ex_sound_nomal);
			nowSounds = null;
		}
		clickDirection = 1;
		// The answer on screen is saved before postion changes, because autoSaveUserAnswer reads
		// exams.get(postion).
		if (!autoSaveUserAnswer()) {
			contentScrollView.fullScroll(ScrollView.FOCUS_UP);
			if (doExamType.equals("doExam")) {
				if (exams.size() > 0) {
					if (postion > 0) {
						postion--;
						// A no-op listener is attached before datainit so that clearing and
						// re-checking the radio group does not submit an answer.
						examOption
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											RadioGroup group, int checkedId) {
									}
								});
						datainit();
						skipPreviousAnimation();
					} else if (postion == 0 && lastRulesId != 0) {

						examOption
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											RadioGroup group, int checkedId) {
									}
								});
						// All three reads use the old lastRulesId as the key, so lastRulesId is
						// reassigned last; reordering these lines would read the wrong section.
						if (rulesListMap.containsKey(lastRulesId)) {
							exams = rulesListMap.get(lastRulesId).getExams();
							RulesId = rulesListMap.get(lastRulesId)
									.getRulesId();
							nextRulesId = rulesListMap.get(lastRulesId)
									.getNextRulesId();
							lastRulesId = rulesListMap.get(lastRulesId)
									.getLastRulesId();
							// Going back into a section opens at its last question.
							postion = exams.size() - 1;
							datainit();
							skipNextAnimation();
						} else {
							examContentLayout.setVisibility(View.GONE);
							vDialog.show();
							// An uncached previous section is requested with loadtype 1, so
							// loadingHandler opens it at its last question.
							LoadingThread loadingThread = new LoadingThread(
									this, paperId, lastRulesId, 1);
							loadingThread.start();
						}
					} else {
						UniversalMethod.showNotify(this, R.id.dolayout, Toast.LENGTH_SHORT, "已经是第一题了");
					}
				}
			} else if (doExamType.equals("doExercise")
					|| doExamType.equals("doModuleExam") || doExamType.equals("doModuleDailyPractice") )  {
				if (exams.size() > 0) {
					if (postion > 0) {
						postion--;
						examOption
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											RadioGroup group, int checkedId) {
									}
								});
						datainit();
						skipPreviousAnimation();
					} else if (postion == 0) {
						UniversalMethod.showNotify(this, R.id.dolayout, Toast.LENGTH_SHORT, "已经是第一题了");
					}
				}
				// While answering in practice modes, the answer areas are hidden again after each
				// move.
				if (doModeType.equals("doExam")) {
					exam_answer_layout1.setVisibility(View.GONE);
					exam_answer_layout.setVisibility(View.GONE);
					exam_answer_layout2.setVisibility(View.GONE);
					exam_answer_layout3.setVisibility(View.GONE);
					exam_answer_layout4.setVisibility(View.GONE);
				}
			} else if (doExamType.equals("doRecordExam")) {
				if (exams.size() > 0) {
					if (postion > 0) {
						postion--;
						examOption
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											RadioGroup group, int checkedId) {
									}
								});
						datainit();
						skipPreviousAnimation();
					} else if (examCount > exams.size() && pageNumber > 1) {
						// At the first item of a later page the previous page is requested with
						// loadtype 1, so loading2Handler opens it at its last item.
						pageNumber--;
						examContentLayout.setVisibility(View.GONE);
						vDialog.show();
						LoadingThread2 loadingThread2 = new LoadingThread2(this,
								classId, 1, papeSize,pageNumber, favTypeId, userFavId, userName, userPwd,
								exams, loading2Handler, loading2errorHandler,
								errorHandler, chapterReLoadHandler);
						loadingThread2.start();
						skipNextAnimation();
					} else {
						UniversalMethod.showNotify(this, R.id.dolayout, Toast.LENGTH_SHORT, "已经是第一题了");
					}
				}
			} 
		}
	}

	/**
	 * 向后滑动
	 */
	private void skipToNext() {
		// Mirrors skipToprevious going forward: stops audio, saves the current answer, then moves
		// within the list, to the next section or to the next favorites page.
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
			if (doExamType.equals("doExam")) {
				if (exams.size() > 0) {
					// The no-op listener is attached before postion changes so the old question's
					// listener cannot fire during the render.
					if (postion < exams.size() - 1) {
						examOption
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											RadioGroup group, int checkedId) {
									}
								});
						postion++;
						datainit();
						skipNextAnimation();
					} else if (postion == exams.size() - 1 && nextRulesId != 0) {
						examOption
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											RadioGroup group, int checkedId) {
									}
								});
						// As in skipToprevious, nextRulesId stays the key until its own
						// reassignment on the last line.
						if (rulesListMap.containsKey(nextRulesId)) {
							exams = rulesListMap.get(nextRulesId).getExams();
							RulesId = rulesListMap.get(nextRulesId)
									.getRulesId();
							lastRulesId = rulesListMap.get(nextRulesId)
									.getLastRulesId();
							nextRulesId = rulesListMap.get(nextRulesId)
									.getNextRulesId();
							// Entering a following section opens at its first question, and an
							// uncached one is requested with loadtype 0 for the same result.
							postion = 0;
							datainit();
							skipNextAnimation();
						} else {
							examContentLayout.setVisibility(View.GONE);
							vDialog.show();
							LoadingThread loadingThread = new LoadingThread(
									this, paperId, nextRulesId, 0);
							loadingThread.start();
						}
					} else {
						UniversalMethod.showNotify(this, R.id.dolayout, Toast.LENGTH_SHORT,
								"已经是最后一题了");
					}
				}
			} else if (doExamType.equals("doExercise")
					|| doExamType.equals("doModuleExam")|| doExamType.equals("doModuleDailyPractice")) {
				if (exams.size() > 0) {
					// In practice modes the last question has no next step and shows no notice.
					if (postion < exams.size() - 1) {
						examOption
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											RadioGroup group, int checkedId) {
									}
								});
						postion++;
						datainit();
						skipNextAnimation();
					}
				}
				if (doModeType.equals("doExam")) {
					exam_answer_layout1.setVisibility(View.GONE);
					exam_answer_layout.setVisibility(View.GONE);
					exam_answer_layout2.setVisibility(View.GONE);
					exam_answer_layout3.setVisibility(View.GONE);
					exam_answer_layout4.setVisibility(View.GONE);
				}
			} else if (doExamType.equals("doRecordExam")) {
				if (exams.size() > 0) {
					if (postion < exams.size() - 1) {
						examOption
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											RadioGroup group, int checkedId) {
									}
								});
						postion++;
						datainit();
						skipNextAnimation();
					} else if (postion == exams.size() - 1) {
						// Another page exists while the total exceeds the items already paged:
						// with 45 items, page 2 passes (45 > 40) and loads page 3; on page 3, 45 >
						// 60 fails and the last-question notice appears.
						if (examCount > pageNumber * papeSize ) {
							pageNumber++;
							examContentLayout.setVisibility(View.GONE);
							vDialog.show();
							LoadingThread2 loadingThread2 = new LoadingThread2(this,
									classId, 0, papeSize,pageNumber, favTypeId, userFavId, userName, userPwd,
									exams,loading2Handler, loading2errorHandler,
									errorHandler, chapterReLoadHandler);
							loadingThread2.start();
							skipNextAnimation();
						} else {
							UniversalMethod.showNotify(this, R.id.dolayout, Toast.LENGTH_SHORT,
									"已经是最后一题了");
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1 != null && e2 != null) {
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();
			// A swipe that moved more vertically than horizontally is consumed without navigating,
			// leaving vertical scrolling to the scroll view.
			if (Math.abs(x) < Math.abs(y)) {
				return true;
			}
			// Only swipes longer than a quarter of the screen width count, using integer division:
			// 1080 pixels gives 270.
			float x_limit = ScreenW / 4;
			if (x > x_limit || x < -x_limit) {
				// Dragging left moves to the next question and dragging right to the previous one.
				if (x < 0.0f) {
					skipToNext();
				} else if (x > 0.0f) {
					skipToprevious();
				}
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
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
	public void onClick(View v) {
		// Exit finishes with the same transition as back; the directory button passes the clock
		// start and, for favorites, the paging data the directory needs.
		switch (v.getId()) {
		case R.id.exitExamImgBtn:
			this.finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		case R.id.selectTopicId_ImgBtn:
			Intent intent = new Intent(QuestionDoExamActivity.this,
					QuestionExamDirectoryActivity.class);
			intent.putExtra("userName", userName);
			intent.putExtra("userPwd", userPwd);
			intent.putExtra("paperId", paperId);
			intent.putExtra("paperName", paperName);
			intent.putExtra("startSeconds", startSeconds);
			intent.putExtra("classId", classId);
			if (doExamType.equals("doRecordExam")) {// 收藏夹
				intent.putExtra("examCount", examCount);
				intent.putExtra("favTypeId", favTypeId);
				intent.putExtra("userFavId", userFavId);
			}
			intent.putExtra("doExamType", doExamType);
			intent.putExtra("doModeType", doModeType);
			intent.putExtra("directoryType", "directoryType");
			startActivity(intent);
			break;
		case R.id.previousBtn:
			skipToprevious();
			break;
		case R.id.favoriteBtn:
			// The star opens the folder popup when the question is not yet favorited and deletes
			// it otherwise; runFlag blocks a second request until addfavoriteHandler,
			// delfavoriteHandler or errorHandler clears it.
			if (runFlag == false) {
				if (exams.size() > postion) {

					if (exams.get(postion).getFavFlag() == 0) {
						initPreviousPopupWindow();
						WindowManager wm = (WindowManager) context
								.getSystemService(Context.WINDOW_SERVICE);
						previousWindow.showAtLocation(favoriteBtn,
								Gravity.BOTTOM | Gravity.LEFT,
								wm.getDefaultDisplay().getWidth() / 9, 70);

					} else {
						runFlag = true;
						DelFavoriteThread delFavoriteThread = new DelFavoriteThread(
								exams.get(postion).getExamID(), this, userName,
								userPwd, delfavoriteHandler, errorHandler,
								reLoadHandler);
						delFavoriteThread.start();
					}
				} else {
					UniversalMethod.showNotify(this, R.id.dolayout, Toast.LENGTH_SHORT, "数据错误!");
					runFlag = false;
				}
			}
			break;
		case R.id.answerBtn:
			if (runFlag == false) {
				runFlag = true;
				// In doExam answering, the button submits the whole paper and runFlag stays set
				// until a handler clears it; in every other case it toggles the answer areas and
				// unlocks at once.
				if (doExamType.equals("doExam")) {
					if (doModeType.equals("doExam")) {
						vDialog.show();
						SubmitPaperThread submitPaperThread = new SubmitPaperThread(
								paperId, newSeconds, this, userName, userPwd,
								disposeSubmitPaperHandler, errorHandler,
								reLoadHandler);
						submitPaperThread.start();
					} else if (doModeType.equals("lookExam")) {
						// The shared exam_answer_layout decides the toggle, and all five areas
						// follow it so they stay in step.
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
		case R.id.nextBtn:
			skipToNext();
			break;
		}
	}

	private void initPreviousPopupWindow() {
		// Built once and reused; the adapter reads optionList on every draw, so later folder
		// changes appear without rebuilding the window.
		if (previousWindow == null) {
			optionList = favListMap.keySet()
					.toArray(new String[] {});
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.question_previous_window, null);
			ListView listView = (ListView) layout
					.findViewById(R.id.question_previous_listView);
			listView.setAdapter(new BaseAdapter() {
				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					LinearLayout layout = (LinearLayout) LayoutInflater.from(
							context).inflate(R.layout.previous_item, null);
					TextView textView = (TextView) layout
							.findViewById(R.id.prvious_textView);
					// Row 0 is a fixed custom entry that opens folder management, and row n maps
					// to optionList[n-1], so the list is one row longer than the folder list.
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
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == 0) {
						previousWindow.dismiss();
						addPopupWindow(view);

					} else {
						// Row 1 is the fixed folder with type 1 and no folder id, row 2 is type 2,
						// and rows above 2 are user folders whose id is looked up by name: with
						// folders A and B, row 4 sends type 1 and B's id.
						int favTypeId = 1;
						int userFavId = 0;
						if (position == 2) {
							favTypeId = 2;
						}
						if (position > 2) {
							userFavId = Integer
									.valueOf(favListMap.get(optionList[position - 1]));
						}
						runFlag = true;
						AddfavoriteThread addfavoriteThread = new AddfavoriteThread(
								exams.get(postion).getExamID(),
								QuestionDoExamActivity.this, favTypeId,
								userFavId, postion, exams,
								addfavoriteHandler, errorHandler);
						addfavoriteThread.start();
						previousWindow.dismiss();
					}
				}
			});
			// More than four entries fixes the list height to half the screen width so that the
			// window scrolls instead of growing.
			if (optionList.length > 4) {
				listView.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, wm.getDefaultDisplay()
								.getWidth() / 2));
			}

			int width = wm.getDefaultDisplay().getWidth() / 3;
			previousWindow = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background is set together with outside touch so that tapping outside the window
			// dismisses it.
			previousWindow.setBackgroundDrawable(new BitmapDrawable());
			previousWindow.setOutsideTouchable(true);// 点击空白区域
			previousWindow.setTouchable(true);
			previousWindow.setFocusable(true);
		}
	}

	/**
	 * Opens a full-screen folder manager: row 0 is an empty field for a new folder name of up to
	 * 10 characters, and the other rows show user folders with a delete button.
	 */
	private void addPopupWindow(View view) {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.add_previous_window, null);
		ImageView returnBtn = (ImageView) layout
				.findViewById(R.id.add_previous_window_closeView);
		ListView listView = (ListView) layout
				.findViewById(R.id.add_previous_listView);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPopupWindow.dismiss();
			}
		});
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// The two fixed entries at the start of optionList are not listed; adding one row
				// for the new-name field gives length - 1 rows.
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
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				LinearLayout layout = (LinearLayout) LayoutInflater.from(
						context).inflate(R.layout.add_previous_item, null);
				final EditText editView = (EditText) layout
						.findViewById(R.id.add_previous_item_name);
				ImageView imageView = (ImageView) layout
						.findViewById(R.id.add_previous_item_image);
				// Row p from 1 up shows optionList[p+1], skipping the fixed entries: with [fixed,
				// fixed, A, B], rows are new, A, B.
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

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String userFavName = editView.getEditableText()
								.toString();
						// Adding ignores a blank name and sends the trimmed text; deleting finds
						// the folder id by the shown name in favListMap.
						if (position == 0) {
							if (!"".equals(userFavName.trim())) {
								addPopupWindow.dismiss();
								new FavAddDelLoadingThread(0,
										userFavName.trim(), 0).start();
							}
						} else {
							addPopupWindow.dismiss();
							new FavAddDelLoadingThread(
									1,
									userFavName,
									Integer.valueOf(favListMap
											.get(userFavName))).start();
						}
					}
				});
				return layout;
			}
		});
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// More than three entries, that is more than two user folders, fixes the list height to
		// half the screen width.
		if (optionList.length > 3) {
			listView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, wm.getDefaultDisplay()
							.getWidth() / 2));
		}
		addPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		addPopupWindow.setOutsideTouchable(true);// 点击空白区域
		addPopupWindow.setTouchable(true);
		addPopupWindow.setFocusable(true);
		addPopupWindow.showAtLocation(view, Gravity.FILL, 0, 0);
	}

	/**
	 * Posts the elapsed time once a second until interrupted or until the time limit passes;
	 * examTime is in minutes, and 0 means no limit.
	 */
	private class TimerThread extends Thread {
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
				// Elapsed time is recomputed from the wall clock each tick rather than counted, so
				// a slow tick does not drift: 50790 now minus a start of 50730 gives 60.
				int nowSeconds = newDate.getHours() * 60 * 60
						+ newDate.getMinutes() * 60 + newDate.getSeconds();
				int newSeconds = nowSeconds - startSeconds;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("newSeconds", newSeconds);
				message.setData(bundle);
				timerHandler.sendMessage(message);
				// With a limit of 90 minutes the loop stops once 5400 seconds have passed, after
				// posting that value.
				if (examTime != 0) {
					if (newSeconds >= examTime * 60) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Fetches the user's folder list in the background and appends each folder name and id to
	 * favListMap after the two fixed entries.
	 */
	private class FavDataLoadingThread extends Thread {
		@Override
		public void run() {
			super.run();
			String jsonStr = getJsonStrFromNet();
			getDataFromJsonStr(jsonStr);
		}

		private String getJsonStrFromNet() {
			StringBuffer urlBuffer = new StringBuffer("http://wx.exam-app.example/search/api/chapter/");
			urlBuffer.append("getFavClass");// 获得用户收藏夹列表。
			HttpClients vhttp = new HttpClients(QuestionDoExamActivity.this);
			String resut = vhttp.doGet(urlBuffer.toString());
			vhttp.shutDownClient();
			return resut;
		}

		private void getDataFromJsonStr(String jsonStr) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				int isOk = jsonObject.optInt("S");
				// Status 1 carries the list; status 2 means a lapsed login, which is retried once
				// the re-login reports success, and any other status changes nothing.
				if (isOk == 1) {
					JSONArray jsonArray = jsonObject.optJSONArray("List");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						favListMap.put(jsonObject2.getString("favName"),
								jsonObject2.getString("id"));
					}
				} else if (isOk == 2) {
					String url = "http://wx.exam-app.example/search/api/chapter/Login?userName="
							+ URLEncoder.encode(userName, "UTF-8") + "&pwd=" + userPwd;
					if (HttpClients.NetLoginAgain(url, reLoadHandler, 0,
							QuestionDoExamActivity.this)) {
						getDataFromJsonStr(getJsonStrFromNet());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds or deletes a user folder on the server and reports to FavAddDelHandler with state 0 for
	 * success or 1 for failure. It writes the activity's isOk and errorMsg fields, which the
	 * handler reads when showing its notice.
	 */
	private class FavAddDelLoadingThread extends Thread {
		private int actionMode;// actionMode=0,添加。actionMode!=0,删除
		private int userFavId;
		private String userFavName;

		public FavAddDelLoadingThread(int actionMode, String userFavName,
				int userFavId) {
			this.actionMode = actionMode;
			this.userFavId = userFavId;
			this.userFavName = userFavName;
		}

		@Override
		public void run() {
			super.run();
			// The network check comes first and the response check second, each with its own
			// message for the handler.
			if (UniversalMethod.checkNet(context)) {
				String jsonStr = getJsonStrFromNet();
				if (UniversalMethod.IsConOk(jsonStr)) {
					getDataFromJsonStr(jsonStr);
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

		private String getJsonStrFromNet() {
			StringBuffer urlBuffer = new StringBuffer("http://wx.exam-app.example/search/api/chapter/");
			// Adding sends the class id and the folder name as typed; deleting sends the folder
			// id.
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
			HttpClients vhttps = new HttpClients(QuestionDoExamActivity.this);
			String reust = vhttps.doGet(urlBuffer.toString());
			vhttps.shutDownClient();
			return reust;

		}

		private void getDataFromJsonStr(String jsonStr) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				isOk = jsonObject.optInt("S");
				errorMsg = jsonObject.optString("msg");
				// On a successful add the new folder id is read from the List array, where the
				// last entry wins.
				if (isOk == 1) {
					if (actionMode == 0) {
						JSONArray jsonArray = jsonObject.getJSONArray("List");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							userFavId = jsonObject2.getInt("ID");

						}
					}
				}else if(isOk==2){
					String url="http://wx.exam-app.example/search/api/chapter/Login?userName="+URLEncoder.encode(userName, "UTF-8")+"&pwd="+userPwd;
					if (HttpClients.NetLoginAgain(url, chapterReLoadHandler, 4, context)) {
						getDataFromJsonStr(getJsonStrFromNet());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads one doExam rule section in the background and posts it to loadingHandler, or posts an
	 * error message to errorHandler.
	 */
	class LoadingThread extends Thread {
		private Context context;
		private String paperid;
		private int rulesid;
		private int loadtype;

		public LoadingThread(Context context, String paperid, int rulesid,
				int loadtype) {
			this.context = context;
			this.paperid = paperid;
			this.rulesid = rulesid;
			this.loadtype = loadtype;
		}

		@Override
		public void run() {
			// Failure order: no network, an unusable response, then a server status other than 1,
			// each reported through errorHandler with errorMsg.
			if (UniversalMethod.checkNet(context)) {
				String jsonStr = getJsonStrFromNet(paperid, rulesid);
				if (UniversalMethod.IsConOk(jsonStr)) {
					getDataFromJsonStr(paperid, rulesid, jsonStr);
					if (isOk == 1) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("RulesId", RulesId);
						bundle.putInt("nextRulesId", nextRulesId);
						bundle.putInt("examNum", examNum);
						bundle.putInt("loadtype", loadtype);
						bundle.putString("examTypeStr", examTypeStr);
						// The list and the section fields are those just written by
						// getDataFromJsonStr, and loadtype tells loadingHandler whether to open at
						// the first or the last question.
						message.obj = exams;
						message.setData(bundle);
						loadingHandler.sendMessage(message);
					} else {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("errorMsg", errorMsg);
						message.setData(bundle);
						errorHandler.sendMessage(message);
					}
				} else {
					errorMsg = "网络异常!";
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("errorMsg", errorMsg);
					message.setData(bundle);
					errorHandler.sendMessage(message);
				}
			} else {
				errorMsg = "网络未连接!";
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("errorMsg", errorMsg);
				message.setData(bundle);
				errorHandler.sendMessage(message);
			}
			super.run();
		}
	}
}
