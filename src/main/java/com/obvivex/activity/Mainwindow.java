/*
 * Hosts the app's three main screens as tabs and keeps a radio-button bar in step with them.
 * onCreate binds the bar's buttons first, and initData then adds one tab per screen activity. It
 * also wires the bar so each pick shows one button of a pair, hides the other and switches to the
 * matching tab index. A background thread reads the saved account and password and asks XXService
 * for card data only when StringUtil.kaming and kadate are both empty. The TabHost is kept in a
 * static field so other code can reach it through getmTabHost.
 */
package com.obvivex.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.obvivex.R;
import com.obvivex.entity.StringUtil;
import com.obvivex.service.XXService;
import com.obvivex.util.PreferenceUtils;

public class Mainwindow extends TabActivity
{

    private RadioGroup main_radio;
    /**
     * Each screen has a pair of buttons: the plain one (servicebtn, qudaobtn, memberbtn) is the
     * one whose id the listener matches, and its ...1 twin is shown in its place once it is
     * picked.
     */
    private RadioButton servicebtn;
    private RadioButton servicebtn1;
    private RadioButton qudaobtn;
    private RadioButton qudaobtn1;
    private RadioButton memberbtn;
    private RadioButton memberbtn1;
   Intent intent;
    Intent intent1;
    Intent intent2;
    /**
     * Returns the shared host; it stays null until initData of a Mainwindow has run, and after
     * that it points at the host of the most recently created one.
     */
    public static TabHost getmTabHost() {
		return mTabHost;
	}

	public static TabHost mTabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabhost);
        // initView must run before initData, because the listener installed there reads the button
        // fields it fills.
        initView();
        initData();
        // login runs on its own thread, so onCreate returns without waiting for the card lookup.
        new Thread()
    	{
    		@Override
    		public void run()
    		{
    			login();
    			
				
    		}
    	}.start();
    
    }

    private void login()
    {
    	// Both values default to the empty string when nothing has been saved, and are passed on
    	// unchanged.
    	String usr = PreferenceUtils.getPrefString(this, "account", "");// 获取用户名
		String password = PreferenceUtils.getPrefString(this, "password", "");// 获取密码
    	// Calls the service only while both card fields are empty; if either already has text, no
    	// request is made.
    	if(StringUtil.kaming.equals("")&&StringUtil.kadate.equals(""))
    	{
    		XXService.getMyCard(usr, password);
    	}
    }
    private void initView() {
        main_radio = (RadioGroup) findViewById(R.id.main_radio);
        servicebtn = (RadioButton) findViewById(R.id.service);
        servicebtn1 = (RadioButton) findViewById(R.id.service1);
        qudaobtn = (RadioButton) findViewById(R.id.qudaoshang);
        qudaobtn1 = (RadioButton) findViewById(R.id.qudaoshang1);
        memberbtn = (RadioButton) findViewById(R.id.huiyuan_member);
        memberbtn1 = (RadioButton) findViewById(R.id.huiyuan_member1);
    }

    /**
     * 给控制添加相应事件
     */
    private void initData() {
    	
        mTabHost = getTabHost();
        TabWidget tabWidget = mTabHost.getTabWidget();
        // Hides the strip under the tab widget; the radio bar serves as the visible tab control.
        tabWidget.setStripEnabled(false);
         intent = new Intent(this, serviceActivity.class);
         intent1 = new Intent(this, qudaosahngActivity.class);
         intent2 = new Intent(this, MemberActivity.class);
        // Tabs are added in order, so TAG1, TAG2 and TAG3 get indexes 0, 1 and 2, the values
        // passed to setCurrentTab below.
        mTabHost.addTab(mTabHost.newTabSpec("TAG1").setIndicator("0").setContent(intent));
        mTabHost.addTab(mTabHost.newTabSpec("TAG2").setIndicator("1").setContent(intent1));
        mTabHost.addTab(mTabHost.newTabSpec("TAG3").setIndicator("2").setContent(intent2));
            main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Only the ids of the plain buttons are matched, and a check on any other id
                    // leaves visibility and the current tab unchanged. For example, picking
                    // qudaobtn hides it, shows qudaobtn1, restores the other two plain buttons and
                    // opens tab 1.
                    if (checkedId == servicebtn.getId())
                    {
                        servicebtn.setVisibility(View.GONE);
                        servicebtn1.setVisibility(View.VISIBLE);
                        qudaobtn.setVisibility(View.VISIBLE);
                        qudaobtn1.setVisibility(View.GONE);
                        memberbtn.setVisibility(View.VISIBLE);
                        memberbtn1.setVisibility(View.GONE);
                        mTabHost.setCurrentTab(0);
                    } else if (checkedId == qudaobtn.getId())
                    {
                        servicebtn1.setVisibility(View.GONE);
                        servicebtn.setVisibility(View.VISIBLE);
                        qudaobtn1.setVisibility(View.VISIBLE);
                        qudaobtn.setVisibility(View.GONE);
                        memberbtn.setVisibility(View.VISIBLE);
                        memberbtn1.setVisibility(View.GONE);
                        mTabHost.setCurrentTab(1);
                    } else if (checkedId == memberbtn.getId())
                    {
                        servicebtn1.setVisibility(View.GONE);
                        servicebtn.setVisibility(View.VISIBLE);
                        qudaobtn.setVisibility(View.VISIBLE);
                        qudaobtn1.setVisibility(View.GONE);
                        memberbtn1.setVisibility(View.VISIBLE);
                        memberbtn.setVisibility(View.GONE);
                        mTabHost.setCurrentTab(2);
                    }
                }
            });
            // Opens the first tab at start; this checks no radio button, so the bar's first look
            // comes from the layout.
            mTabHost.setCurrentTab(0);
        }

    @Override
    protected void onResume()
    {
    	super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Asks the VM for a collection after teardown; Java treats this only as a hint.
        System.gc();
    }

  

}
