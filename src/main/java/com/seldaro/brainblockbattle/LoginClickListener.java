/*
 * Click handler for the login screen: id 0 starts Google sign-in and id 1 opens
 * OpenSourceLicenseActivity, both through the LoginActivity held in target.
 */
package com.seldaro.brainblockbattle;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import kotlin.jvm.internal.Intrinsics;

public final class LoginClickListener implements View.OnClickListener {
	public final int id;
	public final Object target;

	public LoginClickListener(int i, Object obj) {
		this.id = i;
		this.target = obj;
	}

	@Override  // android.view.View.OnClickListener
	public final void onClick(View view) {
		int i = this.id;
		if (i == 0) {
			LoginActivity loginActivity = (LoginActivity) this.target;
			GoogleSignInClient googleSignInClient = loginActivity.googleSignInClient;
			if (googleSignInClient != null) {
				Intent intent = googleSignInClient.getSignInIntent();
				// The no-animation flag and overridePendingTransition(0, 0) together make the
				// switch to the sign-in screen happen without a transition.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				loginActivity.overridePendingTransition(0, 0);
				// Request code 0 is what LoginActivity.onActivityResult checks before handling the
				// result.
				loginActivity.startActivityForResult(intent, 0);
				return;
			}
			Intrinsics.throwUninitializedPropertyAccessException("googleSignInClient");
			throw null;
		} else if (i == 1) {
			Intent intent2 = new Intent((LoginActivity) this.target, OpenSourceLicenseActivity.class);
			((LoginActivity) this.target).startActivity(intent2);
		} else {
			// Any other id throws a NullPointerException.
			throw null;
		}
	}
}
