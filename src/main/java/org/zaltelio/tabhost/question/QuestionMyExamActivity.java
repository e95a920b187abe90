/*
 * Shows the user's exam courses, passed in through the launching intent, as an expandable list in
 * which each group has one child row with buttons to toggle the default course or delete the
 * course. A button press starts a worker thread that sends a GET request with the user's
 * credentials and checks the JSON reply's "S" field. The thread then posts a message to a Handler
 * on the UI thread, which updates courseList and refreshes the adapter. The isSetThreading flag
 * lets only one default toggle run at a time, and the changed flag decides whether leaving the
 * screen sends the "myexambroadcast" broadcast. Expanding a group collapses every other group, so
 * only one is open at a time.
 */
package org.zaltelio.tabhost.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.entity.DailyPraciceCourseEntity;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.PhotoDispose;
import org.zaltelio.util.UniversalMethod;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @项目名：NetworkSchool @包名：org.zaltelio.tabhost.question
 * @文件名:QuestionMyExamActivity.java
 * 
 * @类的介绍：我的模块
 * 
 */
public class QuestionMyExamActivity extends Activity implements
		OnClickListener {
	/**
	 * Static field holding the most recently created instance; it is assigned in onCreate.
	 */
	public static Activity context;
	private ImageView addclass_imageView;
	private ExpandableListView expandableListView;
	/**
	 * Backs the adapter; worker threads change its entities' default flags, and the delete handler
	 * removes entries and then publishes this list to QuestionActivity.courseList.
	 */
	private List<DailyPraciceCourseEntity> courseList;
	private ExpandableListViewAdapter adapter;
	private String userName;
	private String userPwd;
	private String nickName;
	// 是否正在设置默认
	private boolean isSetThreading;
	/**
	 * Group whose child button was pressed last; DefaultSetThread reads it in a field initializer,
	 * so it must be assigned before that thread is constructed.
	 */
	private int clickPosition;
	/**
	 * Set once a default toggle or delete succeeds; back navigation broadcasts only when it is
	 * true.
	 */
	private boolean changed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_network_mkzj);
		context = this;
		// Unchecked cast of the "userlist" extra; if the extra is absent the list is null and the
		// adapter reports zero groups.
		courseList = (List<DailyPraciceCourseEntity>) getIntent()
				.getSerializableExtra("userlist");
		userName = getIntent().getStringExtra("userName");
		userPwd = getIntent().getStringExtra("userPwd");
		nickName = getIntent().getStringExtra("nickName");
		expandableListView = (ExpandableListView) findViewById(R.id.question_network_mkzj_ExpandableListView);
		addclass_imageView = (ImageView) findViewById(R.id.addclass_imageView);
		// The add button opens the selection screen with the same three credential extras and
		// plays the push-up animation.
		addclass_imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuestionMyExamActivity.this,
						QuestionMySelectActivity.class);
				intent.putExtra("userName", userName);
				intent.putExtra("userPwd", userPwd);
				intent.putExtra("nickName", nickName);
				QuestionMyExamActivity.this.startActivity(intent);
				QuestionMyExamActivity.this.overridePendingTransition(
						R.anim.push_up_in, R.anim.push_up_out);
			}
		});
		
		// The default indicator is removed because each group row draws its own arrow in
		// unfoldImg.
		expandableListView.setGroupIndicator(null);
		adapter = new ExpandableListViewAdapter();
		expandableListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Accordion behaviour: expanding a group walks every group and collapses any other open
		// one, e.g. expanding group 2 while group 0 is open collapses group 0.
		expandableListView.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				int groupCount = adapter.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					// 将所有的合并起来
					if (i != groupPosition
							&& expandableListView.isGroupExpanded(i)) {
						expandableListView.collapseGroup(i);
					}
				}
			}
		});
		findViewById(R.id.button_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			// An unchanged visit sends no broadcast; either way the screen closes with the slide
			// animation.
			if (changed) {
				Intent intent = new Intent();
				intent.setAction("myexambroadcast");
				sendBroadcast(intent);
			}
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Success means the reply parses as JSON and its integer "S" equals 1; a missing "S" reads as
	 * 0, and unparseable text logs the exception and returns false.
	 */
	private boolean IsActionSuccess(String jsonStr) {
		try {
			JSONObject object = new JSONObject(jsonStr);
			int S = object.optInt("S");
			if (S == 1) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Each group is one course in courseList and has exactly one child row holding the default and
	 * delete buttons; getChild and getChildId return placeholders because rows are built directly
	 * from courseList.
	 */
	private class ExpandableListViewAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// The ViewChild holder caches both buttons on the recycled view, and new listeners are
			// attached on every bind so they capture the current groupPosition.
			ViewChild viewchild = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_question_network_mk_item_child, null);
				viewchild = new ViewChild();
				viewchild.defaulTextView = (TextView) convertView
						.findViewById(R.id.question_newWork_MK_itemChild_defaultBtn);
				viewchild.delTextView = (TextView) convertView
						.findViewById(R.id.question_newWork_MK_itemChild_deleteBtn);
				convertView.setTag(viewchild);
			} else {
				viewchild = (ViewChild) convertView.getTag();
			}
			// The label offers cancelling when the course's flag is 1 and offers setting it
			// otherwise.
			if (courseList.get(groupPosition).getIsDefaultExam() == 1) {
				viewchild.defaulTextView.setText("取消默认");
			} else {
				viewchild.defaulTextView.setText("设置默认");
			}
			viewchild.defaulTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 如果没有，设置默认
					if (!isSetThreading) {
						if (courseList.get(groupPosition).getIsDefaultExam() == 0) {
							isSetThreading = true;
							clickPosition = groupPosition;
							new DefaultSetThread(1, courseList
									.get(groupPosition).getClassId()).start();
						} else {
							isSetThreading = true;
							clickPosition = groupPosition;
							new DefaultSetThread(0, courseList
									.get(groupPosition).getClassId()).start();
						}
					}

				}
			});
			viewchild.delTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Collapses the row and starts the delete; the thread captures the entity in
					// its constructor, so the later removal targets that object rather than a
					// position.
					clickPosition = groupPosition;
					expandableListView.collapseGroup(groupPosition);
					new DeleteThread(courseList.get(groupPosition)
							.getClassId(), groupPosition).start();
				}
			});
			return convertView;
		}

		class ViewChild {
			public TextView defaulTextView;
			public TextView delTextView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Returns the course, or the Integer 0 when there is no list.
			return courseList != null ? courseList.get(groupPosition) : 0;
		}

		@Override
		public int getGroupCount() {
			return courseList != null ? courseList.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ListViewHolder listViewHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_question_network_mk_item, null);
				listViewHolder = new ListViewHolder();
				listViewHolder.classImageView = (ImageView) convertView
						.findViewById(R.id.question_newWork_MK_itemIMG);
				listViewHolder.nameTextView = (TextView) convertView
						.findViewById(R.id.question_newWork_MK_item_nameText);
				listViewHolder.infoTextView1 = (TextView) convertView
						.findViewById(R.id.question_newWork_MK_item_infoText1);
				listViewHolder.infoTextView2 = (TextView) convertView
						.findViewById(R.id.question_newWork_MK_item_infoText2);
				listViewHolder.unfoldImg = (ImageView) convertView
						.findViewById(R.id.question_newWork_MK_item_unfoldImg);
				convertView.setTag(listViewHolder);
			} else {
				listViewHolder = (ListViewHolder) convertView.getTag();
			}
			// The arrow image follows the expansion state.
			if (isExpanded) {
				listViewHolder.unfoldImg
						.setImageResource(R.drawable.tk_list_unfold_check);
			} else {
				listViewHolder.unfoldImg
						.setImageResource(R.drawable.tk_list_unfold);
			}
			// The picture is loaded only when the URL is neither empty nor exactly the bare
			// tag-image prefix.
			if (!courseList.get(groupPosition).getImageUrl()
					.equals("http://img.example/wx/img/examtag/")
					&& !courseList.get(groupPosition).getImageUrl().equals("")) {
				new PhotoDispose(QuestionMyExamActivity.this, courseList
						.get(groupPosition).getImageUrl(),
						listViewHolder.classImageView);
			}

			listViewHolder.nameTextView.setText(courseList.get(groupPosition)
					.getClassName());
			String peopleInfo = "争做第一人";
			// Example: a count of "37" shows "37人正在练习"; a count of "0" keeps the default text.
			if (!courseList.get(groupPosition).getPeopleCount().equals("0")) {
				peopleInfo = new StringBuilder().append(
						courseList.get(groupPosition).getPeopleCount())
						.append("人正在练习").toString();
			}
			listViewHolder.infoTextView1.setText(peopleInfo);
			// The second info text is visible only on the default course's row.
			if (courseList.get(groupPosition).getIsDefaultExam() == 1) {
				listViewHolder.infoTextView2.setVisibility(View.VISIBLE);
			} else {
				listViewHolder.infoTextView2.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		class ListViewHolder {
			ImageView classImageView;
			TextView nameTextView;
			TextView infoTextView1;
			TextView infoTextView2;
			ImageView unfoldImg;
		}

	}

	/**
	 * Runs one add-default or remove-default request off the UI thread; actionMode 1 adds and any
	 * other value removes.
	 */
	private class DefaultSetThread extends Thread {
		private int actionMode;
		private String classId;
		/**
		 * Captured from clickPosition when the thread is constructed, so the course updated later
		 * is the one that was tapped.
		 */
		private DailyPraciceCourseEntity course = courseList.get(clickPosition);

		public DefaultSetThread(int action, String classId) {
			actionMode = action;
			this.classId = classId;
		}

		/**
		 * Created during the thread's construction, which happens on the UI thread in a click
		 * listener, so it is bound to the main looper and handleMessage runs there.
		 */
		Handler DefaultSetHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				int state = msg.getData().getInt("state");
				String msgInfo = msg.getData().getString("info");
				// State 1 refreshes the rows; states 0 and 2 show the info text in the
				// networklayout notice. isSetThreading is reset in every case so the buttons
				// respond again.
				if (state == 1) {
					changed = true;
					adapter.notifyDataSetChanged();
				} else {
					UniversalMethod.showNotify(QuestionMyExamActivity.this,
							R.id.networklayout, Toast.LENGTH_SHORT, msgInfo);
				}
				isSetThreading = false;
			};
		};

		@Override
		public void run() {
			super.run();
			// Each branch posts one message: state 1 when "S" is 1, state 2 when it is not, and
			// state 0 when the network check or the reply check fails.
			if (UniversalMethod.checkNet(QuestionMyExamActivity.this)) {
				String jsonStr = getJsonStrFromNet();
				if (UniversalMethod.IsConOk(jsonStr)) {
					if (QuestionMyExamActivity.this.IsActionSuccess(jsonStr)) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("state", 1);
						String msg = "";
						if (actionMode == 1) {
							msg = "设置默认成功！";
							// Setting a default is exclusive: indexOf finds the captured course's
							// current position, and setDefaultClass clears the flag on every other
							// course. The entities change on this worker thread before the handler
							// refreshes.
							setDefaultClass(courseList.indexOf(course));
						} else {
							msg = "删除默认成功！";
							// Removing a default only clears this course's own flag.
							course.setIsDefaultExam(0);
						}
						bundle.putString("info", msg);
						message.setData(bundle);
						DefaultSetHandler.sendMessage(message);
					} else {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("state", 2);
						String msg = "";
						if (actionMode == 1) {
							msg = "设置默认失败！";
						} else {
							msg = "删除默认失败！";
						}
						bundle.putString("info", msg);
						message.setData(bundle);
						DefaultSetHandler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("state", 0);
					bundle.putString("info", "网络异常!");
					message.setData(bundle);
					DefaultSetHandler.sendMessage(message);
				}
			} else {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("state", 0);
				bundle.putString("info", "网络异常!");
				message.setData(bundle);
				DefaultSetHandler.sendMessage(message);
			}
		}

		/**
		 * Builds, e.g., tag.ashx?act=AddApprove&UserName=<encoded>&PassWord=<pwd>&classid=<id>;
		 * only the user name is URL-encoded. The client is shut down after the single GET.
		 */
		private String getJsonStrFromNet() {
			StringBuffer urlBuffer = new StringBuffer(
					"http://wx.example/search/UserCenter/play/shoujiapp/tag.ashx?act=");
			if (actionMode == 1) {
				urlBuffer.append("AddApprove");
			} else {
				urlBuffer.append("RemoveApprove");
			}
			urlBuffer.append("&UserName=");
			try {
				urlBuffer.append(URLEncoder.encode(userName, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			urlBuffer.append("&PassWord=");
			urlBuffer.append(userPwd);
			urlBuffer.append("&classid=");
			urlBuffer.append(classId);
			HttpClients vhttp = new HttpClients(QuestionMyExamActivity.this);
			String reust = vhttp.doGet(urlBuffer.toString());
			vhttp.shutDownClient();
			return reust;
		}

		/**
		 * Example: index 2 in a four-item list leaves the flags as 0,0,1,0; an index of -1 clears
		 * them all.
		 */
		private void setDefaultClass(int index) {
			for (int i = 0; i < courseList.size(); i++) {
				if (index == i) {
					courseList.get(i).setIsDefaultExam(1);
				} else {
					courseList.get(i).setIsDefaultExam(0);
				}
			}
		}
	}

	private class DeleteThread extends Thread {
		private String classId;
		private int index;
		private DailyPraciceCourseEntity course;

		public DeleteThread(String classId, int index) {
			this.classId = classId;
			this.index = index;
			// Keeps the entity itself, not just the index, so the handler removes the right object
			// even if positions have shifted.
			course = courseList.get(index);
		}

		@Override
		public void run() {
			super.run();
			if (UniversalMethod.checkNet(QuestionMyExamActivity.this)) {
				String jsonStr = getJsonStrFromNet();
				if (UniversalMethod.IsConOk(jsonStr)) {
					if (QuestionMyExamActivity.this.IsActionSuccess(jsonStr)) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("state", 1);
						bundle.putString("info", "删除成功！");
						message.setData(bundle);
						// Only the success message carries the course in obj, and the handler's
						// removal depends on it.
						message.obj = course;
						DeleteHandler.sendMessage(message);
					} else {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("state", 2);
						bundle.putString("info", "删除失败！");
						message.setData(bundle);
						DeleteHandler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("state", 0);
					bundle.putString("info", "网络异常!");
					message.setData(bundle);
					DeleteHandler.sendMessage(message);
				}
			} else {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("state", 0);
				bundle.putString("info", "网络未连接!");
				message.setData(bundle);
				DeleteHandler.sendMessage(message);
			}
		}

		/**
		 * Uses the same endpoint as the default toggle, but with act=Del and the parameter spelled
		 * ClassID.
		 */
		private String getJsonStrFromNet() {
			StringBuffer urlBuffer = new StringBuffer(
					"http://wx.example/search/UserCenter/play/shoujiapp/tag.ashx?");
			urlBuffer.append("act=Del&UserName=");
			try {
				urlBuffer.append(URLEncoder.encode(userName, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			urlBuffer.append("&PassWord=");
			urlBuffer.append(userPwd);
			urlBuffer.append("&ClassID=");
			urlBuffer.append(classId);
			HttpClients vhttp = new HttpClients(QuestionMyExamActivity.this);
			String reust = vhttp.doGet(urlBuffer.toString());
			vhttp.shutDownClient();
			return reust;
		}
	}

	/**
	 * Created with the activity on the UI thread, so messages are handled there. On success it
	 * removes the course by identity, publishes the list to QuestionActivity.courseList and
	 * refreshes the view; other states only show the notice.
	 */
	Handler DeleteHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int state = msg.getData().getInt("state");
			String msgInfo = msg.getData().getString("info");
			if (state == 1) {
				changed = true;
				courseList.remove(msg.obj);
				QuestionActivity.courseList = courseList;
				adapter.notifyDataSetChanged();
			} else {
				UniversalMethod.showNotify(QuestionMyExamActivity.this,
						R.id.networklayout, Toast.LENGTH_SHORT, msgInfo);
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press closes the screen, not key repeats, and it behaves like the
		// back button, including the conditional broadcast.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (changed) {
				Intent intent = new Intent();
				intent.setAction("myexambroadcast");
				sendBroadcast(intent);
			}
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		return false;
	}
}
