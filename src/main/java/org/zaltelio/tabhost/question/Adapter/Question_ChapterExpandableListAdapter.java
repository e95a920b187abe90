/*
 * Feeds an expandable list in which each group is a chapter. Each group's children are one row for
 * the chapter's own questions, followed by one row per sub-chapter. Child rows show question, done
 * and error counts and carry three buttons. Each button opens the exam activity for that chapter
 * or sub-chapter with its own chapterMode: 0 from the exercise button, 1 from the error button,
 * and 2 from the button gated on the done count. Each button first checks the relevant count and
 * does nothing when the check fails. The user name, password, class id and notice layout given to
 * the constructor are reused by every launch.
 */
package org.zaltelio.tabhost.question.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.entity.Chapter;
import org.zaltelio.tabhost.question.modelExam.QuestionDoExamActivity;
import org.zaltelio.util.UniversalMethod;

public class Question_ChapterExpandableListAdapter extends
		BaseExpandableListAdapter {

	private List<Chapter> chapterList;
	private Context context;
	private LayoutInflater inflater;
	private String userName;
	private String userPwd;
	private String nickName;
	private int classId;
	/**
	 * Layout resource handed to UniversalMethod.showNotify for the notice shown when a chapter row
	 * has no questions left to do.
	 */
	private int notifyLayoutId;

	public Question_ChapterExpandableListAdapter(Context context,
			List<Chapter> chapterList, String userName, String userPwd,
			String nickName, int classId, int notifyLayoutId) {
		super();
		this.chapterList = chapterList;
		this.userName = userName;
		this.userPwd = userPwd;
		this.nickName = nickName;
		this.context = context;
		this.classId = classId;
		this.notifyLayoutId = notifyLayoutId;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Holder cached in the child row's tag; the unfold arrow, unfold button and action bar are not
	 * kept here and are looked up on each bind.
	 */
	class Chapterchildview {
		TextView nameTextView;
		TextView infoTextView1;
		TextView infoTextView2;
		TextView infoTextView3;
		TextView errBtn;
		TextView examBtn;
		LinearLayout exerciseBtn;
		ImageView unImageView;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup arg4) {
		final Chapterchildview chapterchildview;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.question_chapter_list_child, null);
			chapterchildview = new Chapterchildview();
			chapterchildview.nameTextView = (TextView) convertView
					.findViewById(R.id.question_network_chapter_item_nameText);
			chapterchildview.infoTextView1 = (TextView) convertView
					.findViewById(R.id.question_newWork_chapter_item_infoText1);
			chapterchildview.infoTextView2 = (TextView) convertView
					.findViewById(R.id.question_newWork_chapter_item_infoText2);
			chapterchildview.infoTextView3 = (TextView) convertView
					.findViewById(R.id.question_newWork_chapter_item_infoText3);
			chapterchildview.errBtn = (TextView) convertView
					.findViewById(R.id.question_newWork_chapter_errBtn);
			chapterchildview.examBtn = (TextView) convertView
					.findViewById(R.id.question_newWork_chapter_examBtn);
			chapterchildview.exerciseBtn = (LinearLayout) convertView
					.findViewById(R.id.question_newWork_chapter_item_Exercise);
			convertView.setTag(chapterchildview);
		} else {
			chapterchildview = (Chapterchildview) convertView.getTag();
		}
		// These three views are fetched on every bind, so the unfold listener set below captures
		// the views of the row being bound.
		final ImageView unImageView = (ImageView) convertView
				.findViewById(R.id.question_newWork_chapter_item_unfoldImg);
		final LinearLayout unfoldBtn = (LinearLayout) convertView
				.findViewById(R.id.question_network_chapter_item_unfoldLayout);
		final LinearLayout actionLayout = (LinearLayout) convertView
				.findViewById(R.id.question_newWork_chapter_actionView);

		// Child 0 stands for the chapter itself, the rest for its sub-chapters
		final Chapter chapter;
		if (childPosition == 0) {
			chapter = chapterList.get(groupPosition);
			chapterchildview.nameTextView.setText("本章试题");
			chapterchildview.nameTextView.setTextColor(0xFF197BB9);
		} else {
			chapter = chapterList.get(groupPosition).getSubChapterList()
					.get(childPosition - 1);
			chapterchildview.nameTextView.setText(chapter.getChapterName());
		}
		// The three counts come from the chapter picked above, in order: total questions, done
		// questions and errors.
		chapterchildview.infoTextView1.setText(String.valueOf(chapter
				.getExamCount()));
		chapterchildview.infoTextView2.setText(String.valueOf(chapter
				.getDoneCount()));
		chapterchildview.infoTextView3.setText(String.valueOf(chapter
				.getErrCount()));
		// Toggles this row's action bar between View.GONE and View.VISIBLE, and the arrow
		// image follows the new state.
		unfoldBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionLayout.getVisibility() == View.VISIBLE) {
					unImageView.setImageResource(R.drawable.tk_list_unfold);
					actionLayout.setVisibility(View.GONE);

				} else {
					unImageView
							.setImageResource(R.drawable.tk_list_unfold_check);
					actionLayout.setVisibility(View.VISIBLE);

				}
			}
		});
		// Exercise launch with chapterMode 0. It is blocked once the done count equals the
		// question count. For example, examCount 20 with doneCount 20 stops here, and so does a
		// chapter with 0 questions and 0 done. Only the chapter row (child 0) shows a notice; a
		// sub-chapter row returns without one.
		chapterchildview.exerciseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (childPosition == 0) {
					if (chapterList.get(groupPosition).getDoneCount() == chapterList
							.get(groupPosition).getExamCount()) {
						UniversalMethod.showNotify(context, notifyLayoutId, Toast.LENGTH_SHORT,
								"该章节下您已经做完所有试题,您可以点击已做重新做本章节做过的试题.");
						return;
					}
				} else {
					List<Chapter> subChapterList = chapterList.get(
							groupPosition).getSubChapterList();
					if (subChapterList.get(childPosition - 1).getDoneCount() == subChapterList
							.get(childPosition - 1).getExamCount())
						return;
				}

				Intent intent = new Intent(context, QuestionDoExamActivity.class);
				intent.putExtra("userName", userName);
				intent.putExtra("userPwd", userPwd);
				
				// lectureId and lectureName come from the chapter itself for child 0, or from
				// sub-chapter childPosition - 1 otherwise, matching the data shown in the row.
				if (childPosition == 0) {
					intent.putExtra("lectureId", chapterList.get(groupPosition)
							.getChapterID());
					intent.putExtra("lectureName", chapterList
							.get(groupPosition).getChapterName());
				} else {
					intent.putExtra("lectureId", chapterList.get(groupPosition)
							.getSubChapterList().get(childPosition - 1)
							.getChapterID());
					intent.putExtra("lectureName", chapterList
							.get(groupPosition).getSubChapterList()
							.get(childPosition - 1).getChapterName());
				}

				// These extras are the same for all three buttons; only chapterMode differs
				// between them.
				intent.putExtra("classId", classId);
				intent.putExtra("chapterMode", 0);
				intent.putExtra("doExamType", "doModuleExam");
				intent.putExtra("doModeType", "doExam");
				intent.putExtra("entryType", "listEntry");

				context.startActivity(intent);
			}
		});
		// Error launch with chapterMode 1; it does nothing while the selected chapter or
		// sub-chapter has an error count of 0.
		chapterchildview.errBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (childPosition == 0) {
					if (chapterList.get(groupPosition).getErrCount() == 0)
						return;
				} else {
					if (chapterList.get(groupPosition).getSubChapterList()
							.get(childPosition - 1).getErrCount() == 0)
						return;
				}
				Intent intent = new Intent(context, QuestionDoExamActivity.class);
				intent.putExtra("userName", userName);
				intent.putExtra("userPwd", userPwd);

				if (childPosition == 0) {
					intent.putExtra("lectureId", chapterList.get(groupPosition)
							.getChapterID());
					intent.putExtra("lectureName", chapterList
							.get(groupPosition).getChapterName());
				} else {
					intent.putExtra("lectureId", chapterList.get(groupPosition)
							.getSubChapterList().get(childPosition - 1)
							.getChapterID());
					intent.putExtra("lectureName", chapterList
							.get(groupPosition).getSubChapterList()
							.get(childPosition - 1).getChapterName());
				}

				intent.putExtra("classId", classId);
				intent.putExtra("chapterMode", 1);
				intent.putExtra("doExamType", "doModuleExam");
				intent.putExtra("doModeType", "doExam");
				intent.putExtra("entryType", "listEntry");
				context.startActivity(intent);
			}
		});
		// Launch with chapterMode 2; it needs at least one done question, so a doneCount of 0
		// returns without opening anything.
		chapterchildview.examBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (childPosition == 0) {
					if (chapterList.get(groupPosition).getDoneCount() == 0)
						return;
				} else {
					if (chapterList.get(groupPosition).getSubChapterList()
							.get(childPosition - 1).getDoneCount() == 0)
						return;
				}

				Intent intent = new Intent(context, QuestionDoExamActivity.class);
				intent.putExtra("userName", userName);
				intent.putExtra("userPwd", userPwd);

				if (childPosition == 0) {
					intent.putExtra("lectureId", chapterList.get(groupPosition)
							.getChapterID());
					intent.putExtra("lectureName", chapterList
							.get(groupPosition).getChapterName());
				} else {
					intent.putExtra("lectureId", chapterList.get(groupPosition)
							.getSubChapterList().get(childPosition - 1)
							.getChapterID());
					intent.putExtra("lectureName", chapterList
							.get(groupPosition).getSubChapterList()
							.get(childPosition - 1).getChapterName());
				}

				intent.putExtra("classId", classId);
				intent.putExtra("chapterMode", 2);
				intent.putExtra("doExamType", "doModuleExam");
				intent.putExtra("doModeType", "doExam");
				intent.putExtra("entryType", "listEntry");
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * One extra child for the chapter's own row: a chapter with 3 sub-chapters has 4 children,
	 * indices 0 to 3, and child i maps to sub-chapter i - 1. getSubChapterList must not return
	 * null here.
	 */
	public int getChildrenCount(int groupPosition) {
		return chapterList.get(groupPosition).getSubChapterList().size() + 1;
	}

	public Object getGroup(int groupPosition) {

		return chapterList.get(groupPosition);
	}

	public int getGroupCount() {
		return chapterList.size();
	}

	/**
	 * Group and child ids are plain positions, which is why hasStableIds reports false.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	class Chapterview {
		TextView paperNameTextView;
		ImageView paperTypeImgView;
	}

	/**
	 * The group header shows the chapter name and an arrow drawable that follows isExpanded, the
	 * same two drawables the child row's unfold button switches between.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup arg3) {
		final Chapterview chapter;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.question_chapter_list_grop, null);
			chapter = new Chapterview();
			chapter.paperNameTextView = (TextView) convertView
					.findViewById(R.id.list_question_chapteritem_nameTextView);
			chapter.paperTypeImgView = (ImageView) convertView
					.findViewById(R.id.list_question_chapteritem_imageView);
			convertView.setTag(chapter);
		} else {
			chapter = (Chapterview) convertView.getTag();
		}

		chapter.paperNameTextView.setText(chapterList.get(groupPosition)
				.getChapterName());
		if (isExpanded) {
			chapter.paperTypeImgView
					.setImageResource(R.drawable.tk_list_unfold_check);
		} else {
			chapter.paperTypeImgView.setImageResource(R.drawable.tk_list_unfold);
		}

		return convertView;
	}

	public boolean hasStableIds() {

		return false;
	}

	/**
	 * With false, child rows do not report clicks as selections; interaction goes through the
	 * buttons inside each row.
	 */
	public boolean isChildSelectable(int arg0, int arg1) {

		return false;
	}
}
