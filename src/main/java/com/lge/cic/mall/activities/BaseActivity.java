/*
 * Base for the app's activities that refuses to run on a rooted device: onCreate checks
 * RootDetector, then either shows an OK dialog that finishes the activity or calls the initContent
 * hook that subclasses override for their setup.
 */
package com.lge.cic.mall.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lge.cic.mall.R;
import com.lge.cic.mall.util.RootDetector;

@SuppressLint("AndroidLintRegistered")
public class BaseActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RootDetector.isRooted()) {
			new AlertDialog.Builder(this).setMessage(R.string.error_dialog_message_cannot_executable_on_rooted_device)
				.setPositiveButton(android.R.string.ok, this::onRootedExitClick)
				.create()
				.show();
		} else {
			initContent(savedInstanceState);
		}
	}

	/**
	 * Empty by default; it runs only after the root check passes.
	 */
	protected void initContent(Bundle savedInstanceState) {
	}

	private void onRootedExitClick(DialogInterface dialog, int which) {
		finish();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
