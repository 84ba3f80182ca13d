// Stand-in for the flask colour picker (not served): told of each swatch tapped.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
