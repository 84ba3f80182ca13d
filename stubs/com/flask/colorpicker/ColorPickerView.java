// Stand-in for the flask colour picker (not served): a grid of colour swatches instead of a colour wheel.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

/** Swatches of evenly spaced hues; a tap selects one and outlines it. */
public class ColorPickerView extends GridLayout {
    /** The swatches' shape: FLOWER round, CIRCLE square. */
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final Integer[] colors;
    private final GradientDrawable[] swatches;
    private int selectedColor;

    public ColorPickerView(Context context, int density, WHEEL_TYPE type, int initialColor,
            OnColorSelectedListener listener) {
        super(context);
        setColumnCount(4);
        int side = (int) (48 * context.getResources().getDisplayMetrics().density);
        colors = new Integer[Math.max(density, 1)];
        swatches = new GradientDrawable[colors.length];
        selectedColor = initialColor;
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[] {360f * i / colors.length, 1f, 1f});
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(type == WHEEL_TYPE.FLOWER ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            swatch.setColor(colors[i]);
            swatches[i] = swatch;
            View view = new View(context);
            view.setBackground(swatch);
            final int index = i;
            view.setOnClickListener(v -> {
                select(index);
                if (listener != null) listener.onColorSelected(selectedColor);
            });
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(side, side);
            params.setMargins(side / 6, side / 6, side / 6, side / 6);
            addView(view, new LayoutParams(params));
        }
        for (int i = 0; i < colors.length; i++) if (colors[i] == initialColor) select(i);
    }

    private void select(int index) {
        selectedColor = colors[index];
        for (int i = 0; i < swatches.length; i++) swatches[i].setStroke(i == index ? 6 : 0, Color.BLACK);
    }

    /** The tapped swatch's colour, or the initial colour before any tap. */
    public int getSelectedColor() {
        return selectedColor;
    }

    public Integer[] getAllColors() {
        return colors;
    }
}
