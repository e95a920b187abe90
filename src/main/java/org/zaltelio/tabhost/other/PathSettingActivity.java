package org.zaltelio.tabhost.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.zaltelio.dao.DaoVideo;
import org.zaltelio.networkschool.R;
import org.zaltelio.util.ConectURL;
import org.zaltelio.util.SharedPreferencesDispose;
import org.zaltelio.util.UniversalMethod;

/**
 * 下载路径设置: browses the folders of the external storage, makes a new folder (NewFolderActivity
 * returns result code 7 with its name in "newFile") and makes the browsed folder the download
 * folder. The finished downloads move along, since their rows take the new folder as well.
 */
public class PathSettingActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final int REQUEST_NEW_FOLDER = 1;
	TextView textViewPath, textViewBrowse;
	ListView vListView;
	/** 存储卡根目录, the top the browsing goes to */
	File root;
	/** 正在浏览的文件夹 */
	File current;
	ArrayList<File> folders = new ArrayList<File>();
	/** true when the first row goes up a folder */
	boolean hasParent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_setting);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.otherAct_creat).setOnClickListener(this);
		findViewById(R.id.otherAct_save).setOnClickListener(this);
		textViewPath = (TextView) findViewById(R.id.otherAct_textView_lujing);
		textViewBrowse = (TextView) findViewById(R.id.otherAct_textView_lj);
		vListView = (ListView) findViewById(R.id.list_path);
		vListView.setOnItemClickListener(this);
		root = Environment.getExternalStorageDirectory();
		File download = new File(ConectURL.fileVideos());
		current = download.isDirectory() ? download : root;
		showFolder();
	}

	/** Lists the sub folders of the browsed folder, sorted by name. */
	private void showFolder() {
		textViewPath.setText("当前下载路径：" + ConectURL.fileVideos());
		textViewBrowse.setText(current.getPath());
		folders.clear();
		File[] files = current.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory()) {
					folders.add(file);
				}
			}
		}
		ArrayList<String> names = new ArrayList<String>();
		hasParent = !current.equals(root) && current.getParentFile() != null;
		if (hasParent) {
			names.add("返回上一级");
		}
		for (File folder : folders) {
			names.add(folder.getName());
		}
		vListView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_path_setting,
				R.id.listPath_textView_name, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (hasParent && position == 0) {
			current = current.getParentFile();
		} else {
			current = folders.get(hasParent ? position - 1 : position);
		}
		showFolder();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		case R.id.otherAct_creat:// 新建文件夹
			startActivityForResult(new Intent(this, NewFolderActivity.class), REQUEST_NEW_FOLDER);
			break;
		case R.id.otherAct_save:// 设为下载路径
			savePath(current.getPath() + "/");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_NEW_FOLDER && resultCode == 7 && data != null) {
			File folder = new File(current, data.getStringExtra("newFile"));
			if (folder.exists()) {
				Toast.makeText(this, "文件夹已存在", Toast.LENGTH_SHORT).show();
			} else if (folder.mkdirs()) {
				showFolder();
			} else {
				Toast.makeText(this, "新建文件夹失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Makes path (with a trailing separator) the download folder: ConectURL.fileVideos() reads it
	 * from the prefs, and the user's video_table rows take it, so the finished files move there.
	 */
	private void savePath(String path) {
		DaoVideo vDaoVideo = new DaoVideo(this);
		ArrayList<HashMap<String, Object>> rows = vDaoVideo.queryDownListByUserName(
				UniversalMethod.getUserName(), "1");
		for (HashMap<String, Object> row : rows) {
			String name = String.valueOf(row.get("DownVideoName"));
			File file = new File(String.valueOf(row.get("DownPath")) + name);
			File moved = new File(path + name);
			if (file.exists() && !file.equals(moved)) {
				file.renameTo(moved);
			}
		}
		vDaoVideo.updateDownloadPath(path);
		new SharedPreferencesDispose(this).setLoginData(ConectURL.PF_DOWNLOAD_PATH,
				ConectURL.PF_DOWNLOAD_PATH_KEY, path);
		showFolder();
		Toast.makeText(this, "下载路径已设置", Toast.LENGTH_SHORT).show();
	}
}
