/*
 * Shows a fixed ten-cell score report for one ReportCard, one labelled figure per position, with
 * each cell's text built directly from the card's fields.
 */
package org.zaltelio.tabhost.question.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.entity.ReportCard;

public class Question_directory_gridViewAdapter extends BaseAdapter {

	private Context context;
	private ReportCard reportCard;
	// 参数设置
	private LayoutInflater inflater;

	public Question_directory_gridViewAdapter(ReportCard reportCard,
			Context context) {

		this.reportCard = reportCard;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Fixed at ten to match cases 0 to 9 in getView; a cell beyond those cases would keep the
		// layout's default text.
		return 10;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.list_question_option, null);
		// 对布局元素进行赋值
		TextView optionTextView = (TextView) view
				.findViewById(R.id.optionTextView);

		switch (position) {
		case 0:
			optionTextView.setText("试题总分：" + reportCard.paperScore + "分");
			break;
		case 1:
			optionTextView.setText("试题总时：" + reportCard.paperTime + "分钟");
			break;
		case 2:
			optionTextView.setText("本次得分：" + reportCard.userScore + "分");
			// Only the user's score is coloured red; views are inflated fresh, so the colour never
			// carries over to other cells.
			optionTextView.setTextColor(context.getResources()
					.getColorStateList(R.color.red));
			break;
		case 3:
			// For an int field, 125 seconds gives 125 / 60 = 2, plus 1, shown as 3 minutes; 0
			// seconds still shows 1 minute.
			optionTextView
					.setText("答题耗时：" + (reportCard.userTime / 60 + 1) + "分钟");
			break;
		case 4:
			optionTextView.setText("已做：" + reportCard.doneNum + "题");
			break;
		case 5:
			// The unanswered count is the total minus the done count, e.g. 20 - 12 = 8.
			optionTextView.setText("未做：" + (reportCard.examNum - reportCard.doneNum)
					+ "题");
			break;
		case 6:
			optionTextView.setText("做对：" + reportCard.wrightNum + "题");
			break;
		case 7:
			optionTextView.setText("做错：" + reportCard.errorNum + "题");
			break;
		case 8:
			optionTextView.setText("共计：" + reportCard.examNum + "题");
			break;
		case 9:
			// The float division keeps the fraction before scaling: 3 right out of 4 done gives
			// 0.75 * 100 = 75%, and the int cast truncates any remainder.
			optionTextView.setText("正确率："
					+ (int) ((float) reportCard.wrightNum / reportCard.doneNum * 100) + "%");
			break;

		}
		return view;
	}

}
