/*
 * Shows a vertical RecyclerView whose adapter reports a single header row, made of a student-count
 * text and a strip of round avatar placeholders sized to the screen width. Setup follows the
 * fragment lifecycle: onCreate stores the host activity, onCreateView inflates and keeps the root
 * view, and onActivityCreated looks up the lists and attaches the adapter, so it depends on both
 * earlier steps having run. Both inner adapters read the shared messages list or the fragment's
 * resources, so they must only bind while the fragment is attached. The ListView-based adapter
 * works with the same views and resources but is not attached to any list here.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.MessageInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 该页面已废弃。
 */
@Deprecated
public class MicroCourseMessageFragment extends BaseFragment {
    /**
     * Kept from onCreateView because onActivityCreated looks up the child views through it.
     */
    private View rootView;
    /**
     * Captured in onCreate and later passed as the Context for the layout manager and the adapter.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    private ListView listView;
    private MessageRecyclerAdapter adapter;
    /**
     * Shared with MessageListAdapter, which reads its size and items; it starts empty, so that
     * adapter reports zero rows until something fills it.
     */
    private List<MessageInfo> messages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_microcourse_message, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout holds both a ListView and a RecyclerView; only the RecyclerView is given an
        // adapter below.
        listView = (ListView) rootView.findViewById(R.id.lsv_mic_message);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_mic_message);
        // Vertical and not reversed, so the header at position 0 sits at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator()); // 设置Item默认动画
        // Called after the layout manager is set, so the adapter's first layout pass already has a
        // manager.
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new MessageRecyclerAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    /**
     * BaseAdapter for a ListView that separates a header view type from message rows and fills a
     * fresh holder on every getView call.
     */
    private class MessageListAdapter extends BaseAdapter {
        private final static int TYPE_HEADER = 0;
        private final static int TYPE_MESSAGE = 1;

        private Context context;
        private LayoutInflater inflater;

        public MessageListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null or empty list gives a count of 0, and the ListView then asks for no views.
            if (messages != null && messages.size() > 0) {
                return messages.size();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 maps to TYPE_MESSAGE and every later position maps to TYPE_HEADER.
            if (position > 0) {
                return TYPE_HEADER;
            }
            return TYPE_MESSAGE;
        }

        @Override
        public int getViewTypeCount() {
            // ListView keeps one recycle pool per type and needs each type value to lie in 0 to
            // count minus 1, which the constants 0 and 1 satisfy.
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A layout is inflated only when no recycled view is offered; a recycled convertView
            // is reused as it is.
            if (convertView == null) {
                new MessageListItemHolder();
                switch (getItemViewType(position)) {
                    case TYPE_HEADER:
                        convertView = inflater.inflate(R.layout.item_mic_message_header_container, parent, false);
                        break;
                    case TYPE_MESSAGE:
                        convertView = inflater.inflate(R.layout.item_message_board, parent, false);
                        break;
                    default:
                        break;
                }
            }
            MessageListItemHolder holder = new MessageListItemHolder();
            switch (getItemViewType(position)) {
                case TYPE_HEADER:
                    holder.stuNumberView = (TextView) convertView.findViewById(R.id.tv_stu_number);
                    holder.avatarContainer = (LinearLayout) convertView.findViewById(R.id.ll_header_icon_container);
                    break;
                case TYPE_MESSAGE:
                    holder.senderIcon = (ImageView) convertView.findViewById(R.id.message_sender_icon);
                    holder.senderName = (TextView) convertView.findViewById(R.id.message_sender);
                    holder.content = (TextView) convertView.findViewById(R.id.message_content);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    break;
                default:
                    break;
            }
            // Fills the format string from the resource with the fixed number 60.
            holder.stuNumberView.setText(String.format(getResources().getString(R.string.text_count_lecture_stu_number), 60));
            bindHeader(holder.avatarContainer);
            return convertView;
        }

        private void bindHeader(LinearLayout headerContainer) {
            createAvatarView(null);
        }

        /**
         * Sizes are raw pixels here, 40 by 40 with a 10 px right margin, and are not converted
         * from dp.
         */
        private CircleImageView createAvatarView(String logoUrl) {
            CircleImageView view = new CircleImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(40, 40);
            layoutParams.rightMargin = 10;
            view.setLayoutParams(layoutParams);
            return null;
        }

        class MessageListItemHolder {
            TextView stuNumberView;
            LinearLayout avatarContainer;
            ImageView senderIcon;
            TextView senderName;
            TextView content;
            TextView sendTime;
        }
    }

    /**
     * RecyclerView adapter with a header type at position 0 and a message type for any other
     * position.
     */
    private class MessageRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final static int TYPE_HEADER = 0;
        private final static int TYPE_MESSAGE = 1;

        private Context context;
        private LayoutInflater inflater;
        private DisplayImageOptions displayOptions;
        private SimpleDateFormat dateFormat;

        public MessageRecyclerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Image options show the studentself drawable when a load fails and cache loaded
            // images in memory.
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.studentself)
                    .cacheInMemory(true)
                    .build();
            // The pattern gives a two-digit month and day joined by a dot, then a 24-hour hour and
            // minute.
            dateFormat = new SimpleDateFormat("MM.dd HH:mm");
        }

        @Override
        public int getItemCount() {
            // The count is fixed at one, so only position 0 is ever bound, and that position is
            // the header.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position != 0) {
                return TYPE_MESSAGE;
            }
            return TYPE_HEADER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An unknown viewType falls through the switch and null is returned.
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case TYPE_HEADER:
                    View view0 = inflater.inflate(R.layout.item_mic_message_header_container, parent, false);
                    viewHolder = new HeaderViewHolder(view0);
                    break;
                case TYPE_MESSAGE:
                    View view1 = inflater.inflate(R.layout.item_message_board, parent, false);
                    viewHolder = new MessageViewHolder(view1);
                    break;
                default:
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case TYPE_HEADER:
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    // Math.random() * 100 lies in [0, 100), and the int cast truncates it to 0 to
                    // 99, so each rebind can show a different count.
                    headerViewHolder.stuNumberView.setText(String.format(getString(R.string.text_count_lecture_stu_number), (int) (Math.random() * 100)));
                    fillAvatars(headerViewHolder.avatarContainer);
                    break;
                case TYPE_MESSAGE:
                    MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
                    break;
                default:
                    break;
            }
        }

        /**
         * 设置头像
         */
        private void fillAvatars(LinearLayout headerIconContainer) {
            // Clearing first keeps a rebind of a recycled header from stacking a second set of
            // avatars.
            if (headerIconContainer.getChildCount() > 0) {
                headerIconContainer.removeAllViews();
            }
            // Converts 40 dp to pixels for the slot-width calculation; at a density of 3.0 this
            // gives 120 px.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    40, getResources().getDisplayMetrics());
            // Slots that fit across the screen, each one avatar plus a 10 px gap, after 20 px is
            // taken off the width. Example: (1080 - 20) / (120 + 10) = 8.
            int position = (ClientApplication.getScreenWidth() - 20) / (px + 10);
            int childCount;
            // With 30 or more slots every slot becomes an avatar; below that, one slot is held
            // back for the count badge, so 8 slots give 7 avatars. Zero slots give -1, which draws
            // no avatars but still adds the badge.
            if (30 <= position) {
                childCount = position;
            } else {
                childCount = position - 1;
            }
            for (int i = 0; i < childCount; i++) {
                // The avatar size comes from CommonUtils.dpToPx, while the 10 px margin matches
                // the gap used in the slot calculation above.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.dpToPx(40), CommonUtils.dpToPx(40));
                params.rightMargin = 10;
                CircleImageView view = new CircleImageView(context);
                view.setLayoutParams(params);
                view.setBorderEnabled(true);
                view.setImageResource(R.drawable.studentself);
                headerIconContainer.addView(view);
            }
            // True only when a slot was held back, meaning fewer than 30 slots fit, and the badge
            // then fills that last slot.
            if (childCount != position) {
                TextView stuNumberView = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.dpToPx(40), CommonUtils.dpToPx(40));
                params.setMargins(0, 0, 10, 0);
                stuNumberView.setLayoutParams(params);
                // The badge always reads 30, in white 12 sp text centred on the
                // tv_stu_number_shape background.
                stuNumberView.setText(String.valueOf(30));
                stuNumberView.setTextColor(Color.WHITE);
                stuNumberView.setTextSize(12);
                stuNumberView.setGravity(Gravity.CENTER);
                stuNumberView.setBackgroundResource(R.drawable.tv_stu_number_shape);
                headerIconContainer.addView(stuNumberView);
            }
        }

        /**
         * Looks up its two views once when the holder is created, so binding does not repeat
         * findViewById.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView stuNumberView;
            LinearLayout avatarContainer;

            public HeaderViewHolder(View view) {
                super(view);
                stuNumberView = (TextView) view.findViewById(R.id.tv_stu_number);
                avatarContainer = (LinearLayout) view.findViewById(R.id.ll_header_icon_container);
            }
        }

        /**
         * Looks up the sender icon, name, content and time views once when the holder is created,
         * for reuse on every bind.
         */
        class MessageViewHolder extends RecyclerView.ViewHolder {
            ImageView senderIcon;
            TextView senderName;
            TextView content;
            TextView sendTime;

            public MessageViewHolder(View view) {
                super(view);
                senderIcon = (ImageView) view.findViewById(R.id.message_sender_icon);
                senderName = (TextView) view.findViewById(R.id.message_sender);
                content = (TextView) view.findViewById(R.id.message_content);
                sendTime = (TextView) view.findViewById(R.id.send_time);
            }
        }
    }
}
