// Stand-in for the colour picker library, which no registry here serves: handed the selected
// colour when the dialog's OK is pressed.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
