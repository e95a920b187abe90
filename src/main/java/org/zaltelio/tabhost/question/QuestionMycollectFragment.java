/*
 * Lists favourite-question counts grouped by course class for one favourites category, chosen by
 * the "arg" (selectedIndex) and "val" (favId) arguments. LoadingThead fetches JSON and fills
 * courseClasses, then posts to loadDataHandler to set the adapter or to errorHandler to show a
 * notice. Status 2 starts a re-login through HttpClients.NetLoginAgain with reLoadHandler, and a
 * result of "1" for mode 1 runs the load again. Tapping a row opens QuestionDoExamActivity in look
 * mode with that class, its count, and a favourite type and ID derived from selectedIndex in the
 * same way as the request URL.
 */
package org.zaltelio.tabhost.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.zaltelio.login.UserInfo;
import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.Adapter.Question_collectListAdapter;
import org.zaltelio.tabhost.question.entity.CourseClass;
import org.zaltelio.tabhost.question.modelExam.QuestionDoExamActivity;
import org.zaltelio.util.HttpClients;
import org.zaltelio.util.UniversalMethod;
import org.zaltelio.view.ProgressDialog;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionMycollectFragment extends Fragment {
	/**
	 * Shared by the loading thread, the handlers and the adapter. It is cleared at the start of
	 * each load, and the adapter receives this same list.
	 */
	private List<CourseClass> courseClasses = new ArrayList<CourseClass>();
	private View view;
	private ListView question_ListView;
	private String errorMsg;
	private int isOk;
	private ProgressDialog vDialog;
	/**
	 * 2 selects favourite type 2 and every other value selects type 1. Values above 2 also send
	 * favId as userFavId; for example, 3 gives favTypeId=1 plus userFavId.
	 */
	private int selectedIndex;
	/**
	 * When selectedIndex is above 2, a row click parses this with Integer.parseInt, so it must
	 * then be numeric.
	 */
	private String favId; // 收藏夹ID

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused across onCreateView calls.
		if (view == null) {
			view = inflater.inflate(R.layout.question_collect_layout, container, false);
		}
        vDialog = new ProgressDialog(getActivity());
        Bundle bundle = getArguments();
        // Requires getArguments() to be non-null.
        selectedIndex = bundle.getInt("arg");
        favId = bundle.getString("val");
        // A view may have only one parent, so the reused view is detached before it is returned;
        // adding a view that still has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

		question_ListView = (ListView) view.findViewById(R.id.question_record_ListView);
        question_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), QuestionDoExamActivity.class);
                intent.putExtra("userName", UserInfo.getUserName());
                intent.putExtra("userPwd", UserInfo.getPassWord());
                intent.putExtra("nickName", UserInfo.getNickName());
                // 获取课程ID
                intent.putExtra("classId", courseClasses.get(position).classId);
                // 获取课程名字
                intent.putExtra("className", courseClasses.get(position).className);
                // 从做题记录进入
                intent.putExtra("doExamType", "doRecordExam");
                // 从做题记录进入的模式
                intent.putExtra("doModeType", "lookExam");
                // 进入方式
                intent.putExtra("entryType", "listEntry");
                // 收藏数量
                intent.putExtra("examCount", courseClasses.get(position).recordNum);
                // Mirrors the favTypeId and userFavId choice in getJsonStrFromNet, so the opened
                // screen matches the list shown.
                if (selectedIndex==2) {
                    intent.putExtra("favTypeId",2);
                }else {
                    intent.putExtra("favTypeId",1);
                }
                if(selectedIndex > 2){
                    intent.putExtra("userFavId", Integer.parseInt(favId));
                }else{
                    intent.putExtra("userFavId", 0);
                }
                startActivity(intent);
            }

        });
        // Every path of the thread ends in loadDataHandler or errorHandler, and both cancel this
        // dialog.
        vDialog.show();
        LoadingThead loadingThread=new LoadingThead(getActivity());
		loadingThread.start();
		return view;
	}

    /**
     * The message carries "mode" and "result" in its Bundle. "1" with mode 1 starts a fresh load;
     * any other result shows a re-login notice through errorHandler.
     */
    Handler reLoadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int mode=msg.getData().getInt("mode");
            String result=msg.getData().getString("result");
            if(result.equals("1")){
                switch (mode) {
                    case 1:
                        new LoadingThead(getActivity()).start();
                        break;

                    default:
                        break;
                }
            }else{
                errorMsg="请重新登录.";
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errorMsg", errorMsg);
                message.setData(bundle);
                errorHandler.sendMessage(message);
            }


        }

    };

    class LoadingThead extends Thread {
        private Context context;
        public LoadingThead(Context context) {
            this.context = context;
        }
        @Override
        public void run() {
            super.run();
            // Clearing first keeps a reload from appending duplicate rows.
            courseClasses.clear();
            if (UniversalMethod.checkNet(context)) {
                String jsonStr = getJsonStrFromNet();
                if (UniversalMethod.IsConOk(jsonStr)) {
                    getDataFromJsonStr(jsonStr);
                    // Any status other than 1, including the re-login status 2, posts errorMsg to
                    // errorHandler.
                    if (isOk == 1) {// 从json提取出数据
                        Message message = new Message();
                        message.obj = courseClasses;
                        loadDataHandler.sendMessage(message);
                    } else {// 失败
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("errorMsg", errorMsg);
                        message.setData(bundle);
                        errorHandler.sendMessage(message);
                    }
                } else {// 连接异常，获取数据失败
                    errorMsg = "网络异常!";
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMsg", errorMsg);
                    message.setData(bundle);
                    errorHandler.sendMessage(message);
                }
            } else {// 网络未连接
                errorMsg = "网络未连接!";
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errorMsg", errorMsg);
                message.setData(bundle);
                errorHandler.sendMessage(message);
            }
        }
    }

    /**
     * Builds a new adapter over courseClasses on each successful load.
     */
    Handler loadDataHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            vDialog.cancel();
            Question_collectListAdapter classAdapter=new Question_collectListAdapter(courseClasses,getActivity());
            question_ListView.setAdapter(classAdapter);
        }

    };

    /**
     * Cancels the dialog and shows the message from the Bundle in the mycolllayout area.
     */
    Handler errorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            vDialog.cancel();
            errorMsg = msg.getData().getString("errorMsg");
            UniversalMethod.showNotify(getActivity(), R.id.mycolllayout, Toast.LENGTH_SHORT, errorMsg);
        }

    };
    /**
     * 获取json数据
     *
     * @return
     */
    private String getJsonStrFromNet() {
        // 拼接url

        StringBuffer urlStr = new StringBuffer("http://school.example/search/api/chapter/");
        // Example query strings: selectedIndex 0 gives getFavInfo?favTypeId=1, and selectedIndex 4
        // with favId "17" gives getFavInfo?favTypeId=1&userFavId=17.
        urlStr.append("getFavInfo");
        urlStr.append("?favTypeId=");
        if (selectedIndex==2) {
            urlStr.append("2");
        }else {
            urlStr.append("1");
        }
        if(selectedIndex > 2){
            urlStr.append("&userFavId=");
            urlStr.append(favId);
        }

        // A new client is made for each request and shut down after the GET returns.
        HttpClients vhttp = new HttpClients(getActivity());
        String reust = vhttp.doGet(urlStr.toString());
        vhttp.shutDownClient();
        return reust;
    }
    /**
     * 从json提取数据
     */
    private void getDataFromJsonStr(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // "S" is the status: 1 carries the list, 2 asks for a re-login, and other values carry
            // an error in msg.
            isOk = jsonObject.optInt("S");
            String msg = URLDecoder.decode(jsonObject.optString("msg"));
            if (isOk == 1) {
                // Each List element becomes one CourseClass. favCount becomes recordNum, which a
                // row click passes on as examCount.
                JSONArray jsonArray = jsonObject.optJSONArray("List");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    CourseClass course = new CourseClass();
                    course.classId = jsonObject2.optInt("classId");
                    course.className = URLDecoder.decode(jsonObject2
                            .optString("className"));

                    course.recordNum = jsonObject2.optInt("favCount");
                    courseClasses.add(course);
                }
            } else if(isOk==2) {
                // The re-login request sends the URL-encoded user name; NetLoginAgain is given
                // reLoadHandler and mode 1, so a successful login reruns this load.
                String strUrl="http://school.example/search/api/chapter/Login?userName="+URLEncoder.encode(UserInfo.getUserName(), "UTF-8")+"&pwd="+UserInfo.getPassWord();
                HttpClients.NetLoginAgain(strUrl, reLoadHandler, 1, getActivity());
            }else {
                // The decoded msg becomes the text that errorHandler shows.
                errorMsg=msg;
            }
        } catch (Exception e) {
            // Exceptions are only printed; rows already added to courseClasses stay.
            e.printStackTrace();
        }
    }

}
