/*
 * Shows the signed-in user's profile (avatar, name, email, nickname, phone and account) and lets
 * the avatar be replaced from the gallery or the camera. onCreate starts and binds XXService and
 * builds the views. Worker threads call XXService.BasicInfo, and a polling thread waits until
 * Utils.users is filled, then posts message 1 so initData fills the views on the main thread.
 * Picks from the quick-action menu come back through onActivityResult, which stores a resized copy
 * under ICON_ROOT_PATH, shows it, and uploads through the bound service on another thread. The
 * static uploading flag, shared by every instance, refuses new picks while an upload runs.
 */
package com.obvivex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obvivex.Image.ImageTools;
import com.obvivex.R;
import com.obvivex.activity.ChatActivity;
import com.obvivex.activity.bandcardActivity;
import com.obvivex.app.XXApp;
import com.obvivex.entity.BitmapHelp;
import com.obvivex.entity.Msg;
import com.obvivex.manager.PreferenceHelper;
import com.obvivex.quickaction.ActionItem;
import com.obvivex.quickaction.QuickAction;
import com.obvivex.service.XXService;
import com.obvivex.smack.SmackImpl;
import com.obvivex.util.DialogUtil;
import com.obvivex.util.PreferenceUtils;
import com.obvivex.util.T;
import com.obvivex.util.Utils;

import java.io.File;

public class userBasicActivity extends Activity implements View.OnClickListener {
	LinearLayout nicklayout;
	TextView usernameTextView, useremail, userphone,
			userqiantong;
	/**
	 * Static, so other code can reach the nickname view without an instance; each initview call
	 * replaces it with the view of the newest screen.
	 */
	public static TextView nicknameTextView;
	ImageView userPicture;
	String pass, uid, email, nick, phone, name;
	String chang;
	private TextView mTitleNameView;

	private String nickname;
	private int mTheme;
	ImageView returnbtn;

	@ViewInject(R.id.relator)
	LinearLayout relatorlayout;

	/**
	 * Request codes that tell the two image flows apart in onActivityResult; RESULT_LOAD_IMAGE is
	 * the one used for the camera capture.
	 */
	private static final int REQUEST_CODE_LOCAL = 11;
	private static final int RESULT_LOAD_IMAGE = 19;
	/**
	 * Path of the cached avatar that initData shows; a different field from the static picturePath
	 * below.
	 */
	String picturepath = "";
	/**
	 * Static and shared by all instances: it carries the camera output path from the menu to
	 * onActivityResult, and the gallery path within onActivityResult.
	 */
	private static String picturePath;
	Bitmap bitmap = null;
	Bitmap newBitmap = null;
	File outFile;

	/**
	 * The camera photo returned by decodeFile is shrunk to width/SCALE by height/SCALE before
	 * saving, e.g. 400x300 becomes 200x150.
	 */
	private int SCALE = 2;
	private ImageView morephoto;

	/** 展示个人信息 */
	@SuppressLint("HandlerLeak")
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initData();
				break;

