package com.pridevio.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.utils.CommonUtils;

/**
 * 主题对话框的内容 (the app's AlertController), from layout theme_dialog: the message is the heading line
 * ("提示"), the title the text below it; a button or a plain list item runs its listener and closes the dialog.
 */
public class ThemeController {

	private final Context context;

	private final DialogInterface dialog;

	private final Window window;

	private CharSequence title;

	private CharSequence message;

	private int icon;

	private Drawable iconDrawable;

	private boolean fullWidth;

	private boolean canceledOnTouchOutside;

	private boolean customFlag;

	private CharSequence positiveText;

	private DialogInterface.OnClickListener positiveListener;

	private CharSequence negativeText;

	private DialogInterface.OnClickListener negativeListener;

	private CharSequence neutralText;

	private DialogInterface.OnClickListener neutralListener;

	private View customView;

	private ListAdapter adapter;

	private int choiceMode = ListView.CHOICE_MODE_NONE;

	private boolean[] checkedItems;

	private int checkedItem = -1;

	private AdapterView.OnItemClickListener onItemClickListener;

	private AdapterView.OnItemSelectedListener onItemSelectedListener;

	public ThemeController(Context context, DialogInterface dialog, Window window) {
		this.context = context;
		this.dialog = dialog;
		this.window = window;
		window.requestFeature(Window.FEATURE_NO_TITLE);
	}

