/*
 * Robolectric shadow for every Activity. getParent() is answered from the shadow's own field first
 * and, when that is null, from the framework Activity's mParent field read by reflection. This
 * lets children embedded in an activity group see their group.
 */
package org.torbebex.xuanjianghui.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix: ShadowActivity answers getParent() from its own field only, so a child that an
 * ActivityGroup embeds has no parent. Fall back to what the framework itself holds.
 */
@Implements(Activity.class)
public class ShadowFrameworkActivity extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
	}
}
