/*
 * Shows a dropdown list of text items in a PopupWindow anchored below a view and reports the
 * tapped position to an ItemListener. The ListView and its adapter are built once in the
 * constructor. setItems swaps the backing list and refreshes the adapter, and show creates the
 * PopupWindow on first use and reuses it afterwards. A click dismisses the popup before calling
 * the listener.
 */
package com.pridevio.promosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridevio.cuotiben.R;

import java.util.List;

public class MenuPopup implements AdapterView.OnItemClickListener {

    private PopupWindow popupWindow;

    private ItemListener listener;
    private List<Item> items;

    /**
     * getItem returns null and every id is 0, so the listener gets only the position, which
     * indexes into the list last passed to setItems.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // menu_item is inflated only when no recycled row is offered; a recycled row just gets
            // a new title.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.menu_item, parent, false);
            }

            String title = items.get(position).getTitle();

            TextView view = (TextView) convertView.findViewById(R.id.tv_name);
            view.setText(title);

            return convertView;
        }
    };
    private ListView listView;

    public MenuPopup(Context context) {
        listView = new ListView(context);
        listView.setOnItemClickListener(this);
        init();
    }

    public static class Item {
        private final int id;
        private final String title;
        private final Bitmap icon;

        public Item(int id, String title) {
            this.id = id;
            this.title = title;
            this.icon = null;
        }

        public Item(Bitmap icon, String title) {
            this.id = 0;
            this.icon = icon;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public Bitmap getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }
    }

    public interface ItemListener {
        void onItemSelected(int position);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list by reference and notifies the adapter so the visible rows rebind; a
     * null list shows an empty menu.
     */
    public void setItems(List<Item> items) {
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    protected void init() {
        listView.setBackgroundResource(R.drawable.menu_normal);
        listView.setSelector(R.drawable.menu_selector);
        listView.setDivider(listView.getResources().getDrawable(R.drawable.menu_divider));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
    }

    public void show(View view) {
        // Calling show again while the popup is already up does nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        if (popupWindow == null) {
            // The width is 160dp converted to pixels, for example 320 px at density 2.0, while the
            // height wraps the list.
            int width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160,
                    view.getResources().getDisplayMetrics()));
            popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            Drawable drawable = view.getResources().getDrawable(R.drawable.transparent);
            popupWindow.setBackgroundDrawable(drawable);
        }
        popupWindow.showAsDropDown(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup is dismissed before the listener is notified, so a listener that calls show
        // again finds it closed and displays it again.
        popupWindow.dismiss();
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

}
