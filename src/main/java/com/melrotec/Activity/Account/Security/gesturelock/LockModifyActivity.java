/*
 * Lets the user replace the saved gesture pattern after first redrawing the old one. A step number
 * and a confirm flag drive updateView: STEP_0 checks the old pattern, STEP_1 takes the new one,
 * STEP_3 asks for it again, and STEP_4 either saves or reports a mismatch. onPatternDetected moves
 * between the steps. Along the way choosePattern holds first the stored pattern and then the new
 * draft. processClick restarts entry after a failure. On success the new pattern is written to the
 * application's Setting and RESULT_OK is returned.
 */
package com.melrotec.Activity.Account.Security.gesturelock;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrotec.Bean.Setting;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;

import java.util.ArrayList;
import java.util.List;

/**  
 * <p>Title: LockModifyActivity.java</p>  
 * <p>Description: 修改手势密码</p>    
 */
public class LockModifyActivity extends BaseActivity implements LockPatternView.OnPatternListener, View.OnClickListener {

	private static final String TAG = "LockSetupActivity";
	private static final int STEP_0 = 0;
	private static final int STEP_1 = 1;
	private static final int STEP_2 = 2;
	private static final int STEP_3 = 3;
	private static final int STEP_4 = 4;
	
	private LockPatternView lockPatternView;
	private TextView promptView;
	private TextView statusPromptView;

	/**
	 * Holds the decoded saved pattern during STEP_0 and the first new drawing afterwards; null
	 * means the next valid drawing is taken as a new first pattern.
	 */
	private List<LockPatternView.Cell> choosePattern;
	/**
	 * In STEP_0, true means a plain prompt and false means the old pattern was drawn wrong; in
	 * STEP_4 it tells whether the two new drawings matched.
	 */
	private boolean confirm = false;
	
	private int step;
	private Handler handler=new Handler();
	private Runnable runnable=new Runnable() {
		@Override
		public void run() {
			lockPatternView.clearPattern();
		}
	};
	
	private TextView tvTitle;
	@Override
	protected View loadView() {
		View view = LinearLayout.inflate(ct, R.layout.activity_lock_setup, null);
		
		//标题头部
		tvTitle = (TextView) view.findViewById(R.id.bar_Tv_Title);
		tvTitle.setText("修改手势密码");
		RelativeLayout llLeft = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
		llLeft.setOnClickListener(this);
		ImageView imgLeft = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
		imgLeft.setImageResource(R.drawable.button_back);
		
		lockPatternView = (LockPatternView) view.findViewById(R.id.lock_pattern);
		lockPatternView.setOnPatternListener(this);
		promptView = (TextView) view.findViewById(R.id.lock_setup_prompt);
		statusPromptView = (TextView) view.findViewById(R.id.lock_setup_status_prompt);
		statusPromptView.setOnClickListener(this);
		// Starts by verifying the current pattern; confirm true selects the plain prompt rather
		// than the error one.
		step = STEP_0;
		confirm = true;
		statusPromptView.setText("");
		updateView();
		
		return view;
	}
	
