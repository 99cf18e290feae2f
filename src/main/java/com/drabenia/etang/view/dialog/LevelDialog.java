/*
 * Shows a level name and the points earned in a dialog with a LevelView progress bar, and widens
 * its window to 86% of the display width once attached. The Builder collects the name and the
 * points as a string. create() inflates the layout, fills in whichever values are non-empty, and
 * returns a dialog that closes on an outside touch.
 */
package com.drabenia.etang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.view.LevelView;

public class LevelDialog extends Dialog {
	public static final int BUTTON_POSITIVE = 1;
	public static final int BUTTON_NEGATIVE = 2;

	public LevelDialog(Context context) {
		super(context);
	}

	public LevelDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.86f); // 设置宽度
		this.getWindow().setAttributes(lp);
	}

	public static class Builder {
		private Context context;
		private String levelName;
		private String levelIntegral;

		/**
		 * The view references live on the builder, so after several create() calls they point at
		 * the views of the most recent one.
		 */
		private TextView tvLevelName;
		private TextView getTvLevelIntegral;
		private LevelView levelView;
		private ImageView ivDismiss;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setLevelName(String levelName) {
			this.levelName = levelName;
			return this;
		}

		public Builder setLevelIntegral(String levelIntegral) {
			this.levelIntegral = levelIntegral;
			return this;
		}

		public LevelDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final LevelDialog dialog = new LevelDialog(context, R.style.Theme_AlertBox_Dialog);
			ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_level, null);
			tvLevelName = (TextView) layout.findViewById(R.id.tv_level_name);
			getTvLevelIntegral = (TextView) layout.findViewById(R.id.tv_level_integral);
			levelView = (LevelView) layout.findViewById(R.id.level_view);
			if (!TextUtils.isEmpty(levelName)) {
				tvLevelName.setText(levelName);
			}
			if (!TextUtils.isEmpty(levelIntegral)) {
				// The points string goes into a fixed label, so "120" gives (共赚积分：120). It is also
				// parsed as the LevelView progress, so it must hold a plain integer or parseInt
				// throws NumberFormatException.
				getTvLevelIntegral.setText(String.format("(共赚积分：%s)", levelIntegral));
				levelView.setProgress(Integer.parseInt(levelIntegral));
			}

			dialog.setCanceledOnTouchOutside(true);
			// MATCH_PARENT lets the content fill the window width set in onAttachedToWindow, while
			// the height wraps the content.
			dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}
	}
}
