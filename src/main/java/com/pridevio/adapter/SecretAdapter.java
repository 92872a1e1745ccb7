/*
 * Drives a ListView of countdown items, each with a cover image. A Handler adds one second to
 * every item's currentTime once a second and notifies the list, so getView recomputes the time
 * left as showTime minus currentTime, clamping at zero and marking the item readable. Ticking
 * starts in the constructor, restarts when the first observer registers and stops when the last
 * one unregisters. Covers come from a BitmapCache; on a miss a background thread downloads and
 * caches the image, which appears on a later getView such as the next tick.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.common.Event;
import com.pridevio.common.SecretInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.BitmapCache;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SecretAdapter extends BaseAdapter {

    private List<SecretInfo> secrets;
    private Context context;
    private final LayoutInflater inflater;
    private BitmapCache imageCache;

    /**
     * Used to split the remaining milliseconds into days, hours, minutes and seconds.
     */
    private final long ONE_DAY_MILLIS = 24*60*60*1000;
    private final long ONE_HOUR_MILLIS = 60*60*1000;
    private final long ONE_MINUTE_MILLIS = 60*1000;
    /**
     * Message 1 is the tick; each tick posts the next one, so a single chain runs until message 1
     * is removed.
     */
    Handler tickHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Advances the shared SecretInfo objects themselves, so the caller's list sees
                    // the updated times.
                    for (int i = 0; i < secrets.size(); i++) {
                        secrets.get(i).currentTime += 1000;
                    }

                    SecretAdapter.this.notifyDataSetChanged();
                    tickHandler.sendEmptyMessageDelayed(1, 1*1000);
                    break;
                default:
                    break;
            }
        }
    };

    public SecretAdapter(Context context, List<SecretInfo> secrets) {
        this.secrets = secrets;
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageCache = new BitmapCache(context);
        imageCache.setCacheDir(Event.SECRET_CACHE_PATH);
        // The first tick runs right away, before any observer registers.
        tickHandler.sendEmptyMessage(1);
    }

    private int observerCount = 0;

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Post-increment makes this true only for the first observer; removing pending ticks first
        // keeps a single chain.
        if (observerCount++ == 0) {
            tickHandler.removeMessages(1);
            tickHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // Pre-decrement stops ticking only when the last observer leaves.
        if (--observerCount == 0) {
            tickHandler.removeMessages(1);
        }
    }

    @Override
    public int getCount() {
        return secrets != null ? secrets.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return secrets != null ? secrets.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SecretViewHolder holder = new SecretViewHolder();
        final SecretInfo secret = secrets.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.secret_item, parent, false);
        }

        holder.cover = (ImageView) convertView.findViewById(R.id.secret_cover);
        if (secret.cover != null) {
            // A false return means a cache miss; the image appears once the download is cached and
            // the row is drawn again. Items without a cover key skip the image.
            if (!imageCache.setScaledBitmap(secret.cover, holder.cover)) {
                loadCoverAsync(secret.cover, secret.coverUrl);
            }
        }

        holder.timeView = (TextView) convertView.findViewById(R.id.cutdown_time);
        // Example: 90,061,000 ms left gives 1 day, 1 hour, 1 minute and 1 second.
        long cutDownTime = secret.showTime - secret.currentTime;
        // readable is set on the model, so it stays true after the countdown ends.
        if (cutDownTime <= 0) {
            cutDownTime = 0;
            // 内容可读
            secret.readable = true;
        }

        int day = (int) (cutDownTime/ONE_DAY_MILLIS);
        long hour = (cutDownTime/ONE_HOUR_MILLIS) % 24;
        long minute = (cutDownTime/ONE_MINUTE_MILLIS) % 60;
        long second = (cutDownTime/1000) % 60;
        String cutDownTimeText = String.format(context.getString(R.string.cutdown_time_format),
                day, hour, minute, second);
        holder.timeView.setText(cutDownTimeText);
        // The item is the row's tag so click handlers can read it from the view.
        convertView.setTag(secret);

        return convertView;
    }

    /**
     * Starts a new thread for each call; the result is only cached under key, never set on a view
     * directly.
     */
    public void loadCoverAsync(final String key,  final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (url != null) {
                    HttpClient hc = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    try {
                        HttpResponse response = hc.execute(get);
                        // 判断请求是否成功
                        if (response.getStatusLine().getStatusCode() != 200) {
                            return;
                        }

                        byte[] data = EntityUtils.toByteArray(response.getEntity());
                        if (data != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            if (bitmap != null) {
                                imageCache.cacheBitmap(key, bitmap);
                            }
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every path after the request, releasing the client's
                        // connections.
                        hc.getConnectionManager().shutdown();
                    }
                }
            }
        }).start();
    }

    class SecretViewHolder {

        public ImageView cover;
        public TextView timeView;
    }
}
