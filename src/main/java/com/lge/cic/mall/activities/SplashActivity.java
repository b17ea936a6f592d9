/*
 * Splash screen that decides how the app starts. initContent takes an optional redirect target
 * from the intent extras or a deep-link query. It shows a default or image splash fragment
 * depending on the newest stored IconSchedule, then asks SplashHelper to check health. The
 * SplashView callbacks handle what follows: errors allow up to three reconnects, update results
 * offer the store, and the splash timeout shows a first-run notice whose OK button may request
 * permissions. Paths that continue into the app end in openMainWeb, which starts MainWebActivity
 * and finishes this activity.
 */
package com.lge.cic.mall.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lge.cic.mall.R;
import com.lge.cic.mall.app.MyApplication;
import com.lge.cic.mall.database.model.IconSchedule;
import com.lge.cic.mall.fragments.DefaultSplashFragment;
import com.lge.cic.mall.fragments.ImageSplashFragment;
import com.lge.cic.mall.helper.SplashHelper;
import com.lge.cic.mall.network.model.VersionInfo;
import com.lge.cic.mall.services.SplashImageDownloadService;
import com.lge.cic.mall.util.StringUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class SplashActivity extends BaseActivity implements SplashHelper.SplashView {
	SplashHelper splashHelper;
	/**
	 * Optional target passed on to MainWebActivity; it stays null when neither the extra nor the
	 * deep link supplies one.
	 */
	private String redirectionUrl;
	/**
	 * Counts reconnects chosen from showError's dialog; onNoUpdateNeeded resets it to zero.
	 */
	public int retryCount = 0;

	@Override
	protected final void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// The extra takes precedence; the deep-link query parameter with the same key is read only
		// when the extra is missing and the intent is ACTION_VIEW.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			redirectionUrl = bundle.getString("extra_url_redirection_target");

			// Deep Link 체크.
			if (redirectionUrl == null) {
				Intent intent = getIntent();
				String action = intent.getAction();
				if (Intent.ACTION_VIEW.equals(action)) {
					redirectionUrl = intent.getData().getQueryParameter("extra_url_redirection_target");
				}
			}
		}

		MyApplication myApplication = (MyApplication) getApplication();
		// If the first load throws, the application components are reinitialised and the load is
		// tried once more; a second failure is not caught.
		try {
			loadSplashFragment();// Fragment 추가
		} catch (Exception e) {
			myApplication.initComponents();
			loadSplashFragment();
		}
		// splashHelper is assigned only here, after the fragment is shown, so the callbacks that
		// use it assume initContent has run.
		splashHelper = new SplashHelper(this, ((MyApplication) getApplication()).preferences);
		splashHelper.checkHealth();
	}

	@Override
	public final void showError(String errorMessage) {
		// Example: retryCount 0, 1 and 2 each show the reconnect dialog; after the third reconnect
		// fails, retryCount is 3 and the terminal message dialog appears instead.
		if (retryCount < 3) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(errorMessage)
					.setCancelable(false)
					.setPositiveButton("재접속", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
						retryCount = retryCount + 1;
						splashHelper.checkHealth();
					}})
					.setNegativeButton("종료", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
						finish();
					}});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			showMessageDialog("잠시후 다시 접속해 주십시요.");
		}
	}

	// 안내 웹뷰 다이얼로그 표시
	@Override
	public final void onProceed() {
		// No dialog is attached to an activity that is already closing.
		if (isFinishing()) {
			return;
		}
		// A full-screen, non-cancelable page whose only button closes it and finishes the
		// activity, so this path never reaches the main screen.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_NoActionBar);
		dialog.setContentView(R.layout.dialog_working_webview);
		dialog.setCancelable(false);

		Button cancelButton = dialog.findViewById(R.id.btn_working_ok);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				dialog.dismiss();
				SplashActivity.this.finish();
			}
		});
		WebView workingWebView = dialog.findViewById(R.id.workingWebView);
		workingWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		workingWebView.getSettings().setJavaScriptEnabled(true);
		// Initial scale 1 with overview mode and a wide viewport makes the page fit the screen
		// width.
		workingWebView.setInitialScale(1);
		workingWebView.getSettings().setLoadWithOverviewMode(true);
		workingWebView.getSettings().setUseWideViewPort(true);
		workingWebView.loadUrl( "https://m.mall.example/undermobile/");
		dialog.show();
	}

	@Override
	public final void onNoUpdateNeeded() {
		// Restores the full budget of three reconnects for later errors.
		retryCount = 0;
	}

	@Override
	public final void onUpdateResult(VersionInfo.UpdateResult result) {
		// Other results show nothing here. On UPDATABLE, "later" calls ensureFcmToken on the
		// helper; on NEED_FORCE_UPDATE the only choices are the store or finishing.
		switch (result) {
		case UPDATABLE:
			new AlertDialog.Builder(this).setTitle(R.string.update).setMessage(R.string.new_version_exists).setPositiveButton(R.string.update, this::onUpdateClick).setNegativeButton(R.string.later, this::onRetryClick).create().show();
			break;
		case NEED_FORCE_UPDATE:
			new AlertDialog.Builder(this).setTitle(R.string.update).setMessage(R.string.new_version_exists_force).setPositiveButton(R.string.update, this::onForceUpdateClick).setNegativeButton(R.string.terminate, this::onTerminateClick).create().show();
			break;
		}
	}

	@Override
	public final void onSplashTimeout() {
		// Once the notice has been accepted (the OK button below saves true), later timeouts go
		// straight to the main screen without the dialog.
		if (splashHelper.prefs != null && splashHelper.prefs.getBoolean("pref_check_first_notice", false)) {
			openMainWeb();
			return;
		}
		if (isFinishing()) {
			return;
		}
		if (splashHelper == null) {
			if (!isFinishing()) {
				showMessageDialog(getString(R.string.err_check_splash_object));
			}
			return;
		}
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
		dialog.setContentView(R.layout.dialog_permission_webview);
		dialog.setCancelable(false);

		// Both buttons are disabled while the notice page loads and are re-enabled when it
		// finishes or fails.
		final Button buttonCancel = dialog.findViewById(R.id.btn_permission_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Declining saves false, so the notice shows again on the next timeout; the
				// message dialog that follows finishes the activity.
				SplashActivity.this.splashHelper.saveBoolean("pref_check_first_notice", false);
				dialog.dismiss();
				if (!isFinishing()) {
					SplashActivity.this.showMessageDialog(getString(R.string.not_check_first_notice));
				}
			}
		});

		final Button buttonOK = dialog.findViewById(R.id.btn_permission_ok);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				SplashActivity.this.splashHelper.saveBoolean("pref_check_first_notice", true);
				dialog.dismiss();

				// With fine location granted it proceeds at once. When none of the four
				// permissions is held, it requests them with code 2001. When only some are held,
				// it proceeds without asking.
				if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
					openMainWeb();
				} else if (!isFinishing()) {
					// 권한이 하나도 없을 때만 요청
					if ((!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && !hasPermission(Manifest.permission.RECORD_AUDIO)) && (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
						// From API 23 all four permissions are requested; below that only fine
						// location is.
						if (Build.VERSION.SDK_INT >= 23) {
							ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2001);
							return;
						}
						ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2001);
					} else {
						openMainWeb();
					}
				}
			}
		});

		WebView permissionWebView = dialog.findViewById(R.id.permissionWebView);
		permissionWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorNotioceBG));
		permissionWebView.getSettings().setJavaScriptEnabled(true);
		permissionWebView.setWebViewClient(new WebViewClient() {
			@Override
			public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// On a load error the bundled asset page is loaded again and the buttons are
				// re-enabled, so the user is not left without a choice.
				view.loadUrl("file:///android_asset/lglifecare.html");
				buttonCancel.setEnabled(true);
				buttonOK.setEnabled(true);
			}

			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public final void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageFinished(view, url);
				buttonCancel.setEnabled(false);
				buttonOK.setEnabled(false);
			}

			@Override
			public final void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				buttonCancel.setEnabled(true);
				buttonOK.setEnabled(true);
			}
		});
		permissionWebView.loadUrl("file:///android_asset/lglifecare.html");
		dialog.show();
	}

	/**
	 * Serves as the terminal dialog: its only button finishes the activity.
	 */
	final void showMessageDialog(String message) {
		new AlertDialog.Builder(this).setTitle(R.string.sorry).setMessage(StringUtils.toSafeString(message)).setPositiveButton(R.string.terminate, this::exitApp).create().show();
	}

	private void exitApp(DialogInterface dialog, int which) {
		finish();
	}

	private void onUpdateClick(DialogInterface dialog, int which) {
		openStore();
	}

	/**
	 * "Later" on an optional update does not open the store; it hands control back to the helper
	 * through ensureFcmToken.
	 */
	private void onRetryClick(DialogInterface dialog, int which) {
		splashHelper.ensureFcmToken();
	}

	private void onForceUpdateClick(DialogInterface dialog, int which) {
		openStore();
	}

	private void onTerminateClick(DialogInterface dialog, int which) {
		finish();
	}

	private void openStore() {
		String appPackageName = getApplicationContext().getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The market: scheme opens the store app; when no activity handles it, the same details
		// page is opened over https.
		try {
			intent.setData(Uri.parse("market://details?id=" + appPackageName));
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
			startActivity(intent);
		}
		// The splash finishes in both cases, so returning from the store does not land here again.
		finish();
	}

	private void loadSplashFragment() {
		android.app.Fragment splashFragment;
		Realm realm = Realm.getDefaultInstance();
		// Without a Realm instance the default splash is shown and the image download service is
		// started.
		if (realm == null) {
			splashFragment = new DefaultSplashFragment();
			SplashImageDownloadService.start(getApplicationContext());
			getFragmentManager().beginTransaction().replace(R.id.content, splashFragment).commit();
		} else {
			// Sorting by revision descending means only the newest schedule decides: if it is
			// active the image splash is used, otherwise the default one is used and the download
			// service is started.
			RealmResults<IconSchedule> icons = realm.where(IconSchedule.class).sort("revision", Sort.DESCENDING).findAll();
			if (icons.isEmpty() || !icons.get(0).isActive()) {
				splashFragment = new DefaultSplashFragment();
				SplashImageDownloadService.start(getApplicationContext());
			} else {
				splashFragment = new ImageSplashFragment();
			}
			getFragmentManager().beginTransaction().replace(R.id.content, splashFragment).commit();
			// The instance is closed only after the fragment transaction is committed.
			realm.close();
		}
	}

	final void openMainWeb() {
		Bundle bundle = new Bundle();
		bundle.putString("extra_url", "https://m.mall.example/");
		// The redirect is added only when non-empty; otherwise MainWebActivity receives the base
		// URL alone.
		if (!StringUtils.isEmpty(redirectionUrl)) {
			bundle.putString("extra_url_redirection_target", redirectionUrl);
		}
		Intent intent = new Intent(this, MainWebActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The grant results are not inspected: any answer to request 2001 opens the main screen.
		if (requestCode == 2001) {
			openMainWeb();
		}
	}

	public final boolean hasPermission(String permission) {
		// 0 is PackageManager.PERMISSION_GRANTED.
		return ContextCompat.checkSelfPermission(getApplicationContext(), permission) == 0;
	}
}
