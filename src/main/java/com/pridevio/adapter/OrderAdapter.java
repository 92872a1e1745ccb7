package com.pridevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevio.common.OrderInfo;
import com.pridevio.cuotiben.R;

import java.util.List;

/**
 * 订单列表: 班级名、金额、状态; 待付款的订单可以付款或取消
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderHolder> {

	public interface OnOrderActionListener {
		void onItemClick(int position);

		void onPayClick(int position);

		void onCancelClick(int position);
	}

	private LayoutInflater inflater;
	private List<OrderInfo> orders;
	private OnOrderActionListener listener;

	public OrderAdapter(Context context, List<OrderInfo> orders) {
		this.inflater = LayoutInflater.from(context);
		this.orders = orders;
	}

	public void setOrderActionListener(OnOrderActionListener listener) {
		this.listener = listener;
	}

	/** 追加了 count 个订单 (加载更多) */
	public void notifyAppended(int count) {
		notifyItemRangeInserted(orders.size() - count, count);
	}

	@Override
	public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new OrderHolder(inflater.inflate(R.layout.item_order, parent, false));
	}

	@Override
	public void onBindViewHolder(final OrderHolder holder, int position) {
		OrderInfo order = orders.get(position);
		holder.nameText.setText(order.getFeeClass() == null ? order.getOrderNo() : order.getFeeClass().getName());
		holder.priceText.setText("￥" + order.getTotalPrice() * 1f / 100);
		boolean unpaid = "NOT_PAY".equals(order.getOrderStatus());
		holder.statusText.setText(unpaid ? "待付款" : "SUCCESS".equals(order.getOrderStatus()) ? "已支付" : "已失效");
		holder.payButton.setVisibility(unpaid ? View.VISIBLE : View.GONE);
		holder.cancelButton.setVisibility(unpaid ? View.VISIBLE : View.GONE);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int at = holder.getAdapterPosition();
				if (listener == null || at == RecyclerView.NO_POSITION) {
					return;
				}
				if (v == holder.payButton) {
					listener.onPayClick(at);
				} else if (v == holder.cancelButton) {
					listener.onCancelClick(at);
				} else {
					listener.onItemClick(at);
				}
			}
		};
		holder.itemView.setOnClickListener(click);
		holder.payButton.setOnClickListener(click);
		holder.cancelButton.setOnClickListener(click);
	}

	@Override
	public int getItemCount() {
		return orders == null ? 0 : orders.size();
	}

	static class OrderHolder extends RecyclerView.ViewHolder {
		TextView nameText, priceText, statusText, payButton, cancelButton;

		OrderHolder(View view) {
			super(view);
			nameText = (TextView) view.findViewById(R.id.tv_order_class_name);
			priceText = (TextView) view.findViewById(R.id.tv_order_price);
			statusText = (TextView) view.findViewById(R.id.tv_order_status);
			payButton = (TextView) view.findViewById(R.id.btn_order_pay);
			cancelButton = (TextView) view.findViewById(R.id.btn_order_cancel);
		}
	}
}