			default:
				break;
			}
		}
	};
	private XXService mXxService;
	/**
	 * mXxService stays null until the bind completes and again after a disconnect; the upload
	 * threads call changeImage on it.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mXxService = ((XXService.XXBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mXxService = null;
		}
	};
	/**
	 * Volatile because the polling thread reads it while that thread or onDestroy clears it;
	 * clearing it ends the loop.
	 */
	volatile Boolean waitForInfo = true;
	/** 搜索加载框 */
	Dialog msearchDialog;
	String password = "";
	String userString = "";
	Runnable gotosplanAct = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The service is started as well as bound, so it keeps running after onDestroy unbinds it.
		startService(new Intent(this, XXService.class));
		bindService(new Intent(this, XXService.class), conn, BIND_AUTO_CREATE);
		{
			// The theme must be set before setContentView so the inflated views use it.
			mTheme = PreferenceHelper.getTheme(this);
			setTheme(mTheme);
		}
		super.onCreate(savedInstanceState);
		try {
			this.setContentView(R.layout.activity_basicinfo);
			ViewUtils.inject(this);
			initview();
		} catch (Exception e1) {
			XXApp.getInstance().exit();
			new Thread(){
				public void run() {
					android.os.Process
							.killProcess(android.os.Process.myPid());
				}
			}.start();
		}
		// Stored credentials, with empty strings when absent; both worker threads below pass them
		// to BasicInfo.
		password = PreferenceUtils.getPrefString(this, "password", "");
		userString = PreferenceUtils.getPrefString(this, "account", "");
		// 获取用户信息
		chang = getIntent().getStringExtra("changbasic");
		// Any non-null "changbasic" extra triggers a BasicInfo call on a worker thread, after
		// which Msg.basic is set to 1.
		if (chang != null) {
			new Thread() {
				public void run() {
					XXService.BasicInfo(userString, password);
					Msg.basic = 1;
				}
			}.start();
		}
		XXApp.getInstance().addActivity(this);
		// 等待用户信息加载完成后通知界面刷新
		new Thread() {
			public void run() {
				// Polls Utils.users every 80 ms and keeps polling while it is empty, until the screen
				// is destroyed. Once it has entries, the loop stops and message 1 is posted, so
				// initData runs on the main thread.
				while (waitForInfo) {
					if (Utils.users.size() == 0) {
						try {
							Thread.sleep(80);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						waitForInfo = false;
						myhandler.sendEmptyMessage(1);
					}
				}
			}
		}.start();
		/** 搜索加载框 */
		msearchDialog = DialogUtil.getSearchDialog(this);
		// 显示进程
		if (Msg.basic != 1) {
			if (msearchDialog == null) {
			} else if (msearchDialog.isShowing()) {
			} else
				msearchDialog.show();
		}
		new Thread() {
			public void run() {
				// If Utils.users is still empty when this thread runs, BasicInfo is called again,
				// and only then is the dialog dismissed.
				if (Utils.users.size() == 0) {
					// 没有就重新获取，刷新
					XXService.BasicInfo(userString, password);
					Msg.basic = 1;
					msearchDialog.dismiss();
				}
			}
		}.start();
	}

	public void initview() {
		// 获得Bitmap
		Bitmap image = new BitmapHelp().readBitMap(userBasicActivity.this,
				R.drawable.relator);
		// 获得Drawable
		relatorlayout.setBackgroundDrawable(ImageTools.bitmapToDrawable(image));
		nicklayout = (LinearLayout) findViewById(R.id.usernick_layout);
		nicklayout.setOnClickListener(this);
		morephoto = (ImageView) this.findViewById(R.id.show_right_fragment_btn);
		returnbtn = (ImageView) this.findViewById(R.id.show_left_fragment_btn);
		morephoto.setVisibility(View.VISIBLE);
		returnbtn.setVisibility(View.VISIBLE);
		morephoto.setBackgroundResource(R.drawable.more_selection);
		returnbtn.setOnClickListener(this);
		morephoto.setOnClickListener(this);
		userPicture = (ImageView) this.findViewById(R.id.userpicture);
		usernameTextView = (TextView) this.findViewById(R.id.user_name);
		nicknameTextView = (TextView) this.findViewById(R.id.usernick);
		nicknameTextView.setOnClickListener(this);
		userphone = (TextView) this.findViewById(R.id.userphone);
		useremail = (TextView) this.findViewById(R.id.useremail);
		userqiantong = (TextView) this.findViewById(R.id.userqianqunum);
		mTitleNameView = (TextView) this.findViewById(R.id.ivtitlename);
		mTitleNameView.setText("基本信息");

	}

	/** 显示更多操作菜单 */
	private void showStatusQuickAction(View v) {
		// 初始化一个自定义控件
		QuickAction quickAction = new QuickAction(this, 1);

		/**
		 * @param id
		 *            选项索引值
		 * @param title
		 *            索引标题
		 * @param icon
		 *            索引图片
		 */
		quickAction.addActionItem(new ActionItem(1, "相册", null));
		// Items are told apart by actionId (1 to 4) in the listener below, not by their position.
		quickAction.addActionItem(new ActionItem(2, "拍照", null));
		quickAction.addActionItem(new ActionItem(3, "实名绑定", null));
		quickAction.addActionItem(new ActionItem(4, "更改其他信息", null));

		// 设置选索引项点击事件
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						// 按钮点击事件
						switch (actionId) {
						case 1:
							try {
								// Gallery, camera and edit are refused while uploading is not 0;
								// the message is shown instead.
								if (uploading == 0) {
									Intent i = new Intent(
											Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(i,
											REQUEST_CODE_LOCAL);
								} else {
									T.show(userBasicActivity.this,
											"头像正在上传，请勿频繁操作", 3);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 2:
							try {
								if (uploading == 0) {
									// The camera writes straight to FILE_ROOT_PATH/<account>.png,
									// e.g. account 123 gives FILE_ROOT_PATH/123.png; that path is
									// kept in picturePath for onActivityResult.
									uid = PreferenceUtils.getPrefString(
											userBasicActivity.this, "account",
											"");
									picturePath = ChatActivity.FILE_ROOT_PATH
											+ "/" + uid + ".png";
									File out = new File(picturePath);
									Uri uri = Uri.fromFile(out);
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											uri);
									startActivityForResult(intent,
											RESULT_LOAD_IMAGE);
								} else {
									T.show(userBasicActivity.this,
											"头像正在上传，请勿频繁操作", 3);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 3:
							Intent intent1 = new Intent(userBasicActivity.this,
									bandcardActivity.class);
							// Binding and editing both finish this screen after starting the next
							// one.
							startActivity(intent1);
							finish();
							break;
						case 4:
							try {
								if (uploading == 0) {
									// The current Utils.users values are passed as extras so the
									// edit screen starts with them filled in.
									name = Utils.users.get("name");
									email = Utils.users.get("email");
									nickname = Utils.users.get("nickname");
									phone = Utils.users.get("phone");
									Intent intent = new Intent(
											userBasicActivity.this,
											changeBasicinfoActivity.class);
									intent.putExtra("name", name);
									intent.putExtra("phone", phone);
									intent.putExtra("email", email);
									intent.putExtra("nick", nickname);
									startActivity(intent);
									finish();
								} else {
									T.show(userBasicActivity.this,
											"头像正在上传，请勿频繁操作", 3);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					}
				});

		quickAction.show(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_LOCAL && resultCode == RESULT_OK
				&& null != data) {
			try {
				// 当选择的图片不为空的话，在获取到图片的途径
				Uri selectedImage = data.getData();
				// The picked image's file path comes from the MediaStore DATA column of the first
				// row.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
				cursor.close();
				outFile = null;
				if (picturePath != null && picturePath.length() > 0) {

					outFile = new File(picturePath);

					// The resized copy goes to ICON_ROOT_PATH/<uid>.png, the file initData later
					// shows; the upload sends outFile, the picked original.
					String newfileName = ChatActivity.ICON_ROOT_PATH + File.separator + uid
							+ ".png";
					Boolean resizeP = Utils.resizePicture(picturePath,
							newfileName);

					bitmap = SmackImpl.decodeFile(new File(newfileName), 200);
					// Upload and preview happen only when resizePicture reports success.
					if (resizeP) {
						new Thread() {
							public void run() {
								try {
									// uploading is 1 while changeImage runs and is reset to 0 on
									// success and on exception, which unlocks the menu.
									uploading = 1;
									mXxService.changeImage(outFile);
									uploading = 0;
									T.show(userBasicActivity.this,
											"头像上传完成", 3);
								} catch (Exception e) {
									uploading = 0;
									e.printStackTrace();
								}
							}
						}.start();
						if (bitmap == null) {
							userPicture
									.setBackgroundResource(R.drawable.ic_launcher);
						} else {
							userPicture.setImageBitmap(bitmap);
							userPicture.refreshDrawableState();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == RESULT_LOAD_IMAGE) {

			try {
				String path = ChatActivity.ICON_ROOT_PATH;
				outFile = null;
				if (picturePath != null && picturePath.length() > 0) {
					outFile = new File(picturePath);
					if (outFile.exists()) {
						bitmap = SmackImpl.decodeFile(outFile, 200);
						if (bitmap != null) {
							// The photo is scaled down, the full-size bitmap is recycled and the
							// scaled one saved under ICON_ROOT_PATH; then the camera file is
							// deleted.
							newBitmap = ImageTools
									.zoomBitmap(bitmap, bitmap.getWidth()
											/ SCALE, bitmap.getHeight() / SCALE);
							bitmap.recycle();
							ImageTools.savePhotoToSDCard(newBitmap, path + "/",
									uid);
							outFile.delete();
							// picturePath now names the saved avatar ICON_ROOT_PATH/<uid>.png,
							// which is what the upload sends and the preview decodes.
							picturePath = path + "/" + uid + ".png";
							outFile = new File(picturePath);
							new Thread() {
								public void run() {
									try {
										uploading = 1;
										mXxService.changeImage(outFile);
										T.show(userBasicActivity.this,
												"头像上传完成", 3);
										uploading = 0;
									} catch (Exception e) {
										uploading = 0;
										e.printStackTrace();
									}
								}
							}.start();
							bitmap = SmackImpl.decodeFile(outFile, 200);
							userPicture.setImageBitmap(bitmap);
							userPicture.refreshDrawableState();

						} else {
							userPicture
									.setBackgroundResource(R.drawable.ic_launcher);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs from onResume and from message 1. It also sets uid, which the image flows use; after a
	 * result, onResume runs next and shows the newly saved avatar again.
	 */
	public void initData() {
		pass = PreferenceUtils.getPrefString(this, "password", ""); // 密码
		uid = PreferenceUtils.getPrefString(this, "account", "");
		// 显示头像
		picturepath = ChatActivity.ICON_ROOT_PATH + "/" + uid + ".png";
		File pFile = new File(picturepath);
		// If the file is missing, bitmap keeps any earlier value, so the last shown avatar stays.
		if (pFile.exists()) {
			bitmap = SmackImpl.decodeFile(pFile, 200);
		}

		if (bitmap == null) {
			userPicture.setBackgroundResource(R.drawable.ic_launcher);
		} else
			userPicture.setImageBitmap(bitmap);

		// 获取用户信息
		if (Utils.users.size() != 0) {
			name = Utils.users.get("name");
			email = Utils.users.get("email");
			nickname = Utils.users.get("nickname");
			phone = Utils.users.get("phone");
			// The text fields are filled only when nickname is non-null; with an empty map, the
			// else branch reuses field values from an earlier call.
			if (nickname != null) {
				usernameTextView.setText(getString(R.string.xingming) + name);
				useremail.setText(getString(R.string.youjian) + email);
				nicknameTextView.setText(getString(R.string.nicheng) + nickname);
				userphone.setText(getString(R.string.dianhua) + phone);
			}
		} else {
			if (nickname != null) {
				usernameTextView.setText(getString(R.string.xingming) + name);
				useremail.setText(getString(R.string.youjian) + email);
				nicknameTextView.setText(getString(R.string.nicheng) + nickname);
				userphone.setText(getString(R.string.dianhua) + phone);
			}
		}

		// The account line is always set, even when no profile data has arrived.
		userqiantong.setText(getString(R.string.qiantonghao) + uid);
	}

	/**
	 * Same refresh as the non-empty branch of initData, without touching the avatar or the account
	 * line.
	 */
	public void getInfo() {
		name = Utils.users.get("name");
		email = Utils.users.get("email");
		nickname = Utils.users.get("nickname");
		phone = Utils.users.get("phone");
		if (nickname != null) {
			usernameTextView.setText(getString(R.string.xingming) + name);
			useremail.setText(getString(R.string.youjian) + email);
			nicknameTextView.setText(getString(R.string.nicheng) + nickname);
			userphone.setText(getString(R.string.dianhua) + phone);
		}
	}

	/**
	 * Static, so every instance sees an upload in progress: 0 means idle and 1 means uploading.
	 */
	static int uploading = 0;

	/** 点击返回按钮 */
	@Override
	public void onBackPressed() {
		// The loading dialog is dismissed before finishing so it is not left on a closed window.
		if (msearchDialog != null && msearchDialog.isShowing()) {
			msearchDialog.dismiss();
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
			if (msearchDialog != null && msearchDialog.isShowing()) {
				msearchDialog.dismiss();
			}
			finish();
			break;
		case R.id.show_right_fragment_btn:
			showStatusQuickAction(v);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the polling loop and drops the service binding; the current bitmap is recycled
		// unless it already was.
		waitForInfo = false;
		unbindService(conn);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
}
