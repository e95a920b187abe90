/*
 * Binds a list of locally stored exam papers to list rows and opens the local exam screen when a
 * row's action button is tapped. The constructor works out three date strings once, and getView
 * uses them through dateCheck to pick a row's badge. Every row reads from the first inner list of
 * paperList. Each row's holder keeps the paper it is currently bound to. The click listener reads
 * that field when tapped and passes the paper's id, name, score, question count, saved index and
 * completion state to the exam activity, along with the stored user name and password.
 */
package org.zaltelio.tabhost.question.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.zaltelio.login.AnimCommon;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.entity.LocalPaperEntity;
import org.zaltelio.tabhost.question.modelDoLocalExam.QuestionDoLocalExamActivity;

public class QuestionLocalityAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Only the element at index 0 is read, by getCount and getView; any further inner lists are
	 * ignored.
	 */
	private List<ArrayList<LocalPaperEntity>> paperList;
	private String userName;
	private String userPwd;
	
	/**
	 * Set once in the constructor as yyyy-MM-dd strings for today, yesterday and the day before;
	 * they are not recomputed while the adapter lives.
	 */
	private String date1;
	private String date2;
	private String date3;
	
	/**
	 * Row holder kept in the view's tag so a recycled row skips the findViewById lookups; paper is
	 * rebound on every getView call.
	 */
	class Localview {
		ImageView paperTypeImgView;
		TextView paperNameTextView;
		TextView paperInfoTextView;
		LinearLayout paperActionBtn;
		TextView paperStateTextView;
		LinearLayout checkLayout;
		ImageView checkBox;
		LocalPaperEntity paper;
	}

	public QuestionLocalityAdapter(Context context,
			List<ArrayList<LocalPaperEntity>> paperList, String userName,
			String userPwd) {
		super();
		this.context = context;
		this.paperList = paperList;
		this.userName = userName;
		this.userPwd = userPwd;

		getDate();
	}
	
	// Today, yesterday and the day before, used to mark recently added papers
	private void getDate(){
		Calendar cd = Calendar.getInstance(Locale.CHINA);
		Date date = new Date();
		cd.setTime(date);	
		date1 = new SimpleDateFormat("yyyy-MM-dd").format(cd.getTime());
		int day = cd.get(Calendar.DATE);
		// Calendar is lenient by default, so a day of 0 rolls back to the previous month's last
		// day: on March 1, date2 becomes the last day of February, and the next step gives the day
		// before that.
		cd.set(Calendar.DATE, day - 1);
		date2 = new SimpleDateFormat("yyyy-MM-dd").format(cd.getTime());
		cd.set(Calendar.DATE, cd.get(Calendar.DATE) - 1);
		date3 = new SimpleDateFormat("yyyy-MM-dd").format(cd.getTime());
		
	}

	/**
	 * True only when DateTemp exactly equals one of the three stored strings, so an added date in
	 * any other format never matches; null or empty input returns false.
	 */
	private boolean dateCheck(String DateTemp) {
		if (DateTemp != null && !DateTemp.equals("")) {
			if (DateTemp.equals(date1) || DateTemp.equals(date2)
					|| DateTemp.equals(date3))
				return true;
		}
		return false;
	}

	public int getCount() {
		// An empty outer list gives zero rows; otherwise the row count is the size of the first
		// inner list.
		return paperList.size() != 0 ? paperList.get(0).size() : 0;
	}

	public Object getItem(int arg0) {

		return null;
	}

	public long getItemId(int arg0) {

		return arg0;
	}

	public View getView(int childPosition, View convertView, ViewGroup arg2) {
		final Localview localview;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.question_local_child, null);
			localview = new Localview();
			localview.paperTypeImgView = (ImageView) convertView
					.findViewById(R.id.paper_type_child_imageView);
			localview.paperNameTextView = (TextView) convertView
					.findViewById(R.id.paper_name_child_TextView);
			localview.paperInfoTextView = (TextView) convertView
					.findViewById(R.id.paper_info_child_TextView);
			localview.paperActionBtn = (LinearLayout) convertView
					.findViewById(R.id.paper_exercises_local_linearLayout);

			localview.paperStateTextView = (TextView) convertView
					.findViewById(R.id.paper_state_local_textView);
			localview.checkLayout = (LinearLayout) convertView
					.findViewById(R.id.paper_checkLayout);
			localview.checkBox = (ImageView) convertView
					.findViewById(R.id.paper_check_imageView);

			convertView.setTag(localview);
		} else {
			localview = (Localview) convertView.getTag();
		}
		// The paper at this row position is stored in the holder, where the click listener below
		// reads it.
		localview.paper = paperList.get(0).get(childPosition);
		localview.checkLayout.setVisibility(View.VISIBLE);
		// The selection box is always shown, and its image follows the paper's isDelFlg.
		if (localview.paper.isDelFlg()) {
			localview.checkBox.setImageResource(R.drawable.tk_checkbox_check);

		} else {
			localview.checkBox.setImageResource(R.drawable.tk_checkbox);
		}

		// Badge priority is courseTF 1 first, then recTF 1, then an added date within the last
		// three days. For example, recTF 1 with today's add date shows tk_list_new2. If none of
		// these apply, the badge is hidden with GONE.
		if (localview.paper.getCourseTF() == 1) {
			localview.paperTypeImgView
					.setImageResource(R.drawable.tk_list_new4);
			localview.paperTypeImgView.setVisibility(View.VISIBLE);
		} else if (localview.paper.getRecTF() == 1) {
			localview.paperTypeImgView
					.setImageResource(R.drawable.tk_list_new2);
			localview.paperTypeImgView.setVisibility(View.VISIBLE);
		} else if (dateCheck(localview.paper.getAddDate())) {

			localview.paperTypeImgView
					.setImageResource(R.drawable.tk_list_new1);
			localview.paperTypeImgView.setVisibility(View.VISIBLE);
		} else {
			localview.paperTypeImgView.setVisibility(View.GONE);
		}

		localview.paperNameTextView.setText(localview.paper.getPaperName());
		localview.paperInfoTextView.setText("做答："
				+ localview.paper.getExamTime() + "分钟,总分："
				+ localview.paper.getScore() + "分");

		// The button label follows completedTF: -1 reads "do questions", 0 "continue", 1 "redo".
		if (localview.paper.getCompletedTF() == -1) {
			localview.paperStateTextView.setText("做题");
		} else if (localview.paper.getCompletedTF() == 0) {
			localview.paperStateTextView.setText("继续");
		} else if (localview.paper.getCompletedTF() == 1) {
			localview.paperStateTextView.setText("重做");
		}

		// A new listener is set on every bind and reads localview.paper at click time, so a
		// recycled row launches the paper it currently shows.
		localview.paperActionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(context,
						QuestionDoLocalExamActivity.class);
				in.putExtra("userName", userName);
				in.putExtra("userPwd", userPwd);
				in.putExtra("paperId", localview.paper.getPaperId());
				in.putExtra("paperName", localview.paper.getPaperName());
				in.putExtra("paperScore", Integer.valueOf(localview.paper.getScore()));
				in.putExtra("examCount", localview.paper.getExamCount());
				in.putExtra("doModeType", "doExam");
				in.putExtra("doExamType", "doExam");
				in.putExtra("position", localview.paper.getDoIndex());
				in.putExtra("completedTF", localview.paper.getCompletedTF());

				in.putExtra("examTime", Integer.valueOf(localview.paper.getExamTime()));

				AnimCommon.set(R.anim.push_up_in, R.anim.push_up_out);
				context.startActivity(in);
			}
		});

		return convertView;
	}
}
