/*
 * Google sign-in screen backed by Firebase Authentication. onCreate builds a GoogleSignInClient
 * that asks for an ID token and email, and LoginClickListener id 0 launches sign-in with request
 * code 0. onActivityResult takes the chosen account, and firebaseAuthWithGoogle exchanges its ID
 * token for a Firebase credential, moving to MainActivity on success. onResume skips all of this
 * when Firebase already has a signed-in user.
 */
package com.seldaro.brainblockbattle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.puzzle.store.BaseActivity;
import app.puzzle.store.DismissClickListener;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class LoginActivity extends BaseActivity {
	/**
	 * Set in onCreate; onResume and firebaseAuthWithGoogle throw if it is still null.
	 */
	public FirebaseAuth firebaseAuth;
	public GoogleSignInOptions googleSignInOptions;
	/**
	 * Read by LoginClickListener to build the sign-in intent.
	 */
	public GoogleSignInClient googleSignInClient;
	public HashMap viewCache;

	/**
	 * A null account yields a null ID token, which is still passed on to GoogleAuthProvider.
	 */
	public final void firebaseAuthWithGoogle(GoogleSignInAccount googleSignInAccount) {
		String idToken;
		if (googleSignInAccount != null) {
			idToken = googleSignInAccount.getIdToken();
		} else {
			idToken = null;
		}
		AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
		FirebaseAuth auth = this.firebaseAuth;
		if (auth != null) {
			// Bound to this activity, so the Tasks API drops the listener once the activity stops.
			auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
				@Override
				public final void onComplete(Task<AuthResult> task) {
					if (task.isSuccessful()) {
						LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainActivity.class));
						LoginActivity.this.finishImmediately();
					} else {
						// Failure leaves the user on this screen with a short Snackbar on the root
						// layout.
						Snackbar.make((ConstraintLayout) LoginActivity.this.findViewByIdCached(R.id.layout_main), "Google \ub85c\uadf8\uc778 \uc2e4\ud328", Snackbar.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("firebaseAuth");
			throw null;
		}
	}

	@Override // androidx.fragment.app.FragmentActivity
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 0 is the one LoginClickListener uses for the sign-in intent.
		if (requestCode == 0) {
			// Read up front but used only when the result is not OK, to decide whether the dialog
			// below appears.
			GoogleSignInResult status = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
			// The sign-in task is read only on RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {
				Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(intent);
				try {
					// getResult rethrows a failed task's ApiException; that case is caught with no
					// message, while any other exception shows the Snackbar.
					firebaseAuthWithGoogle(signInTask.getResult(ApiException.class));
				} catch (ApiException unused) {
				} catch (Exception unused2) {
					Snackbar.make((ConstraintLayout) findViewByIdCached(R.id.layout_main), "Google \ub85c\uadf8\uc778 \uc2e4\ud328", Snackbar.LENGTH_SHORT).show();
				}
			} else if (status != null) {
				// mContext comes from BaseActivity; a null value throws like the other unset
				// properties.
				Context context = this.mContext;
				if (context == null) {
					Intrinsics.throwUninitializedPropertyAccessException("mContext");
					throw null;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DefaultAlertDialogTheme);
				builder.setTitle("\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\uc774 \uc6d0\ud65c\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
				builder.setPositiveButton("\ud655\uc778", DismissClickListener.INSTANCE);
				// Not cancelable, so only the positive button, through DismissClickListener,
				// closes it.
				builder.setCancelable(false);
				builder.show();
			}
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_login);
		this.firebaseAuth = FirebaseAuth.getInstance();
		GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
		// Requesting an ID token with the web client id is what gives firebaseAuthWithGoogle a
		// token to exchange.
		builder.requestIdToken(getString(R.string.default_web_client_id));
		builder.requestEmail();
		GoogleSignInOptions signInOptions = builder.build();
		this.googleSignInOptions = signInOptions;
		this.googleSignInClient = GoogleSignIn.getClient(this, signInOptions);
		((LinearLayout) findViewByIdCached(R.id.layout_google_login)).setOnClickListener(new LoginClickListener(0, this));
		((TextView) findViewByIdCached(R.id.tv_open_source_license)).setOnClickListener(new LoginClickListener(1, this));
	}

	@Override
	public void onResume() {
		TextView textView;
		CharSequence charSequence;
		super.onResume();
		// isDevServer only adds the dev prefix; both branches show the same version number.
		if (BaseActivity.isDevServer) {
			textView = (TextView) findViewByIdCached(R.id.tv_version_name);
			charSequence = "[DEV] ver 1.2.0";
		} else {
			textView = (TextView) findViewByIdCached(R.id.tv_version_name);
			charSequence = "ver 1.2.0";
		}
		textView.setText(charSequence);
		// Runs on every resume, so a user already signed in to Firebase goes straight to
		// MainActivity.
		FirebaseAuth auth = this.firebaseAuth;
		if (auth != null) {
			FirebaseUser user = auth.getCurrentUser();
			// Stored even when null, so the shared field also records a signed-out state.
			BaseActivity.currentUser = user;
			if (user != null) {
				startActivity(new Intent(this, MainActivity.class));
				// Login is closed, so Back from the main menu leaves the app instead of landing here.
				finishImmediately();
				return;
			}
			return;
		}
		Intrinsics.throwUninitializedPropertyAccessException("firebaseAuth");
		throw null;
	}

	/**
	 * Same lazy id-to-View cache as the game select screen; null lookups are not remembered and
	 * are retried.
	 */
	public View findViewByIdCached(int id) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}
		View view = (View) this.viewCache.get(Integer.valueOf(id));
		if (view == null) {
			View findViewById = findViewById(id);
			this.viewCache.put(Integer.valueOf(id), findViewById);
			return findViewById;
		}
		return view;
	}
}
