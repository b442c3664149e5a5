package org.torbebex.xuanjianghui.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host fix: an ActivityGroup takes the same fallbacks as any activity (Robolectric gives it a
 * shadow of its own otherwise).
 */
@Implements(ActivityGroup.class)
public class ShadowFrameworkActivityGroup extends ShadowFrameworkActivity {
}
