package com.pridevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.pridevio.cuotiben.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 选择日期: 返回 "time"(yyyy-MM-dd HH:mm:ss) 和 "date"(Date), 即所选那天的此刻
 */
public class TimePickerActivity extends Activity {

	private DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_picker_activity);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				Intent data = new Intent();
				data.putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime()));
				data.putExtra("date", calendar.getTime());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
