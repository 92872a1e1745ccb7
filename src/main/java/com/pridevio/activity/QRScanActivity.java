/*
 * Lists the users returned by a ScanInfoRequest and shows their count in the title bar's
 * right-hand text. initViews wires up the views and sends the request. onTaskResult receives task
 * id 174 on success or 175 on failure, stores the results, and posts the same id to the handler.
 * The handler then refreshes the count and the list, or shows a network-error toast, on the main
 * thread. The adapter reads the scanInfos field on every call, so replacing that list and then
 * notifying keeps the rows in step.
 */
package com.pridevio.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.ScanInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.ScanInfoRequest;

import java.util.ArrayList;
import java.util.List;

public class QRScanActivity extends BaseActivity {

    private TextView backButton;
    private TextView titleView;
    
    private TextView countView;
    
    private ListView scanList;
    
    private ScanAdapter scanAdapter;
    private List<ScanInfo> scanInfos = new ArrayList<ScanInfo>();
    
    /**
     * The handler is created with the activity on the main thread, so handleMessage runs on the UI
     * thread; its message ids mirror the task ids.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 174:
                    // The count and the list are refreshed in the same message, so the two always
                    // agree after an update.
                    countView.setText("人数:"+scanInfos.size());
                    scanAdapter.notifyDataSetChanged();
                    break;
                case 175:
                    Toast.makeText(QRScanActivity.this, "获取失败，请检查您的网络!", 0).show();
                    break;
                default:
                    break;
            }
        }
        
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_scan_activity);
        initViews();
    }
    
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onTaskResult(int taskId, BaseRequest result) {
        switch (taskId) {
        case 174:
            // The field is replaced with the request's list rather than copied into; the adapter
            // picks it up because it reads the field each time.
            scanInfos = ((ScanInfoRequest)result).getScanInfos();
            handler.sendEmptyMessage(174);
            break;
        case 175:
            handler.sendEmptyMessage(175);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void initViews() {
        titleView = (TextView)findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("已领取奖品用户");
        backButton = (TextView)findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        countView = (TextView)findViewById(R.id.btn_common);
        countView.setVisibility(View.VISIBLE);
        countView.setText("人数:0");
        
        scanList = (ListView)findViewById(R.id.scan_list);
        scanAdapter = new ScanAdapter(this);
        scanList.setAdapter(scanAdapter);
        
        // The activity passes itself as the callback, so the result comes back through
        // onTaskResult.
        sendRequest(new ScanInfoRequest(this, null, 3), this);
    }

    @Override
    public void initData() {
        
    }

    public class ViewHolder{
        TextView nameView;
    }

    /**
     * Provides one row per entry of scanInfos, showing that entry's user name; item ids are simply
     * positions.
     */
    class ScanAdapter extends BaseAdapter{
        
        private Context context;
        private LayoutInflater inflater;
        private String[] labels;

        public ScanAdapter(Context context){
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }
        
        @Override
        public int getCount() {
            return scanInfos.size();
        }
        
        @Override
        public Object getItem(int position) {
            return scanInfos.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                // A row is inflated only when there is no recycled view to reuse.
                convertView = inflater.inflate(R.layout.qr_scan_item, null);
            }
            
            ScanInfo scanInfo = scanInfos.get(position);
            
            ViewHolder holder = (ViewHolder)convertView.getTag();
            if(holder == null){
                holder = new ViewHolder();
            }
            
            // The name view is looked up on every call, so the row is filled correctly whether or
            // not a holder came from the tag.
            holder.nameView = (TextView)convertView.findViewById(R.id.item_scan);
            holder.nameView.setText(scanInfo.getUserName());
            
            return convertView;
        }
    }
}
