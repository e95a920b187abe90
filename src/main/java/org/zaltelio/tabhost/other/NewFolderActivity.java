/*
 * Asks for a new folder name in a screen without a title bar. OK checks that the text is non-empty
 * and returns it to the caller as the "newFile" extra with result code 7. Cancel, or any touch
 * that no view consumes, closes the screen without setting a result.
 */
package org.zaltelio.tabhost.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import org.zaltelio.networkschool.R;

/**
 * @Description:新建文件夹
 *
 */

public class NewFolderActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.otheract_creat_edit);
		findViewById(R.id.button1_sure).setOnClickListener(this);
		findViewById(R.id.button2_cancel).setOnClickListener(this);
		vEditText = (EditText) findViewById(R.id.editText1);
		// Moves the cursor after any prefilled text.
		vEditText.setSelection(vEditText.length());// 光标置于文本末尾

	}

	EditText vEditText;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1_sure:
			if (CheckIng()) {
				Intent intent = new Intent();
				intent.putExtra("newFile", vEditText.getText().toString());
				// The caller must check for result code 7 in onActivityResult to read the name.
				setResult(7, intent);
				this.finish();
			}
			break;
		case R.id.button2_cancel:
			this.finish();
			break;
		}
	}

	private Boolean CheckIng() {
		Boolean isVar = true;
		// Clears any earlier error first, so the error shows again only if the current text is
		// still empty.
		vEditText.setError(null, null);
		String file = vEditText.getText().toString();
		if (TextUtils.isEmpty(file)) {
			vEditText.setError("文件名不能为空");
			vEditText.requestFocus();
			isVar = false;
		}
		return isVar;
	}

	// 触摸事件
	public boolean onTouchEvent(MotionEvent event) {

		// Activity.onTouchEvent gets only touches that no view in the window consumed, and any
		// such touch closes this screen.
		this.finish();
		return super.onTouchEvent(event);
	}
}
