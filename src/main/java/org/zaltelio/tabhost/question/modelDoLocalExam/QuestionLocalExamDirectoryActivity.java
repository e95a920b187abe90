/*
 * Shows one paper's question directory, read from a local database, as a list of groups that each
 * hold a grid of questions, with an optional grid of report-card scores above it. onCreate copies
 * the intent extras into fields, binds the views and hides the directory, then starts
 * LoadingDiectoryThread only when doExamType is "doExam". That thread replaces reportCard and
 * directorys from QuestionDao and signals loadingHandler, which attaches the adapters on the main
 * thread and reveals the directory. Question_directoryAdapter reads the shared directorys list,
 * and tapping a question opens QuestionDoLocalExamActivity at that question.
 */
package org.zaltelio.tabhost.question.modelDoLocalExam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zaltelio.dao.QuestionDao;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.Adapter.LocalDirectoryGridAdapter;
import org.zaltelio.tabhost.question.Adapter.Question_directory_gridViewAdapter;
import org.zaltelio.tabhost.question.entity.LocalDirectory;
import org.zaltelio.tabhost.question.entity.ReportCard;
import org.zaltelio.util.UniversalMethod;

public class QuestionLocalExamDirectoryActivity extends Activity implements View.OnClickListener{
	private ListView question_directoryListView;
	private String userName;
	private String userPwd;
	private GridView scoreGridView;
	private ImageButton returnbtn;
	private ImageButton scoreFlexImg;
	private String paperId;
	private String paperName;
	private String doExamType;
	private String doModeType ;
	private String directoryType;
	private LinearLayout examDirectoryLayout;
	private LinearLayout exam_scoreLayout;
	private int startSeconds;
	private int paperScore;
	private LinearLayout question_directory_lookBtn_Layout;
	private LinearLayout quesiton_directory_repeatBtn_layout;
	private int examNum;
	private int isOk;
	private int classId;
	private String errorMsg;
	private int examTime = 0;
	/**
	 * Starts as an empty ReportCard rather than null, so the look-again and redo buttons can read
	 * its fields before loading has finished.
	 */
	private ReportCard reportCard = new ReportCard();
	/**
	 * Starts empty so an adapter would report zero rows; the loader thread swaps in the list read
	 * from the database.
	 */
	private List<LocalDirectory> directorys = new ArrayList<LocalDirectory>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_doexam_directory_layout);
		Intent intent = getIntent();
		userName = intent.getStringExtra("userName");
		userPwd = intent.getStringExtra("userPwd");
		paperId = intent.getStringExtra("paperId");
		paperName = intent.getStringExtra("paperName");
		doExamType = intent.getStringExtra("doExamType");
		doModeType = intent.getStringExtra("doModeType");
		directoryType = intent.getStringExtra("directoryType");
		// Missing int extras fall back to 0.
		startSeconds = intent.getIntExtra("startSeconds", 0);
		paperScore = intent.getIntExtra("paperScore", 0);
		examNum = intent.getIntExtra("examCount", 0);
		examTime = intent.getIntExtra("examTime", 0);
		
		returnbtn = (ImageButton) findViewById(R.id.returnbtn);
		scoreFlexImg = (ImageButton) findViewById(R.id.scoreFlexImg);
		question_directoryListView = (ListView) findViewById(R.id.question_directoryListView);
		scoreGridView = (GridView) findViewById(R.id.scoreGridView);
		examDirectoryLayout = (LinearLayout) findViewById(R.id.examDirectoryLayout);
		exam_scoreLayout = (LinearLayout) findViewById(R.id.exam_scoreLayout);
		question_directory_lookBtn_Layout = (LinearLayout) findViewById(R.id.question_directory_lookBtn_Layout);
		quesiton_directory_repeatBtn_layout = (LinearLayout) findViewById(R.id.quesiton_directory_repeatBtn_layout);
		
		returnbtn.setOnClickListener(this);
		scoreFlexImg.setOnClickListener(this);
		quesiton_directory_repeatBtn_layout.setOnClickListener(this);
		question_directory_lookBtn_Layout.setOnClickListener(this);
		
		// Kept hidden until loadingHandler has attached adapters built from loaded data; if
		// doExamType is not "doExam", nothing ever makes it visible.
		examDirectoryLayout.setVisibility(View.GONE);
		//判断目录类型
		if(directoryType.equals("directoryType")){
			exam_scoreLayout.setVisibility(View.GONE);
		}
		if(doExamType.equals("doExam")){
			LoadingDiectoryThread loadingThread = new LoadingDiectoryThread(this);//加载试卷目录
			loadingThread.start();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back finishes with the slide animation; false is returned for
		// every key, so the event is never reported as handled.
		if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount()==0))
		{
			this.finish();
			overridePendingTransition(R.anim.slide_up_in,R.anim.slide_down_out);
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.returnbtn:
				 this.finish();
				 overridePendingTransition(R.anim.slide_up_in,R.anim.slide_down_out);
				break;
			case R.id.scoreFlexImg:
				// The score grid toggles only in report-card mode: VISIBLE becomes GONE with the
				// unfold icon, GONE becomes VISIBLE with the shrink icon, and any other visibility
				// is left alone.
				if(directoryType.equals("reportCardType")){
					if(scoreGridView.getVisibility()==View.VISIBLE){
						scoreGridView.setVisibility(View.GONE);
						scoreFlexImg.setImageResource(R.drawable.unfold);
					}else if(scoreGridView.getVisibility()==View.GONE){
						scoreGridView.setVisibility(View.VISIBLE);
						scoreFlexImg.setImageResource(R.drawable.shrink);
					}
				}
				break;
			case R.id.question_directory_lookBtn_Layout://再看一遍
				// Review mode: takes score and question count from the loaded reportCard rather
				// than from the intent, sends completedTF -1 and keeps this screen on the stack.
				Intent intent2 = new Intent(QuestionLocalExamDirectoryActivity.this,QuestionDoLocalExamActivity.class);
				intent2.putExtra("userName", userName);
				intent2.putExtra("userPwd", userPwd);
				intent2.putExtra("paperId", paperId);
				intent2.putExtra("paperName", paperName);
				intent2.putExtra("paperScore", reportCard.paperScore);
				intent2.putExtra("examCount", reportCard.examNum);
				intent2.putExtra("doModeType", "lookExam");
				intent2.putExtra("doExamType", "doExam");
				intent2.putExtra("completedTF", -1);
				startActivity(intent2);
				break;
			case R.id.quesiton_directory_repeatBtn_layout://重做一套
				// Redo mode sends completedTF 1 and finishes this screen, so going back from the
				// new attempt skips the old directory.
				Intent intent = new Intent(QuestionLocalExamDirectoryActivity.this,QuestionDoLocalExamActivity.class);
				intent.putExtra("userName", userName);
				intent.putExtra("userPwd", userPwd);
				intent.putExtra("paperId", paperId);
				intent.putExtra("paperName", paperName);
				intent.putExtra("paperScore", reportCard.paperScore);
				intent.putExtra("examCount", reportCard.examNum);
				intent.putExtra("doModeType", "doExam");
				intent.putExtra("doExamType", "doExam");
				intent.putExtra("completedTF", 1);
				startActivity(intent);
				QuestionLocalExamDirectoryActivity.this.finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may touch
	 * views; the message content is ignored, and it only marks that the loader thread is done.
	 */
	Handler loadingHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(directoryType.equals("reportCardType")){
				Question_directory_gridViewAdapter gridViewAdapter = new Question_directory_gridViewAdapter(reportCard,QuestionLocalExamDirectoryActivity.this);
				scoreGridView.setAdapter(gridViewAdapter);
			}
			Question_directoryAdapter myAdapter = new Question_directoryAdapter(QuestionLocalExamDirectoryActivity.this);
			question_directoryListView.setAdapter(myAdapter);
			examDirectoryLayout.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Runs QuestionDao off the main thread, writes both shared fields, closes the database and
	 * only then sends the message, so the handler sees the loaded data.
	 */
	class LoadingDiectoryThread extends Thread{
		private Context context;
		public LoadingDiectoryThread(Context context){
			this.context = context;
		}
		@Override
		public void run() {
			super.run();
			QuestionDao dao = new QuestionDao(context,userName);
			reportCard = dao.getLocalUserReportCardInfo(paperId);
			directorys = dao.getLocalUserDirectorysInfo(paperId);
			dao.closeDataBase();
			loadingHandler.sendEmptyMessage(0);
		}
	}
	//试卷目录Adapter
	private class Question_directoryAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		public Question_directoryAdapter(Context context){
			inflater = LayoutInflater.from(context); 
			this.context = context;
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
			// A new row is inflated on every call and convertView is not reused, so each row gets
			// its own grid adapter built from its LocalDirectory.
			View view = inflater.inflate(R.layout.question_list_directory, null);
			TextView directory_exam_RulesTextView = (TextView) view.findViewById(R.id.directory_exam_RulesTextView);
			GridView directory_exam_grid = (GridView) view.findViewById(R.id.directory_exam_grid);
			directory_exam_RulesTextView.setText(directorys.get(position).title);
			
			LocalDirectoryGridAdapter dirctoryGridAdapter = new LocalDirectoryGridAdapter(context, directorys.get(position));
			directory_exam_grid.setAdapter(dirctoryGridAdapter);
			//重新设置GridView高度
			UniversalMethod.setListViewHeightBasedOnChildren(directory_exam_grid);
			directory_exam_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position2,long length) {
						// position is the directory row and position2 the cell in that row's grid;
						// the "position" extra is the zero-based index orderId - 1, so a question
						// with orderId 5 is sent as 4.
						Intent intent = new Intent(context, QuestionDoLocalExamActivity.class);
						intent.putExtra("userName", userName);
						intent.putExtra("userPwd", userPwd);
						intent.putExtra("paperId", paperId);
						intent.putExtra("paperName", paperName);
						intent.putExtra("paperScore", paperScore);
						intent.putExtra("examCount", examNum);
						intent.putExtra("examId",directorys.get(position).exams.get(position2).getExamID());
						intent.putExtra("startSeconds", startSeconds);
						intent.putExtra("rulesId", directorys.get(position).rulesId);
						intent.putExtra("position", directorys.get(position).exams.get(position2).getOrderId()-1);
						// The caller's doModeType is forwarded only in plain directory mode;
						// report-card mode always opens the question for review.
						if(directoryType.equals("directoryType")){
							intent.putExtra("doModeType", doModeType);
						}else{
							intent.putExtra("doModeType", "lookExam");
						}
						intent.putExtra("doExamType", doExamType);
						intent.putExtra("entryType", "directoryEntry");
						intent.putExtra("classId", classId);
						intent.putExtra("selectTF", true);
						intent.putExtra("examTime", examTime);
						context.startActivity(intent);
						// Closes any exam screen that is already open before closing this one, so
						// the newly started exam screen replaces both; the cast holds because the
						// adapter is built with this activity.
						if(QuestionDoLocalExamActivity.instance!=null){
							QuestionDoLocalExamActivity.instance.finish();
						}
						((Activity)context).finish();
				}
			});
			
			return view;
		}	
	}

}
