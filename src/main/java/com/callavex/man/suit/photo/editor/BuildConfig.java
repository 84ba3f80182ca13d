package com.callavex.man.suit.photo.editor;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
