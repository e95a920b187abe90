/*
 * Loads the user's exam categories from the server on a background thread, parses the JSON into an
 * ordered map of category name to exam entries, and shows them in an ExpandableListView where only
 * one group stays open. LoadingThread does the network call and parsing, fills isOk, errorMsg and
 * examMap, and then posts loadMsg or errMsg to handler. That handler runs on the main thread and
 * builds the adapter there. The adapter reports back through adapterHandler, and a success sets
 * changed. When changed is set, leaving the screen sends the "myexambroadcast" broadcast and also
 * finishes QuestionMyExamActivity.
 */
package org.zaltelio.tabhost.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.Adapter.MyExamListviewAdapter;
import org.zaltelio.tabhost.question.entity.MyExamEntity;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionMySelectActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Built by getExamList. At position 0 it holds the entries with addExam true from every
	 * category except the first; at any other position it is that category's own list from
	 * examMap.
	 */
	private List<MyExamEntity> examList;
	private List<String> fatherStr;
	/**
	 * LinkedHashMap keeps the server's category order, so group index i lines up with leftItems[i]
	 * and fatherStr.get(i). The background thread writes it, and the main thread reads it only
	 * after loadMsg arrives.
	 */
	private LinkedHashMap<String, List<MyExamEntity>> examMap;
	private ExpandableListView mExpandableListView;
	private String userName;
	private String userPwd;
	private String nickName;
	private MyExamListviewAdapter adapter;
	/**
	 * Holds the "S" status of the last response. 1 posts loadMsg and 0 posts errMsg; any other
	 * value posts nothing, so the dialog stays up.
	 */
	private int isOk;
	private String errorMsg;
	private Handler handler;
	private LoadingThread loadingThread;
	private ProgressDialog vDialog;
	/**
	 * These final fields have constant initializers, which makes them compile-time constants that
	 * can serve as the case labels in handler.
	 */
	private final int errMsg = 0;
	private final int loadMsg = 1;
	private String[] leftItems; // 各分类名称
	private int leftSelectedPosition = 0; // 选中菜单的index

	/**
	 * Set only by adapterHandler when the adapter reports state 1; it decides whether leaving this
	 * screen broadcasts.
	 */
	private boolean changed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myexam_examlayout);
		userName = this.getIntent().getStringExtra("userName");
		userPwd = this.getIntent().getStringExtra("userPwd");
		nickName = this.getIntent().getStringExtra("nickName");
		examMap = new LinkedHashMap<String, List<MyExamEntity>>();
		vDialog = new ProgressDialog(this);
		// Shown before the thread starts; each branch of handler cancels it.
		vDialog.show();
		// Created on the main thread, so it binds to the main looper and handleMessage may touch
		// views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case errMsg:
						vDialog.cancel();
						UniversalMethod
								.showNotify(QuestionMySelectActivity.this,
										R.id.selectlayout, Toast.LENGTH_SHORT, msg.getData()
												.getString("errorMsg"));
						break;
					case loadMsg:
						vDialog.cancel();
						// leftSelectedPosition is still 0 here, so this builds the merged list of
						// added exams.
						getExamList();
						fatherStr = new ArrayList<String>();
						// Sized to the category count and filled in the map's iteration order.
						leftItems = new String[examMap.size()];
						int i = 0;
						for (String str : examMap.keySet()) {
							leftSelectedPosition = i;
							getExamList();
							leftItems[i] = str;
							fatherStr.add(str);
							i++;
						}
						mExpandableListView = (ExpandableListView) findViewById(R.id.expandableListView1);
						adapter = new MyExamListviewAdapter(userName, userPwd,
								QuestionMySelectActivity.this, fatherStr,
								examMap, leftItems, adapterHandler);
						mExpandableListView
								.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
									@Override
									public void onGroupExpand(int groupPosition) {
										for (int i = 0; i < adapter
												.getGroupCount(); i++) {
											if (i != groupPosition
													&& mExpandableListView
															.isGroupExpanded(i))
												mExpandableListView
														.collapseGroup(i);
										}
									}
								});
						mExpandableListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						break;
					default:
						vDialog.cancel();
				}
			}
		};
		// Started only after handler is assigned, because run() posts to it.
		loadingThread = new LoadingThread(this);
		loadingThread.start();
		findViewById(R.id.button_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_back:
				// With changed set, the broadcast goes out and the earlier QuestionMyExamActivity,
				// reached through its static context, is finished together with this one.
				if (changed) {
					final Intent intent = new Intent();
					intent.setAction("myexambroadcast");
					sendBroadcast(intent);
					QuestionMyExamActivity.context.finish();
					this.finish();
				} else {
					this.finish();
				}
				overridePendingTransition(R.anim.slide_up_in,
						R.anim.slide_down_out);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means holding the back key acts only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (changed) {
				final Intent intent = new Intent();
				intent.setAction("myexambroadcast");
				sendBroadcast(intent);
				QuestionMyExamActivity.context.finish();
				this.finish();
			} else {
				this.finish();
			}
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		return false;
	}

	/**
	 * Builds the GET URL with the user name UTF-8 URL-encoded and the password appended as given.
	 * If encoding throws, Url stays null. The client is shut down after each request.
	 */
	private String getJsonStrFromNet() {
		String Url = null;
		try {
			Url = "http://school.example/search/UserCenter/play/shoujiapp/tag.ashx?act=label&UserName="
					+ URLEncoder.encode(userName, "UTF-8")+"&PassWord="+userPwd;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpClients vHttpClients = new HttpClients(this);
		String result = vHttpClients.doGet(Url);
		vHttpClients.shutDownClient();
		return result;
	}

	/**
	 * 从json提取数据
	 */
	private void getDataFromJsonStr(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// msg is decoded and kept in errorMsg on every response, whatever the status. The
			// one-argument URLDecoder.decode uses the platform default charset.
			isOk = jsonObject.optInt("S");
			errorMsg = URLDecoder.decode(jsonObject.optString("msg"));
			if (isOk == 1) {
				JSONArray jsonArray = jsonObject.optJSONArray("ExamList");
				// Each ExamList element becomes one map entry keyed by KindName. A repeated
				// KindName replaces the earlier list but keeps that key's first position in the
				// LinkedHashMap.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					String KindName = URLDecoder.decode(jsonObject2
							.optString("KindName"));
					List<MyExamEntity> myExamList = new ArrayList<MyExamEntity>();
					JSONArray jsonArray2 = jsonObject2.optJSONArray("ItemList");
					for (int j = 0; j < jsonArray2.length(); j++) {
						JSONObject jsonObject3 = jsonArray2.getJSONObject(j);
						MyExamEntity examEntity = new MyExamEntity();
						examEntity.setId(jsonObject3.optInt("ClassID"));
						examEntity.setName(URLDecoder.decode(jsonObject3
								.optString("ClassCname")));
						// optInt returns 0 when the field is missing, so only an explicit 1 marks
						// the exam as added.
						if (jsonObject3.optInt("IsAddExma") == 1) {
							examEntity.setAddExam(true);
						} else {
							examEntity.setAddExam(false);
						}
						examEntity.setImgUrl(URLDecoder.decode(jsonObject3
								.optString("Images")));
						myExamList.add(examEntity);
					}
					examMap.put(KindName, myExamList);
				}
			}
		} catch (Exception e) {
			System.out.print(e.getMessage());
		}
	}

	private void getExamList() {
		if (leftSelectedPosition == 0) {
			boolean firstNotify = false;
			examList = new ArrayList<MyExamEntity>();
			// Values come in insertion order, and firstNotify drops the first category. Example:
			// categories A, B and C, where B has two added exams and C has one, give examList
			// three entries and none from A.
			for (List<MyExamEntity> list : examMap.values()) {
				if (!firstNotify) {
					firstNotify = true;
				} else {// 跳过第一个分组
					for (MyExamEntity exam : list) {
						if (exam.isAddExam()) {
							examList.add(exam);

						}
					}
				}


			}
			return;
		}

		// Returns the map's own list, not a copy.
		examList = examMap.get(leftItems[leftSelectedPosition]);

	}


	/**
	 * Its context is used only for the network-availability check.
	 */
	private class LoadingThread extends Thread {
		private Context context;

		public LoadingThread(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			super.run();
			// Every failure path sends errMsg with a message: one for no connection, one for a bad
			// response, and the server's msg when the status is 0.
			if (UniversalMethod.checkNet(context)) {
				String jsonStr = getJsonStrFromNet();
				if (UniversalMethod.IsConOk(jsonStr)) {
					getDataFromJsonStr(jsonStr);
					if (isOk == 1) {
						Message message = new Message();
						message.what = loadMsg;
						handler.sendMessage(message);
					} else if (isOk == 0) {
						Message message = new Message();
						message.what = errMsg;
						Bundle bundle = new Bundle();
						bundle.putString("errorMsg", errorMsg);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					message.what = errMsg;
					Bundle bundle = new Bundle();
					bundle.putString("errorMsg", "网络异常!");
					message.setData(bundle);
					handler.sendMessage(message);
				}
			} else {
				Message message = new Message();
				message.what = errMsg;
				Bundle bundle = new Bundle();
				bundle.putString("errorMsg", "网络未连接!");
				message.setData(bundle);
				handler.sendMessage(message);

			}

		}

	}


	/**
	 * This field initializer runs while the activity is constructed on the main thread, so it
	 * binds to the main looper. The adapter sends "state" and "info" in the Bundle: state 1
	 * refreshes the list and marks changed, and any other state shows info.
	 */
	Handler adapterHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int state = msg.getData().getInt("state");
			String msgInfo = msg.getData().getString("info");

			if (state == 1) {
				adapter.notifyDataSetChanged();
				changed = true;
			} else {
				UniversalMethod.showNotify(QuestionMySelectActivity.this,
						R.id.selectlayout, Toast.LENGTH_SHORT, msgInfo);

			}

		}

	};

}
