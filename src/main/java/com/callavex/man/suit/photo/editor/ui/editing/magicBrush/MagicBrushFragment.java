package com.callavex.man.suit.photo.editor.ui.editing.magicBrush;

import android.widget.LinearLayout;

/** Only the member DialogDismissListener reads. */
public class MagicBrushFragment {
    public static LinearLayout optionsLayout;
}
