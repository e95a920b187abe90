/*
 * Shows chapter practice for one class: a left sliding menu lists subjects, each a group with any
 * child subjects, plus a final region group, and the main expandable list shows the chapters of
 * the selected subject with done and error counts. ModuleLoadChapterThread loads the subject list
 * once, then the chapter list for mSubjectId and the optional mArea, caching each JSON reply in
 * shared preferences keyed by classId. It posts chapters to loadHandler or an error text to
 * errorHandler. Menu clicks change the selection, clear the chapter cache and start a new thread.
 * The worker thread writes fields such as subEntityList, areaMap, mSubjectId, titleStr, isOk and
 * errorMsg, which the UI thread reads afterwards.
 */
package org.zaltelio.tabhost.question.Chapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.Adapter.Question_ChapterExpandableListAdapter;
import org.zaltelio.tabhost.question.Adapter.QuestionexamSlidingleftAdaper;
import org.zaltelio.tabhost.question.entity.Chapter;
import org.zaltelio.tabhost.question.entity.ChapterSubClassEntity;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.SharedPreferencesDispose;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *题库之章节练习
 * @class QuestionChapterActivity
 */
@SuppressWarnings("deprecation")
public class QuestionChapterActivity extends FragmentActivity {
	private ExpandableListView exListView,mExpandableListView;
	private TextView textare,textobject,textclass;
	private LinearLayout linearview;
	private ProgressDialog vDialog;
	private SharedPreferencesDispose vSharedPreferencesDispose;
	private String classname,titleStr,userName,userPwd,nickName;
	private int classId,mSubjectId,isOk;
    private SlidingMenu menu;
    private QuestionexamSlidingleftAdaper qmExListViewAdapter;
	private ImageView question_chapter_lookRecordView;
	/**
	 * firstFlg makes only the first thread parse the subject list; threadFlg makes only the first
	 * successful load build the menu groups.
	 */
	private boolean firstFlg=true,threadFlg=true;
	/**
	 * areaMap maps region name to area code text, gathered from every subject; getJsonStr looks up
	 * mArea in it.
	 */
	private LinkedHashMap<String, String> subjectchildMap,areaMap;
	/**
	 * An empty mArea means no region filter is added to the chapter request.
	 */
	private String  errorMsg="",mArea="";
	/**
	 * subEntityList holds the top-level subjects in menu-group order, so a group position indexes
	 * it directly.
	 */
	private List<ChapterSubClassEntity> subEntityList,childEntityList;
	/**
	 * groupArray and childArray are parallel: entry i is a menu group's title and its child
	 * labels, and the last entry is always the region group.
	 */
	private List<String> groupArray;
	private List<List<String>> childArray;
	private Question_ChapterExpandableListAdapter mExListViewAdapter;
	private List<Chapter> chapterList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.question_chapter_layout);
		vDialog=new ProgressDialog(this);
		vSharedPreferencesDispose=new SharedPreferencesDispose(this);
		Intent intent=getIntent();
		userName=intent.getStringExtra("userName");
		userPwd=intent.getStringExtra("userPwd");
		nickName=intent.getStringExtra("nickName");
		classname=intent.getStringExtra("className");
		// Bundle.getInt returns 0 when "classId" is absent, so every per-class cache key would
		// then end in 0.
		classId=intent.getExtras().getInt("classId");
		areaMap=new LinkedHashMap<String, String>();
		groupArray=new ArrayList<String>();
		childArray=new ArrayList<List<String>>();
		chapterList=new ArrayList<Chapter>();
		subEntityList=new ArrayList<ChapterSubClassEntity>();
		childEntityList= new ArrayList<ChapterSubClassEntity>();
		// Must run before findViewById, which looks up the menu's list view inside the layout set
		// by setMenu.
		initSlidingMenu();
		findViewById();
	    // Installs listeners and starts the first load, so the fields and views above must already
	    // be set.
	    initView();
	}
	    //用于判断返回键是否按下
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the first back-key event finishes the screen with the slide-down animation;
			// repeats from a held key are ignored.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			  QuestionChapterActivity.this.finish();
		       overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);	 		
			}
			// Returns false for every key, so this method never reports a key as consumed.
			return false;
		}

		/**
		 * 设置监听和数据
		 */
		private void initView()
		{
			textclass.setText(classname);
			mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
	              @Override
	              public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
	    				boolean flag=false;
	    			 // The last group is the region group; it returns false so the list expands it
	    			 // normally.
	    			 if(groupPosition==(groupArray.size()-1)){
	    				 
	    			 }else{	 
   
		    			// A subject with no children acts as a leaf: clicking its group selects it
		    			// directly instead of expanding.
		    			if(subEntityList.get(groupPosition).getChildList().size()==0){		    		
		    			titleStr=subEntityList.get(groupPosition).getSubClassName();
		    			mSubjectId=subEntityList.get(groupPosition).getSubClassId();		    			
		    			//标题
		    			textobject.setText(titleStr);
		    			// Storing the title per classId lets findViewById restore it when the
		    			// screen is opened again.
		    			vSharedPreferencesDispose.setLoginData("textobject","textobject"+classId, titleStr);
		    				
		    			vDialog.show();
						//删除章节列表的缓存数据
		    			vSharedPreferencesDispose.remove("questionchapter1","questionchapter1"+classId);
		    			
						new ModuleLoadChapterThread(QuestionChapterActivity.this).start();
				        //切换到主屏幕
				        menu.showContent();
				        // Returning true consumes the click, so the childless group is not
				        // expanded; groups with children return false and expand.
				        flag=true;
		    			}
		    			
	    			 }
	           		return flag;
              }
		    });
			mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				 @Override
				    public void onGroupExpand(int groupPosition) {
				    	//设置一次只有一个展开
				      for(int i=0;i<qmExListViewAdapter.getGroupCount();i++){
				       if(i!=groupPosition){

				    	if(mExpandableListView.isGroupExpanded(i))
				    	  mExpandableListView.collapseGroup(i);

				       }
				      }
				    }
				    });
			// Same one-open-group rule for the chapter list, counted through the chapter adapter.
			exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				 @Override
				    public void onGroupExpand(int groupPosition) {
				    	//设置一次只有一个展开
				      for(int i=0;i<mExListViewAdapter.getGroupCount();i++){
				       if(i!=groupPosition){

				    	if(exListView.isGroupExpanded(i))
				    	  exListView.collapseGroup(i);

				       }
				      }
				    }
				    });
			
			mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	              @Override
	              public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
	
	            	  
	            	  // childArray.size()-1 is the region group's index; any other group is a
	            	  // subject group.
	            	  if(groupPosition!=(childArray.size()-1)){
	            	  
		    			// If the group has child subjects, the clicked child becomes the subject;
		    			// otherwise the group itself is used.
		    			if(subEntityList.get(groupPosition).getChildList().size()>0){
		    				childEntityList=subEntityList.get(groupPosition).getChildList();
		    				titleStr=childEntityList.get(childPosition).getSubClassName();
		    				mSubjectId=childEntityList.get(childPosition).getSubClassId();
		    				}
		    			else{
		    				 
		    				titleStr=subEntityList.get(groupPosition).getSubClassName();
		    				mSubjectId=subEntityList.get(groupPosition).getSubClassId();
		    			}
		    			      //标题
		    				textobject.setText(titleStr);
		    				vSharedPreferencesDispose.setLoginData("textobject","textobject"+classId,titleStr);
		    				
		    				vDialog.show();
		    				//删除章节列表的缓存数据
		    				vSharedPreferencesDispose.remove("questionchapter1","questionchapter1"+classId);
		    				
				            new ModuleLoadChapterThread(QuestionChapterActivity.this).start();
				        //切换到主屏幕
		    				menu.showContent();
	            	  }else{
	            			// The child label is a region name, which getJsonStr later turns into
	            			// an area code through areaMap; mSubjectId is kept, so the region
	            			// filters the current subject.
	            			mArea = childArray.get(groupPosition).get(childPosition);
	    	                vDialog.show();
	    	                //删除章节列表的缓存数据
	    	                vSharedPreferencesDispose.remove("questionchapter1","questionchapter1"+classId);
	    	                     // mArea is assigned before the thread starts because getJsonStr
	    	                     // reads it on that thread.
	    	                     new  ModuleLoadChapterThread(QuestionChapterActivity.this).start();
	    	                     textare.setText(mArea);
	    	                     vSharedPreferencesDispose.setLoginData("textare","textare"+classId, mArea);
	    	            	     menu.showContent();
	            	  }
	            		return true;
	              }
		    });
			  /**
	         * 跳转到科目章节筛选
	         */
	         question_chapter_lookRecordView.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					// Opens the chapter filter screen for the current subject, passing the login
					// name and password along.
					Intent intent=new Intent(QuestionChapterActivity.this, QuestionChapterFilterActivity.class);
					intent.putExtra("mSubjectId", mSubjectId);
					intent.putExtra("userPwd", userPwd);
					intent.putExtra("userName", userName);
			        startActivity(intent);
				 }
			  });
	        // The first load does not clear the chapter cache, so a cached chapter list for this
	        // class is reused if present.
	        vDialog.show();
			new ModuleLoadChapterThread(this).start();

		}
		
		
		/**
		 * 获取章节列表的json数据
		 */
		private class ModuleLoadChapterThread extends Thread{
			
			/**
			 * context is only used for the network check in run.
			 */
			private Context context;
			/**
			 * Each thread builds a fresh chapter list and hands it to loadHandler as the message
			 * object.
			 */
			private List<Chapter> chapters;
			public ModuleLoadChapterThread(Context context){
				this.context=context;
				chapters=new ArrayList<Chapter>();
			}
			@Override
			public void run() {
				super.run();
				//请求科目列表数据
				if(firstFlg){
				// Cleared before parsing, so later threads skip the subject list even if this
				// parse fails.
				firstFlg=false;
				String url="getClassList/"+classId;
				// The subject list comes from the cache when present; the network is used only
				// when nothing is cached.
				String jsonStr=vSharedPreferencesDispose.getLoginData("questionchapter", "questionchapter"+classId);
	   			  if(jsonStr==null){
	   				HttpClients vhttps = new HttpClients(QuestionChapterActivity.this);
	   				    jsonStr=vhttps.doGet("http://quiz.example/search/api/chapter/"+url);
	   				     vhttps.shutDownClient();
	   			    	}
	   			  JSONObject jsonObject;
	   			try {
	   				jsonObject = new JSONObject(jsonStr);
	   				// Status field "S" equal to 1 means success, and only then is the reply cached
	   				// and parsed.
	   				isOk=jsonObject.optInt("S");
                       if(isOk==1){
                    	   vSharedPreferencesDispose.setLoginData("questionchapter", "questionchapter"+classId, jsonStr);
                    	   JSONArray classArray=jsonObject.optJSONArray("List");
                    	   int arrayLength=classArray.length();
                    	   for (int i = 0; i < arrayLength; i++) {
                    		   ChapterSubClassEntity subClassEntity=new ChapterSubClassEntity();
                    		   JSONObject jsonObject2=classArray.getJSONObject(i);
           					subClassEntity.setSubClassId(jsonObject2.optInt("classId"));
           					subClassEntity.setSubClassName(jsonObject2.optString("className"));
           					JSONArray cityArray=jsonObject2.optJSONArray("city");
           					// citymap keeps this subject's regions; areaMap collects regions from
           					// all subjects, and a repeated name keeps its first position but takes
           					// the later code.
           					LinkedHashMap<String,Integer> citymap=new LinkedHashMap<String, Integer>();
           					for(int j=0;j<cityArray.length();j++){
           					JSONObject jsonObject3=cityArray.getJSONObject(j);       
           					citymap.put(jsonObject3.getString("areaName"),jsonObject3.getInt("areaCode"));
           					areaMap.put(jsonObject3.getString("areaName"), jsonObject3.getInt("areaCode")+"");
           					} 
           					// Checked after each subject: the default entry with code "0" is added
           					// only while no region has been seen yet, and once the map has any
           					// entry this adds nothing.
           					if(areaMap.size()==0){
           						areaMap.put("全国", "0");
           					}
           					subClassEntity.setSubClassCityList(citymap);
           					JSONArray childArray=jsonObject2.optJSONArray("subClass");
           					List<ChapterSubClassEntity> childList=new ArrayList<ChapterSubClassEntity>();
           					for(int k=0;k<childArray.length();k++){
           						ChapterSubClassEntity childEntity=new ChapterSubClassEntity();
           						JSONObject jsonObject3=childArray.getJSONObject(k);
           						childEntity.setSubClassId(jsonObject3.optInt("classId"));
           						childEntity.setSubClassName(jsonObject3.optString("className"));
           						childList.add(childEntity);
           					 }
           					subClassEntity.setChildList(childList);
           					subEntityList.add(subClassEntity);
           					// The first subject sets the initial selection: its first child if it
           					// has children, otherwise itself. The chapter fetch below in this same
           					// run then uses this mSubjectId.
           					if(i==0){
           							if(subEntityList.get(0).getChildList().size()>0){
           								childEntityList=subEntityList.get(0).getChildList();
           								titleStr=childEntityList.get(0).getSubClassName();
           								mSubjectId=childEntityList.get(0).getSubClassId();
           							}else{
           								mSubjectId=subClassEntity.getSubClassId();
           								titleStr=subClassEntity.getSubClassName();

           							}

           					}
           					
                    	   }
                       }
	   			} catch (Exception e) {
					 e.printStackTrace();
				}

			 }
		         //如果有网络的情况
			    if(UniversalMethod.checkNet(context)){
					  
						// Menu clicks remove this cache entry first, so a new selection always
						// skips it.
						String jsonStr = vSharedPreferencesDispose.getLoginData("questionchapter1","questionchapter1"+classId);

						if (jsonStr == null) {
							 jsonStr = getJsonStr();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(jsonStr);
							// isOk and errorMsg are shared fields; errorMsg is what the error path
							// reports when the status is not 1.
							isOk = jsonObject.optInt("S");
                            errorMsg=jsonObject.optString("msg");
							if(isOk==1){
								vSharedPreferencesDispose.setLoginData("questionchapter1","questionchapter1"+classId,jsonStr);
							}
						} catch (JSONException e) {
							 e.printStackTrace();
						}
						//判断是否获取章节数据成功
						if(UniversalMethod.IsConOk(jsonStr)){
							 // getDataFromJsonStr may log in again and refetch, updating isOk, so
							 // isOk is tested only after it returns.
							 getDataFromJsonStr(jsonStr);
							 if(isOk==1){						     
						      // Message what 0 carries the parsed chapters to loadHandler on the
						      // main thread.
						      loadHandler.obtainMessage(0, chapters).sendToTarget();
							 }else{								
								 // Status not 1: the server's message text goes to errorHandler as
								 // what 2 in a bundle.
								 Message message = new Message();
									message.what = 2;
									Bundle bundle = new Bundle();
									bundle.putString("errorMsg", errorMsg);
									message.setData(bundle);
									errorHandler.sendMessage(message);
							}
						}else{
							errorMsg = "网络异常!";
							Message message = new Message();
							message.what = 2;
							Bundle bundle = new Bundle();
							bundle.putString("errorMsg", errorMsg);
							message.setData(bundle);
							errorHandler.sendMessage(message);
                         }
			  }else {
					errorMsg = "网络未连接!";
					Message message = new Message();
					message.what = 2;
					Bundle bundle = new Bundle();
					bundle.putString("errorMsg", errorMsg);
					message.setData(bundle);
					errorHandler.sendMessage(message);
				}
		 }

		
		private String getJsonStr(){
			// Builds "getChapterList/<subject>" with an optional "-<areaCode>" suffix; for example
			// subject 5 with a region whose code is "3" requests "getChapterList/5-3", and with no
			// region "getChapterList/5".
			StringBuffer url = new StringBuffer("http://quiz.example/search/api/chapter/");
			url.append("getChapterList/");
			url.append(mSubjectId);
			if(!mArea.equals("")){
				url.append("-");
				url.append(areaMap.get(mArea));
			}
			HttpClients vhttp=new HttpClients(QuestionChapterActivity.this);
			String reuset = vhttp.doGet(url.toString());
			vhttp.shutDownClient();
			return reuset;
		}
		
		private void getDataFromJsonStr(String jsonStr){
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
										isOk = jsonObject.optInt("S");
										// The message text is URL-decoded before it is compared or
										// shown.
										String msg=URLDecoder.decode(jsonObject.optString("msg"));
										if (isOk == 1) {	
											// On success "List" holds "chapterList", the chapter
											// tree, and "chapterInfo", counts keyed by chapter id.
											JSONObject listJsonObject=jsonObject.getJSONObject("List");
											JSONArray jsonArray = listJsonObject.getJSONArray("chapterList");
											int arrayLength = jsonArray.length();
											for (int i = 0; i < arrayLength; i++) {
												Chapter chapter1 = new Chapter();
												JSONObject jsonObject2 = jsonArray
														.getJSONObject(i);
												chapter1.setChapterID(jsonObject2
																.optInt("chapterId"));
												// Chapter names arrive URL-encoded and are decoded
												// here and for subchapters below.
												chapter1.setChapterName(URLDecoder.decode(jsonObject2.optString("chapterName")));
												chapter1.setExamCount(jsonObject2
														.optInt("examCount"));
												chapter1.setDoneCount(jsonObject2
														.optInt("doneCount"));
												chapter1.setErrCount(jsonObject2
														.optInt("errorCount"));
												JSONArray jsonArray2 = jsonObject2
														.optJSONArray("subChapter");
												List<Chapter> subChapterList = new ArrayList<Chapter>();
												for (int j = 0; j < jsonArray2
														.length(); j++) {
													JSONObject jsonObject3 = jsonArray2
															.getJSONObject(j);
													Chapter chapter2 = new Chapter();
													chapter2.setChapterID(jsonObject3
															.optInt("chapterId"));
													chapter2.setChapterName(URLDecoder.decode(jsonObject3.optString("chapterName")));
													chapter2.setExamCount(jsonObject3
															.optInt("examCount"));
													chapter2.setDoneCount(jsonObject3
															.optInt("doneCount"));
													chapter2.setErrCount(jsonObject3
															.optInt("errorCount"));
													subChapterList.add(chapter2);
												}
												chapter1.setSubChapterList(subChapterList);
												chapters.add(chapter1);
											}
											// The counts in chapterInfo replace the done and error
											// counts read from the chapter list.
											JSONObject infoJsonObject=listJsonObject.getJSONObject("chapterInfo");
											for (Chapter chapter:chapters) {
												//章节自身的统计
												  JSONObject infoObject=infoJsonObject.getJSONObject(String.valueOf(chapter.getChapterID()));
												  // A top-level chapter's totals are its own counts
												  // plus every subchapter's; for example own done 4
												  // with subchapters 2 and 3 gives 9.
												  int allDoneCount=infoObject.getInt("doneCount");
												  int allErrorCount=infoObject.getInt("errorCount");
										         //累加子章节的统计
												  for(Chapter subChapter:chapter.getSubChapterList()){
													   JSONObject subInfoObject=infoJsonObject.getJSONObject(String.valueOf(subChapter.getChapterID()));
													   subChapter.setDoneCount(subInfoObject.getInt("doneCount"));
													   subChapter.setErrCount(subInfoObject.getInt("errorCount"));
													   allDoneCount+=subChapter.getDoneCount();
													   allErrorCount+=subChapter.getErrCount();
												  	}	
												  	chapter.setDoneCount(allDoneCount);
												  	chapter.setErrCount(allErrorCount);
											   }
										} else if (isOk == 0) {
											// A status 0 with the "not logged in" message triggers
											// a new login, then a refetch parsed recursively into
											// the same chapters list.
											if(msg.equals("未登录")){
												 String url="http://quiz.example/search/api/chapter/" 
											                 +"Login?userName="+URLEncoder.encode(userName, "UTF-8")+"&pwd="+userPwd;
												 if(HttpClients.LoginAgain(reLoadHandler,QuestionChapterActivity.this,url)){
													 String jsonStr2=getJsonStr();
													   if(jsonStr2!=null&&jsonStr2!=""){
														   getDataFromJsonStr(jsonStr2);
													   }
												 }else{
													 // If the login fails, the server's message becomes
													 // the reported error.
													 errorMsg = msg;
												 }
											} else{
												errorMsg = msg;
											}
									} else if (isOk == 2) {
										// Status 2 always logs in again and refetches, with no
										// message check.
										String url = "http://quiz.example/search/api/chapter/"
												+ "Login?userName=" + URLEncoder.encode(userName, "UTF-8")
												+ "&pwd=" + userPwd;
										if (HttpClients.LoginAgain(reLoadHandler,QuestionChapterActivity.this,url)) {
											String jsonStr2 = getJsonStr();
											if (jsonStr2 != null && jsonStr2 != "") {
												getDataFromJsonStr(jsonStr2);
											}
										} else {
											errorMsg = msg;
										}
							        }
						
		} catch (Exception e) {
			// Any parse error stops parsing and leaves chapters holding whatever was added before
			// the failure.
			e.printStackTrace();
		}
	}
		}

		
		/**
		 * Created on the main thread, so its messages run there and may touch the dialog and
		 * views.
		 */
		Handler errorHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				   super.handleMessage(msg);
				   vDialog.cancel();
				   errorMsg=msg.getData().getString("errorMsg");
				   // Shows the error text briefly inside the chapter layout.
				   UniversalMethod.showNotify(QuestionChapterActivity.this, R.id.chapterlayout, Toast.LENGTH_SHORT, errorMsg);
			}
		};
		
		@SuppressWarnings("deprecation")
		Handler loadHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {				//进来时加载一次地区
				//关闭进度条
				super.handleMessage(msg);
				vDialog.cancel();
				// chapterList is replaced with the thread's freshly parsed list on every load.
				chapterList=(List<Chapter>)msg.obj;
				// Menu groups are built only once because addInfo appends to groupArray and
				// childArray, and rebuilding would duplicate groups.
				if(threadFlg){
					threadFlg=false;
					//界面加载				
					addInfol();
					// The region group is appended after all subject groups, which is why the
					// click listeners treat the last index as the region group.
					addInfo("地区",areaMap.keySet());
				    qmExListViewAdapter = new QuestionexamSlidingleftAdaper(groupArray,childArray, QuestionChapterActivity.this);
					mExpandableListView.setAdapter(qmExListViewAdapter); 
					qmExListViewAdapter.notifyDataSetChanged();  					
				}
					    // The chapter adapter is rebuilt on every load with the new list and the
					    // login details.
					    mExListViewAdapter=new Question_ChapterExpandableListAdapter(QuestionChapterActivity.this,chapterList, 
									userName, userPwd,nickName,classId,R.id.chapterlayout);
				        exListView.setAdapter(mExListViewAdapter);
				        mExListViewAdapter.notifyDataSetChanged();
				      }
				
			    /**
			     * 侧滑界面数据加载
			     */
				private void addInfol(){
					// Adds one menu group per subject whose children are its child subject names;
					// it also reassigns the shared childEntityList as it goes.
					for (int h = 0; h < subEntityList.size(); h++) {
						subjectchildMap = new LinkedHashMap<String, String>();
						childEntityList = subEntityList.get(h).getChildList();
						String groupName = subEntityList.get(h).getSubClassName();
						for (int n = 0; n < childEntityList.size(); n++) {
							int childId = childEntityList.get(n).getSubClassId();
							// Child names are map keys, so two children with the same name appear
							// only once in the menu.
							subjectchildMap.put(childEntityList.get(n).getSubClassName(),childId + "");
						}
						addInfo(groupName, subjectchildMap.keySet());
					}
				}
				
				// Appends a group title and copies the child labels into a list, keeping the
				// iteration order of the given set.
				private void addInfo(String group, Set<String> childs) {
					//添加分组及其子项数据
					 groupArray.add(group);
					 Iterator<String> it = childs.iterator();
					 List<String> childItem = new ArrayList<String>();
					 while (it.hasNext()) {
					  childItem.add(it.next());
					 }
					 childArray.add(childItem);
			    }
			
            
		};
		/**
		 * A handler with no message handling, passed to HttpClients.LoginAgain during a new login.
		 */
		Handler reLoadHandler=new Handler(){};
		
		/**
		 * 初始化title
		 */
	    private void findViewById(){
			textare = (TextView) findViewById(R.id.exam_chapter_type);
			textobject = (TextView) findViewById(R.id.exam_chapter_object);
			// Restores the region and subject titles saved for this class by the click listeners.
			if(vSharedPreferencesDispose.getLoginData("textare", "textare"+classId)!=null){
			textare.setText(vSharedPreferencesDispose.getLoginData("textare", "textare"+classId));
			}
			if(vSharedPreferencesDispose.getLoginData("textobject", "textobject"+classId)!=null){
			textobject.setText(vSharedPreferencesDispose.getLoginData("textobject", "textobject"+classId));
			}
			textclass = (TextView) findViewById(R.id.exam_chapter_class);
			linearview = (LinearLayout) findViewById(R.id.exam_chapter_ll);
			question_chapter_lookRecordView=(ImageView) findViewById(R.id.question_chapter_lookRecordView);
			exListView=(ExpandableListView) findViewById(R.id.question_chapter_ExpandableList);
		    // The menu list lives in the sliding menu's layout, so it is looked up through
		    // menu.getMenu().
		    mExpandableListView = (ExpandableListView) menu.getMenu().findViewById(R.id.expandablechapterlview);
		    exListView.setGroupIndicator(null);//去掉向下箭头背景
			mExpandableListView.setGroupIndicator(null);//去掉向下箭头背景
		/**
		 * 跳转到侧边栏
		 */
		 linearview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Tapping the title bar opens the sliding menu.
					menu.showMenu();
				}
			});
		/**
		 * 返回按钮
		 */
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				QuestionChapterActivity.this.finish();
				overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			}
		});

	}
		
		/**
		 * 初始化滑动菜单
		 * @class initSlidingMenu
		 */
		private void initSlidingMenu(){
			// 设置抽屉主体
			menu = new SlidingMenu(this);
			// 选择菜单模式
			menu.setMode(SlidingMenu.LEFT);
			// 设置触摸屏幕的模式
			 menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			// 抽屉和内容显示区域交界处的阴影效果
			menu.setShadowWidthRes(R.dimen.shadow_width);
			menu.setShadowDrawable(R.drawable.slidingmenu_shadow);

			// 设置抽屉的偏移量
			menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			// 设置抽屉渐入渐出效果。
			menu.setFadeDegree(0.35f);
			// 把SlidingMenu加入到Activity中 绑定侧滑栏
			menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			menu.setMode(SlidingMenu.LEFT);
			menu.setMenu(R.layout.slidingmenu_chapter_examleft);
			//获取屏幕的宽度来设置侧滑栏的宽度
			WindowManager wManager=(WindowManager)getSystemService(WINDOW_SERVICE);
			@SuppressWarnings("deprecation")
			long screenWidth=wManager.getDefaultDisplay().getWidth();
			// The menu width is 60% of the screen width; for example a 1080-pixel screen gives 648
			// pixels.
			menu.setBehindWidth((int) (screenWidth*0.6));
		}




}
