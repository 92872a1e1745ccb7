/*
 * Lets the user choose a region and returns it to the calling screen as the "user_region" result.
 * On start it requests an AMap location fix, writes the province, city and district into one
 * field, and posts a 12-second timeout that stops locating if no fix has come. Each edit of the
 * second field sends an AMap input-tips query, scoped to the located city, and shows the returned
 * names in a list. Tapping a row copies its name into that field. The shared fields location and
 * searchResults link the location callback, the tip callbacks and the list adapter.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.DateUtils;

import java.util.List;

/**
 * The activity is its own text watcher, its own AMap location listener and the Runnable posted as
 * the location timeout.
 */
public class RegionEditActivity extends BaseActivity implements
                                                    TextWatcher,
                                                    AMapLocationListener,
                                                    Runnable {
    private TextView backButton = null;
    private TextView titleView = null;
    private TextView confirmButton = null;
    private EditText locationRegionView = null;
    private EditText regionEdit = null;
    private ListView searchedList = null;

    private SearchAdapter searchAdapter = null;
    /**
     * Holds the names from the latest tip query, and null means an empty list. It is written by
     * the tip callback and the exception path, and read by the adapter's getView.
     */
    private String[] searchResults = null;

    private LocationManagerProxy locationManager = null;
    /**
     * Stays null until the first fix arrives. run() checks it to decide whether to stop locating,
     * and onTextChanged reads its city.
     */
    private AMapLocation location = null;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     */
    private Handler timeoutHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.region_edit_activity);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            // Typed text wins. Otherwise the located region is returned, which is an empty string
            // if no fix has arrived yet.
            case R.id.btn_common:
                Intent intent = new Intent();
                if (!TextUtils.isEmpty(regionEdit.getText().toString())) {
                    intent.putExtra("user_region", regionEdit.getText().toString());
                } else {
                    intent.putExtra("user_region", locationRegionView.getText().toString());
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onTaskResult(int resultCode, BaseRequest result) {

    }

    @Override
    public void initViews() {
        backButton = (TextView)findViewById(R.id.btn_back);
        backButton.setText(R.string.btn_cancel);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        confirmButton = (TextView)findViewById(R.id.btn_common);
        confirmButton.setText(R.string.buttonOK);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);

        locationRegionView = (EditText)findViewById(R.id.location_user_region);
        locationManager = LocationManagerProxy.getInstance(this);
        // Asks the "lbs" provider for updates at least 5 * 60 * 1000 = 300000 ms apart with a
        // minimum distance of 10. Results arrive in onLocationChanged(AMapLocation).
        locationManager.requestLocationData("lbs", 5 * 60 * 1000, 10, this);

        // stop locating if no fix arrives within 12 seconds
        timeoutHandler.postDelayed(this, 12000);

        regionEdit = (EditText)findViewById(R.id.edit_user_region);
        // From here on, each change to the text, including setText calls, triggers a tip query in
        // onTextChanged.
        regionEdit.addTextChangedListener(this);

        Intent intent = getIntent();
        if (null != intent) {
            String title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }

        searchedList = (ListView)findViewById(R.id.searched_region);
        searchedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tag is the ViewHolder that getView attaches to each row. Setting regionEdit
                // fires onTextChanged, so picking a row starts a new tip query for that name.
                ViewHolder holder = (ViewHolder)view.getTag();
                if (null != holder) {
                    regionEdit.setText(holder.label.getText().toString());
                }
            }
        });

        // searchResults is still null here, so the list starts with zero rows.
        searchAdapter = new SearchAdapter(this, searchResults);
        searchedList.setAdapter(searchAdapter);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location proxy when the screen closes, whether or not the timeout already
        // did so.
        stopLocation();
    }

    /**
     * Can be called twice (timeout, then onDestroy) because the field is nulled and the second
     * call skips the proxy.
     */
    private void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }
        locationManager = null;
    }

    /**
     * Left empty, like the next three callbacks. Only the AMapLocation overload below does any
     * work.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (null != location) {
            // Storing the fix makes the pending timeout in run() do nothing.
            this.location = location;

            Double geoLat = location.getLatitude();
            Double geoLng = location.getLongitude();
            String cityCode = "";
            String desc = "";
            // The extras may be absent, in which case cityCode and desc stay empty strings.
            Bundle locBundle = location.getExtras();
            if (locBundle != null) {
                cityCode = locBundle.getString("citycode");
                desc = locBundle.getString("desc");
            }
            // This summary is only written to the debug log.
            String str = ("定位成功:(" + geoLng + "," + geoLat + ")" + "\n精    度    :"
                 + location.getAccuracy() + "米" + "\n定位方式:" + location.getProvider() + "\n定位时间:"
                 + DateUtils.formatTime(location.getTime()) + "\n城市编码:" + cityCode + "\n位置描述:"
                 + desc + "\n省:" + location.getProvince() + "\n市:" + location.getCity() + "\n区(县):"
                 + location.getDistrict() + "\n区域编码:" + location.getAdCode());

            Log.d("region_debug", "-----------------location str:" + str);

            // Joins the non-empty parts with spaces. Province "A", city "B", district "C" gives "A
            // B C". If the province is empty, the result is " B C" with a leading space.
            String matchRegion = "";
            if (!TextUtils.isEmpty(location.getProvince())) {
                matchRegion += location.getProvince();
            }

            if (!TextUtils.isEmpty(location.getCity())) {
                matchRegion = matchRegion + " " + location.getCity();
            }

            if (!TextUtils.isEmpty(location.getDistrict())) {
                matchRegion = matchRegion + " " + location.getDistrict();
            }

            locationRegionView.setText(matchRegion);

            // Uses the district as the keyword and the city as the search scope.
            searchTips(location.getCity(), location.getDistrict());
        }
    }

    /**
     * Returns without sending a request when the keyword is null or empty. A failed request is
     * only printed.
     */
    private void searchTips(String city, String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        keyword = keyword.trim();
        Inputtips mKeywordsSearch =
            new Inputtips(RegionEditActivity.this, new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> tipList, int rCode) {
                if (rCode == 0) {
                    String[] datas = new String[tipList.size()];
                    for (int i = 0; i < tipList.size(); i++) {
                        datas[i] = tipList.get(i).getName();
                    }
                }
            }
        });

        try {
            mKeywordsSearch.requestInputtips(keyword, city);
        }
        catch (AMapException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    /**
     * Runs on every edit. The trimmed text is sent as the keyword, and each call creates its own
     * Inputtips instance and callback.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        String text = charSequence.toString().trim();
        Log.d("region_debug", "--------------text:" + text);
        Inputtips mKeywordsSearch =
                new Inputtips(RegionEditActivity.this, new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> tipList, int rCode) {
                // An rCode of 0 fills the list with each tip's name. Any other code clears it.
                if (rCode == 0) {
                    searchResults = new String[tipList.size()];
                    for (int i = 0; i < tipList.size(); i++) {
                        searchResults[i] = tipList.get(i).getName();

                        Log.d("region_debug", "------i:" + i + "  location:" + tipList.get(i).getName());
                    }
                } else {
                    searchResults = null;
                }

                // The adapter holds its own reference, so it must be handed the new array before
                // notifyDataSetChanged redraws the list.
                searchAdapter.setItems(searchResults);
                searchAdapter.notifyDataSetChanged();
            }
        });

        try {
            // Scopes the query to the located city. A fixed default city is used when there is no
            // fix or the fix has no city.
            String city = (location != null && !TextUtils.isEmpty(location.getCity())) ? location.getCity() : "北京";
            mKeywordsSearch.requestInputtips(text, city);
        }
        catch (AMapException e) {
            // If the request cannot be sent, the list is cleared at once instead of waiting for a
            // callback.
            searchResults = null;

            searchAdapter.setItems(searchResults);
            searchAdapter.notifyDataSetChanged();

            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Runs once, 12000 ms after initViews. If a fix came in time, updates keep running until
     * onDestroy.
     */
    @Override
    public void run() {
        if (location == null) {
            Toast.makeText(getApplicationContext(),"12秒内还没有定位成功，停止定位", Toast.LENGTH_SHORT).show();
            stopLocation();
        }
    }

    /**
     * Supplies one row per name. A null items array yields zero rows.
     */
    class SearchAdapter extends BaseAdapter {
        private String[] items = null;
        private Context context;
        private LayoutInflater inflater;

        public SearchAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        public void setItems(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Bounds check by length. With three items, position 2 passes (3 >= 3) and returns
            // items[2], while position 3 returns null.
            return (items != null && items.length >= (position + 1)) ? items[position] : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the recycled row and its ViewHolder when present, and otherwise inflates
         * location_item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.location_item, null);
            }

            ViewHolder holder = (ViewHolder)convertView.getTag();
            if (null == holder) {
                holder = new RegionEditActivity.ViewHolder();
            }

            holder.label = (TextView)convertView.findViewById(R.id.location_item);
            holder.label.setText(searchResults[position]);

            // The tag lets the item click listener read the row's label text.
            convertView.setTag(holder);

            return convertView;
        }
    }

    /**
     * Caches the row's label view. It is stored as the row view's tag.
     */
    class ViewHolder {
        TextView label;
    }
}
