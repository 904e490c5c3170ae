package com.alvarex.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alvarex.basis.utils.DateUtils;
import com.alvarex.basis.webservices.enduser.resources.DateFormatType;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A date field: tapping it opens a date picker, and the chosen date is shown in the UI format of
 * its DateFormatType ("yyyy-MM-dd", or "yyyy-MM" for SHORT). It is not an EditText, so forms read
 * it through getDateValue.
 */
public class DateEditControl extends TextView {

	private DatePickerDialog datePickerDialog;

	private DateFormatType dateFormatType;

	public DateEditControl(Context context) {
		super(context);
		FontManager.setRobotoRegular(this);
	}

	public DateEditControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontManager.setRobotoRegular(this);
	}

	/**
	 * Shows initialDate (in the UI format, or null for no date yet) and opens the picker on the
	 * given day; month is zero-based, as in Calendar.
	 */
	public void initializeDatePicker(String initialDate, DateFormatType dateFormatType, int year, int month, int day) {
		this.dateFormatType = dateFormatType;
		setText(initialDate);
		datePickerDialog = new DatePickerDialog(getContext(), dateSetListener, year, month, day);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePickerDialog.show();
			}
		});
	}

	/**
	 * The date in the UI format; empty while no date is set.
	 */
	public String getDateValue() {
		return getText().toString();
	}

	public void dismissDatePicker() {
		if (datePickerDialog != null && datePickerDialog.isShowing()) {
			datePickerDialog.dismiss();
		}
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(year, monthOfYear, dayOfMonth);
			setText(DateUtils.format(calendar.getTime(), UIComponentsUtils.getExpirationDateUIFormat(dateFormatType), TimeZone.getDefault()));
		}
	};
}
