/*
 * Lists the locally stored papers of one class, named by the className extra, and lets the user
 * flag papers and delete the flagged ones from the local database. onResume and loding read the
 * classes through QuestionDao, keep those whose name equals className, and load one paper list per
 * kept class into paperList in class order. Item clicks toggle a paper's delete flag. The delete
 * image collects the flagged ids, removes those papers and any class left without papers, and then
 * reloads through loding.
 */
package org.zaltelio.tabhost.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.zaltelio.dao.QuestionDao;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.Adapter.QuestionLocalityAdapter;
import org.zaltelio.tabhost.question.entity.ClassEntity;
import org.zaltelio.tabhost.question.entity.LocalPaperEntity;
import org.zaltelio.util.UniversalMethod;

public class QuestionMylocalityActivity extends Activity {
	private ListView exListView;
	private TextView textview;
	private QuestionLocalityAdapter questliadapter;
	private String userName, userPwd, nickName, classname;
	private int classId;
	private List<ClassEntity> userClassList;
	private List<ArrayList<LocalPaperEntity>> paperList;
	private ImageView imgview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_locality_layout);
		Intent intent = getIntent();
		userName = intent.getStringExtra("userName");
		userPwd = intent.getStringExtra("userPwd");
		nickName = intent.getStringExtra("nickName");
		classname = intent.getStringExtra("className");
		classId = intent.getExtras().getInt("classId");

		userClassList = new ArrayList<ClassEntity>();
		paperList = new ArrayList<ArrayList<LocalPaperEntity>>();
		initView();
		setViewListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		// Returns false whether or not the key was handled; only an unrepeated back press finishes
		// the activity with the slide animation.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		QuestionDao questiondao = new QuestionDao(QuestionMylocalityActivity.this, userName);
		userClassList.clear();
		userClassList = questiondao.getLocalUserClassInfo();
		paperList.clear();
		for (ClassEntity userClass : userClassList) {
			if (userClass.getClassName().equals(classname)) { // 找到班级名称对应的id
				paperList.add(questiondao.getLocalPaperInfo(userClass.getClassId()));
			}
		}
		questiondao.closeDataBase();
		// If no class matched or there are no papers, only a notice is shown and the list keeps
		// whatever adapter it already had, whereas loding always sets a new one.
		if (paperList.size() > 0 && userClassList.size() > 0) {
			questliadapter = new QuestionLocalityAdapter(this, paperList, userName, userPwd);
			exListView.setAdapter(questliadapter);
			questliadapter.notifyDataSetChanged();
		} else {
			UniversalMethod.showNotify(QuestionMylocalityActivity.this, R.id.locallayout, Toast.LENGTH_SHORT, "没有本地数据!");
		}
	}

	/**
	 * 加载数据
	 */
	private void loding() {
		QuestionDao questiondao = new QuestionDao(QuestionMylocalityActivity.this, userName);
		userClassList.clear();
		userClassList = questiondao.getLocalUserClassInfo();
		paperList.clear();
		for (ClassEntity userClass : userClassList) {
			if (userClass.getClassName().equals(classname)) {

				paperList.add(questiondao.getLocalPaperInfo(userClass.getClassId()));
			}
		}
		questiondao.closeDataBase();

		questliadapter = new QuestionLocalityAdapter(this, paperList, userName, userPwd);
		exListView.setAdapter(questliadapter);
		questliadapter.notifyDataSetChanged();
	}

	/**
	 * 绑定监听
	 */
	private void setViewListener() {
		exListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the first class's papers are toggled, so position indexes into
				// paperList.get(0). The flag is kept on the entity itself, and
				// notifyDataSetChanged then asks the list to refresh.
				paperList.get(0).get(position)
						.setDelFlg(!paperList.get(0).get(position).isDelFlg());
				questliadapter.notifyDataSetChanged();
			}
		});

		imgview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mDelId = "";
				// paperList holds the papers of the classes shown (matched by name): pair it with those classes
				List<ClassEntity> shownClasses = new ArrayList<ClassEntity>();
				for (ClassEntity userClass : userClassList) {
					if (userClass.getClassName().equals(classname)) {
						shownClasses.add(userClass);
					}
				}
				// Replacing userClassList with the matched classes makes index i refer to the same
				// class in both lists for the loops below.
				userClassList = shownClasses;
				int classsize = userClassList.size();
				for (int i = 0; i < classsize; i++) {
					ArrayList<LocalPaperEntity> tempList = new ArrayList<LocalPaperEntity>();
					for (LocalPaperEntity paper : paperList.get(i)) {
						if (paper.isDelFlg()) {
							// Ids are joined with a trailing comma, so flagging papers 3 and 7
							// gives "3,7,". The trim below turns that into "3,7" before it is
							// passed to delPaperInfo.
							mDelId += paper.getPaperId() + ",";
						} else {
							tempList.add(paper);
						}
					}
					// Each class keeps only its unflagged papers, so a class whose papers were all
					// flagged ends up with an empty list.
					paperList.set(i, tempList);
				}
				// If nothing was flagged, the rebuilt lists hold the same papers and nothing is
				// deleted.
				if (!mDelId.equals("")) {
					mDelId = mDelId.substring(0, mDelId.length() - 1);
					QuestionDao qdao = new QuestionDao(QuestionMylocalityActivity.this, userName);
					qdao.delPaperInfo(mDelId);
					List<ClassEntity> userClass = new ArrayList<ClassEntity>();
					// from the last class back, so a removal shifts no list still to be read
					for (int i = classsize - 1; i >= 0; i--) {
						if (paperList.get(i).size() == 0) {
							qdao.delClassInfo(userClassList.get(i).getClassId());
							paperList.remove(i);
						} else {
							// Inserting at the front while walking backwards keeps the surviving
							// classes in their original order.
							userClass.add(0, userClassList.get(i));
						}
					}
					userClassList = userClass;
					qdao.closeDataBase();
					// loding reloads both lists from the database rather than relying on the
					// in-memory edits made above.
					loding();
				} else {
					UniversalMethod.showNotify(QuestionMylocalityActivity.this,
							R.id.locallayout, Toast.LENGTH_SHORT, "请选择要删除的试卷!");
				}
			}
		});
	}

	private void initView() {
		exListView = (ListView) this
				.findViewById(R.id.question_local_modelexam_ExpandableList);
		textview = (TextView) this.findViewById(R.id.exam_locality_txt);
		textview.setText(classname);
		imgview = (ImageView) this
				.findViewById(R.id.list_question_localmodeitem_imageView);

		// The on-screen back button finishes with the same slide animation as the back key.
		this.findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
					}
				});
	}
}
