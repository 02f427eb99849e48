/*
 * Shows a payment summary built from intent extras, then a dialog that cannot be cancelled and
 * asks for a callback address. On Commit, that address is put into the "data" extra in place of
 * "notifyUrl". The result is shown in textView2 and written to notify.txt on external storage,
 * which readFile uses on the next launch to prefill the dialog. Three buttons then act on data:
 * send it through HttpTask, copy it to the clipboard, or close. The outcome goes to the pay
 * callback of FASTACCESSChannelInterfaceImpl.hcii: onSuccess when the response is "ok", onFail
 * when the user closes.
 */
package com.belrevex.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FastAccessNotifyActivity extends Activity{
	/**
	 * Stays null until the dialog is committed with a non-empty address, and both the access and
	 * copy buttons read it.
	 */
	private String data;
	private TextView textView2;
	private EditText mEtNotifyUrl = null;
	/**
	 * Relative to "/sdcard/" and shared by readFile and writeFile, so a committed request is
	 * reloaded on the next launch.
	 */
	private String fileName = "notify.txt";
	
	/**
	 * Only the positive button acts; an empty or all-space entry leaves data and the file
	 * unchanged.
	 */
	private DialogInterface.OnClickListener mNotifyUrlCommitListener = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				String notifyUrl = mEtNotifyUrl.getText().toString().trim();
				if(!TextUtils.isEmpty(notifyUrl)) {
					if(!notifyUrl.startsWith("http://") && !notifyUrl.startsWith("https://")){//自动补全http协议请求
						notifyUrl = "http://" + notifyUrl;
					}
					// Rebuilt from the original extra on every commit, so each occurrence of the
					// text "notifyUrl" is replaced. The "data" extra must be present.
					data = getIntent().getStringExtra("data").replace("notifyUrl", notifyUrl);
					textView2.setText(data);
					writeFile(data);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Scales by screen density, and the cast truncates: 100 dp at density 1.5 gives 150 px, and 1
	 * dp at 1.5 gives 1.
	 */
	private int dipToPx(float dip, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, context.getResources().getDisplayMetrics());
	}
	
	@SuppressLint("SdCardPath")
	private String readFile() {
		try{
			FileReader fr=new FileReader("/sdcard/" + fileName);
			char[] b=new char[1000];
	    	int n = fr.read(b);
	    	fr.close();
	    	StringBuilder sb = new StringBuilder();
	    	// On an empty file read returns -1, the loop never runs, and the result is the empty
	    	// string rather than null.
	    	for(int i = 0; i < n; i++){
	    		sb.append(b[i]);
	    	}
	    	return sb.toString();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
        return null;
	} 
	
	/**
	 * Unlike dipToPx, the sp unit also follows the user's font scale.
	 */
	private int spToPx(float sp) {  
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,  
                getResources().getDisplayMetrics());  
    }
	
	@SuppressLint("SdCardPath")
	private void writeFile(String str) {
		try{
			FileWriter fw=new FileWriter("/sdcard/" + fileName);
	    	fw.write(str);
	    	fw.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout child = new LinearLayout(this);
		child.setOrientation(LinearLayout.VERTICAL);
		String str = getIntent().getStringExtra("itemName");
		// The amount is in fen, with 0 when the extra is missing.
		int fen = getIntent().getIntExtra("amount", 0);
		String productKey = "aaabbbccc";
		String lineBreak = "\n";
		String amountText = "\uFFE5" + (float)fen / 100;
		String url = getIntent().getStringExtra("NOTIFY_URL_KEY");
		String keyPrefix = "1、默认产品密钥为：";
		String fileNote = "2、下面地址默认也会存放在手机根目录的notifyUrl.txt文件中";
		// The span offsets below follow this exact concatenation order, so any change to the text
		// needs matching offset changes.
		String payInfo = "产品名称："+ str + lineBreak + "支付金额："+ amountText + lineBreak + keyPrefix + productKey + lineBreak + fileNote;
		ForegroundColorSpan productKeyColor = new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan strColor = new ForegroundColorSpan(0xff3f3f3f);
		ForegroundColorSpan itemNameColor = new ForegroundColorSpan(Color.BLUE);
		ForegroundColorSpan amountColor = new ForegroundColorSpan(0xffe58c37);
		SpannableStringBuilder builder = new SpannableStringBuilder(
				payInfo);
		
		// Each range starts where the last one ended. With itemName "Gem", the label covers 0..5
		// and the name covers 5..8.
		int start = 0;
		int end = start + "产品名称：".length();
		builder.setSpan(strColor, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		start = end;
		// Needs the itemName extra, because str.length() is called on it.
		end = start + str.length();
		builder.setSpan(itemNameColor, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		start = end;
		end = start + (lineBreak + "支付金额：").length();
		builder.setSpan(strColor, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		start = end;
		end = start + amountText.length();
		builder.setSpan(amountColor, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		start = end;
		end = start + (lineBreak + keyPrefix).length();
		builder.setSpan(strColor, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		start = end;
		end = start + productKey.length();
		builder.setSpan(productKeyColor, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		start = end;
		end = start + (lineBreak + fileNote).length();
		builder.setSpan(strColor, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		TextView textView1 = new TextView(this);
		textView1.setBackgroundColor(Color.WHITE);
		textView1.setText(builder);
		textView1.setTextColor(0xff3f3f3f);
		textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textView1.setPadding(spToPx(7), spToPx(7), 0, spToPx(7));
		LinearLayout.LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, unlike the button margins, which go through dipToPx.
		layoutParams.setMargins(15, 62, 15, 0);
		child.addView(textView1, layoutParams);
		
		// Kept in a field because the commit listener fills it after the dialog closes.
		textView2 = new TextView(this);
		textView2.setBackgroundColor(Color.WHITE);
		textView2.setTextColor(0xff3f3f3f);
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textView2.setPadding(spToPx(7), spToPx(7), 0, spToPx(7));
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(15, 15, 15, 0);
		child.addView(textView2, layoutParams);
		
		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER);
		Button access = new Button(this);
		access.setText("直接访问");
		access.setGravity(Gravity.CENTER);
		access.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		access.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				new HttpTask(FastAccessNotifyActivity.this, new AsyncHttpResponse() {
					
					public void getMsg(int status, String result) {
						// A request counts as failed unless the status is 1 and there is a result,
						// and a "failed to connect to" result is reported as a timeout.
						if(1 != status || result == null ||result.startsWith("failed to connect to")) {
							Toast.makeText(FastAccessNotifyActivity.this, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
							return;
						}
						Toast.makeText(FastAccessNotifyActivity.this, result, Toast.LENGTH_SHORT).show();
						// Only "ok", in any case, reports success and closes; any other reply is
						// only shown as a toast and the screen stays open.
						if("ok".equalsIgnoreCase(result)) {
							FASTACCESSChannelInterfaceImpl.hcii.getPayCallback().onSuccess("");
							FastAccessNotifyActivity.this.finish();
						}
					}
				}).setUrl(data).executeOnHttpTaskExecutor();
			}
		});
		LayoutParams layoutParamsTemp = new LayoutParams(dipToPx(100, this), LayoutParams.WRAP_CONTENT);
		layoutParamsTemp.setMargins(dipToPx(2, this), dipToPx(2, this), dipToPx(2, this), dipToPx(2, this));
		buttonLayout.addView(access, layoutParamsTemp);
		
		Button copy = new Button(this);
		copy.setText("复制地址");
		copy.setGravity(Gravity.CENTER);
		copy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		copy.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies whatever data holds at click time, including a request that was never
				// committed.
				cmb.setText(data);
				Toast.makeText(FastAccessNotifyActivity.this, "成功复制到剪切板！", Toast.LENGTH_SHORT).show();
			}
		});
		layoutParamsTemp = new LayoutParams(dipToPx(100, this), LayoutParams.WRAP_CONTENT);
		layoutParamsTemp.setMargins(dipToPx(2, this), dipToPx(2, this), dipToPx(2, this), dipToPx(2, this));
		buttonLayout.addView(copy, layoutParamsTemp);
		
		Button buttonClose = new Button(this);
		buttonClose.setText("关闭");
		buttonClose.setGravity(Gravity.CENTER);
		buttonClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Closing always reports a failure to the pay callback before finishing.
				FASTACCESSChannelInterfaceImpl.hcii.getPayCallback().onFail("Pay Cancel");
				finish();
			}
		});
		layoutParamsTemp = new LayoutParams(dipToPx(100, this), LayoutParams.WRAP_CONTENT);
		layoutParamsTemp.setMargins(dipToPx(2, this), dipToPx(2, this), dipToPx(2, this), dipToPx(2, this));
		buttonLayout.addView(buttonClose, layoutParamsTemp);
		
		layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		child.addView(buttonLayout, layoutParams);
		
		ViewGroup.LayoutParams layoutParam2 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The scroll view lets the content scroll when it is taller than the screen.
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(child, layoutParam2);
		setContentView(scrollView, layoutParam2);

		mEtNotifyUrl = new EditText(this);
		mEtNotifyUrl.setHint("这里输入回调地址(由游戏服务端开发提供)");
		// The intent URL is set first, so a saved file read below overrides it.
		if (!TextUtils.isEmpty(url)) {
			mEtNotifyUrl.setText(url);
		}
		// the saved file holds the full request, keep only the address before the query
		String localurl = readFile();
		if(localurl != null) {
			localurl = localurl.split("\\?")[0];
			mEtNotifyUrl.setText(localurl);
		}
		// With cancel disabled, Commit is the only way to dismiss the dialog, and the listener
		// then fills data.
		new AlertDialog.Builder(this)
				.setTitle("请输入回调地址(由游戏服务端开发提供)")
				.setCancelable(false)
				.setView(mEtNotifyUrl)
				.setPositiveButton("Commit", mNotifyUrlCommitListener)
				.show();
	}
}
