package com.vallavo.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.vallavo.contact.core.adapter.ContactViewHolder;
import com.vallavo.contact.core.item.BaseContactItem;
import com.vallavo.contact.core.item.ContactItem;
import com.vallavo.contact.core.item.ContactItemFilter;
import com.vallavo.contact.core.item.QrCodeItem;
import com.vallavo.contact.core.item.SearchItem;
import com.vallavo.contact.core.model.ContactAdapter;
import com.vallavo.contact.core.model.ContactAdapterBase;
import com.vallavo.contact.core.model.ContactDataTask;
import com.vallavo.contact.core.model.ContactList;
import com.vallavo.contact.core.provider.ContactDataProvider;
import com.vallavo.contact.core.query.TextQuery;
import com.vallavo.contact.core.viewholder.ContactItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表：顶部的功能项（ContactListener 给出），下面是联系人；点联系人交给 ContactEventListener，
 * 有“加好友”按钮的联系人交给它的 ContactItemListener
 */
public class CommonContactsFragment extends Fragment {

	private ContactListener contactListener;
	private ContactEventListener eventListener;
	private boolean showFuncItems;
	protected ContactItemFilter filter;
	private final List<BaseContactItem> rows = new ArrayList<BaseContactItem>();
	private List<BaseContactItem> contacts = new ArrayList<BaseContactItem>();
	private BaseAdapter adapter;

	public void setContactListener(ContactListener contactListener) {
		this.contactListener = contactListener;
		showRows();
	}

	public void setShowFuncItems(boolean show) {
		showFuncItems = show;
		showRows();
	}

	public void setContactEventListener(ContactEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setAdapter(ContactAdapter contacts) {
		updateData(contacts);
	}

	public void updateData(ContactList list) {
		list.refresh();
		contacts = list.getItems();
		showRows();
	}

	/** 在好友中找名字或账号含关键字的 */
	public void search(String keyword) {
		ContactAdapter found = new ContactAdapter(new ContactAdapterBase() {
		});
		new ContactDataTask(new TextQuery(keyword), new ContactDataProvider(ContactDataProvider.TYPE_FRIEND), filter).run(found);
		updateData(found);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nim_contacts_fragment, container, false);
		ListView list = (ListView) view.findViewById(R.id.contacts_list);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return rows.size();
			}

			@Override
			public Object getItem(int position) {
				return rows.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return rowView(position, rows.get(position), parent);
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BaseContactItem item = rows.get(position);
				if (item instanceof ContactItem) {
					if (eventListener != null) {
						eventListener.onItemClick(getActivity(), ((ContactItem) item).getContact().getAccount());
					}
				} else if (contactListener != null) {
					contactListener.onFuncItemClick(item);
				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				BaseContactItem item = rows.get(position);
				if (item instanceof ContactItem && eventListener != null) {
					eventListener.onItemLongClick(getActivity(), ((ContactItem) item).getContact().getAccount());
					return true;
				}
				return false;
			}
		});
		return view;
	}

	protected void showRows() {
		rows.clear();
		List<BaseContactItem> funcItems = contactListener != null && showFuncItems ? contactListener.getFuncItems() : null;
		if (funcItems != null) {
			rows.addAll(funcItems);
		}
		for (BaseContactItem item : contacts) {
			if (filter == null || !filter.filter(item)) {
				rows.add(item);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private View rowView(int position, BaseContactItem item, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		if (item instanceof ContactItem) {
			final ContactItem contact = (ContactItem) item;
			View view = inflater.inflate(R.layout.nim_contact_item, parent, false);
			((TextView) view.findViewById(R.id.contact_name)).setText(contact.getContact().getDisplayName());
			View action = view.findViewById(R.id.contact_action);
			action.setVisibility(contact.showAction ? View.VISIBLE : View.GONE);
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (contact.getItemListener() != null) {
						contact.getItemListener().onItemClick(contact);
					}
				}
			});
			return view;
		}
		if (item instanceof SearchItem || item instanceof QrCodeItem) {
			View view = inflater.inflate(R.layout.nim_contact_item, parent, false);
			((TextView) view.findViewById(R.id.contact_name)).setText(item instanceof SearchItem
					? getString(R.string.contact_search) : getString(R.string.contact_my_qr_code));
			view.findViewById(R.id.contact_action).setVisibility(View.GONE);
			return view;
		}
		try {
			ContactItemHolder holder = contactListener.getViewHolderClass().newInstance();
			View view = holder.inflate(inflater);
			holder.refresh(new ContactViewHolder(view), position, item);
			return view;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
