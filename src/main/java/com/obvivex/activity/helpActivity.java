/*
 * Shows the help screen: a title bar, a back button and a tappable image that opens the website in
 * an external app. The "register" intent extra decides where back leads. When it is present the
 * screen just closes; otherwise LoginActivity opens with the "Psetting" extra and this screen
 * finishes.
 */
package com.obvivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivex.Image.ImageTools;
import com.obvivex.R;
import com.obvivex.app.XXApp;
import com.obvivex.entity.BitmapHelp;
import com.obvivex.manager.PreferenceHelper;

/*
 *
 *说明：设置帮助
 *
 */
public class helpActivity extends Activity implements View.OnClickListener{
	private TextView   mTitleNameView;
    LinearLayout       commonTitle;
    ImageView  returnbtn;
    TextView   webview;
    String    register;
	private int      mTheme;
	TextView netTextView;
	TextView tv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The saved theme is applied before super.onCreate and before the layout is inflated, so
		// the views are built with it.
		mTheme = PreferenceHelper.getTheme(this);
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
		try {
		  setContentView(R.layout.help_layout);
		  initView();
		} catch (Exception e) {
	        // A setup failure exits through XXApp, then kills the process from another thread.
	        XXApp.getInstance().exit();
			new Thread(){
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid()); 
				}
			}.start();
		}
	}
	public void initView(){
		netTextView=(TextView)findViewById(R.id.help_web);
		Bitmap image = new BitmapHelp().readBitMap(this, R.drawable.help_back);
	    // The help image is read through BitmapHelp, converted by ImageTools, and set as the text
	    // view's background.
	    netTextView.setBackgroundDrawable(ImageTools.bitmapToDrawable(image));
	    netTextView.setOnClickListener(this);
		// Only null is checked, so any value in this extra makes back simply close the screen.
		register=getIntent().getStringExtra("register");
		XXApp.getInstance().addActivity(this);
		commonTitle=(LinearLayout)findViewById(R.id.commen_title);
		commonTitle.setVisibility(View.VISIBLE);
		mTitleNameView = (TextView) findViewById(R.id.ivtitlename);
		mTitleNameView.setText("帮助");
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent;
			switch (v.getId()) {
			case R.id.show_left_fragment_btn:
					if(register!=null){
						finish();
					}else{
				         intent=new Intent(this,LoginActivity.class);
				         intent.putExtra("Psetting", "Psetting");
				         startActivity(intent);
				         finish();
					}
			    break;
			case R.id.help_web:
				  // Opens the site with ACTION_VIEW, so the system chooses which app handles it.
				  intent = new Intent();  
				  intent.setAction("android.intent.action.VIEW");    
				  Uri content_url = Uri.parse("http://pay.clubhub.example");   
				  intent.setData(content_url);
				  startActivity(intent);  
				break;
			}
	}
	@Override
	public void onBackPressed() {
			// Takes the same two branches as the return button.
			if(register!=null){
				finish();
			}else{
		         Intent intent=new Intent(this,LoginActivity.class);
		         intent.putExtra("Psetting", "Psetting");
		         startActivity(intent);
		         finish();
			}
	    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	System.gc();
    }
}
