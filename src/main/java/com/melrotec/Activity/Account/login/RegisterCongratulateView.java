/*
 * A panel shown after registration. It inflates the success layout to fill itself and passes its
 * two buttons to a delegate: Bt_open goes to signUpInvoke after an analytics event, and iv_close
 * goes to releaseView. With no delegate set, clicks do nothing.
 */
package com.melrotec.Activity.Account.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrotec.R;
import com.umeng.analytics.MobclickAgent;

public class RegisterCongratulateView extends LinearLayout implements
		View.OnClickListener
{
	private TextView achieveExperienceText;
	private TextView yeepayExperience;

	/**
	 * Set by the owner after construction and read on every click, so it can be replaced or
	 * cleared at any time.
	 */
	public RegisterCongratulateDelegate delegate;

	private Context ct;

	public RegisterCongratulateView(Context context)
	{
		// Both shorter constructors chain to the three-argument one, so inflation and listener
		// setup happen whichever constructor is used.
		this(context, null);
	}

	public RegisterCongratulateView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RegisterCongratulateView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		this.ct = context;
		initView(context);
	}

	private void initView(Context context)
	{
		View view = LinearLayout.inflate(context,
				R.layout.dialog_register_success, null);
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		Button signUpButton = (Button) view.findViewById(R.id.Bt_open);
		signUpButton.setOnClickListener(this);

		ImageView closeImageView = (ImageView) view
				.findViewById(R.id.iv_close);
		closeImageView.setOnClickListener(this);
		achieveExperienceText = (TextView) view
				.findViewById(R.id.Tv_achieveExperience);
		yeepayExperience = (TextView) view
				.findViewById(R.id.Tv_yeepayExperience);
	}

	@Override
	public void onClick(View v)
	{
		int vId = v.getId();
		// The null check is inside each branch, so the analytics event is logged only when
		// signUpInvoke will actually run.
		if (vId == R.id.Bt_open && delegate != null)
		{
			MobclickAgent.onEvent(ct, "jzcktu");
			delegate.signUpInvoke();
		}
		else if (vId == R.id.iv_close && delegate != null)
		{
			delegate.releaseView();
		}
	}

	public interface RegisterCongratulateDelegate
	{
		void signUpInvoke();

		void releaseView();
	}
}
