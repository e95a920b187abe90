/*
 * Shows a list of past exam papers, lets the user start or resume one, and downloads a paper's
 * questions for offline use. getView binds each Paper to a reused row and attaches two click
 * handlers. The practice handler opens one of two exam screens. The download handler starts a
 * DowningThread. That thread pages through the paper's question sections over HTTP, parses them
 * into LocalExam and LocalDirectory lists, caches images referenced in their HTML, and stores
 * everything through QuestionDao. The thread reports back by setting the paper's downState and
 * posting to downHandler, which redraws the list on the thread that created the adapter.
 */
package org.zaltelio.tabhost.question.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.zaltelio.dao.QuestionDao;
import org.zaltelio.login.UserInfo;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.entity.ClassEntity;
import org.zaltelio.tabhost.question.entity.LocalDirectory;
import org.zaltelio.tabhost.question.entity.LocalExam;
import org.zaltelio.tabhost.question.entity.Paper;
import org.zaltelio.tabhost.question.modelExam.QuestionDoExamActivity;
import org.zaltelio.tabhost.question.modelExam.QuestionExamDirectoryActivity;
import org.zaltelio.util.ConectURL;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.SharedPreferencesDispose;
import org.zaltelio.util.UniversalMethod;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:真题列表数据适配
 */
public class Question_exampaperListAdapter extends BaseAdapter {
	/**
	 * Backing list shared with the caller; addNews appends to it, and the DowningThread changes
	 * downState on its elements.
	 */
	private ArrayList<Paper> papers;
	private LayoutInflater inflater;

	private Activity context;
	/**
	 * The three dates are today, yesterday and the day before, as "yyyy-MM-dd" strings; getDate
	 * fills them and dateCheck reads them.
	 */
	private String date1;
	private String date2;
	private String date3;
	private String userName;
	private String userPwd;
	private String nickName;
	// 课程信息
	private ClassEntity classEntity;
	private int notifyFlag;
	/**
	 * Shared by every row: the download handler sets it false when a download starts, and getView
	 * sets it true again whenever it binds a row whose downState is not 2.
	 */
	private boolean downboo = true;
	private boolean userSetFlg;
	/* 课程信息 */
	final String pfCourseName = "CourseData";
	final String pfCourseKey = "CourseJson";

	/**
	 * Saved course data for the current user; when it is null, both click handlers refuse to act
	 * and ask the user to buy a course.
	 */
	private String courseJson;
	private SharedPreferencesDispose vSharedPreferencesDispose;

	/**
	 * @param context
	 *            当前页面activity
	 * @param papers
	 *            真题数据集合
	 */
	public Question_exampaperListAdapter(Activity context,
			ArrayList<Paper> papers, String userName, String userPwd,
			String nickName, ClassEntity classEntity, int notifyFlag) {
		this.papers = papers;
		this.userName = userName;
		this.userPwd = userPwd;
		this.nickName = nickName;
		this.context = context;// 上下文activity
		this.classEntity = classEntity;
		this.notifyFlag = notifyFlag;
		// 读取课程信息
		vSharedPreferencesDispose = new SharedPreferencesDispose(context);
		// Preference name is "CourseData" plus the user name, so each user has separate course
		// data.
		courseJson = vSharedPreferencesDispose.getLoginData(pfCourseName
				+ UserInfo.getUserName(), pfCourseKey);

		// 给inflater初始化
		inflater = LayoutInflater.from(context);
		// 获得三天内的时间
		getDate();
		QuestionDao dao = new QuestionDao(context, userName);
		dao.closeDataBase();
		// Stamped once per adapter; the daily download limit and the saved paper record both use
		// this date.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		currentDate = sDateFormat.format(new Date());
	}

	private String currentDate;

