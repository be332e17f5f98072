/*
 * Shows usage instructions for a member card. onCreate applies the theme and inflates the layout,
 * then ViewUtils.inject fills the annotated view field before initView and initData run. initData
 * chooses a string-resource name, either from the "result" intent extra or from StringUtil.
 * getReflect turns that name into a resource id by reflection, and the resolved text plus a common
 * suffix is shown. Back and the return button both post gotofinishAct, which opens MyCard.
 */
package com.obvivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obvivex.Image.ImageTools;
import com.obvivex.R;
import com.obvivex.app.XXApp;
import com.obvivex.entity.BitmapHelp;
import com.obvivex.entity.StringUtil;
import com.obvivex.manager.PreferenceHelper;

import java.lang.reflect.Field;

public class ExplainActivity extends Activity implements View.OnClickListener {
	ImageView returnbtn;
	TextView tv;
	
	String result;
	/** 当前主题. */
	private int mTheme;
	/** title. */
	private TextView mTitleNameView;
	private Handler myhandler;

	/**
	 * Filled by ViewUtils.inject, which has to run after setContentView so that the id can be
	 * found.
	 */
	@ViewInject(R.id.shuoming)
	RelativeLayout cardshuoming;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 获取当前主题
		mTheme = PreferenceHelper.getTheme(this);
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.explain_layout);
			ViewUtils.inject(this);
			initView();
			initData();
		} catch (Exception e) {
			XXApp.getInstance().exit();  
		    new Thread(){  
		        @Override  
		        public void run() {  
		            android.os.Process.killProcess(android.os.Process.myPid());  
		        }  
		    }.start();  
		}
		myhandler=new Handler();
	}

	public void initView() {
		XXApp.getInstance().addActivity(this);
		tv = (TextView) findViewById(R.id.textView1);
		mTitleNameView = (TextView) findViewById(R.id.ivtitlename);
		mTitleNameView.setText("会员卡使用说明");
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
	}
	
	
	public void initData(){
		Bitmap	image = new BitmapHelp().readBitMap(this, R.drawable.cardshuoming);
		cardshuoming .setBackgroundDrawable(ImageTools.bitmapToDrawable(image));
		result=getIntent().getStringExtra("result");
		// With no "result" extra, StringUtil.kaming is used when it is non-empty, and
		// StringUtil.kaming1 otherwise.
		if(result==null){
			if(StringUtil.kaming.length()>0 ){
				result=StringUtil.kaming;
			}
			else{
				result=StringUtil.kaming1;
			}
		}
		
		
		// The name becomes resource text. A result of "foo" shows the text of R.string.foo
		// followed by R.string.common_string.
		String conString=getString(getReflect(result))+getString(R.string.common_string);
		tv.setText(conString);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
			myhandler.post(gotofinishAct);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Looks up the public static field named result in R.string and reads its int id. If no such
	 * field exists, field stays null, the second catch swallows the failure, and 0 is returned.
	 */
	public int getReflect(String result){
		Field field = null;
		try {
			field = R.string.class.getField(result);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		int i = 0;
		try {
			// The field is static, so the R.string instance passed here is ignored by getInt.
			i = field.getInt(new R.string());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Opens MyCard explicitly and then finishes, instead of relying on the back stack.
	 */
	Runnable gotofinishAct=new Runnable() {
		@Override
		public void run() {
			Intent intent=new Intent(ExplainActivity.this,MyCard.class);
			startActivity(intent);
			finish();
		}
	};
	
	@Override
	public void onBackPressed() {
		myhandler.post(gotofinishAct);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests a garbage collection once the activity that held the background bitmap is
		// destroyed.
		System.gc();
	}
}
