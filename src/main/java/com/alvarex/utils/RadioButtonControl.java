package com.alvarex.utils;

import android.content.Context;
import android.widget.RadioButton;

/**
 * A RadioButton in the app's font, for the option lists built in code.
 */
public class RadioButtonControl extends RadioButton {

	public RadioButtonControl(Context context) {
		super(context);
		FontManager.setRobotoRegular(this);
	}
}