	/**
	 * Works backward from now by lowering DAY_OF_MONTH. A lenient Calendar carries the change into
	 * the month before, so on March 1 setting the day to 0 gives the last day of February.
	 */
	private void getDate() {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		Date date = new Date();
		c.setTime(date);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		date1 = sDateFormat.format(c.getTime());
		int day = c.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, day - 1);
		date2 = sDateFormat.format(c.getTime());
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 1);
		date3 = sDateFormat.format(c.getTime());
	}

	/**
	 * Matches only exact "yyyy-MM-dd" strings equal to one of the three stored dates; null, empty
	 * and any other format give false.
	 */
	private boolean dateCheck(String date) {
		if (date != null && !date.equals(""))
			if (date.equals(date1) || date.equals(date2) || date.equals(date3))
				return true;
		return false;
	}

	/**
	 * Strips the {Page}, {TSE} and {TS} placeholder tokens from question HTML before it is stored.
	 */
	private String replaceHttp(String value) {
		value = value.replace("{Page}", "");
		value = value.replace("{TSE}", "");
		value = value.replace("{TS}", "");
		return value;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Follows the view-holder pattern: a new row is inflated and its child views looked up
		// once, then the holder is stored in the tag and reused when the list recycles the row.
		Examview examviewHolder = null;
		/** 判断是否存在convertView */
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.question_list_paperitem,
					null);// 通过xml布局文件生成View

			examviewHolder = new Examview();
			/** 给ExamViewHolder对象中的成员变量赋值 */
			examviewHolder.paperTypeImgView = (ImageView) convertView
					.findViewById(R.id.paper_type_imageView);
			examviewHolder.paperNameTextView = (TextView) convertView
					.findViewById(R.id.paper_name_TextView);
			examviewHolder.paperInfoTextView = (TextView) convertView
					.findViewById(R.id.paper_info_TextView);
			examviewHolder.paperActionBtn = (LinearLayout) convertView
					.findViewById(R.id.paper_exercises_linearLayout);
			examviewHolder.paperdown = (LinearLayout) convertView
					.findViewById(R.id.paper_down_linearLayout);
			examviewHolder.paperStateTextView = (TextView) convertView
					.findViewById(R.id.paper_state_textView);
			examviewHolder.paperDownStateTextView = (TextView) convertView
					.findViewById(R.id.paper_down_state);
			/** 设置标记 */
			convertView.setTag(examviewHolder);
		} else {
			examviewHolder = (Examview) convertView.getTag();
		}
		// 判断是否有课程信息参数
		if (papers.get(position).courseTF == 1) {
			// Badge precedence: a course paper wins over a recommended one, which wins over one
			// added in the last three days; otherwise the badge is hidden.
			examviewHolder.paperTypeImgView
					.setImageResource(R.drawable.tk_list_new4);// 课程
			examviewHolder.paperTypeImgView.setVisibility(View.VISIBLE);
		} else if (papers.get(position).recTF == 1) {
			examviewHolder.paperTypeImgView
					.setImageResource(R.drawable.tk_list_new2);// 推荐
			examviewHolder.paperTypeImgView.setVisibility(View.VISIBLE);
		} else if (dateCheck(papers.get(position).addDate)) {
			examviewHolder.paperTypeImgView
					.setImageResource(R.drawable.tk_list_new1);// 最新
			examviewHolder.paperTypeImgView.setVisibility(View.VISIBLE);
		} else {
			examviewHolder.paperTypeImgView.setVisibility(View.GONE);
		}
		examviewHolder.paperNameTextView
				.setText(papers.get(position).paperName);
		examviewHolder.paperInfoTextView.setText("做答："
				+ papers.get(position).examTime + "分钟,总分："
				+ papers.get(position).score + "分");
		// 按做题状态显示按钮文字
		if (papers.get(position).completedTF == -1) {
			// completedTF -1 means not started, 0 means in progress and 1 means finished; any
			// other value leaves whatever text the reused row already showed.
			examviewHolder.paperStateTextView.setText("做题");
		} else if (papers.get(position).completedTF == 0) {
			examviewHolder.paperStateTextView.setText("继续");
		} else if (papers.get(position).completedTF == 1) {
			examviewHolder.paperStateTextView.setText("重做");
		}

		// downState 1 means stored locally and 2 means downloading; any other value is treated as
		// not downloaded.
		if (papers.get(position).downState == 1) {
			downboo = true;
			examviewHolder.paperDownStateTextView.setText("已下载");
			examviewHolder.paperDownStateTextView.setTextColor(context
					.getResources().getColor(R.color.green));
		} else if (papers.get(position).downState == 2) {
			examviewHolder.paperDownStateTextView.setText("下载中");
		} else {
			downboo = true;
			examviewHolder.paperDownStateTextView.setText("下载");
		}
		// Checks run in a fixed order: course data present, position still inside the list, and
		// paper type not 8. Only then does it choose which screen to open.
		examviewHolder.paperActionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 判断该课程是否付费
				if (courseJson == null) {
					UniversalMethod.showNotify(context, notifyFlag, 0,
							"该功能仅对付费用户开发，请先购买课程!");
					return;
				}
				if (papers != null && papers.size() <= position) {
					UniversalMethod.showNotify(context, notifyFlag, Toast.LENGTH_SHORT,
							"数据读取错误，请重新操作！");
					return;
				}
				if (papers.get(position).paperType == 8) {
					UniversalMethod.showNotify(context, notifyFlag, Toast.LENGTH_SHORT,
							"估分卷不支持移动设备做题,请去examsite网站进行测试！");
					return;
				}

				// An in-progress paper (0) opens the section directory screen starting at 0
				// seconds. Every other state opens the exam screen directly and passes completedTF
				// so that screen knows whether this is a first attempt or a redo.
				if (papers.get(position).completedTF == 0) {
					// 从章节开始做题
					Intent intent = new Intent(context,
							QuestionExamDirectoryActivity.class);
					intent.putExtra("userName", userName);
					intent.putExtra("userPwd", userPwd);
					intent.putExtra("paperId", papers.get(position).paperId);
					intent.putExtra("paperName", papers.get(position).paperName);
					intent.putExtra("startSeconds", 0);// 从头开始
					intent.putExtra("classId", classEntity.getClassId());
					intent.putExtra("doExamType", "doExam");
					intent.putExtra("doModeType", "doExam");
					intent.putExtra("directoryType", "directoryType");
					context.startActivity(intent);
				} else {// 从开始做题

					Intent intent = new Intent(context,
							QuestionDoExamActivity.class);
					intent.putExtra("userName", userName);
					intent.putExtra("userPwd", userPwd);
					intent.putExtra("nickName", nickName);
					intent.putExtra("paperId", papers.get(position).paperId);
					intent.putExtra("paperName", papers.get(position).paperName);
					intent.putExtra("doModeType", "doExam");
					intent.putExtra("doExamType", "doExam");
					intent.putExtra("entryType", "listEntry");
					intent.putExtra("completedTF", papers.get(position).completedTF);
					// examTime is parsed with Integer.valueOf, so a non-numeric value throws here;
					// null or empty simply omits the extra.
					if (papers.get(position).examTime != null
							&& !papers.get(position).examTime.equals("")) {
						intent.putExtra("examTime", Integer
								.valueOf(papers.get(position).examTime));
					}
					intent.putExtra("classId", classEntity.getClassId());
					context.startActivity(intent);

				}

			}
		});
		// Copied into a final local so the anonymous listeners below can update this row's status
		// text.
		final Examview examviewHolder2 = examviewHolder;
		examviewHolder.paperdown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 判断该课程是否付费
				if (courseJson == null) {
					UniversalMethod.showNotify(context, notifyFlag, 0,
							"该功能仅对付费用户开发，请先购买课程!");
					return;
				}
				// Blocks a new download while the shared flag is false.
				if (!downboo) {
					UniversalMethod.showNotify(context, notifyFlag, Toast.LENGTH_SHORT,
							"正在下载中...");
					return;
				}
				if (papers.get(position).paperType == 8) {
					UniversalMethod.showNotify(context, notifyFlag, Toast.LENGTH_SHORT,
							"此试卷不支持下载！");
					return;
				}
				QuestionDao dao = new QuestionDao(context, userName);
				// QuestionDao decides from currentDate whether today's limit of three downloaded
				// papers is already reached.
				if (dao.isTodayDownThreePaper(currentDate)) {
					UniversalMethod
							.showNotify(context, notifyFlag, Toast.LENGTH_SHORT, "每天最多下载三套试题!");
					return;
				}
				// Only a not-downloaded paper (0) starts a download; clicks on downloaded or
				// downloading rows do nothing further.
				if (papers.get(position).downState == 0) {
					// Starts at once on WiFi or when userSetFlg is true; otherwise it asks for
					// confirmation, and the positive button repeats the same start steps.
					if (userSetFlg || UniversalMethod.isWifi(context)) {
						DowningThread thread = new DowningThread(context,
								papers.get(position), 0);
						thread.start();
						// Marked as downloading before the thread reports back, so a redraw shows
						// the in-progress label and a second click does not start another thread.
						papers.get(position).downState = 2;
						downboo = false;
						examviewHolder2.paperDownStateTextView.setText("下载中");
					} else {
						new AlertDialog.Builder(context)
								.setTitle("操作提示")
								.setMessage("当前网络不是WiFi连接,是否下载？")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												DowningThread thread = new DowningThread(
														context,
														papers.get(position), 0);
												thread.start();
												papers.get(position).downState = 2;
												downboo = false;
												examviewHolder2.paperDownStateTextView
														.setText("下载中");
											}
										})
								.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
				}
			}
		});

		return convertView;// 返回View视图对象
	}

	/**
	 * Downloads one paper section by section. Each call to getDataFromJsonStr updates isOk,
	 * nextRulesId and examNum and appends to exams and rulesList, so run must call it once per
	 * section in order before anything is saved.
	 */
	private class DowningThread extends Thread {

		private Context context;
		private Paper paper;
		private int rulesid;
		private int nextRulesId;
		private int lastRulesId;
		private String examTypeStr;
		private int examNum;
		private int isOk;

		/**
		 * Collects every section's questions; saved in one call after the last section is fetched.
		 */
		private ArrayList<LocalExam> exams = new ArrayList<LocalExam>();
		private ArrayList<LocalDirectory> rulesList = new ArrayList<LocalDirectory>();

		public DowningThread(Context context, Paper paper, int rulesid) {
			this.context = context;
			this.paper = paper;
			this.rulesid = rulesid;
		}

		@Override
		public void run() {
			// With no network it only reports failure: state 0 and a message that redraws the
			// list.
			if (UniversalMethod.checkNet(context)) {
				String jsonStr = getJsonStrFromNet(paper.paperId, rulesid);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonStr);
					// "S" is the server status: 1 means success, 0 means an error (including
					// "未登录"), and 2 triggers a fresh login.
					isOk = jsonObject.optInt("S");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!UniversalMethod.IsConOk(jsonStr)) {
					Question_exampaperListAdapter.this.downHandler
							.sendEmptyMessage(0);
					paper.downState = 0;
					return;
				}
				// The first request uses rulesid 0; the response supplies the real section id and
				// the id of the next one.
				getDataFromJsonStr(paper.paperId, rulesid, jsonStr);
				if (isOk == 1) {
					// Follows the chain of sections until nextRulesID is 0 or missing, since
					// optInt returns 0 for an absent key. Any failed section aborts the whole
					// download, and nothing is saved.
					while (nextRulesId != 0) {
						jsonStr = getJsonStrFromNet(paper.paperId, nextRulesId);
						getDataFromJsonStr(paper.paperId, nextRulesId, jsonStr);
						if (isOk != 1) {
							paper.downState = 0;
							Question_exampaperListAdapter.this.downHandler
									.sendEmptyMessage(0);
							return;
						}
					}
					// Class and subject rows are written only the first time a paper from this
					// class is stored.
					QuestionDao dao = new QuestionDao(context, userName);
					if (!dao.isClassInfoExist(classEntity.getClassId())) {
						// 保存班级信息
						dao.saveClassInfos(classEntity);
						dao.saveSubjectInfos(classEntity.getSubjectList(),
								classEntity.getClassId());
					}
					dao.saveExamInfos(exams, paper.paperId);
					// examNum is overwritten on each section, so the value saved is the one from
					// the last section fetched.
					dao.savePaperInfos(paper, classEntity.getClassId(),
							examNum, currentDate);
					dao.closeDataBase();
					for (LocalDirectory dir : rulesList) {
						dao.savePaperRulesInfos(Integer.valueOf(paper.paperId),
								dir.getRulesId(), dir.getTitle(),
								dir.getExamCount());
					}
					// Success sets state 1 and posts a message, so the redrawn row reads "已下载".
					paper.downState = 1;
					Question_exampaperListAdapter.this.downHandler
							.sendEmptyMessage(1);
				} else {
					Question_exampaperListAdapter.this.downHandler
							.sendEmptyMessage(0);
					paper.downState = 0;
				}

			} else {
				Question_exampaperListAdapter.this.downHandler
						.sendEmptyMessage(0);
				paper.downState = 0;
			}
			super.run();

		}

		/**
		 * Opens a new client for each request and shuts it down afterwards; the query carries the
		 * paper id and section id.
		 */
		private String getJsonStrFromNet(String paperid, int rulesid) {
			String urlSec = "exam.asp?act=exam&paperid=" + paperid + "&rulesid="
					+ rulesid;
			String url = "http://wx.examsite.example/search/shoujiapp/" + urlSec;
			HttpClients vHttpClients = new HttpClients(context);
			String ruest = vHttpClients.doGet(url);
			vHttpClients.shutDownClient();
			return ruest;
		}

		/**
		 * Parses one section response. It stores the results in the thread's fields and sets isOk
		 * to the server status, or to 0 if parsing throws. That is how run learns whether to
		 * continue.
		 */
		private void getDataFromJsonStr(String paperid, int rulesId,
				String jsonStr) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);

				String msg = URLDecoder.decode(jsonObject.optString("msg"));
				isOk = jsonObject.optInt("S");
				// For status 0, only the "未登录" message triggers a re-login. After a successful
				// login, the same section is fetched and parsed again recursively, so isOk ends up
				// as the retried response's status.
				if (isOk == 0) {
					if (msg.equals("未登录")) {
						String pwdUrl = "http://wx.examsite.example/search/shoujiapp/"
								+ "memberlogin.asp?uid=" + URLEncoder.encode(userName, "UTF-8") + "&pwd="
								+ userPwd;
						if (HttpClients
								.LoginAgain(reLoadHandler, Question_exampaperListAdapter.this.context, pwdUrl)) {// 用户重新登录
							getDataFromJsonStr(paperid, rulesId,
									getJsonStrFromNet(paperid, rulesId));
						}
					}
				} else if (isOk == 2) {
					String pwdUrl = "http://wx.examsite.example/search/shoujiapp/"
							+ "memberlogin.asp?uid=" + URLEncoder.encode(userName, "UTF-8") + "&pwd="
							+ userPwd;
					if (HttpClients.LoginAgain(reLoadHandler, Question_exampaperListAdapter.this.context, pwdUrl)) {// 用户重新登录
						getDataFromJsonStr(paperid, rulesId,
								getJsonStrFromNet(paperid, rulesId));
					}
				} else if (isOk == 1) {
					// The server's RulesID replaces the requested id; it tags both the directory
					// entry and every question from this section.
					this.rulesid = jsonObject.optInt("RulesID");
					nextRulesId = jsonObject.optInt("nextRulesID");
					lastRulesId = jsonObject.optInt("lastRulesID");
					examNum = jsonObject.optInt("ExamNum");
					examTypeStr = URLDecoder
							.decode(jsonObject.optString("rtitle"));

					LocalDirectory lDirectory = new LocalDirectory();
					lDirectory.setRulesId(rulesid);
					lDirectory.setTitle(examTypeStr);

					JSONArray jsonArray = jsonObject.optJSONArray("ExamList");

					// Starts the section's question count from the top-level list; the loop below
					// adds each question's linked sub-questions. For example, 3 questions where
					// one has 2 linked ones gives a count of 5.
					int arrayLength = jsonArray.length();
					lDirectory.setExamCount(arrayLength);

					for (int i = 0; i < arrayLength; i++) {
						LocalExam lExam = new LocalExam();
						lExam.setRulesId(this.rulesid);
						lExam.setRules_name(examTypeStr);

						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						lExam.setExamID(jsonObject2.optInt("ExamID"));
						// Text fields arrive URL-encoded and are decoded before the placeholder
						// tokens are stripped.
						lExam.setContent(replaceHttp(URLDecoder
								.decode(jsonObject2.optString("Content"))));// 试卷内容，题干
						lExam.setSysAnswer(replaceHttp(URLDecoder
								.decode(jsonObject2.optString("sysAnswer"))));// 系统答案
						lExam.setAnalysis(replaceHttp(URLDecoder
								.decode(jsonObject2.optString("Analysis"))));// 解析
						lExam.setUserAnswer("");

						lExam.setExamType(jsonObject2.optInt("ExamType"));
						lExam.setSelectNum(jsonObject2.optInt("SelectNum"));
						lExam.setLinkExamID(jsonObject2.optInt("LinkExamID"));
						lExam.setOrderId(jsonObject2.optInt("OrderID"));
						lExam.setIsRepeatTF(jsonObject2.optInt("IsRepeatTF"));
						lExam.setFavFlag(jsonObject2.optInt("favFlag"));
						List<String> optionStrs = new ArrayList<String>();
						JSONArray jsonArray2 = jsonObject2
								.optJSONArray("ExamOption");
						for (int j = 0; j < jsonArray2.length(); j++) {
							String optionStr = URLDecoder.decode(jsonArray2
									.getString(j));
							optionStrs.add(optionStr);
						}
						lExam.setExamOption(optionStrs);

						List<String> linkExamStrs = new ArrayList<String>();
						JSONArray jsonArray3 = jsonObject2
								.optJSONArray("LinkExamList");
						for (int k = 0; k < jsonArray3.length(); k++) {
							String linkExamStr = URLDecoder.decode(jsonArray3
									.getString(k));
							linkExamStrs.add(linkExamStr);
						}
						lDirectory.setExamCount(lDirectory.getExamCount()
								+ jsonArray3.length());
						lExam.setLinkExamList(getLinkExamList(linkExamStrs));

						// The parsed text is discarded. These calls run only so that imageGetter
						// sees every image source in the answer and content HTML and caches any
						// missing file.
						Html.fromHtml(lExam.getSysAnswer(), imageGetter, null);
						Html.fromHtml(lExam.getContent(), imageGetter, null);
						exams.add(lExam);// 把填充了数据的试题对象添加至集合
					}
					rulesList.add(lDirectory);
				}

			} catch (Exception e) {
				e.printStackTrace();
				isOk = 0;
			}
		}

		/**
		 * Resolves an image source to a file in ConectURL.fileImages, named by the text after the
		 * last "/". If the file exists it returns a Drawable; otherwise it downloads the image and
		 * returns null.
		 */
		Html.ImageGetter imageGetter = new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				// Relative sources under "/files/" and "/imgcache/" are rewritten to absolute
				// server URLs; sources already starting with "http" keep their host.
				if (!source.startsWith("http")) {
					source = source.replaceAll("/files/",
							"http://ks.examsite.example/files/");
					source = source.replaceAll("/imgcache/",
							"http://img.examsite.example/");
				}
				// Repairs sources written as "http: //" with a space, so the URL can be opened.
				source = source.replace("http: //", "http://");
				String filename = source.substring(source.lastIndexOf("/") + 1,
						source.length());
				String filepath = ConectURL.fileImages;
				String file = filepath + filename;
				if (new File(file).exists()) {
					drawable = Drawable.createFromPath(file);
				} else {
					loadHtmlImg(source);
				}
				return drawable;
			}
		};

		/**
		 * Streams the image into the cache file in 1 KB chunks, creating the cache directory if
		 * needed. Any failure during the transfer deletes the partly written file.
		 */
		private void loadHtmlImg(String imgUrl) {
			URL imgUri = null;
			InputStream is = null;
			OutputStream outputStream = null;
			HttpURLConnection conn = null;
			String filename = imgUrl.substring(imgUrl.lastIndexOf("/") + 1,
					imgUrl.length());
			String filepath = ConectURL.fileImages;
			String file = filepath + filename;
			try {
				imgUri = new URL(imgUrl);
				conn = (HttpURLConnection) imgUri.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				if (!new File(filepath).exists()) {
					new File(filepath).mkdirs();
				}
				// Opened in append mode, so bytes are added to any existing file with that name.
				outputStream = new FileOutputStream(file, true);
				byte[] buffer = new byte[1024];
				int readsize = 0;
				while ((readsize = is.read(buffer)) != -1) {
					// 把数据写入保存
					outputStream.write(buffer, 0, readsize);
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				new File(file).delete();
			} finally {
				// 关闭流失败时删除文件并重新下载
				try {
					// The output stream is closed only inside this block; a failure while closing
					// deletes the file and downloads it again by calling this method recursively.
					if (is != null) {
						is.close();
						if (outputStream != null) {
							outputStream.close();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
					new File(file).delete();
					loadHtmlImg(imgUrl);
				}
			}
		}

		/** 创建一个小题对象的集合来放置本试题的小题 */
		private List<LocalExam> getLinkExamList(List<String> linkExamList) {
			// Builds LocalExam objects for a question's linked sub-questions. Unlike the top-level
			// list, these fields are not URL-decoded here, and UserAnswer is read from the JSON.
			// The image-caching fromHtml calls are repeated for each one.
			List<LocalExam> LinkExams = new ArrayList<LocalExam>();
			try {
				for (int i = 0; i < linkExamList.size(); i++) {// 遍历原始数据中的小题对象
					JSONObject json = new JSONObject(linkExamList.get(i));// 创建小题对应的json对象
					final LocalExam exam = new LocalExam();// 创建小题对象
					exam.setExamID(json.optInt("ExamID"));// ID
					exam.setContent(replaceHttp(json.optString("Content")));// 试卷内容，题干
					exam.setSysAnswer(replaceHttp(json.optString("sysAnswer")));// 系统答案
					exam.setAnalysis(replaceHttp(json.optString("Analysis")));// 解析
					exam.setUserAnswer(json.optString("UserAnswer"));// 答案
					exam.setExamType(json.optInt("ExamType"));
					exam.setSelectNum(json.optInt("SelectNum"));
					exam.setLinkExamID(json.optInt("LinkExamID"));
					exam.setOrderId(json.optInt("OrderID"));
					exam.setIsRepeatTF(json.optInt("IsRepeatTF"));

					List<String> optionStrs = new ArrayList<String>();
					JSONArray jsonArray2 = json.optJSONArray("ExamOption");// 从json对象中取出一个名为ExamOption的json数组
					for (int j = 0; j < jsonArray2.length(); j++) {
						String optionStr = jsonArray2.getString(j);
						optionStrs.add(optionStr);
					}
					exam.setExamOption(optionStrs);
					Html.fromHtml(exam.getSysAnswer(), imageGetter, null);
					Html.fromHtml(exam.getContent(), imageGetter, null);
					LinkExams.add(exam);
				}
			} catch (Exception e) {
				// A bad entry stops the loop, so the list returned holds only the sub-questions
				// parsed before it.
				e.printStackTrace();
			}
			return LinkExams;
		}
	}

	/**
	 * Bound to the thread that created the adapter. Every message, whether 0 for failure or 1 for
	 * success, triggers a full redraw that shows the thread's updated downState.
	 */
	Handler downHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
		}
	};
	/**
	 * Passed to HttpClients.LoginAgain during re-login; it overrides nothing, so messages sent to
	 * it have no effect here.
	 */
	Handler reLoadHandler = new Handler() {

	};

	/**
	 * Holds one row's child views so getView looks them up only when a row is first inflated.
	 */
	class Examview {
		ImageView paperTypeImgView;// 类型显示图片
		TextView paperNameTextView;// 试卷名称
		TextView paperInfoTextView;// 试卷信息
		TextView paperStateTextView;// 状态
		TextView paperDownStateTextView;// 下载状态
		LinearLayout paperActionBtn;// 做题
		LinearLayout paperdown;// 下载

	}

	/**
	 * Appends to the shared list without redrawing; the caller must call notifyDataSetChanged for
	 * the new rows to appear.
	 */
	public void addNews(ArrayList<Paper> pap) {
		papers.addAll(pap);

	}
}
