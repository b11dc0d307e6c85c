/*
 * Hosts a game page in a full-screen WebView and bridges the page's messages to native handlers.
 * onCreate stores the runtime version, checks the listed permissions (either running runRuntime or
 * asking for them), lays out the window and calls createWebView, which builds the WebView together
 * with the helper and request handler the other methods depend on. If the subclass sets privacy
 * settings that ask for it, an overlay must be accepted before loadGame runs. Page requests go
 * from onReceived to handleMsg, which moves them to the UI thread, then to doHandleMsg, which
 * dispatches on "method" to hooks, several of them empty here.
 */
package com.veltevio.flplatform.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.autil.FullScreenUtils;
import com.veltevio.flplatform.core.Config;
import com.veltevio.flplatform.core.IUserSystem;
import com.veltevio.flplatform.h5.widget.web.SimpleWebViewActivity;
import com.veltevio.flplatform.util.frameworks.ApplicationUtils;
import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.flplatform.util.frameworks.SharedPreferencesCenter;

import webview.GameWebViewHelper;
import webview.WebViewEvents;
import webview.WebViewRequestHandler;

import setup.ActivitySetup;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppActivity extends Activity implements IUserSystem, ActivityCompat.OnRequestPermissionsResultCallback, WebViewRequestHandler.Listener {
	private final String				TAG = "AppActivity";
	protected WebView					mWebView	= null;
	private GameWebViewHelper			webviewLoader	= null;
	protected WebViewRequestHandler		requestHandler	= null;
	protected ShowUserPrivacySettings	mShowUserPrivacySettings;
	/**
	 * Permissions that checkCanLoadRuntime checks and requestPermissions asks for. The array is
	 * empty by default, so the check passes and runRuntime runs at once.
	 */
	protected String[]					mRequestPermissions = new String[0];
	/**
	 * Fetched on first use in vibrate and reused after that.
	 */
	private Vibrator mVibrator;

	/**
	 * Deletes three fixed directories under the internal files directory, each one recursively. A
	 * directory that does not exist is skipped.
	 */
	private void _clearAppData() {
		_deleteRecursive(new File(getFilesDir().getAbsolutePath() + File.separator + "RGDir"));
		_deleteRecursive(new File(getFilesDir().getAbsolutePath() + File.separator + "RGDir_temp"));
		_deleteRecursive(new File(getFilesDir().getAbsolutePath() + File.separator + "gamecaches"));
	}

	/**
	 * Deletes depth-first, children before their parent, because File.delete cannot remove a
	 * directory that still holds entries.
	 */
	private void _deleteRecursive(File file) {
		if (!file.exists()) {
			return;
		}
		LogUtil.log(TAG, "_deleteRecursive:" + file.getPath());

		if (file.isDirectory()) {
			File files[] = file.listFiles();
			for (File child : files) {
				_deleteRecursive(child);
			}
		}

		// Runs after the loop, so a directory is already emptied when it is deleted. The boolean
		// result of delete is not checked.
		file.delete();
	}


	/**
	 * Compares the stored runtime version with getNativeRuntimeVer and always saves the current
	 * one. For example, stored 900 and current 1000 writes 1000 and returns true, and the next
	 * launch returns false. onCreate calls it only to store the version.
	 */
	private boolean _isAppUpdated() {
		// 游戏的Runtime版本号
		SharedPreferences prefs = getSharedPreferences("NativeRuntimeVer", MODE_PRIVATE);
		int nRuntimeVer = getNativeRuntimeVer();
		// The default is the current version, so a first launch with nothing stored does not count
		// as an update.
		int nLocalVer = prefs.getInt("NativeRuntimeVer", nRuntimeVer);
		LogUtil.log(TAG, "savedVersionCode:" + nLocalVer);
		LogUtil.log(TAG, "currentVersionCode:" + nRuntimeVer);

		// The current version is saved before the comparison, so true comes back only once for
		// each version change.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("NativeRuntimeVer", nRuntimeVer);
		editor.apply();

		if (nLocalVer != nRuntimeVer) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the view as a separate application window above the activity and dims what lies behind
	 * it by half. The three flags are distinct bits, so adding them gives the same result as
	 * OR-ing them.
	 */
	private void addViewToWin(View view, int width, int height)
	{
		WindowManager wm = getWindowManager();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.width = width;
		params.height = height;
		params.flags |= (WindowManager.LayoutParams.FLAG_DIM_BEHIND + WindowManager.LayoutParams.FLAG_FULLSCREEN + WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		params.dimAmount = 0.5f;
		params.format = PixelFormat.RGBA_8888;
		// The view sits outside the activity's view tree, so it has to be taken off with
		// removeViewFromWin, not by a parent ViewGroup.
		wm.addView(view,params);
	}

	/**
	 * Returns true and calls runRuntime only if every entry in mRequestPermissions is granted.
	 * Otherwise it starts the system permission request and returns false. The outcome of that
	 * request arrives in onRequestPermissionsResult.
	 */
	private boolean checkCanLoadRuntime()
	{
		LogUtil.log(TAG, "checkCanLoadRuntime");
		
		boolean bCanLoadRuntime = true;
		for(int i = 0; i < mRequestPermissions.length; ++i)
		{
			int permissionState = ContextCompat.checkSelfPermission(this, mRequestPermissions[i]);
			// Each pass overwrites the flag, but the break on the first denial means the value
			// after the loop is true only if every permission was granted.
			bCanLoadRuntime =  (permissionState == PackageManager.PERMISSION_GRANTED);
			if(!bCanLoadRuntime)
			{
				break;
			}
		}
		if(bCanLoadRuntime)
		{
			LogUtil.log(TAG, "checkCanLoadRuntime yes");
			LogUtil.log("满足所有权限");
			runRuntime();
			return true;
		}
		else
		{
			LogUtil.log(TAG, "checkCanLoadRuntime no");
			requestPermissions();
		}
		return false;
	}

	/**
	 * Must run after setContentView, because it looks up root_layout by name. Registering this
	 * activity as the handler's listener is what routes page requests to onReceived.
	 */
	private void createWebView() {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mWebView = new WebView(getApplicationContext());
		mWebView.setLayoutParams(params);

		FrameLayout rootView = findViewById(getIdByName("id", "root_layout"));

		rootView.addView(mWebView);
		// A transparent background lets root_layout show through wherever the page itself is
		// transparent.
		mWebView.setBackgroundColor(0x00000000);
		mWebView.setVisibility(View.VISIBLE);

		requestHandler = new WebViewRequestHandler();
		webviewLoader = new GameWebViewHelper(this, mWebView, requestHandler);
		
		String[] cacheDomains =  getCacheDomains();
		webviewLoader.setCacheDomains(cacheDomains);

		requestHandler.registerListener(this);
	}

	/**
	 * Finds the running process whose pid matches this one and returns its name, or "" if no entry
	 * matches.
	 */
	public static String getAppProcessName(Context context) {
		//当前应用pid
		int pid = android.os.Process.myPid();
		//任务管理类
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		//遍历所有应用
		List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : infos) {
			if (info.pid == pid)//得到当前应用
				return info.processName;//返回进程名
		}
		return "";
	}

	/**
	 * The parent check skips views that are not attached. When the dialog was never shown,
	 * mAskDialogRootView is null and nothing happens.
	 */
	private void removeViewFromWin(View view)
	{
		if(null!=view&& view.getParent()!=null){
			getWindowManager().removeView(view);
		}
	}
	
	/**
	 * Root of the full-window consent overlay. It is created in showAskUserProtoDialog and removed
	 * on agree or in onDestroy.
	 */
	private	FrameLayout			mAskDialogRootView;
	/**
	 * Builds the consent dialog in code: a centred white panel 300dp wide holding a title,
	 * scrollable text with up to two tappable link ranges, and reject and agree buttons. The panel
	 * is attached as its own window through addViewToWin.
	 */
	private void showAskUserProtoDialog() {

		float		nDensity		= getDisplayMetrics(this).density;
		mAskDialogRootView = new FrameLayout(this);
	
		LinearLayout dialogPanelView = new LinearLayout(this);
		dialogPanelView.setOrientation(LinearLayout.VERTICAL);
		// Eight radii, an x and a y value for each of the four corners, all 10dp.
		float[] outerR = new float[] { nDensity * 10, nDensity * 10, nDensity * 10, nDensity * 10, nDensity * 10, nDensity * 10, nDensity * 10, nDensity * 10 };
		RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
		shapeDrawable.getPaint().setColor(Color.parseColor("#FFFFFF"));
		dialogPanelView.setBackgroundDrawable(shapeDrawable);

		// Width is converted from dp to pixels. For example, density 3 gives 900 px.
		FrameLayout.LayoutParams dialogPanelViewLp = new FrameLayout.LayoutParams((int) (300 * nDensity), ViewGroup.LayoutParams.WRAP_CONTENT);
		dialogPanelViewLp.gravity = Gravity.CENTER;
		mAskDialogRootView.addView(dialogPanelView, dialogPanelViewLp);

		int titleTextColor = Color.parseColor("#272b37");
		int contentTextColor = Color.parseColor("#5f6672");
		int linkTextColor = Color.parseColor("#2A84FE");

		// The cast applies to nDensity before the multiply, so density is truncated first. Density
		// 2.75 gives 2 * 15 = 30 px, not 41.
		int nPadding = (int) nDensity * 15;
		TextView titleView = new TextView(this);
		titleView.setTextColor(titleTextColor);
		titleView.setTextSize(17);
		titleView.setText(mShowUserPrivacySettings.mTitle);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams helpContentLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		helpContentLp.topMargin = nPadding;
		dialogPanelView.addView(titleView, helpContentLp);

		TextView contentView = new TextView(this);
		
		contentView.setTextColor(contentTextColor);
		contentView.setTextSize(13);
		contentView.setLineSpacing(1, 1.2f);
		contentView.setVerticalScrollBarEnabled(true);
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

		 String textTip = mShowUserPrivacySettings.mTextTip;
		 // Links are applied only when the first range has non-negative bounds, and the second
		 // range is checked only inside that branch. Ranges index into mTextTip and must lie
		 // within it.
		 if( mShowUserPrivacySettings.start1 >=0 && mShowUserPrivacySettings.end1 >=0) {
			 SpannableString spanString = new SpannableString(textTip);
			 TextViewWithPartialClickable span1 = new TextViewWithPartialClickable(linkTextColor, false, new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 SimpleWebViewActivity.actionStart(AppActivity.this, mShowUserPrivacySettings.mUrl1, "");
				 }
			 });
			 spanString.setSpan(span1, mShowUserPrivacySettings.start1, mShowUserPrivacySettings.end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			 if( mShowUserPrivacySettings.start2 >=0 && mShowUserPrivacySettings.end2 >=0) {
				 TextViewWithPartialClickable span2 = new TextViewWithPartialClickable(linkTextColor, false, new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 SimpleWebViewActivity.actionStart(AppActivity.this, mShowUserPrivacySettings.mUrl2, "");
					 }
				 });
				 spanString.setSpan(span2, mShowUserPrivacySettings.start2, mShowUserPrivacySettings.end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			 }

			 contentView.setText(spanString);
			 // Replaces the scrolling method set earlier so the spans receive taps.
			 // LinkMovementMethod also scrolls, so the text stays scrollable.
			 contentView.setMovementMethod(LinkMovementMethod.getInstance());

		}
		else {
			 contentView.setText(textTip);
		}
		 // Caps the text height at about 180dp (with the same density truncation), so longer text
		 // scrolls inside the panel.
		 contentView.setMaxHeight((int) nDensity * 180);

		helpContentLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		helpContentLp.topMargin = (int) nDensity * 8;
		helpContentLp.leftMargin = nPadding;
		helpContentLp.rightMargin = nPadding;
		dialogPanelView.addView(contentView, helpContentLp);

		LinearLayout bottomLayout = new LinearLayout(this);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);

		helpContentLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		helpContentLp.topMargin = nPadding;
		helpContentLp.bottomMargin = nPadding;
		
		dialogPanelView.addView(bottomLayout, helpContentLp);

		TextView cancelButton = new TextView(this);
		cancelButton.setTextColor(Color.parseColor("#FF979CA5"));
		cancelButton.setTextSize(15);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setText("拒绝并退出");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ends the process without storing agreement, so the dialog appears again on the
				// next launch.
				System.exit(0);
			}
		});

		LinearLayout.LayoutParams cancelButtonLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cancelButtonLp.leftMargin = (int) nDensity * 25;
		cancelButtonLp.rightMargin = (int) nDensity * 25;
		cancelButtonLp.gravity = Gravity.CENTER_VERTICAL;
		bottomLayout.addView(cancelButton, cancelButtonLp);

		
		TextView confirmButton = new TextView(this);
		confirmButton.setTextColor(Color.parseColor("#FFFFFF"));
		confirmButton.setTextSize(15);
		confirmButton.setGravity(Gravity.CENTER);

		int nColorBegin = Color.parseColor("#377DFF");
		int nColorEnd = Color.parseColor("#58BAFC");

		int[] colors = {nColorBegin, nColorEnd};
		GradientDrawable confirmButtonBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,colors);
		// The corner radius is 48 raw pixels and is not scaled by density.
		confirmButtonBackground.setCornerRadius(48);
		confirmButton.setBackground(confirmButtonBackground);

		int padding = (int) nDensity * 7;
		confirmButton.setIncludeFontPadding(false);
		confirmButton.setPadding(0, padding, 0, padding);
		confirmButton.setText("同意");

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Agreement is stored first so later launches skip the dialog. The overlay is then
				// removed before the game page loads.
				SharedPreferencesCenter.ins().setLocalBoolean(ShowUserPrivacySettings.USER_AGREE_PROTO, true);
				removeViewFromWin(mAskDialogRootView);
				loadGame();
			}
		});
		// Zero width with weight 1 gives the agree button all the row width left after the reject
		// button and the margins.
		LinearLayout.LayoutParams confirmButtonLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		confirmButtonLp.weight = 1;
		confirmButtonLp.rightMargin = (int) nDensity * 25;
		bottomLayout.addView(confirmButton, confirmButtonLp);
		
		
		addViewToWin(mAskDialogRootView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	
	}


	// 获取gameurl
	public String getGameUrl() {
		// Comes from manifest meta-data. It is null if the key is missing and "" if the lookup
		// throws.
		return getStrFromAndroidManifestMetaData("FLA_GAME_URL");
	}

	// 从manifest中读取缓存域名列表
	public String[] getCacheDomains() {
		
		String cacheDomainStrs =  getStrFromAndroidManifestMetaData("FLA_GAME_CACHE_DOMAINS");
		
		LogUtil.log("FLA_GAME_CACHE_DOMAINS:" + cacheDomainStrs);
		
		// Splits on semicolons. For example, "a.com;b.com" gives ["a.com", "b.com"].
		return cacheDomainStrs.split(";");
	}

	// 加载游戏页面
	public void loadGame() {
		// Depends on webviewLoader, so createWebView must have run first.
		webviewLoader.load(getGameUrl(), "");
	}
	// 重新加载页面
	public void reloadGame() {
		webviewLoader.restart();
	}

	// 获取当前app的名称
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);

		return applicationName;
	}

	// 获取当前app的版本号
	public int getVersionCode() {
		PackageManager manager = this.getPackageManager();
		// Stays -1 if the package lookup fails.
		int code = -1;
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			code = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	// 从android manifest中拿到参数对应的String值
	public String getStrFromAndroidManifestMetaData(String key) {
		String value = "";
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

			// A missing meta-data bundle throws here and is caught below, which leaves "". A
			// missing key returns null.
			value = appInfo.metaData.getString(key);

			LogUtil.log(TAG, String.format("getStrFromAndroidManifestMetaData key=%s, value=%s", key, value));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Returns 0 both when the lookup fails and when the key is missing, because Bundle.getInt
	 * defaults to 0. These cases cannot be told apart from a stored 0.
	 */
	public int getIntFromAndroidManifestMetaData(String key) {
		int value = 0;
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

			value = appInfo.metaData.getInt(key);

			LogUtil.log(TAG, String.format("getIntFromAndroidManifestMetaData key=%s, value=%d", key, value));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	// 加载runtime,由子类实现
	@Override
	public void runRuntime() {
	
	}

	/**
	 * Dispatches a page message on its "method" field. A null message, a message without "method",
	 * or an unknown method is ignored. A getString or getJSONObject call on a missing field throws
	 * JSONException, which handleMsg catches and prints.
	 */
	public void doHandleMsg(JSONObject jsonObject) throws  JSONException {
		if (jsonObject == null) {
			return;
		}
		if( jsonObject.has("method" ) == false ) {
			return;
		}
		
		String method = jsonObject.getString("method");
		LogUtil.log( "method:%s", method);

		switch (method) {

			case "cmd":
			{
				// "data" is read as text and parsed again into an object before it reaches cmd.
				JSONObject cmddata = new JSONObject(jsonObject.getString("data") );
				cmd(cmddata);
			}
			break;
			case "runRuntime": {
				runRuntime();
			}
			break;
			case "showVideoAds":		
			{
				showVideoAds(jsonObject);
			}
			break;
			case "openURL":
			{
				onOpenURL(jsonObject.optString("url"));
			}
			break;
			case "copyToClipBoard": {
				copyToClipBoard(jsonObject.optString("content"));

			}
				break;
			case "vibrate":
			{
				// Passes "data" when present, but vibrate here does not read it.
				vibrate( jsonObject.has("data") ? jsonObject.optJSONObject("data") : null );
			}
			break;
			case "goLogin":
			{
				onGoLogin();

			}
			break;
			case "goSwitchUser":
			{
				onGoSwitchUser();

			}
			break;
			case "goLogout": {
				onGoLogout();
			}
				break;
			case "goPurchase":
			{
				onGoPurchase(jsonObject);
			}
			break;
			case "goShare": {
				onGoShare(jsonObject);
			}
				break;
			case "showTool": {
				onShowTool(jsonObject);
			}
			break;
			case "onLoginRsp":
			{
				// Any failure, including a missing "data" object, is swallowed without logging.
				try {

					onLoginRsp(jsonObject.getJSONObject("data"));
				} catch (Exception e) {
				}
			}
			break;
			case "goInit": {
				try {
					JSONObject data = jsonObject.getJSONObject("data");
					// If the minimum is nonzero and above the native version, the update path runs
					// and break leaves the switch without calling onGoInit. With a native version
					// of 1000, a minimum of 1200 triggers the update, while 0 or 900 falls through
					// to onGoInit.
					int minSupportVer = data.getInt("nativeMinSupportRuntimeVer");
					if (minSupportVer != 0 && getNativeRuntimeVer() < minSupportVer) {
						String downloadUrl = data.getString("downloadUrl");
						onNeedUpdateNativeRuntime(downloadUrl);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				onGoInit();
			}
			break;

			case "exitGameDialog": {
				onExitGameDialog();
			}
			break;
			case "onFinallyExitGame": {
				onFinallyExitGame();
			}
			break;
			case "restart":
			{
				restart();
			}
			break;
			case "invokeLog":
			{
				JSONObject logjsondata = jsonObject.getJSONObject("data");
				invokeLog(logjsondata);
			}
			break;
			case "getChannelName": {
				getChannelName();
			}
			break;
			default:
		}
	}

	/**
	 * Hook that onCreate calls after createWebView to set mShowUserPrivacySettings. If it stays
	 * null, the game loads with no dialog.
	 */
	protected void setUserPrivacySettings()
	{

	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		if(ApplicationUtils.mApplication == null) {
			ApplicationUtils.mApplication = this.getApplication();
		}
		
		_isAppUpdated();

		// Runs before super.onCreate and before any view exists, so an immediate runRuntime call
		// happens before the WebView is created.
		checkCanLoadRuntime();

		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		FullScreenUtils.setFullScreen(this);
		// Must come before createWebView, which looks up root_layout inside this layout.
		setContentView(getLayoutId("activity_main"));
        ActivitySetup.init(this);
		hideBottomUIMenu();
		getWindow().getDecorView().setKeepScreenOn(true);
		createWebView();
		
		//设置用户协议
		setUserPrivacySettings();
		
		//是否直接显示用户协议
		if (mShowUserPrivacySettings != null && mShowUserPrivacySettings.mIsShowOnAppStart) {
			if (!SharedPreferencesCenter.ins().getLocalBool(ShowUserPrivacySettings.USER_AGREE_PROTO,false)) {
				showAskUserProtoDialog();
			}
			else {
				loadGame();
			}
		}
		else {
			loadGame();
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onDestroy sets webviewLoader to null, hence the check here and in onPause.
		if (this.webviewLoader != null)
			this.webviewLoader.onResume();
		// Reapplies the immersive flags each time the activity returns to the foreground.
		hideBottomUIMenu();

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.webviewLoader != null)
			this.webviewLoader.stopTimer();

	}

	@Override
	protected void onStop() {

		super.onStop();
		// Clears only the window flag set in onCreate. The decor view's keepScreenOn setting is
		// left as it is, and onResume does not add the flag again.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	protected void requestPermissions() {
		// The request code comes from Config, and the result is delivered to
		// onRequestPermissionsResult with that same code.
		ActivityCompat.requestPermissions(this, mRequestPermissions, Config.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// 隐藏底部虚拟按钮
	protected void hideBottomUIMenu() {
		// 隐藏虚拟按键，并且全屏
		View decorView = getWindow().getDecorView();
		// Hides the status and navigation bars. IMMERSIVE_STICKY shows them briefly on a swipe and
		// then hides them again.
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(uiOptions);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The overlay is a separate window, so it is removed explicitly here. Nulling
		// webviewLoader makes the lifecycle checks skip it afterwards.
		removeViewFromWin(mAskDialogRootView);
		if (this.webviewLoader != null) {
			this.webviewLoader.destroy();
			this.webviewLoader = null;
		}
		isTaskRoot();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	/**
	 * Resolves a resource id by type and name at runtime. Resources.getIdentifier returns 0 when
	 * there is no match.
	 */
	protected int getIdByName(String c, String name) {
		String packageName = getPackageName();
		Resources r = getResources();

		return r.getIdentifier(name, c, packageName);

	}

	protected int getLayoutId(String name) {
		return getIdByName("layout", name);
	}

	@Override
	public void onReceived(WebViewRequestHandler handler, String request, final JSONObject params) {

		// Skips logging only for heartbeat events. Every request, heartbeat included, is still
		// passed to handleMsg, which dispatches on the "method" inside params rather than on the
		// request name.
		if (!request.equals(WebViewEvents.heartbeatEvent)) {
			LogUtil.log("onReceived request = " + request);
			LogUtil.log("onReceived params = " + params.toString());
		}

		handleMsg(params);

	}

	/**
	 * Metrics of the default display. Their density converts dp values to pixels in the consent
	 * dialog.
	 */
	protected DisplayMetrics getDisplayMetrics(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics;
	}

	/**
	 * Fixed native runtime version. It is saved by _isAppUpdated and compared with goInit's
	 * nativeMinSupportRuntimeVer.
	 */
	public int getNativeRuntimeVer()
	{
		return 1000;
	}

	@Override
	public void cmd(JSONObject data) {
		if (data == null)
			return;
		// optString gives "" for a missing type, which falls through to default and is ignored.
		switch (data.optString("type"))
		{
			case "GETrack":
				try {
					geTrack(data.getJSONObject("params"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "OpenURL":
				try {
					onOpenURL( data .getString("url") );
				} catch (JSONException e) {
					// When called through doHandleMsg, this RuntimeException ends up in
					// handleMsg's catch and is printed.
					throw new RuntimeException(e);
				}
				break;
			case "ShowKefuImage":
				onOpenKefu();
				break;
			case "DebugLogToNative":
				try {
					JSONObject dbgdata = data.getJSONObject("params");
					// The one-argument URLDecoder.decode uses the platform default charset and
					// turns '+' into a space.
					LogUtil.log(java.net.URLDecoder.decode(dbgdata.getString("log")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "getGameChannelId":
				getGameChannelId();
				break;
			default:
				break;
		}
	}

	@Override
	public void showVideoAds(JSONObject data) {
		
	}
	
	/**
	 * Always vibrates for 20 ms. The data argument is not read.
	 */
	protected void vibrate(JSONObject data) {
		if( null == mVibrator )
		mVibrator = (Vibrator)this.getSystemService( VIBRATOR_SERVICE );

		mVibrator.vibrate(20);
	}

	@Override
	public void getGameChannelId()
	{
	
	}
	
	@Override
	public void onGoShare(JSONObject data) {

	}
	protected void geTrack( JSONObject data )
	{
	
	}

	public void previewImage(String encodedUrl) {
		Intent intent = new Intent(this, PreviewImageActivity.class);
		intent.putExtra("image_url", encodedUrl);
		startActivity(intent);
		// Passing zero for both animations opens the preview with no transition.
		overridePendingTransition(0, 0);
	}

	@Override
	public void restart() {
		// The launch request is sent to the system before the current process is killed on the
		// next lines.
		Intent intent = new Intent(this, RestartActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Posts the message to the UI thread, because the request handler may call in from another
	 * thread; runOnUiThread runs it at once when already on the UI thread. Any exception from
	 * doHandleMsg is printed and not rethrown.
	 */
	public void handleMsg(final JSONObject jsonObject)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					doHandleMsg(jsonObject);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
	}

	@Override
	public void copyToClipBoard(String s) {
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the primary clip with plain text under the label "Label".
		ClipData clip = ClipData.newPlainText("Label",s);
		clipboard.setPrimaryClip(clip);
	}

}
