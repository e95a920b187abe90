/*
 * Renders each Directory as a title above a nested grid of its exams, and turns a tap on a grid
 * cell into a launch of QuestionDoExamActivity. The constructor stores the user, paper, mode and
 * timing settings, and every launch copies them into the Intent. getView builds the row, attaches
 * a DirectoryGridAdapter for that directory, and installs a click listener that indexes the list
 * by row position and exam position. After starting the new screen, the listener may close an
 * earlier exam screen and the hosting activity.
 */
package org.zaltelio.tabhost.question.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.entity.Directory;
import org.zaltelio.tabhost.question.modelExam.QuestionDoExamActivity;
import org.zaltelio.util.UniversalMethod;

public class Question_directoryAdapter extends BaseAdapter {

	/**
	 * Held by reference, and the click handler indexes into it when a cell is tapped, so later
	 * changes to the list show up in the launched Intent.
	 */
	private List<Directory> directorys = new ArrayList<Directory>();
	private Context context;
	private String userName;
	private String userPwd;
	private String paperId;
	private String paperName;
	private String doExamType;
	private String doModeType;
	private int startSeconds;
	private int classId;
	private int userFavId;
	private int favTypeId;
	private int examTime;
	private String directoryType;

	// 参数设置
	private LayoutInflater inflater;

	public Question_directoryAdapter(Context context,
			List<Directory> directorys, String userName, String userPwd,
			String paperId, String paperName, String doExamType,
			String doModeType, int startSeconds, int examTime, int classId,
			int favTypeId, int userFavId, String directoryType) {
		this.directorys = directorys;
		this.userName = userName;
		this.userPwd = userPwd;
		this.paperId = paperId;
		this.paperName = paperName;
		this.doExamType = doExamType;
		this.doModeType = doModeType;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.startSeconds = startSeconds;
		this.examTime = examTime;
		this.classId = classId;
		this.favTypeId = favTypeId;
		this.userFavId = userFavId;
		this.directoryType = directoryType;
	}

	@Override
	public int getCount() {
		return directorys.size();
	}

	@Override
	public Object getItem(int position) {
		return directorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so each row gets its
		// own grid adapter and listener.
		View view = inflater.inflate(R.layout.question_list_directory, null);
		// 对布局元素进行赋值
		final TextView directory_exam_RulesTextView = (TextView) view
				.findViewById(R.id.directory_exam_RulesTextView);
		GridView directory_exam_grid = (GridView) view
				.findViewById(R.id.directory_exam_grid);

		directory_exam_RulesTextView.setText(directorys.get(position).title);
		// 设置gridView适配器
		DirectoryGridAdapter dirctoryGridAdapter = new DirectoryGridAdapter(
				context, directorys.get(position), doModeType);
		directory_exam_grid.setAdapter(dirctoryGridAdapter);

		// Runs after setAdapter, so the grid already has its adapter when the helper is applied.
		UniversalMethod.setListViewHeightBasedOnChildren(directory_exam_grid);

		directory_exam_grid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int examPosition, long id) {
						Intent intent = new Intent(context,
								QuestionDoExamActivity.class);
						intent.putExtra("userName", userName);
						intent.putExtra("userPwd", userPwd);
						intent.putExtra("paperId", paperId);
						intent.putExtra("paperName", paperName);
						intent.putExtra("examId",
								directorys.get(position).exams.get(examPosition)
										.getExamID());
						intent.putExtra("startSeconds", startSeconds);
						intent.putExtra("rulesId",
								directorys.get(position).rulesId);
						// A linked exam opens at position 0; otherwise the tapped cell's index is
						// passed, e.g. the fourth cell sends 3.
						if (directorys.get(position).exams.get(examPosition)
								.getLinkExamID() != 0) {
							intent.putExtra("position", 0);
						} else {
							intent.putExtra("position", examPosition);
						}

						intent.putExtra("doModeType", doModeType);
						intent.putExtra("doExamType", doExamType);
						intent.putExtra("entryType", "directoryEntry");
						intent.putExtra("classId", classId);
						intent.putExtra("selectTF", true);
						intent.putExtra("examTime", examTime);
						// doExamType must be non-null here; only the record mode also gets the
						// exam count and the favourite ids.
						if (doExamType.equals("doRecordExam")) {
							intent.putExtra("examCount", directorys
									.get(position).exams.size());
							intent.putExtra("favTypeId", favTypeId);
							intent.putExtra("userFavId", userFavId);
						}
						context.startActivity(intent);

						// startActivity returns before the new activity is created, so a non-null
						// instance at this point is the earlier exam screen, and it is closed.
						if (QuestionDoExamActivity.instance != null) {
							QuestionDoExamActivity.instance.finish();
						}

						// directoryType must be non-null, and when it matches, the context must be
						// an Activity for the cast to succeed.
						if (directoryType.equals("directoryType")) {
							((Activity) context).finish();
						}

					}
				});

		return view;
	}
}
