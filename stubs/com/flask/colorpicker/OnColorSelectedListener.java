// Stand-in for flask's colour picker OnColorSelectedListener: told when a colour is picked.
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    void onColorSelected(int selectedColor);
}