	public void installContent() {
		window.setContentView(R.layout.theme_dialog);
		if (fullWidth) {
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
			window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		if (canceledOnTouchOutside && dialog instanceof Dialog) {
			((Dialog) dialog).setCanceledOnTouchOutside(true);
		}

		ImageView iconView = (ImageView) window.findViewById(R.id.theme_dialog_icon);
		TextView messageView = (TextView) window.findViewById(R.id.theme_dialog_message);
		boolean hasIcon = icon != 0 || iconDrawable != null;
		if (icon != 0) {
			iconView.setImageResource(icon);
		} else if (iconDrawable != null) {
			iconView.setImageDrawable(iconDrawable);
		}
		iconView.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
		messageView.setText(message);
		window.findViewById(R.id.theme_dialog_top_panel).setVisibility(
				hasIcon || !TextUtils.isEmpty(message) ? View.VISIBLE : View.GONE);

		TextView titleView = (TextView) window.findViewById(R.id.theme_dialog_title);
		titleView.setText(title);
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

		FrameLayout customPanel = (FrameLayout) window.findViewById(R.id.theme_dialog_custom);
		if (customView != null) {
			if (customView.getParent() instanceof ViewGroup) {
				((ViewGroup) customView.getParent()).removeView(customView);
			}
			if (customFlag) {
				customPanel.setPadding(0, 0, 0, 0);
			}
			customPanel.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			customPanel.setVisibility(View.VISIBLE);
		} else {
			customPanel.setVisibility(View.GONE);
		}

		ListView list = (ListView) window.findViewById(R.id.theme_dialog_list);
		if (adapter != null) {
			list.setChoiceMode(choiceMode);
			list.setAdapter(adapter);
			list.setOnItemClickListener(onItemClickListener);
			list.setOnItemSelectedListener(onItemSelectedListener);
			if (checkedItems != null) {
				for (int i = 0; i < checkedItems.length && i < adapter.getCount(); i++) {
					list.setItemChecked(i, checkedItems[i]);
				}
			} else if (checkedItem >= 0) {
				list.setItemChecked(checkedItem, true);
				list.setSelection(checkedItem);
			}
			list.setVisibility(View.VISIBLE);
		} else {
			list.setVisibility(View.GONE);
		}

		boolean hasButtons = setupButton(R.id.theme_dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
		hasButtons |= setupButton(R.id.theme_dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
		hasButtons |= setupButton(R.id.theme_dialog_neutral, neutralText, neutralListener, DialogInterface.BUTTON_NEUTRAL);
		window.findViewById(R.id.theme_dialog_button_panel).setVisibility(hasButtons ? View.VISIBLE : View.GONE);
	}

	private boolean setupButton(int id, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
		Button button = (Button) window.findViewById(id);
		if (text == null) {
			button.setVisibility(View.GONE);
			return false;
		}
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(dialog, which);
				}
				dialog.dismiss();
			}
		});
		return true;
	}

	/**
	 * 对话框参数, collected by ThemeDialog.ThemeDialogBuilder and put into a controller by apply().
	 */
	public static class ThemeControllerParams {

		public final Context context;

		public CharSequence title;

		public CharSequence message;

		public int icon;

		public Drawable iconDrawable;

		public boolean fullWidth;

		public boolean canceledOnTouchOutside;

		public boolean customFlag;

		public CharSequence positiveText;

		public DialogInterface.OnClickListener positiveListener;

		public CharSequence negativeText;

		public DialogInterface.OnClickListener negativeListener;

		public CharSequence neutralText;

		public DialogInterface.OnClickListener neutralListener;

		public boolean cancelable = true;

		public DialogInterface.OnCancelListener onCancelListener;

		public CharSequence[] items;

		public DialogInterface.OnClickListener itemsListener;

		/** icons shown before the items */
		public Drawable[] itemsIcons;

		/** string resources of the items, and the ids that itemsListener gets for them */
		public int[] itemValues;

		public int[] itemIds;

		public ListAdapter adapter;

		public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;

		public boolean[] checked;

		public boolean multiChoice;

		public int checkedItem = -1;

		public boolean singleChoice;

		public AdapterView.OnItemSelectedListener onItemSelectedListener;

		public View customView;

		public ThemeControllerParams(Context context) {
			this.context = context;
		}

		public void apply(final ThemeController controller) {
			controller.title = title;
			controller.message = message;
			controller.icon = icon;
			controller.iconDrawable = iconDrawable;
			controller.fullWidth = fullWidth;
			controller.canceledOnTouchOutside = canceledOnTouchOutside;
			controller.customFlag = customFlag;
			controller.positiveText = positiveText;
			controller.positiveListener = positiveListener;
			controller.negativeText = negativeText;
			controller.negativeListener = negativeListener;
			controller.neutralText = neutralText;
			controller.neutralListener = neutralListener;
			controller.customView = customView;
			if (items != null || itemValues != null || adapter != null) {
				createListView(controller);
			}
		}

		private void createListView(final ThemeController controller) {
			if (itemValues != null && items == null) {
				items = new CharSequence[itemValues.length];
				for (int i = 0; i < itemValues.length; i++) {
					items[i] = context.getText(itemValues[i]);
				}
			}
			if (adapter != null) {
				controller.adapter = adapter;
			} else if (multiChoice) {
				controller.adapter = new ArrayAdapter<CharSequence>(context,
						android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, items);
			} else if (singleChoice) {
				controller.adapter = new ArrayAdapter<CharSequence>(context,
						android.R.layout.simple_list_item_single_choice, android.R.id.text1, items);
			} else {
				controller.adapter = new ArrayAdapter<CharSequence>(context,
						android.R.layout.simple_list_item_1, android.R.id.text1, items) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						TextView view = (TextView) super.getView(position, convertView, parent);
						if (itemsIcons != null && position < itemsIcons.length) {
							view.setCompoundDrawablesWithIntrinsicBounds(itemsIcons[position], null, null, null);
							view.setCompoundDrawablePadding(CommonUtils.dpToPx(8));
						}
						return view;
					}
				};
			}
			if (multiChoice) {
				controller.choiceMode = ListView.CHOICE_MODE_MULTIPLE;
				controller.checkedItems = checked;
				controller.onItemClickListener = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						boolean isChecked = ((ListView) parent).isItemChecked(position);
						if (checked != null && position < checked.length) {
							checked[position] = isChecked;
						}
						if (multiChoiceListener != null) {
							multiChoiceListener.onClick(controller.dialog, position, isChecked);
						}
					}
				};
			} else {
				if (singleChoice) {
					controller.choiceMode = ListView.CHOICE_MODE_SINGLE;
					controller.checkedItem = checkedItem;
				}
				controller.onItemClickListener = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (itemsListener != null) {
							itemsListener.onClick(controller.dialog,
									itemIds != null && position < itemIds.length ? itemIds[position] : position);
						}
						if (!singleChoice) {
							controller.dialog.dismiss();
						}
					}
				};
			}
			controller.onItemSelectedListener = onItemSelectedListener;
		}
	}
}
