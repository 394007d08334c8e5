/*
 * Records a new gesture pattern by asking for it twice and saving it only when both drawings
 * match. A step number drives updateView: STEP_1 takes the first drawing, STEP_3 asks for it
 * again, and STEP_4 either saves or reports a mismatch. onPatternDetected picks the next step by
 * whether choosePattern already holds a draft. Each updateView also rebuilds the nine-cell hint
 * grid, whose MyAdapter marks the cells of choosePattern. saveLockPattern turns the gesture switch
 * on, stores the pattern string, shows a success toast and returns RESULT_OK.
 */
package com.melrotec.Activity.Account.Security.gesturelock;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotec.Bean.Setting;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;
import com.melrotec.SpecialView.SettingSuccessToast;

import java.util.ArrayList;
import java.util.List;

/**  
 * <p>Title: LockSetupActivity.java</p>  
 * <p>Description: 设置手势密码</p>    
 */
public class LockSetupActivity extends BaseActivity implements LockPatternView.OnPatternListener, View.OnClickListener {

	private static final String TAG = "LockSetupActivity";
	
	private static final int STEP_1 = 1;
	private static final int STEP_2 = 2;
	private static final int STEP_3 = 3;
	private static final int STEP_4 = 4;
	
	private LockPatternView lockPatternView;
	private TextView promptView;
	private TextView statusPromptView;

	private GridView gridView;
	private MyAdapter myAdapter;
	
	private TextView tvTitle;
	/**
	 * Null until the first valid drawing. After that it holds the draft that the second drawing
	 * must equal, and the cells the hint grid marks.
	 */
	private List<LockPatternView.Cell> choosePattern;
	private boolean confirm = false;
	
	private int step;
	private Handler handler=new Handler();
	private Runnable runnable=new Runnable() {
		@Override
		public void run() {
			lockPatternView.clearPattern();
		}
	};
	
	@Override
	protected View loadView() {
		View view = LinearLayout.inflate(ct, R.layout.activity_lock_setup, null);
		
		//标题头部
		tvTitle = (TextView) view.findViewById(R.id.bar_Tv_Title);
		tvTitle.setText("绘制手势密码");
		RelativeLayout llLeft = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
		llLeft.setOnClickListener(this);
		ImageView imgLeft = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
		imgLeft.setImageResource(R.drawable.button_back);
		
		lockPatternView = (LockPatternView) view.findViewById(R.id.lock_pattern);
		lockPatternView.setOnPatternListener(this);
		promptView = (TextView) view.findViewById(R.id.lock_setup_prompt);
		statusPromptView = (TextView) view.findViewById(R.id.lock_setup_status_prompt);
		statusPromptView.setOnClickListener(this);

		gridView = (GridView) view.findViewById(R.id.gridView);
		// Starts at STEP_1, which clears any draft and enables input.
		step = STEP_1;
		statusPromptView.setText("");
		updateView();
		
		return view;
	}
	
	private void updateView() {
		// A fresh adapter makes the grid rebind. getView reads choosePattern when the grid lays
		// out, after the switch below has run, so the hint reflects the value set in this call.
		myAdapter=new MyAdapter(ct);
		gridView.setAdapter(myAdapter);
		switch (step) {
		case STEP_1: {
			choosePattern=null;
			confirm=false;
			promptView.setText(R.string.input_lockpattern);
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
			promptView.setText(R.string.input_lockpattern_again);
			statusPromptView.setText(R.string.input_lockpattern_again_bottom);
			statusPromptView.setTag(R.string.input_lockpattern_again_bottom);
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			// Stores the first drawing's string on the Setting object and replaces choosePattern
			// with the list decoded from that string, which the confirming drawing is then
			// compared with.
			final Setting st = BaseApplication.getApp().getSetting();
			st.setGestruePWD(LockPatternView.patternToString(choosePattern));
			choosePattern = LockPatternView.stringToPattern(st.getGestruePWD());
			break;
		}
		case STEP_4: {
			if (confirm) {
				lockPatternView.disableInput();
				saveLockPattern();
			} else {
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				promptView.setText(R.string.lockpattern_recording_incorrect_different);
				statusPromptView.setText(R.string.input_lockpattern_again_bottom);
				statusPromptView.setTag(R.string.input_lockpattern_again_bottom);
				lockPatternView.enableInput();
				// Clearing the draft makes the next valid drawing a new first pattern, leading
				// back to STEP_3 without a click.
				choosePattern = null; 
				handler.postDelayed(runnable,500);
			}
			break;
		}
		default:
			break;
		}
	}

	private void saveLockPattern() {
		// 保存手势
		Setting st=BaseApplication.getApp().getSetting();
		st.setGestrueSwitch(true);
		// The pattern is kept in its string form, the same form LockActivity decodes with
		// stringToPattern.
		st.setGestruePWD(LockPatternView.patternToString(choosePattern));
		SettingSuccessToast successToast=new SettingSuccessToast(ct,"设置成功",Toast.LENGTH_SHORT);
		successToast.show();;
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
		// Drawings under four cells are rejected without changing the step, so a three-cell first
		// or second drawing just shows the too-short prompt and is cleared after 500 ms.
		if (pattern.size() < 4) {
			promptView.setText(R.string.lockpattern_recording_incorrect_too_short);
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			handler.postDelayed(runnable,500);
		} else {
			if (choosePattern == null) {
				// Copied so the draft does not share the list object passed in by the view.
				choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
				Log.d(TAG, "choosePattern size = "+ choosePattern.size());
				step=STEP_3;
				updateView();
			} else {
				Log.d(TAG, "choosePattern size = "+ choosePattern.size());
				Log.d(TAG, "pattern size = "+ pattern.size());
				// Whether or not the drawings match, the step becomes STEP_4, and confirm tells
				// updateView whether to save or to report the mismatch.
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
	
	
	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.lock_setup_status_prompt:
			// The tag is the resource id only after STEP_3 or a mismatch, and "" after STEP_1, so
			// the click restarts from an empty draft only in those retry states.
			if (statusPromptView.getTag().equals(R.string.input_lockpattern_again_bottom)) {
				step = STEP_1;
				updateView();
			}
			break;
			
		case R.id.bar_Relative_Left:
			// Finishing without setResult delivers RESULT_CANCELED to the caller.
			finish();
			break;
		}
	}

	/**
	 * 提示已绘制的手势密码
	 */
	class MyAdapter extends BaseAdapter{
		 Context context;
		 MyAdapter(Context c){
			 this.context = c;
		 }
		@Override
		public int getCount() {
			// Nine items, one per cell of the three-by-three pattern grid.
			return 9;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LinearLayout.inflate(ct, R.layout.locksetup_hint, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.imageView);
			if(choosePattern!=null){
				for(int i=0;i<choosePattern.size();i++) {
					
					int mrow = choosePattern.get(i).getRow();
					int mcolumn = choosePattern.get(i).getColumn();
					
					// Maps a cell to its grid position row by row: row 1, column 2 gives 1*3+2 =
					// 5, the sixth item.
					int a = mrow * 3 + mcolumn;
					
					// Once a draft cell matches this position, the image gets the selected hint
					// background and the loop stops.
					if(position == a){
						img.setBackgroundResource(R.mipmap.gesture_hint_select_small);
						break;
					}
				}
			}
			return convertView;
		}
		
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		
	}
}
