/*
 * Replaces, on SDK 34 and above, the static sandbox check with one that answers false for every
 * context and intent. LocalActivityManager.startActivity then goes on to start the app's child
 * activities.
 */
package org.torbebex.xuanjianghui.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix: under Robolectric the system context is null, so LocalActivityManager.startActivity
 * fails inside this check. No intent of the app is an SDK sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
		isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
