/*
 * Shows one of five pick lists, chosen by the "data_type" extra, each filled with ten numbered
 * labels, and returns the tapped label to the caller. The result intent carries the label under an
 * extra whose key equals the data type, with RESULT_OK. An unknown or missing type leaves the list
 * empty and the title at its layout default.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.adapter.CommonDataSelectAdapter;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

public class CommonDataSelectActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private CommonDataSelectAdapter adapter;
    private List<String> items = new ArrayList<String>();
    private ListView listView;
    private TextView titleView;
    /**
     * Replaced by the intent extra in initViews; it can become null there, and the literal-first
     * equals checks below handle that.
     */
    private String dataType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_data_select_layout);
        initViews();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onTaskResult(int resultCode, BaseRequest request) {
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        if (intent != null) {
            dataType = intent.getStringExtra("data_type");
            // Each known type sets a title and adds labels with suffixes 0 to 9, so "topic_type"
            // yields ten entries ending in 0 through 9.
            if ("topic_type".equals(dataType)) {
                titleView.setText("选择错题类型");
                for (int i = 0; i < 10; i++) {
                    items.add("错题类型" + i);
                }
            } else if ("topic_knowledge".equals(dataType)) {
                titleView.setText("选择知识点");
                for (int i = 0; i < 10; i++) {
                    items.add("知识点" + i);
                }
            } else if ("faults_anilysis".equals(dataType)) {
                titleView.setText("选择错因分析");
                for (int i = 0; i < 10; i++) {
                    items.add("错因分析" + i);
                }
            } else if ("importance".equals(dataType)) {
                titleView.setText("选择重要程度");
                for (int i = 0; i < 10; i++) {
                    items.add("重要程度" + i);
                }
            } else if ("error_number".equals(dataType)) {
                titleView.setText("选择错误次数");
                for (int i = 0; i < 10; i++) {
                    items.add("错误次数" + i);
                }
            }

        }

        // The adapter is built after the list is filled, so the items are all present when the
        // list first draws.
        adapter = new CommonDataSelectAdapter(this, items);
        listView = (ListView) findViewById(R.id.list_picker);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Relies on the adapter storing a ViewHolder as each row's tag; the label is read from the
        // row's text view, not from items.
        CommonDataSelectAdapter.ViewHolder holder = (CommonDataSelectAdapter.ViewHolder) view.getTag();
        Intent intent = new Intent();
        // The extra key repeats the type string, so the caller reads the result with the same key
        // it sent as "data_type".
        if ("topic_type".equals(dataType)) {
            intent.putExtra("topic_type", holder.textView.getText().toString());
        } else if ("topic_knowledge".equals(dataType)) {
            intent.putExtra("topic_knowledge", holder.textView.getText().toString());
        } else if ("faults_anilysis".equals(dataType)) {
            intent.putExtra("faults_anilysis", holder.textView.getText().toString());
        } else if ("importance".equals(dataType)) {
            intent.putExtra("importance", holder.textView.getText().toString());
        } else if ("error_number".equals(dataType)) {
            intent.putExtra("error_number", holder.textView.getText().toString());
        }
        // RESULT_OK is set even for an unknown type, in which case the intent has no extras.
        setResult(RESULT_OK, intent);
        finish();
    }
}
