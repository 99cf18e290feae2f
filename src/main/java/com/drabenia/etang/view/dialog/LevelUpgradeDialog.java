/*
 * Shows a level-up notice with the level name and the reward points, in a window that takes 80% of
 * the display width once attached. All data enters through the Builder constructor. create()
 * inflates the layout, sets both texts and returns a dialog that closes on an outside touch.
 */
package com.drabenia.etang.view.dialog;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.drabenia.etang.R;

public class LevelUpgradeDialog extends BaseDialog {
	public LevelUpgradeDialog(Context context) {
		// Passes theme 0 on to BaseDialog's two-argument constructor.
		this(context, 0);
	}

	public LevelUpgradeDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// On a 1080-pixel-wide display, 0.80 gives a window width of 864 pixels.
		lp.width = (int) (display.getWidth() * 0.80f); // 设置宽度
		this.getWindow().setAttributes(lp);
	}

	public static class Builder {
		private Context context;
		private String levelName;
		private String rewardIntegral;

		public Builder(Context context, String levelName, String rewardIntegral) {
			this.context = context;
			this.levelName = levelName;
			this.rewardIntegral = rewardIntegral;
		}

		public LevelUpgradeDialog create() {
			final LevelUpgradeDialog snDialog = new LevelUpgradeDialog(context, R.style.Theme_AlertBox_Dialog);
			ViewGroup layout = (ViewGroup) View.inflate(context, R.layout.dialog_level_upgrade, null);
			TextView tvLevelName = (TextView) layout.findViewById(R.id.tv_level_name);
			TextView tvRewardIntegral = (TextView) layout.findViewById(R.id.tv_reward_integral);
			// The values are set without checks, so a null string leaves its text view blank.
			tvLevelName.setText(levelName);
			tvRewardIntegral.setText(rewardIntegral);

			snDialog.setCanceledOnTouchOutside(true);
			snDialog.setContentView(layout);

			return snDialog;
		}
	}
}
