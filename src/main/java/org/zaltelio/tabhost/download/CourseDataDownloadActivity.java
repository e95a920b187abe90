/*
 * The screen lists a user's downloads in two tabs and lets entries be removed. When it opens
 * offline with a logged-in user, the left list shows locally stored question papers grouped by
 * class, read through QuestionDao. When it opens online, the left list shows in-progress
 * downloads, which a repeating runnable re-reads from the application every 1.5 s. The right list
 * shows finished downloads from DaoVideo. buttonStyle holds the current tab ("1" left, "2" right)
 * and steers what the shared delete button does. vHandler reloads the finished list and deletes a
 * finished file on request.
 */
package org.zaltelio.tabhost.download;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zaltelio.dao.DaoVideo;
import org.zaltelio.dao.QuestionDao;
import org.zaltelio.download.util.BaseActivity;
import org.zaltelio.download.util.DownloadMovieItem;
import org.zaltelio.networkschool.MainApplication;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.main.TabHostActivity;
import org.zaltelio.tabhost.question.Adapter.QuestionLocalityAdapter;
import org.zaltelio.tabhost.question.entity.ClassEntity;
import org.zaltelio.tabhost.question.entity.LocalPaperEntity;
import org.zaltelio.util.FileUtils;
import org.zaltelio.util.UniversalMethod;

public class CourseDataDownloadActivity  extends BaseActivity implements android.view.View.OnClickListener{
	
	Button button_left,button_right;
	Button button_delete;
	ListView vListView,vListViewFinish;
	CourseDataDownloadAdapter vCourseDataDownloadAdapter;
	CourseDataDownloadFinishAdapter vCourseDataDownloadFinishAdapter;
	TextView textViewSize;
	DaoVideo vDaoVideo;
	Dialog proDialog;
	/**
	 * Edit-mode flags for the in-progress list (1) and the finished list (2), each flipped by the
	 * delete button.
	 */
	Boolean isDeleteOn1 = false;
	Boolean isDeleteOn2 = false;
	/**
	 * Current tab. onCreate switches it to "2" when the delete button has to come from
	 * TabHostActivity.
	 */
	String buttonStyle = "1";
	Handler handler = new Handler();
	/**
	 * Latest download items from the application, refreshed on every poll.
	 */
	List<DownloadMovieItem> movies;
	Boolean isCourseOn = true;
	/**
	 * Finished-download rows from DaoVideo. The runnable also reads it to decide whether both
	 * lists are empty.
	 */
	ArrayList<HashMap<String, Object>> vArrayListFininsh = new ArrayList<HashMap<String,Object>>();
	
	
	 /**
	  * userClassList and paperList run in parallel: paperList.get(i) holds the papers of
	  * userClassList.get(i). Both stay null when the screen opens online, and the click handlers
	  * test for that.
	  */
	 private List<ClassEntity> userClassList;
	 private List<ArrayList<LocalPaperEntity>> paperList;
	 private QuestionLocalityAdapter questAdapter;
	
