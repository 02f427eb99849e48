/*
 * Test login screen built entirely in code. It has account and password fields, simulated-login
 * and register buttons, and a scrollable hint listing lifecycle methods not yet invoked. Login
 * posts the typed credentials and the launching intent's productId to the intent's url extra. On
 * success it saves the credentials, publishes the response statically, notifies the login callback
 * and finishes; on failure it toasts, notifies onLoginFailed and stays open. Register validates a
 * name from a dialog and posts it with defaultPassword to the register endpoint, then fills the
 * form. Saved credentials prefill the fields on the next open.
 */
package com.belrevex.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.util.DensityUtil;
import com.belrevex.open.fastaccess.channel.util.BelrevexException;
import com.belrevex.open.fastaccess.channel.util.BelrevexHttpResponse;
import com.belrevex.open.fastaccess.channel.util.BelrevexHttpTaskWrapper;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FastAccessLoginActivity extends Activity {
	/**
	 * Accepts one or more letters, digits or underscores, with no underscore at the start or end.
	 * For example, "a_b" passes, while "_ab", "ab_" and "a-b" fail.
	 */
	private static final String pattern="^(?!_)(?!.*?_$)[a-zA-Z0-9_]+$";
	private EditText editText_account;
	private EditText editText_password;
	/**
	 * Created fresh on each register click and read by mRegisterCommitListener; it is null until
	 * the first click.
	 */
	private EditText mEtRegisterAccount = null;
	private final String defaultAccount = "";
	/**
	 * Sent as the password for every registration, shown in the register dialog title, and filled
	 * into the password field after registration succeeds.
	 */
	private final String defaultPassword = "abcdef";
	
	@Override
	public void onBackPressed() {
		// Going back counts as a failed login: the callback receives a null message before the
		// activity closes.
		FASTACCESSChannelInterfaceImpl.hcii.getLoginCallback().onLoginFailed(null);
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout vMainLayout = new LinearLayout(this);
		vMainLayout.setOrientation(LinearLayout.VERTICAL);
		vMainLayout.setBackgroundColor(0xffeeeeee);

		RelativeLayout vEditTextLayout = new RelativeLayout(this);// 输入用户名的布局
		vEditTextLayout.setBackgroundColor(Color.WHITE);
		vEditTextLayout.setPadding(0, 21, 0, 10);

		// 账号
		editText_account = new EditText(this);
		// Fixed ids let the label views align their top and bottom to these fields through
		// RelativeLayout rules.
		editText_account.setId(1);
		editText_account.setInputType(InputType.TYPE_CLASS_TEXT);
		// The label shares the same RelativeLayout and is drawn over the field's left side, so
		// 80sp of left padding keeps the typed text clear of it.
		editText_account.setPadding(DensityUtil.sp2px(this, 80), 0, 0, 0);

		editText_account.setText("");
		editText_account.setTextColor(Color.BLACK);
		editText_account.setSaveEnabled(true);
		RelativeLayout.LayoutParams rlpUser = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlpUser.setMargins(0, 0, DensityUtil.dp2px(this,
				1), 0);
		vEditTextLayout.addView(editText_account, rlpUser);

		TextView textView_account = new TextView(this);
		textView_account.setText("用户名：");
		textView_account.setGravity(Gravity.CENTER_VERTICAL);
		textView_account.setTextColor(0xff3f3f3f);
		textView_account.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textView_account.setPadding(DensityUtil
				.dp2px(this, 7), 0, 0, 0);
		RelativeLayout.LayoutParams rlpUserText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlpUserText.addRule(RelativeLayout.ALIGN_BOTTOM, editText_account.getId());
		rlpUserText.addRule(RelativeLayout.ALIGN_TOP, editText_account.getId());
		vEditTextLayout.addView(textView_account, rlpUserText);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixel values, unlike the dp-converted margins used for the
		// buttons.
		llp.setMargins(15, 62 , 15, 0);
		vMainLayout.addView(vEditTextLayout, llp);

		// 密码
		RelativeLayout vEditTextLayout2 = new RelativeLayout(this);// 输入密码的布局
		vEditTextLayout2.setBackgroundColor(Color.WHITE);
		vEditTextLayout2.setPadding(0, 21, 0, 10);

		editText_password = new EditText(this);
		editText_password
				.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editText_password.setId(2);
		editText_password.setPadding(DensityUtil.sp2px(this, 80), 0,
				0, 0);

		// Placeholder only; both fields are overwritten from preferences at the end of onCreate.
		editText_password.setText("abcdef");
		editText_password.setTextColor(Color.BLACK);
		editText_password.setSaveEnabled(true);
		RelativeLayout.LayoutParams rlpPassword = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlpPassword.setMargins(0, 0, DensityUtil.dp2px(this,
				1), 0);
		vEditTextLayout2.addView(editText_password, rlpPassword);

		TextView textView_password = new TextView(this);
		textView_password.setText("密    码：");
		textView_password.setGravity(Gravity.CENTER_VERTICAL);
		textView_password.setTextColor(0xff3f3f3f);
		textView_password.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textView_password.setPadding(DensityUtil
				.dp2px(this, 7), 0, 0, 0);
		RelativeLayout.LayoutParams rlpPwText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlpPwText.addRule(RelativeLayout.ALIGN_BOTTOM, editText_password.getId());
		rlpPwText.addRule(RelativeLayout.ALIGN_TOP, editText_password.getId());
		vEditTextLayout2.addView(textView_password, rlpPwText);

		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llp2.setMargins(15, 0,
				15, 0);
		vMainLayout.addView(vEditTextLayout2, llp2);

		// 登陆按钮
		LinearLayout layout= new LinearLayout(this );
		layout.setOrientation(LinearLayout.HORIZONTAL);
		Button loginButton = new Button( this );
		loginButton.setGravity(Gravity.CENTER);
		loginButton.setText( "模拟登录" );
		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time and made final so the success callback can save exactly what
				// was sent.
				final String account = editText_account.getText().toString();
				final String pwd = editText_password.getText().toString();
				
				// The launching intent must carry url and productId extras.
				Bundle bundle = getIntent().getExtras();
				String url = bundle.getString("url");
				String productId = bundle.getString("productId");
				Map<String, String> params = new HashMap<String, String>();
				params.put("passport", account);
				params.put("password", pwd);
				params.put("productId", productId);
				
				BelrevexHttpTaskWrapper.getInstance( FastAccessLoginActivity.this,  new BelrevexHttpResponse<UserLoginResponse>() {

					@Override
					public void onSuccess(UserLoginResponse data) {
						LogUtil.d( data.getNickName()+","+data );
						// The saved name and password are read back by onCreate to prefill the
						// fields next time.
						PreferencesUtils.putInt(FastAccessLoginActivity.this, "demoType", 1);
						PreferencesUtils.putString(FastAccessLoginActivity.this, "demoUserName", account);
						PreferencesUtils.putString(FastAccessLoginActivity.this, "demoPassword", pwd);
						// The static response is set before the callback fires, so code reacting
						// to onLoginSuccess can already read it.
						AbstractChannelInterfaceImpl.userLoginResponse = data;
						FASTACCESSChannelInterfaceImpl.hcii.getLoginCallback().onLoginSuccess(AbstractChannelInterfaceImpl.userLoginResponse);
						FastAccessLoginActivity.this.finish();
					}

					@Override
					public void onError(BelrevexException errorData) {
						LogUtil.d(errorData.getMessage());
						Toast.makeText( FastAccessLoginActivity.this, errorData.getMessage(), Toast.LENGTH_LONG ).show();
						// The activity stays open after a failure, so the user can retry.
						FASTACCESSChannelInterfaceImpl.hcii.getLoginCallback().onLoginFailed(errorData.getMessage());
					}
				} ).setUrl(url).setParams(params).execute();
			}
		} );
		LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(
				DensityUtil.dp2px(this, 100),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llp3.setMargins(DensityUtil.dp2px(this, 2), DensityUtil.dp2px(this, 2), DensityUtil.dp2px(this, 2), DensityUtil.dp2px(this, 2));
		layout.addView(loginButton,llp3);
		
		Button registerButton = new Button(this);
		registerButton.setText("注册");
		registerButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new EditText is built for each dialog because a view cannot be attached to two
				// parents; this also clears the previous input.
				mEtRegisterAccount = new EditText(FastAccessLoginActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(FastAccessLoginActivity.this);
                // The dialog is not cancelable, so only Commit closes it, and only the positive
                // button has a listener.
                builder.setTitle("请输入用户名，密码默认为" + defaultPassword)
                        .setCancelable(false)
                        .setView(mEtRegisterAccount)
                        .setPositiveButton("Commit", mRegisterCommitListener)
                        .show();
			}
		});
		
		LinearLayout.LayoutParams llp4 = new LinearLayout.LayoutParams(
				DensityUtil.dp2px(this, 100),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llp4.setMargins(DensityUtil.dp2px(this, 2), DensityUtil.dp2px(this, 2), DensityUtil.dp2px(this, 2), DensityUtil.dp2px(this, 2));
		layout.addView(registerButton,llp4);
		LinearLayout.LayoutParams llp5 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llp5.gravity = Gravity.CENTER;
		vMainLayout.addView(layout, llp5);

		ScrollView vScrollView = new ScrollView(this);
		vScrollView.setBackgroundColor(0xffeeeeee);
		LinearLayout.LayoutParams llpScrollView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		llpScrollView.setMargins(DensityUtil.dp2px(this, 15), DensityUtil.dp2px(this, 15), DensityUtil.dp2px(this, 15), DensityUtil.dp2px(this, 15));
		vMainLayout.addView(vScrollView, llpScrollView);
		


		TextView textView_hint = new TextView(this);
		
		// The collection's toString output is shown in red between the heading and the
		// explanation.
		String notInvokedMethods = FASTACCESSChannelInterfaceImpl.hcii.getNotInvokedMethods().toString();
		
		SpannableStringBuilder builder; 
		String str = "未调用Activity生命周期方法："+"\n\n";
		String hint = "\n\n说明：\n\n" +
				"1.此界面为测试渠道登录界面，仅会出现在游戏母包中，在打出的渠道包中此界面会被替换成各个渠道的登录界面\n\n" +
				"2.登录成功后，会回调onLoginSuccess\n\n" +
				"3.登录失败或取消登录后，通常情况下会回调onLoginFailed，但有部分渠道不会进行回调；所以为了兼容所有渠道，建议游戏添加登录按钮，同时勿在登陆界面做阻塞操作";
		builder = new SpannableStringBuilder(str + notInvokedMethods + hint);
		
		//设置文字的前景色
		ForegroundColorSpan oneFCS = new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan twoFCS = new ForegroundColorSpan(0xff3f3f3f);
		ForegroundColorSpan threeFCS = new ForegroundColorSpan(Color.BLUE);
		
		// Java evaluates arguments left to right, so each setSpan starts at the old index and ends
		// at the index advanced by that segment's length. For example, the heading is 20 chars
		// long, so blue covers 0–20, red covers 20 to 20+n for n chars of methods, and grey covers
		// the rest.
		int index = 0;
		builder.setSpan(threeFCS,index,index+=str.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(oneFCS,index,index+=notInvokedMethods.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(twoFCS,index,index+=hint.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		textView_hint.setText(builder);
		vScrollView.addView(textView_hint,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		setContentView(vMainLayout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ));
		// Prefilled from the last successful login; the defaults are an empty account and the same
		// password set at creation.
		editText_account.setText(PreferencesUtils.getString(this, "demoUserName", ""));
		editText_password.setText(PreferencesUtils.getString(this, "demoPassword", "abcdef"));
		PreferencesUtils.getInt(this, "demoType", -1);
	}
    
    private DialogInterface.OnClickListener mRegisterCommitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    final String account = mEtRegisterAccount.getText().toString().trim();
                    // Input is trimmed before validation; empty or pattern-failing names only get
                    // a toast, and the dialog has already closed.
                    if (!TextUtils.isEmpty(account)&&Pattern.matches(pattern,account)) {
                    	BuildPackageInfo buildPackageInfo =  FASTACCESSChannelInterfaceImpl.hcii.getBuildPackageInfo();
                    	Map<String,String> params = new HashMap<String, String>();
                    	params.put("account", account);
                    	params.put("password", defaultPassword);
                    	// Unlike login, which takes productId from intent extras, registration
                    	// takes it from the build package info.
                    	params.put("productId", buildPackageInfo.getProductId()+"");
                    	BelrevexHttpTaskWrapper.getInstance( FastAccessLoginActivity.this, new BelrevexHttpResponse<UserLoginResponse>() {

    						@Override
    						public void onSuccess( UserLoginResponse obj ) {
    							Toast.makeText( FastAccessLoginActivity.this, "注册成功！", Toast.LENGTH_LONG ).show();
    							// On success the form is only filled; the user must still press
    							// the login button.
    							editText_account.setText(account);
    							editText_password.setText(defaultPassword);
    						}

    						@Override
    						public void onError( BelrevexException e ) {
    							Toast.makeText( FastAccessLoginActivity.this, e.getMessage(), Toast.LENGTH_LONG ).show();
    						}
    						
    					}).setUrl( buildPackageInfo.getAccessOpenApiUrl()+ "/login/register.hl" ).setParams(params).execute();
                    } else {
                        Toast.makeText(FastAccessLoginActivity.this , "请输入合法的账号！\n账号必须只有字母、数字和下划线且不能以下划线开头和结尾",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
}