	private void updateView() {
		switch (step) {
		case STEP_0: {
			// Both branches reload choosePattern from the saved string, so STEP_0 always compares
			// against the stored pattern.
			if (confirm) {
				Setting st = BaseApplication.getApp().getSetting();
				choosePattern = LockPatternView.stringToPattern(st.getGestruePWD());
				promptView.setText("请绘制原始手势密码");
				statusPromptView.setText("");
				statusPromptView.setTag("");
				lockPatternView.clearPattern();
				lockPatternView.enableInput();
			} else {
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				promptView.setText("绘制原始密码错误，请重新绘制");
				statusPromptView.setText(R.string.input_lockpattern_again_bottom);
				statusPromptView.setTag(R.string.input_lockpattern_again_bottom);
				lockPatternView.enableInput();
				Setting st = BaseApplication.getApp().getSetting();
				choosePattern = LockPatternView.stringToPattern(st.getGestruePWD());
				// The wrong drawing stays shown for 500 ms before the runnable clears it, and
				// input stays enabled for another try.
				handler.postDelayed(runnable,500);
			}
			break;
		}
		case STEP_1: {
			// Clearing choosePattern makes onPatternDetected treat the next drawing as the first
			// copy of the new pattern.
			choosePattern=null;
			confirm=false;
			promptView.setText("请绘制新手势密码");
			statusPromptView.setText("");
			statusPromptView.setTag("");
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			break;
		}
		case STEP_2: {
			lockPatternView.disableInput();
			break;
		}
		case STEP_3: {
			// The status text gets its resource id as tag, which lets a click on it restart entry.
			promptView.setText(R.string.input_lockpattern_again);
			statusPromptView.setText(R.string.input_lockpattern_again_bottom);
			statusPromptView.setTag(R.string.input_lockpattern_again_bottom);
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			break;
		}
		case STEP_4: {
			if (confirm) {
				lockPatternView.disableInput();
				saveLockPattern();
			} else {
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				promptView.setText(R.string.lockpattern_recording_incorrect_different);
				promptView.setTextColor(getResources().getColor(R.color.radio_textColor_selected));
				statusPromptView.setText(R.string.input_lockpattern_again_bottom);
				statusPromptView.setTag(R.string.input_lockpattern_again_bottom);
				lockPatternView.enableInput();
				// Dropping the draft means the next valid drawing, even without a click, is taken
				// as a new first pattern and leads to STEP_3 again.
				choosePattern = null; 
				handler.postDelayed(runnable,500);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Turns the gesture switch on, stores the new pattern as a string, writes the Setting back
	 * through setSetting and returns RESULT_OK.
	 */
	private void saveLockPattern() {
		// 保存手势
		Setting st=BaseApplication.getApp().getSetting();
		st.setGestrueSwitch(true);
		st.setGestruePWD(LockPatternView.patternToString(choosePattern));
		BaseApplication.getApp().setSetting(st);
		setResult(RESULT_OK);
		finish();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public void onPatternStart() {
		Log.d(TAG, "onPatternStart");
	}
	@Override
	public void onPatternCleared() {
		Log.d(TAG, "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternCellAdded");
		
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternDetected");
		// Drawings under four cells are rejected at any step without changing it; a three-cell
		// drawing only shows the too-short prompt and is cleared after 500 ms.
		if (pattern.size() < 4) {
			promptView.setText(R.string.lockpattern_recording_incorrect_too_short);
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			handler.postDelayed(runnable,500);
		} else {
			if (step == STEP_0) {
				// Here choosePattern is the saved pattern loaded by updateView. A match moves to
				// STEP_1, and a miss redisplays STEP_0 in its error form.
				if (choosePattern.equals(pattern)) {
					step=STEP_1;
					updateView();
				} else {
					confirm = false;
					step = STEP_0;
					updateView();
				}
			} else {
				if (choosePattern == null) {
					// The drawing is copied so the draft does not share the list object passed in
					// by the view.
					choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
					Log.d(TAG, "choosePattern size = "+ choosePattern.size());
					step=STEP_3;
					updateView();
				} else {
					Log.d(TAG, "choosePattern size = "+ choosePattern.size());
					Log.d(TAG, "pattern size = "+ pattern.size());
					// Either result goes to STEP_4, where confirm decides whether updateView saves
					// or shows the mismatch.
					if (choosePattern.equals(pattern)) {
						Log.d(TAG, "pattern confirmed");
						confirm = true;
					} else {
						confirm = false;
					}
					step=STEP_4;
					updateView();
				}
			}
		}
	}
	
	
	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.lock_setup_status_prompt:
			// The tag is the resource id only in retry states, and "" otherwise. A click restarts
			// at STEP_1 once the old pattern was drawn right, and asks for the old pattern again
			// after a wrong one.
			if (statusPromptView.getTag().equals(R.string.input_lockpattern_again_bottom)) {
				if (step != STEP_0) {
					step = STEP_1;
				}
				confirm = true;
				updateView();
			}
			break;
			
		case R.id.bar_Relative_Left:
			// Back in the title bar leaves the saved pattern unchanged and reports
			// RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		
	}
}
