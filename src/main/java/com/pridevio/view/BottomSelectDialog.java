/*
 * Shows a list of MenuItem2 entries as a full-width dialog pinned to the bottom of the screen,
 * with a cancel button below the list. The constructors only store the context and the list.
 * onCreate inflates the layout and sizes the window, then binds an inner adapter over the same
 * list. Tapping a row first dismisses the dialog and then passes the tap on to the caller's
 * listener, if one was set.
 */
package com.pridevio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.common.MenuItem2;
import com.pridevio.utils.ScreenUtils;

import java.util.List;

public class BottomSelectDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener {


    private ListView listView;

    /**
     * Optional caller callback. onItemClick reads it at tap time and skips it when null, so it can
     * be set any time before a row is tapped.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private Context context;

    private List<MenuItem2> items;

    private View cancelButton;

    public BottomSelectDialog(Context context,List<MenuItem2> items) {
        this(context, R.style.bottom_selcect_dialog_theme,items);
    }

    public BottomSelectDialog(Context context, int themeResId,List<MenuItem2> items) {
        super(context, themeResId);
        this.context = context;
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before bindAdapter runs, because bindAdapter sets the adapter on
        // the listView found in initViews.
        initViews();

        bindAdapter();
    }

    private void initViews() {
        setContentView(R.layout.dialog_bottom_select_dialog);
        listView = (ListView) findViewById(R.id.bottom_select_dialog_listview);
        listView.setOnItemClickListener(this);
        cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);

        // Bottom gravity plus a width equal to ScreenUtils.getScreenWidth(context) makes the
        // dialog span the whole bottom edge.
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ScreenUtils.getScreenWidth(context);
        getWindow().setAttributes(lp);
    }

    private void bindAdapter() {
        BottomSelectAdapter adapter = new BottomSelectAdapter(items);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissal comes first. The caller's listener then gets the same parent, view, position
        // and id that the ListView reported.
        dismiss();
        if(itemClickListener != null) {
            itemClickListener.onItemClick(parent,view,position,id);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;
        }
    }

    private class BottomSelectAdapter extends BaseAdapter {

        private List<MenuItem2> items;

        private LayoutInflater inflater;

        private BottomSelectAdapter(List<MenuItem2> items) {
            this.items = items;
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // A null list yields zero rows rather than failing.
            return items == null ? 0 : items.size();
        }

        public MenuItem2 getItemAt(int position) {
            return  items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItem2 menuItem = items.get(position);
            View view = null;
            if(convertView == null) {
                // Rows are recycled, so a new view is inflated only when the ListView offers no
                // old one. The layout's root must be a TextView for the cast below.
                view = inflater.inflate(R.layout.item_bottom_select,null,false);
            } else {
                view = convertView;
            }
            TextView textView = (TextView) view;
            textView.setText(menuItem.getText());
            // The view id is replaced only for a positive number. Otherwise a recycled view keeps
            // the id it had for the item it showed before.
            if(menuItem.getNumber() > 0) view.setId(menuItem.getNumber());
            return view;
        }
    }


}
