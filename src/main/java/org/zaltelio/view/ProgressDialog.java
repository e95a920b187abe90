/*
 * Builds a small dialog with no title, showing a spinner and a loading label on a dark rounded
 * panel over a transparent window; touching outside does not close it.
 */
package org.zaltelio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的小对话框:转圈和"加载中..."。显示期间挡住界面操作,点对话框外面不会关闭。
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Sizes are given in dp and turned into pixels by the screen density, so at density 2 the
		// 16 dp padding becomes 32 px.
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		// The alpha byte 0xDD leaves the grey panel slightly see-through.
		background.setColor(0xDD333333);
		background.setCornerRadius(8 * density);
		layout.setBackground(background);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar, new LinearLayout.LayoutParams(
				(int) (36 * density), (int) (36 * density)));

		TextView textView = new TextView(context);
		textView.setText("加载中...");
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(16);
		textView.setPadding(padding, 0, 0, 0);
		layout.addView(textView);

		setContentView(layout);
		// A transparent window background leaves only the rounded panel visible, not the dialog's
		// default frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}
}
