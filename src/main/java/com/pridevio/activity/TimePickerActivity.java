package com.pridevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.pridevio.cuotiben.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 选择日期: returns the picked day as "time" (yyyy-MM-dd) and "date" (a Date at its start).
 */
public class TimePickerActivity extends Activity implements View.OnClickListener {

	private DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_picker_activity);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		findViewById(R.id.btn_time_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		Date date = calendar.getTime();
		Intent data = new Intent();
		data.putExtra("time", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date));
		data.putExtra("date", date);
		setResult(RESULT_OK, data);
		finish();
	}
}
