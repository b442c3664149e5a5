package org.torbebex.xuanjianghui.activities;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