	/**
	 * Pushes the application's current download items into the in-progress adapter, creating it on
	 * the first pass (its constructor binds it to vListView). It reposts itself 1500 ms later even
	 * when there are no items, until onDestroy removes it.
	 */
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run() {
			movies = getMyApp().getDownloadItems();
			if (null!= movies) {
				if (null!= vCourseDataDownloadAdapter ) {
					vCourseDataDownloadAdapter.setMovies(movies);
					vCourseDataDownloadAdapter.notifyDataSetChanged();
				}else {
					vCourseDataDownloadAdapter = new CourseDataDownloadAdapter(getmContext(), vListView, movies);
				}
				// Both lists get the hint background only when neither the finished rows nor the
				// in-progress items have any entries.
				if (vArrayListFininsh.size()>0 || movies.size()>0 ) {
					vListViewFinish.setBackgroundResource(0);
					vListView.setBackgroundResource(0);
				}else {
					vListViewFinish.setBackgroundResource(R.drawable.download_hint);
					vListView.setBackgroundResource(R.drawable.download_hint);
				}
				
				
			}
			handler.postDelayed(this, 1500);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set twice. The second, inflated view replaces the first, is the one
		// animated over 500 ms, and is where the findViewById calls below look.
		setContentView(R.layout.activity_course_data_download);
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.activity_course_data_download, null, false);
		setContentView(view);
		UniversalMethod.animate(view, 500);
		setmContext(this);
		initView();
		movies = getMyApp().getDownloadItems();
		vDaoVideo =new DaoVideo(this);
		
		
		// Delete button from the hosting tab activity. If this returns null, the fallback below
		// takes TabHostActivity's button and opens on the right tab.
		button_delete = CourseDataTabHostActivity.getButton_delete();
		
		
		button_left = (Button) findViewById(R.id.courseDownloadAct_button_left);
		button_left.setOnClickListener(this);
		button_right = (Button) findViewById(R.id.courseDownloadAct_button_right);
		button_right.setOnClickListener(this);
		vListView = (ListView) findViewById(R.id.courseDownloadAct_ListView);
		vListViewFinish = (ListView) findViewById(R.id.courseDownloadAct_ListView_finish);
		textViewSize = (TextView) findViewById(R.id.courseDownloadAct_textView_size);
		// The left list's content is fixed here by the network state at creation. Without a
		// logged-in user, neither branch runs and nothing loads.
		if(!UniversalMethod.checkNet(this) && UniversalMethod.getUserName() != null){
			button_left.setText("本地题库");
			button_right.setText("本地视频");
			userClassList = new ArrayList<ClassEntity>();
	    	paperList = new ArrayList<ArrayList<LocalPaperEntity>>();
	    	QuestionDao dao = new QuestionDao(this, UniversalMethod.getUserName());
	        userClassList.clear();
	        // The DAO result replaces the list, so the clear above only empties the freshly made
	        // one.
	        userClassList = dao.getLocalUserClassInfo();
	        paperList.clear();
	        
	        // One paper list per class, in the same order, so index i lines up with userClassList.
	        for (ClassEntity classEntity : userClassList) {
	        	paperList.add(dao.getLocalPaperInfo(classEntity.getClassId()));
	        }
	        dao.closeDataBase();
	    	// The adapter is created only when at least one class exists. With none, questAdapter
	    	// stays null and TabDispose skips it.
	    	if(paperList.size() > 0){
    			vListView.setVisibility(View.VISIBLE);
	    		questAdapter = new QuestionLocalityAdapter(this, paperList, UniversalMethod.getUserName(), UniversalMethod.getPassword());
	    		vListView.setAdapter(questAdapter);
	    		questAdapter.notifyDataSetChanged();
	    		if (questAdapter.getCount()<=0) {
					vListView.setBackgroundResource(R.drawable.download_hint);
				}else {
					vListView.setBackgroundResource(0);
				}
	    	}
		}else if(UniversalMethod.checkNet(this) && UniversalMethod.getUserName() != null){
				// Online: if the application has no download items yet, the service is started
				// with servicetype 10 before polling begins at once.
				if (null==getMyApp().getDownloadItems()||getMyApp().getDownloadItems().size()==0) {
					Intent i = getServerIntent();
					i.putExtra("servicetype", 10);
					startService(i);
				}
				handler.postDelayed(runnable, 0);
		}
		
        if (null == button_delete) {
        	button_delete = TabHostActivity.getButton_delete();
        	buttonStyle = "2";
        }
        
