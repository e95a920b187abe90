/*
 * Feeds an ExpandableListView on the "my exams" page. Group rows show the strings in fatherStr,
 * and each group's child rows come from examMap, looked up by the key leftItems[groupPosition], so
 * both arrays must line up by index. A child row shows an exam's name, an optional image and an
 * add label. Tapping the label on an exam not yet added starts an AddDeleteThread, which sends the
 * add request, checks the JSON reply, marks every copy of that exam in examMap as added, and posts
 * a state/info Bundle to the handler.
 */
package org.zaltelio.tabhost.question.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.entity.MyExamEntity;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.PhotoDispose;
import org.zaltelio.util.UniversalMethod;
import org.json.JSONException;
import org.json.JSONObject;

//我的考试   页面的自定义适配器 MyExamListviewAdapter
//提供 ExpandableListView 的group 和child 的显示
public class MyExamListviewAdapter extends BaseExpandableListAdapter {
	private int[] imagId = new int[] { R.drawable.myexam_rm,
			R.drawable.myexam_zg, R.drawable.myexam_wy, R.drawable.myexam_kj,
			R.drawable.myexam_jz, R.drawable.myexam_wm, R.drawable.myexam_yy,
			R.drawable.myexam_xl, R.drawable.myexam_it, R.drawable.myexam_gwy,
			R.drawable.myexam_gwy };
	private List<String> fatherStr = new ArrayList<String>();
	private LinkedHashMap<String, List<MyExamEntity>> examMap;
	private Context context;

	private String[] leftItems;
	
 	private String userName;
 	private String userPwd;
 	
 	/**
 	 * Receives one Message per add attempt: state 1 with a success text, state 2 when the server
 	 * reports failure, or state 0 with a network text.
 	 */
 	private Handler handler; //向"我的考试`"页面复杂处理添加状态显示	
 	private final int ACTION_ADD=1;//动作参数，添加
	
	/**
	 * The adapter keeps the passed list and map rather than copies, so later changes to them show
	 * up the next time rows are bound.
	 */
	public MyExamListviewAdapter(String userName,String userPwd,Context context,List<String> fatherStr,LinkedHashMap<String, List<MyExamEntity>> examMap,String[] leftItems,Handler handler) {
		this.fatherStr = fatherStr;
		this.examMap = examMap;
		this.context = context;
		this.leftItems = leftItems;
		
		this.userName=userName;
		this.userPwd=userPwd;
		this.handler=handler;
		
		
	}
	
	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Assumes a list exists for this key; getChildrenCount reports 0 for a missing key, so no
		// child position is requested then.
		return examMap.get(leftItems[groupPosition]).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child gets the same id, which is allowed only because hasStableIds returns false.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ListViewHolder listViewHolder;
		// A recycled view without a holder tag is inflated again instead of being cast, which
		// avoids a null holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myexam_childitem, null);
			listViewHolder = new ListViewHolder();
			listViewHolder.textView = (TextView) convertView.findViewById(R.id.myexam_childitem_textview1);
			listViewHolder.image = (ImageView)convertView.findViewById(R.id.myexam_childitem_image1);
			listViewHolder.textView2 = (TextView)convertView.findViewById(R.id.myexam_childitem_textview2);
			
