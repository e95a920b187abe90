/*
 * Lets a user view and change question filter settings for one subject: question types, recent
 * years, how many questions to draw, and whether to mix in recently wrong or favourited questions.
 * On start a background thread fetches the saved settings and the types the subject supports, then
 * posts to loadHandler, which fills two grids and the radio and check boxes. User edits update
 * shared fields directly: examTypes and examYears as comma-terminated strings, examNum, and the
 * two option flags. Saving runs a second thread that POSTs those same fields and reports through
 * saveHandler, which closes the screen only on success. Every network result reaches the UI
 * through a Handler, so the threads never touch views themselves.
 */
package org.zaltelio.tabhost.question.Chapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.zaltelio.networkschool.R;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.MyGridView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in plain fields that both worker threads and the UI listeners read and write,
 * so the order in which load and save run decides what is sent.
 */
public class QuestionChapterFilterActivity extends Activity {
	private ImageView retunBtn;
	private Button saveBtn;
	private MyGridView typeListView, yearListView;
	private RadioGroup radioGroup;
	private CheckBox errCheckBox, favoriteCheckBox;
	/**
	 * Type codes the subject supports, as strings taken from the server; it is only ever appended
	 * to and backs the type grid directly.
	 */
	private List<String> examTypeList;
	private String errorMsg;// 错误提示信息
	/**
	 * isOk holds the "S" status of the last parsed response: 1 means saved settings exist, 0 means
	 * types only, and 2 triggers a re-login.
	 */
	private int subjectId, isOk;
	/**
	 * Question count, one of 10, 20, 30 or 50 when set from the radio group; it stays 0 if neither
	 * the server nor the user supplies one.
	 */
	private int examNum;
	/**
	 * Each selected code is followed by a comma, so a value can be added by appending "code," and
	 * removed by deleting "code,".
	 */
	private String examTypes = "";// 被选中的题目类型
	private String examYears = "";// 被选中的年份
	private String userName, userPwd;
	private boolean isHaveErrSubject = false, isHaveFavSubject = false;// 是否含有错题或收藏题目

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_chapter_filterframent);
		Intent intent = getIntent();
		// Assumes the launching intent carries extras; the user name and password are kept only
		// for the re-login request.
		subjectId = intent.getExtras().getInt("mSubjectId");
		userName = intent.getStringExtra("userName");
		userPwd = intent.getStringExtra("userPwd");
		findViewById();
	}

	private void findViewById() {
		retunBtn = (ImageView) findViewById(R.id.question_chapterFilter_returnView);
		saveBtn = (Button) findViewById(R.id.question_chapterFilter_saveBtn);
		radioGroup = (RadioGroup) findViewById(R.id.question_chapterFilter_radioGroup);
		errCheckBox = (CheckBox) findViewById(R.id.question_chapterFilter_errCheckBox);
		favoriteCheckBox = (CheckBox) findViewById(R.id.question_chapterFilter_favoriteCheckBox);
		typeListView = (MyGridView) findViewById(R.id.question_chapterFilter_TypeListView);
		yearListView = (MyGridView) findViewById(R.id.question_chapterFilter_YearListView);

		examTypeList = new ArrayList<String>();

		setClickListener();// 监听事件
		// The load thread starts after the listeners are attached, so state restored by
		// loadHandler later flows through those same listeners.
		new LoadingDateThread().start();// 加载数据
	}

	private void setClickListener() {
		retunBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SaveDateThread().start();

			}
		});

		// Maps each radio button to a fixed count; loadHandler does the reverse mapping when
		// restoring a saved value.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.question_chapterFilter_radio0:
					examNum = 10;
					break;
				case R.id.question_chapterFilter_radio1:
					examNum = 20;
					break;
				case R.id.question_chapterFilter_radio2:
					examNum = 30;
					break;
				case R.id.question_chapterFilter_radio3:
					examNum = 50;
					break;
				}
			}
		});

		errCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isHaveErrSubject = isChecked;
			}
		});

		favoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isHaveFavSubject = isChecked;

			}
		});
	}

	/**
	 * Fetches and parses the settings off the UI thread, then reports to exactly one handler, or
	 * to none when the status is 2 (re-login takes over) or any other value.
	 */
	private class LoadingDateThread extends Thread {
		@Override
		public void run() {
			super.run();
			if (UniversalMethod.checkNet(QuestionChapterFilterActivity.this)) {
				String jsonStr = getJsonStrFromNet();
				if (UniversalMethod.IsConOk(jsonStr)) {
					getDataFromJsonStr(jsonStr);
					// A status of 0 with at least one supported type still counts as a load, since
					// the grids can be shown without saved settings.
					if (isOk == 1 || examTypeList.size() > 0) {
						loadHandler.sendEmptyMessage(0);
					} else if (isOk == 0) {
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

		}

		/**
		 * Builds a GET path ending in the subject id, for example subject 12 ends
		 * ".../getChapterSetting/12".
		 */
		private String getJsonStrFromNet() {
			StringBuffer urlBuffer = new StringBuffer("http://api.example/search/api/chapter/");
			urlBuffer.append("getChapterSetting/");
			urlBuffer.append(subjectId);

			HttpClients vhttp = new HttpClients(QuestionChapterFilterActivity.this);
			String reust = vhttp.doGet(urlBuffer.toString());
			// The client is shut down right after its single request, so a new HttpClients is
			// created for every call.
			vhttp.shutDownClient();
			return reust;
		}

		/**
		 * Fills examTypeList and, when settings exist, the selection fields; any parse exception
		 * is printed and leaves the fields as far as they were filled.
		 */
		private void getDataFromJsonStr(String jsonStr) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				isOk = jsonObject.optInt("S");
				// The message is stored even on success, so errorMsg holds whatever text the
				// server sent last.
				String msg = URLDecoder.decode(jsonObject.optString("msg"));
				errorMsg = msg;
				if (isOk == 1 || isOk == 0) {
					JSONObject jsonObject2 = jsonObject.optJSONObject("List");
					JSONArray jsonArray = jsonObject2.optJSONArray("classSupportExamType");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject typeJsonObject = jsonArray.getJSONObject(i);
						examTypeList.add(typeJsonObject.getString("examType"));
					}

					// Only status 1 carries userSetting; with status 0 the selection strings keep
					// their initial empty values.
					if (isOk == 1) {
						JSONObject infoJsoObject = jsonObject2.optJSONObject("userSetting");
						examNum = infoJsoObject.getInt("examNum");
						examTypes = infoJsoObject.getString("examTypes");
						examYears = infoJsoObject.getString("examYears");
						// An empty saved selection becomes "," so that later appends give ",2,"
						// rather than "2,"; the save thread turns a lone "," back into "".
						if (examTypes.equals(""))
							examTypes = ",";
						if (examYears.equals(""))
							examYears = ",";
						// Option type 3 sets the wrong-question flag and 4 the favourite flag;
						// other types are ignored.
						JSONArray jsonArray2 = infoJsoObject.optJSONArray("options");
						for (int i = 0; i < jsonArray2.length(); i++) {
							int k = jsonArray2.getJSONObject(i).getInt("optionsType");
							if (k == 3)
								isHaveErrSubject = true;
							else if (k == 4)
								isHaveFavSubject = true;
						}
					}
				} else if (isOk == 2) {
					// The password is placed in the query as given, while the user name is
					// URL-encoded as UTF-8.
					String url = "http://api.example/search/api/chapter/"
							+ "Login?userName=" + URLEncoder.encode(userName, "UTF-8") + "&pwd=" + userPwd;
					HttpClients.NetLoginAgain(url, reLoadHandler, 0, QuestionChapterFilterActivity.this);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 加载结果的Handler
	Handler loadHandler = new Handler() {
		// Runs on the thread that created the activity, so it may safely build adapters and change
		// widget state.
		@Override
		public void handleMessage(Message msg) {
			MyGridViewAdapter adapter1 = new MyGridViewAdapter(examTypeList, 0);
			typeListView.setAdapter(adapter1);

			// The year grid always offers the five most recent years instead of a list from the
			// server.
			MyGridViewAdapter adapter2 = new MyGridViewAdapter(getFiveYear(), 1);
			yearListView.setAdapter(adapter2);

			if (isHaveErrSubject)
				errCheckBox.setChecked(true);
			if (isHaveFavSubject)
				favoriteCheckBox.setChecked(true);
			// Counts other than 10, 20, 30 or 50 leave the radio group with nothing checked.
			switch (examNum) {
			case 10:
				radioGroup.check(R.id.question_chapterFilter_radio0);
				break;
			case 20:
				radioGroup.check(R.id.question_chapterFilter_radio1);
				break;
			case 30:
				radioGroup.check(R.id.question_chapterFilter_radio2);
				break;
			case 50:
				radioGroup.check(R.id.question_chapterFilter_radio3);
				break;
			}
		}
	};

	/**
	 * Mode 0 shows type codes with readable names and edits examTypes; any other mode shows years
	 * and edits examYears.
	 */
	private class MyGridViewAdapter extends BaseAdapter {
		private List<String> list;
		private int mode;

		public MyGridViewAdapter(List<String> list, int mode) {
			this.list = list;
			this.mode = mode;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, so no listener from an earlier position can
			// remain on a reused view.
			convertView = getLayoutInflater().inflate(R.layout.chapter_gridview_item, null);
			CheckBox box = (CheckBox) convertView.findViewById(R.id.checkBox1);
			box.setButtonDrawable(R.drawable.tk_checkbox_selector);
			if (mode == 0)// type模式
			{
				// Type codes must parse as integers; codes outside 0 to 8 get an empty label from
				// getNameByType.
				box.setText(getNameByType(Integer.valueOf(list.get(position))));
				if (examTypes.contains(list.get(position)))
					box.setChecked(true);
				else
					box.setChecked(false);
			} else
			// Year模式
			{
				box.setText(list.get(position));
				if (examYears.contains(list.get(position)))
					box.setChecked(true);
				else
					box.setChecked(false);

			}

			// The listener is attached after the initial setChecked, so restoring the checked
			// state does not append the value a second time.
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Example: starting from ",", checking code 2 gives ",2,"; unchecking it
					// removes "2," and leaves ",". The removal goes through replaceAll, so the
					// value is read as a regular expression.
					if (isChecked) {
						if (mode == 0)
							examTypes = examTypes + list.get(position) + ",";
						else
							examYears = examYears + list.get(position) + ",";
					} else {
						if (mode == 0)
							examTypes = examTypes.replaceAll(list.get(position) + ",", "");
						else
							examYears = examYears.replaceAll(list.get(position) + ",", "");
					}
				}
			});
			return convertView;
		}
	}

	// 重新加载的Handler
	Handler reLoadHandler = new Handler() {
		// Receives the outcome of the re-login; result "1" restarts the whole load, anything else
		// shows a notice.
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.getData().getString("result").equals("1")) {
				new LoadingDateThread().start();
			} else {
				// The empty message carries no Bundle entry, so the notice is shown without
				// errorMsg text.
				errorHandler.sendEmptyMessage(0);
			}
		}
	};

	// 显示提示信息的Handler
	Handler errorHandler = new Handler() {
		// Shows the errorMsg text from the message as a short notice in the fillayout view.
		@Override
		public void handleMessage(android.os.Message msg) {
			UniversalMethod
					.showNotify(QuestionChapterFilterActivity.this, R.id.fillayout, Toast.LENGTH_SHORT, msg.getData().getString("errorMsg"));
		}
	};

	/**
	 * Mirrors the load thread's network checks, but any non-1 status, including an unparsable
	 * body, is treated as a failed save.
	 */
	private class SaveDateThread extends Thread {
		@Override
		public void run() {
			super.run();
			if (UniversalMethod.checkNet(QuestionChapterFilterActivity.this)) {
				String jsonStr = getJsonStrFromNet();
				if (UniversalMethod.IsConOk(jsonStr)) {
					try {
						isOk = new JSONObject(jsonStr).optInt("S");
					} catch (JSONException e) {
						isOk = 0;
					}
					if (isOk == 1) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						message.what = 1;
						bundle.putString("msg", "试题筛选器保存成功!");
						message.setData(bundle);
						saveHandler.sendMessage(message);
					} else {
						Message message = new Message();
						Bundle bundle = new Bundle();
						message.what = 0;
						bundle.putString("msg", "试题筛选器保存失败!");
						message.setData(bundle);
						saveHandler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					message.what = 0;
					bundle.putString("msg", "网络异常!");
					message.setData(bundle);
					saveHandler.sendMessage(message);
				}
			} else {
				Message message = new Message();
				Bundle bundle = new Bundle();
				message.what = 0;
				bundle.putString("msg", "网络未连接!");
				message.setData(bundle);
				saveHandler.sendMessage(message);
			}

		}

		/**
		 * Posts the current selection fields to the set endpoint for the same subject.
		 */
		private String getJsonStrFromNet() {
			StringBuffer urlBuffer = new StringBuffer("http://api.example/search/api/chapter/");
			urlBuffer.append("setChapterSetting/");
			urlBuffer.append(subjectId);
			Map<String, String> parmas = new HashMap<String, String>();

			// Undoes the "," placeholder so an empty selection is sent as an empty string; this
			// also changes the field itself.
			if (examTypes.equals(","))
				examTypes = "";
			if (examYears.equals(","))
				examYears = "";

			parmas.put("examTypes", examTypes);
			parmas.put("examYears", examYears);
			parmas.put("examNum", String.valueOf(examNum));
			// Options are "code|label" pairs joined by a comma; with both boxes checked the value
			// is "3|…,4|…".
			String str = "";
			if (isHaveErrSubject)
				str = "3|夹杂近期做错的习题";
			if (isHaveFavSubject)
				str += ",4|夹杂近期收藏的习题";
			if (!str.equals(""))
				parmas.put("options", str);
			HttpClients vhttp = new HttpClients(QuestionChapterFilterActivity.this);
			String reust = vhttp.doPost(urlBuffer.toString(), parmas);
			vhttp.shutDownClient();
			return reust;
		}

	}

	// 保存结果的Handler
	Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			UniversalMethod
					.showNotify(QuestionChapterFilterActivity.this, R.id.fillayout, Toast.LENGTH_SHORT, msg.getData().getString("msg"));
			// what is 1 only for a status-1 save, so failures keep the screen open for another
			// try.
			if (msg.what == 1)
				finish();
		}
	};

	// 获得最近五年年份
	private List<String> getFiveYear() {
		// Example: if the current year is N, the list is N, N-1, N-2, N-3, N-4, newest first.
		List<String> list = new ArrayList<String>();
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date();
		mycalendar.setTime(mydate);
		int nowYear = mycalendar.get(Calendar.YEAR);
		for (int i = 0; i < 5; i++) {
			list.add(String.valueOf(nowYear - i));
		}
		return list;
	}

	// 通过代号获得题目类型名称
	private String getNameByType(int type) {
		// Codes without a case return the empty string, so such a grid item has no label.
		String name = "";
		switch (type) {
		case 0:
			name = "小语种单选题";
			break;
		case 1:
			name = "单项选择题";
			break;
		case 2:
			name = "多项选择题";
			break;
		case 3:
			name = "不定项选择题";
			break;
		case 4:
			name = "判断题";
			break;
		case 5:
			name = "报关编码";
			break;
		case 6:
			name = "填空题";
			break;
		case 7:
			name = "简答题";
			break;
		case 8:
			name = "论述题";
			break;
		}
		return name;
	}

}
