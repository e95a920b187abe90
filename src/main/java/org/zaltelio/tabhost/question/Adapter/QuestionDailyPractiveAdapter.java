/*
 * Lists daily practice records as rows in a ListView. Each row is a HashMap of server fields such
 * as DayDate, ClassName, IsDone, ExamIds and SubClassId, and rows are appended through
 * addArrayList. getView binds a title, an HTML summary of participation and accuracy, and two
 * labels chosen by IsDone. The two click targets open QuestionDoDailyPracticeActivity with the
 * user's credentials, the class, fsid and a query-style string of exam ids and date. A row whose
 * DailyLength is "0" is a placeholder that shows only its msg text.
 */
package org.zaltelio.tabhost.question.Adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.DailyPractice.QuestionDoDailyPracticeActivity;

//每日一练界面 的 适配器  配置
public class QuestionDailyPractiveAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Holds the holder of the last row bound; the listeners in getView read listitem by position,
	 * not this field.
	 */
	private ViewHolder viewHolder;
	private Context context;
	private ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();	//作为数据源的数组列表（每一个hash对应ListView的某一项）
	private String userName;								//用户名
	private String userPwd;								//密码
	private String nickName;								//昵称
	/**
	 * Passed through to every launched activity as the fsId extra.
	 */
	private int fsid;
	
	

	public QuestionDailyPractiveAdapter(Context context,String userName,String userPwd,String nickName,int fsid) {
		super();
		this.mInflater = LayoutInflater.from(context);
		
		this.context=context;
		this.userName = userName;
		this.userPwd = userPwd;
		this.nickName = nickName;
		this.fsid = fsid;
	}

	/**
	 * Appends to the existing rows instead of replacing them; nothing here notifies the list, so
	 * new rows appear only after the adapter is told to refresh.
	 */
	public void addArrayList(ArrayList<HashMap<String, Object>> listitem) {
		this.listitem.addAll(listitem);
	}
	/**
	 * Returns the live backing list, so changes made through it change what the adapter shows.
	 */
	public ArrayList<HashMap<String, Object>> getArrayList(){
		return listitem;
	}

	@Override
	public int getCount() {
		return listitem.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.exam_practice_aday_list,
					null);
			viewHolder.exam_practice_aday_list_title = (TextView) convertView
					.findViewById(R.id.exam_practice_aday_list_title);
			viewHolder.exam_practice_aday_list_content = (TextView) convertView
					.findViewById(R.id.exam_practice_aday_list_content);
			viewHolder.exam_practice_aday_list_not = (TextView) convertView
					.findViewById(R.id.exam_practice_aday_list_not);
			viewHolder.exam_practice_aday_list_examTx = (TextView) convertView
					.findViewById(R.id.exam_practice_aday_list_examTx);
			
			viewHolder.exam_practice_aday_list_ok = (LinearLayout) convertView
					.findViewById(R.id.exam_practice_aday_list_ok);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		StringBuilder content = new StringBuilder();
		// The constant-first equals tolerates a missing DailyLength. Clearing both listeners stops
		// a recycled row from launching the exam of a row it showed before.
		if ("0".equals(listitem.get(position).get("DailyLength"))) {// 没有练习记录
			viewHolder.exam_practice_aday_list_title.setText((String) listitem.get(position).get("msg"));
			viewHolder.exam_practice_aday_list_content.setText("");
			viewHolder.exam_practice_aday_list_not.setText("");
			viewHolder.exam_practice_aday_list_examTx.setText("");
			viewHolder.exam_practice_aday_list_ok.setOnClickListener(null);
			viewHolder.exam_practice_aday_list_not.setOnClickListener(null);
			return convertView;
		}

		// "1" means finished (view or redo), "0" means partly done (continue), and any other value
		// means not started.
		if (listitem.get(position).get("IsDone").equals("1")) {
			viewHolder.exam_practice_aday_list_not.setText("    查看");
			viewHolder.exam_practice_aday_list_not.setTextColor(0xff1f90c5);
			viewHolder.exam_practice_aday_list_examTx.setText("重做");
		} else if (listitem.get(position).get("IsDone").equals("0")) {
			viewHolder.exam_practice_aday_list_not.setText("未完成");
			viewHolder.exam_practice_aday_list_not.setTextColor(0xff595454);
			viewHolder.exam_practice_aday_list_examTx.setText("续做");
		} else {
			viewHolder.exam_practice_aday_list_not.setText("未做");
			viewHolder.exam_practice_aday_list_not.setTextColor(0xff595454);
			viewHolder.exam_practice_aday_list_examTx.setText("做题");
		}

		viewHolder.exam_practice_aday_list_title.setText(listitem.get(position)
				.get("DayDate")
				+ "《"
				+ listitem.get(position).get("ClassName") + "》 每日一练");
		// Builds font-tagged markup that Html.fromHtml turns into styled text, alternating the
		// label colour with the colour of the count and the accuracy values.
		content.append("<font color=\"-5592406\">")
				.append(listitem.get(position).get("DayDate")).append(" ")
				.append("共有：").append("</font>").append("<font color=\"-104960\">")
				.append(listitem.get(position).get("UserCount")).append("</font>")
				.append("<font color=\"-5592406\">").append(" ")
				.append("人参与练习, ").append("平均正确率：").append("</font>")
				.append("<font color=\"-104960\">")
				.append(listitem.get(position).get("AvgCorrectRate"))
				.append("</font>");
		viewHolder.exam_practice_aday_list_content.setText(Html.fromHtml(""
				+ content));

		// 导入参数让我可以做题
		viewHolder.exam_practice_aday_list_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For a partly done practice, only the exams not yet answered are passed on. For
				// example, ExamIds "11,12,13" with UserExamIds "12" yields "11,13"; if every id
				// was answered, the list is empty; with no UserExamIds, the full list is used.
				if (listitem.get(position).get("IsDone").equals("0")) {

					String str = (String) listitem.get(position).get("ExamIds");
					String dostr = (String) listitem.get(position).get("UserExamIds");
					String ptitle = str;

					// 去掉已做过的题目
					if (dostr != null) {
						String[] first = str.split(",");
						String[] dos = dostr.split(",");
						ptitle = "";
						for (int i = 0; i < first.length; i++) {
							boolean done = false;
							for (int j = 0; j < dos.length; j++) {
								// The match is exact text, so ids written with spaces around the
								// commas would not be recognised as answered.
								if (first[i].equals(dos[j])) {
									done = true;
								}
							}
							if (done == false) {
								ptitle += first[i] + ",";
							}
						}
						// Drops the trailing comma that the loop adds after the last kept id.
						if (ptitle.length() > 0) {
							ptitle = ptitle.substring(0, ptitle.length() - 1);
						} else {
							ptitle = "";
						}
					}

					Intent intent = new Intent(context,
							QuestionDoDailyPracticeActivity.class);
					intent.putExtra("userName", userName);
					intent.putExtra("userPwd", userPwd);
					intent.putExtra("nickName", nickName);
					intent.putExtra("toptitle",
							(String) listitem.get(position).get("ClassName"));
					// SubClassId and ID must hold decimal integer strings, otherwise parseInt
					// throws NumberFormatException inside the click handler.
					intent.putExtra("classId", Integer.parseInt((String) listitem.get(position).get("SubClassId")));
					intent.putExtra("fsId", fsid);

					// The value starts with "&" and joins examIds and date as key=value pairs. The
					// date has 年 and 月 replaced by "-" and 日 removed, so "X年Y月Z日" becomes "X-Y-Z".
					intent.putExtra("dailyPractice_subjects", ("&examIds="
							+ ptitle + "&" + "date="
							+ ((String) listitem.get(position).get("DayDate"))
									.replace("\u5e74", "-").replace("\u6708",
											"-").replace("\u65e5", "")));
					intent.putExtra("dailyPractice_mode", Integer
							.parseInt((String) listitem.get(position).get("ID")));
					intent.putExtra("doModeType", "doExam");
					intent.putExtra("doExamType", "doModuleDailyPractice");					
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							QuestionDoDailyPracticeActivity.class);
					intent.putExtra("userName", userName);
					intent.putExtra("userPwd", userPwd);
					intent.putExtra("nickName", nickName);
					intent.putExtra("toptitle",
							(String) listitem.get(position).get("ClassName"));
					intent.putExtra("classId", Integer.parseInt((String) listitem.get(position).get("SubClassId")));
					intent.putExtra("fsId", fsid);

					intent.putExtra("dailyPractice_subjects", ("&examIds="
							+ listitem.get(position).get("ExamIds") + "&" + "date="
							+ ((String) listitem.get(position).get("DayDate"))
									.replace("\u5e74", "-").replace("\u6708",
											"-").replace("\u65e5", "")));
					intent.putExtra("dailyPractice_mode", Integer
							.parseInt((String) listitem.get(position).get("ID")));
					intent.putExtra("doModeType", "doExam");
					intent.putExtra("doExamType", "doModuleDailyPractice");

					context.startActivity(intent);
				}
			}
		});
		
		
		//exam_practice_aday_list_not查看按钮,点击事件监听
		viewHolder.exam_practice_aday_list_not.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listitem.get(position).get("IsDone").equals("1")) {
					// 查看
					Intent intent = new Intent(context,
							QuestionDoDailyPracticeActivity.class);
					intent.putExtra("userName", userName);
					intent.putExtra("userPwd", userPwd);
					intent.putExtra("nickName", nickName);
					intent.putExtra("classId",Integer.parseInt((String) listitem
							.get(position).get("SubClassId")));
					intent.putExtra("fsId", fsid);
					intent.putExtra("dailyPractice_subjects", ("&examIds="
							+ listitem.get(position).get("ExamIds") + "&"
							+ "date="
							+ ((String) listitem.get(position).get("DayDate"))
									.replace("\u5e74", "-").replace("\u6708",
											"-").replace("\u65e5", "")));
					intent.putExtra("dailyPractice_mode", Integer
							.parseInt((String) listitem.get(position).get("ID")));
					intent.putExtra("examID_id", (String) listitem.get(position)
							.get("ExamIds"));
					intent.putExtra("doModeType", "lookExam");
					intent.putExtra("doExamType", "doModuleDailyPractice");
					context.startActivity(intent);
					
				} 
				
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the row's views so a recycled row skips repeated findViewById calls.
	 */
	class ViewHolder {
		private TextView exam_practice_aday_list_title; // 列表效果图的第一行文字显示
		private TextView exam_practice_aday_list_content; // 列表效果图的第二三行文字显示
		private TextView exam_practice_aday_list_not; // “未做”按钮

		private TextView exam_practice_aday_list_examTx; // “做题”按钮
		private LinearLayout exam_practice_aday_list_ok; // “做题”按钮 的背景
	}
}
