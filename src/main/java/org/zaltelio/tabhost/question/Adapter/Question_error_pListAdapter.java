/*
 * Lists wrong-answer records held as string maps, each row showing the exam title and a line built
 * from its ID, type name and add time. Two areas in each row open QuestionDoMyPracticeActivity for
 * that single record, one to review it and one to redo it. The list field is shared with callers
 * through the add, get, set and remove methods, and rows read it by position when they bind and
 * when they are clicked.
 */
package org.zaltelio.tabhost.question.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.practice.QuestionDoMyPracticeActivity;
import org.zaltelio.util.UniversalMethod;

public class Question_error_pListAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> listitem = null;
	private Context context = null;
	private String userName;
	private String userPwd;

	public Question_error_pListAdapter(
			ArrayList<HashMap<String, Object>> listitem, Context context,
			String userName, String userPwd) {
		this.context = context;
		this.listitem = listitem;
		this.userName = userName;
		this.userPwd = userPwd;
	}

	/**
	 * Appends to the same list the adapter shows; the view only redraws after the caller calls
	 * notifyDataSetChanged.
	 */
	public void addArrayList(ArrayList<HashMap<String, Object>> item) {
		listitem.addAll(item);
	}

	public ArrayList<HashMap<String, Object>> getArrayList() {
		return listitem;
	}

	/**
	 * Replaces the reference, so later getArrayList calls return the new list while earlier
	 * holders keep the old one.
	 */
	public void setArrayList(ArrayList<HashMap<String, Object>> item) {
		listitem = item;
	}

	/**
	 * Removes by index; an index outside 0 to size-1 throws, as ArrayList.remove does.
	 */
	public void removeItem(int index) {
		listitem.remove(index);
	}

	@Override
	public int getCount() {
		return listitem.size();
	}

	@Override
	public Object getItem(int position) {
		return listitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * View holder stored as the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class Errview {
		public LinearLayout errorLayout1;
		TextView classNameTextView;
		TextView errorNumTextView;
		LinearLayout errorLayout2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Errview errview = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.question_error_layout_list, null);
			errview = new Errview();
			errview.errorLayout1 = (LinearLayout) convertView
					.findViewById(R.id.errorLayout1);
			errview.errorLayout2 = (LinearLayout) convertView
					.findViewById(R.id.errorLayout2);
			errview.classNameTextView = (TextView) convertView
					.findViewById(R.id.classNameTextView);
			errview.errorNumTextView = (TextView) convertView
					.findViewById(R.id.errorNumTextView);
			convertView.setTag(errview);
		} else {
			errview = (Errview) convertView.getTag();
		}

		HashMap<String, Object> map = listitem.get(position);

		StringBuffer text = new StringBuffer();
		text.append("试题ID:");
		text.append((String) map.get("ExamID"));
		text.append("\t类型:");
		// ExamType is stored as a string and must parse as an int, otherwise Integer.parseInt
		// throws NumberFormatException.
		text.append(UniversalMethod.getExamTypeStr(Integer.parseInt((String) map.get("ExamType"))));
		text.append("\n添加时间:");
		text.append((String) map.get("AddTime"));

		errview.classNameTextView.setText((String) map.get("ExamTitle"));
		errview.errorNumTextView.setText(text);
		// Listeners are set on every bind and replace any left on a recycled row, so the captured
		// position matches the row being shown.
		errview.errorLayout1
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								QuestionDoMyPracticeActivity.class);
						intent.putExtra("userName", userName);
						intent.putExtra("userPwd", userPwd);
						// Only the tapped record is sent, wrapped in a one-element list inside a
						// Bundle under "List", with the row index passed as RulesId; this area
						// opens it in lookExam mode.
						ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
						Bundle bundle = new Bundle();
						list.add(listitem.get(position));
						bundle.putSerializable("List", list);
						intent.putExtra("data", bundle);
						intent.putExtra("RulesId", position);
						intent.putExtra("doExamType", "doErrorExam");
						intent.putExtra("entryType", "listEntry");
						intent.putExtra("doModeType", "lookExam");
						context.startActivity(intent);
					}
				});
		errview.errorLayout2
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								QuestionDoMyPracticeActivity.class);
						intent.putExtra("userName", userName);
						intent.putExtra("userPwd", userPwd);
						Bundle bundle = new Bundle();
						ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
						list.add(listitem.get(position));
						bundle.putSerializable("List", list);
						intent.putExtra("data", bundle);
						intent.putExtra("RulesId", position);
						intent.putExtra("doExamType", "doErrorExam");
						intent.putExtra("entryType", "listEntry");
						// Same payload as the first area, differing only in doExam mode.
						intent.putExtra("doModeType", "doExam");
						context.startActivity(intent);
					}
				});

		return convertView;
	}
}