			convertView.setTag(listViewHolder);
		} else {
			listViewHolder = (ListViewHolder) convertView.getTag();
		}
		
		final MyExamEntity entity = examMap.get(leftItems[groupPosition]).get(childPosition);
		
		
		listViewHolder.textView.setText(entity.getName());
		// The PhotoDispose instance is not kept; it is given the ImageView to fill, and an empty
		// URL skips loading.
		if (!entity.getImgUrl().equals("")) {
			new PhotoDispose(context, entity.getImgUrl(), listViewHolder.image);
		}
		
		//判断本地是否已添加该项考试
		if (entity.isAddExam()) {
			listViewHolder.textView2.setText("  已添加  ");
		} else {
			listViewHolder.textView2.setText("  添    加  ");
		}
		
		//为每个小图标添加点击事件，其实为添加考试的功能
		listViewHolder.textView2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The flag is read at click time, so after a successful add has set it, a further
				// tap sends no second request.
				if(!entity.isAddExam()){
					MyExamListviewAdapter.AddDeleteThread thread=new MyExamListviewAdapter.AddDeleteThread(context, ACTION_ADD, entity);
					thread.start();
				}
			}
		});
		
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose key is missing from examMap shows no children instead of failing.
		return examMap.get(leftItems[groupPosition]) != null ? examMap.get(leftItems[groupPosition]).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return fatherStr.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return fatherStr != null ? fatherStr.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myexam_leftitem, null);
			holder = new GroupHolder();
			holder.title = (TextView) convertView.findViewById(R.id.myexam_leftitem_textView1);
			holder.imgun = (ImageView) convertView.findViewById(R.id.question_selection_item_unfoldImg);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder)convertView.getTag();
		}
		// The arrow icon follows the expanded state on each bind, so recycled group views never
		// keep a stale arrow.
		if (isExpanded) {
			holder.imgun.setImageResource(R.drawable.tk_list_unfold_check);
		} else {
			holder.imgun.setImageResource(R.drawable.tk_list_unfold);
		}
		holder.title.setText(fatherStr.get(groupPosition));
		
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
		TextView textView;
		ImageView image;

		TextView textView2;
	}
	
	class GroupHolder {
		TextView title;
		ImageView imgun;
	}
	
	//---------------编程单元------------------------
	//来自网络的处理：添加考试
	private String getJsonStrFromNet(int action,int classId){
		// Only action 1 builds a request; any other action returns null without a network call.
		// The user name is URL-encoded as UTF-8, while the other parameters are appended as they
		// are.
		String jsonstr= null;
		String url=null;
		switch(action){
		case 1://添加考试
			try {
				url="http://wx.example/search/UserCenter/play/shoujiapp/tag.ashx?act=Add&UserName="+URLEncoder.encode(userName, "UTF-8")+"&PassWord="+userPwd+"&ClassID="+classId;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HttpClients httpClients1= new HttpClients(context);
			jsonstr=httpClients1.doGet(url);//Json串
			// A new client is created and shut down for each request, so no connection outlives
			// one call.
			httpClients1.shutDownClient();
			break;
		}
		return jsonstr;
	}
	
	//判断返回json串的状态值
	private boolean IsActionSuccess(String value){
		try {
			JSONObject json=new JSONObject(value);
			if(json.optInt("S")==1)
				return true;
			else
				return false;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	

	//更新examMap
	private void refreshExamMap(MyExamEntity temp_entity){
		// One exam can appear under several groups as separate objects. For example, if id 7 is
		// listed under groups A and B, both entries become added after one successful add. The
		// passed entity already carries the new flag, so it skips itself through the inequality
		// test.
		for(List<MyExamEntity> list :examMap.values()){
			for(MyExamEntity entity:list){
				if(temp_entity.getId()==entity.getId()&&temp_entity.isAddExam()!=entity.isAddExam()){
					entity.setAddExam(temp_entity.isAddExam());
					// Leaves only the inner loop, so each group list updates at most one matching
					// entry.
					break;
				}
			}
		}
	}
	
	
	
	
	//----------------线程 处理-----------------------------------------
	//-----------考试 添加的线程---------------
	 private class AddDeleteThread extends Thread{
		private Context context;
		private int action;
		private MyExamEntity entity;
		 
		 public AddDeleteThread(Context context,int action,MyExamEntity entity){
			 super();
			 this.context=context;
			 this.action=action;
			 this.entity=entity;
		 }

		@Override
		public void run() {
			// Does nothing here because the thread was created without a Runnable.
			super.run();
			if (UniversalMethod.checkNet(context)) {
				String jsonStr=getJsonStrFromNet(action,entity.getId());
				// A reply that UniversalMethod.IsConOk rejects is reported as state 0, the same
				// state as no connection.
				if(UniversalMethod.IsConOk(jsonStr)){
					if(IsActionSuccess(jsonStr)){//添加成功
						String info=null;
						// For any action other than ACTION_ADD, info stays null and is still sent
						// with state 1.
						if(action==ACTION_ADD){
							entity.setAddExam(true);
							refreshExamMap(entity);
							info="添加成功！";
						}
						Message msg=new Message();
						Bundle b=new Bundle();
						b.putInt("state", 1);
						b.putString("info", info);
						msg.setData(b);
						handler.sendMessage(msg);
					}else{//添加失败
						String info=null;
						if(action==ACTION_ADD){
							info="添加失败！";
						}
						Message msg=new Message();
						Bundle b=new Bundle();
						b.putInt("state", 2);
						b.putString("info", info);
						msg.setData(b);
						handler.sendMessage(msg);
					}
				}else
				{//网络异常造成操作失败
					Message msg=new Message();
					Bundle b=new Bundle();
					b.putInt("state", 0);//0：网络异常
					b.putString("info", "网络异常!");
					msg.setData(b);
					handler.sendMessage(msg);
				}
			}else//网络未连接
			{
				Message msg=new Message();
				Bundle b=new Bundle();
				b.putInt("state", 0);//0：网络未连接
				b.putString("info", "网络未连接!");
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}
		 
		 
	 }
	
	
}
