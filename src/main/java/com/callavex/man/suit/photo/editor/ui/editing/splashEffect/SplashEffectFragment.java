package com.callavex.man.suit.photo.editor.ui.editing.splashEffect;

/** Only the member DialogDismissListener reads. */
public class SplashEffectFragment {
    public static final int INITIAL_MODE = 0;
}