    	vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Toggles the delete mark on the clicked row, looked up in the first class's paper
				// list. Online the list shows downloads and there are no papers.
				if (null == paperList) {
					return;
				}
				if(!paperList.get(0).get(arg2).isDelFlg())
	                {
					paperList.get(0).get(arg2).setDelFlg(true);
	                } else {
	                	paperList.get(0).get(arg2).setDelFlg(false);
					}
				questAdapter.notifyDataSetChanged();
			}
    		
    	});
    	// What the delete button does depends on tab and network. Left tab offline removes the
    	// marked papers, when the screen opened offline and so lists them. Otherwise the left tab
    	// toggles edit mode of the in-progress list, once that exists. Right tab toggles edit mode
    	// of the finished list.
    	button_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (null != UniversalMethod.getUserName()) {
					if (buttonStyle.equals("1")) {
						if(!UniversalMethod.checkNet(CourseDataDownloadActivity.this) && null != paperList){
							 int i;
							 // Walks every class, keeping unmarked papers and appending each
							 // marked id plus a comma. For example, marking papers 7 and 9 builds
							 // "7,9,", which the trim below turns into "7,9" for delPaperInfo.
							 String mDelId = "";
			                for(i = 0;i < userClassList.size();i++){

			        			ArrayList<LocalPaperEntity> list = new ArrayList<LocalPaperEntity>();
			                    for(LocalPaperEntity paper : paperList.get(i)){
			                        if(paper.isDelFlg())
			                        {
			                        	mDelId+= paper.getPaperId() +",";
			                        } else {
			                        	list.add(paper);
										}
			                    }
			                    
			                    // Replaces the class's list so removed papers leave memory before
			                    // the database delete.
			                    paperList.set(i, list);
			                }

			                if(!mDelId.equals("")){
			                    mDelId = mDelId.substring(0, mDelId.length()-1);
			                    QuestionDao dao = new QuestionDao(CourseDataDownloadActivity.this, UniversalMethod.getUserName());
			                    dao.delPaperInfo(mDelId);
			                    List<ClassEntity> classlist = new ArrayList<ClassEntity>();

			                    // paperList is rebuilt by loding(), so emptied classes are only dropped from the database here
			                    for(i = 0;i < userClassList.size();i++){
			                        if(paperList.get(i).size() == 0){
			                            dao.delClassInfo(userClassList.get(i).getClassId());
			                        } else {
			                            classlist.add(userClassList.get(i));
			                        }
			                    }
			                    userClassList = classlist;
			                    dao.closeDataBase();
			                    loding();
			                } else {
			                	// No paper was marked, so a notice is shown and nothing is
			                	// deleted.
			                	UniversalMethod.showNotify(CourseDataDownloadActivity.this, TabHostActivity.LinearLayoutID, Toast.LENGTH_SHORT, "请选择要删除的试卷!");
			                }
						}else{
							// The flag flips even when the in-progress adapter does not exist yet;
							// it is only applied to an adapter that already exists.
							if (!isDeleteOn1) {
								isDeleteOn1 = true;
							}else {
								isDeleteOn1 = false;
							}
							if (null != vCourseDataDownloadAdapter) {
								vCourseDataDownloadAdapter.setEditState(isDeleteOn1);
								vCourseDataDownloadAdapter.notifyDataSetChanged();
							}
						} 
					}else {
						if (!isDeleteOn2) {
							isDeleteOn2 = true;
						}else {
							isDeleteOn2 = false;
						}
						vCourseDataDownloadFinishAdapter.setEditState(isDeleteOn2);
						vCourseDataDownloadFinishAdapter.notifyDataSetChanged();
					}
					// Every branch ends by broadcasting "ReceiverKey" through the application
					// context and refreshing the storage text.
					Intent intentComment = new Intent("ReceiverKey");
					MainApplication.getInstance().getApplicationContext().sendBroadcast(intentComment);
					showSize();
				}
			}
		});
    	TabDispose(buttonStyle);
	}
	
	/**
	 * Re-reads classes and papers from the database and binds a new adapter. The list then shows
	 * fresh entities in place of the old ones.
	 */
	private void loding() {
    	QuestionDao dao = new QuestionDao(this, UniversalMethod.getUserName());
        userClassList.clear();
        userClassList = dao.getLocalUserClassInfo();
        paperList.clear();
        
        for (ClassEntity classEntity : userClassList) {
        	paperList.add(dao.getLocalPaperInfo(classEntity.getClassId()));
        }
        dao.closeDataBase();
    	questAdapter = new QuestionLocalityAdapter(this, paperList, UniversalMethod.getUserName(), UniversalMethod.getPassword());
    	vListView.setAdapter(questAdapter);
    	questAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Colours the label green when more than 1 GiB (1024*1024*1024 = 1,073,741,824 bytes) of
	 * external storage is free, otherwise red. The text shows free and total space formatted by
	 * Formatter.formatFileSize. The free size is read twice, so the colour and the number come
	 * from separate reads.
	 */
	private void showSize(){
		if (FileUtils.getAvailableExternalMemorySize()>1024*1024*1024) {
			textViewSize.setBackgroundColor(getResources().getColor(R.color.green));
		}else {
			textViewSize.setBackgroundColor(getResources().getColor(R.color.red));
		}
		textViewSize.setText(Formatter.formatFileSize(this,FileUtils.getAvailableExternalMemorySize())
				+" 可用,共 "+Formatter.formatFileSize(this,FileUtils.getTotalExternalMemorySize()));
	}
	@Override
	protected void onResume() {
		
		// Refreshes the storage text every time the screen returns to the foreground.
		showSize();
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		// Stops the polling. Otherwise the runnable keeps reposting itself and keeps a reference
		// to this activity in the handler's queue.
		handler.removeCallbacks(runnable);
		 super.onDestroy();
	}

	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first, non-repeated back press closes the screen with the slide-down animation.
	    // Every key returns false, so it is reported as not handled.
	    if (keyCode == KeyEvent.KEYCODE_BACK
	            && event.getRepeatCount() == 0) {
	    	finish();
			overridePendingTransition(R.anim.slide_up_in,R.anim.slide_down_out);
	    }
	    return false;
	}

	@Override
	public void onClick(View v) {
		// Tab buttons store the chosen tab, then redraw through TabDispose.
		switch (v.getId()) {
		case R.id.courseDownloadAct_button_left:
			buttonStyle = "1";
			TabDispose(buttonStyle);
			break;
		case R.id.courseDownloadAct_button_right:
			buttonStyle = "2";
			TabDispose(buttonStyle);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Swaps the tab highlight and which list is visible. INVISIBLE keeps the hidden list's space
	 * in the layout. The left tab refreshes the question adapter and shows the hint when it has no
	 * rows. The right tab posts message 1 so vHandler reloads the finished list.
	 */
	private void TabDispose(String aString){
		if (aString.equals("1")) {
			if (null != questAdapter) {
				questAdapter.notifyDataSetChanged();
				if (questAdapter.getCount()<=0) {
					vListView.setBackgroundResource(R.drawable.download_hint);
				}else {
					vListView.setBackgroundResource(0);
				}
			}
			button_left.setBackgroundResource(R.drawable.title_left_on);
			button_left.setTextColor(getResources().getColor(R.color.white));
			button_right.setBackgroundResource(R.drawable.title_right_off);
			button_right.setTextColor(getResources().getColor(R.color.black));
			vListView.setVisibility(View.VISIBLE);
			vListViewFinish.setVisibility(View.INVISIBLE);
		}else {
			
			button_left.setBackgroundResource(R.drawable.title_left_off);
			button_left.setTextColor(getResources().getColor(R.color.black));
			button_right.setBackgroundResource(R.drawable.title_right_on);
			button_right.setTextColor(getResources().getColor(R.color.white));
			vListView.setVisibility(View.INVISIBLE);
			vListViewFinish.setVisibility(View.VISIBLE);
			
			Message vMessage = new Message();
			vMessage.what = 1;
			vHandler.sendMessage(vMessage);
			
			
			
		}
	}
	
	/**
	 * Created on the main thread during construction, before onCreate runs. Message 1 reloads the
	 * finished list. Message 2 deletes one finished download and then posts 1.
	 */
	Handler vHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HashMap<String, Object> vHashMap;
			String down_path,down_url;
			switch (msg.what) {
			case 1:
				// The reload only happens while the right tab is current and a user is logged in;
				// otherwise message 1 does nothing.
				if (buttonStyle.equals("2") && UniversalMethod.getUserName()!=null) {
					// Queries the finished rows for the current user, passing "1" as the query's
					// second argument.
					vArrayListFininsh = vDaoVideo.queryDownListByUserName(UniversalMethod.getUserName(),"1");
					if (vArrayListFininsh.size()>0 || movies.size()>0) {
						vListViewFinish.setBackgroundResource(0);
						vListView.setBackgroundResource(0);
					}else {
						vListViewFinish.setBackgroundResource(R.drawable.download_hint);
						vListView.setBackgroundResource(R.drawable.download_hint);
					}
					Intent intentComment = new Intent("ReceiverKey");
					MainApplication.getInstance().getApplicationContext().sendBroadcast(intentComment);
					// An existing adapter is emptied and refilled. Otherwise a new one is made and
					// handed vHandler.
					if (null!=vCourseDataDownloadFinishAdapter) {
						vCourseDataDownloadFinishAdapter.cleanArray();
						vCourseDataDownloadFinishAdapter.addInfo(vArrayListFininsh,isCourseOn);
						vCourseDataDownloadFinishAdapter.notifyDataSetChanged();
					}else {
						vCourseDataDownloadFinishAdapter = new CourseDataDownloadFinishAdapter(CourseDataDownloadActivity.this, vArrayListFininsh,vHandler);
						vListViewFinish.setAdapter(vCourseDataDownloadFinishAdapter);
					}
				}
				
				break;
			case 2:
				if (null!=UniversalMethod.getUserName()) {
			 		// msg.obj has to be a HashMap with DownPath, DownVideoName and VideoUrl. The
			 		// file path joins the first two with no separator added, e.g. "/sdcard/v/" +
			 		// "a.mp4".
			 		vHashMap = (HashMap<String, Object>) msg.obj;
			 		down_path = String.valueOf(vHashMap.get("DownPath"))+String.valueOf(vHashMap.get("DownVideoName"));
			 		down_url = String.valueOf(vHashMap.get("VideoUrl"));
					// The file is removed only when the DAO delete does not return -1. In either
					// case the follow-up message 1 reloads the list.
					if(vDaoVideo.delete(down_url,UniversalMethod.getUserName())!=-1){
						File vFile=new  File(down_path);
						if (vFile.exists()) {
							vFile.delete();
						}
					}
			 		Message vMessage = new Message();
			 		vMessage.what = 1;
			 		vHandler.sendMessage(vMessage);
				}
				break;

			default:
				break;
			}
		};
	};

}
