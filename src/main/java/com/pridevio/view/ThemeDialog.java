/*
 * Provides a dialog whose content is set up by a ThemeController, plus a builder that collects
 * every option into a ThemeController.ThemeControllerParams object. Each constructor creates the
 * controller from the dialog's context and window. onCreate then asks the controller to install
 * content, so this happens when the dialog is first created for display. The builder's setters
 * only record values. create() builds a dialog with the default theme, applies the params to that
 * dialog's controller and then sets cancel behavior; show() does the same and also displays the
 * result.
 */
package com.pridevio.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.pridevio.cuotiben.R;

public class ThemeDialog extends Dialog implements DialogInterface {

	private static final int DEFAULT_THEME = R.style.themeDialogTheme;

	/**
	 * Assigned in every constructor, so it is set before onCreate uses it.
	 */
	private ThemeController controller;

	public ThemeController getController() {
		return controller;
	}

	/**
	 * The constructors are protected, so code outside this package and its subclasses obtains
	 * dialogs through the builder.
	 */
	protected ThemeDialog(Context context) {
		this(context, DEFAULT_THEME);
	}

	protected ThemeDialog(Context context, int theme) {
		super(context, theme);
		controller = new ThemeController(context, this, getWindow());
	}

	protected ThemeDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, DEFAULT_THEME);
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
		controller = new ThemeController(context, this, getWindow());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller.installContent();
	}

	/**
	 * Adds no behavior and only gives ThemeDialogBuilder a shorter name to instantiate.
	 */
	public static class Builder extends ThemeDialogBuilder {

		public Builder(Context context) {
			super(context);
		}
	}

	public static class ThemeDialogBuilder {

		/**
		 * Single holder for all builder settings, including the context used to resolve resource
		 * ids. create() reads it, so one builder can build several dialogs that share these
		 * values.
		 */
		private final ThemeController.ThemeControllerParams params;

		public ThemeDialogBuilder(Context context) {
			params = new ThemeController.ThemeControllerParams(context);
		}

		public ThemeDialogBuilder setMessage(int message) {
			// Resource-based setters resolve text right away through the params' context, not when
			// the dialog is created.
			params.message = params.context.getText(message);
			return this;
		}

		public ThemeDialogBuilder setMessage(CharSequence message) {
			params.message = message;
			return this;
		}

		public ThemeDialogBuilder setTitle(int title) {
			params.title = params.context.getText(title);
			return this;
		}

		public ThemeDialogBuilder setTitle(CharSequence title) {
			params.title = title;
			return this;
		}

		public ThemeDialogBuilder setIcon(int resId) {
			params.icon = resId;
			return this;
		}

		public ThemeDialogBuilder setIcon(Drawable icon) {
			params.iconDrawable = icon;
			return this;
		}

		public ThemeDialogBuilder setFullWidth(boolean fullWidth) {
			params.fullWidth = fullWidth;
			return this;
		}

		public ThemeDialogBuilder setCanceledOnTouchOutside(boolean cancelable) {
			params.canceledOnTouchOutside = cancelable;
			return this;
		}

		public ThemeDialogBuilder setPositiveButton(int textId,
				final OnClickListener listener) {
			params.positiveText = params.context.getText(textId);
			params.positiveListener = listener;
			return this;
		}

		public ThemeDialogBuilder setPositiveButton(CharSequence text,
				final OnClickListener listener) {
			params.positiveText = text;
			params.positiveListener = listener;
			return this;
		}

		public ThemeDialogBuilder setCustomFlag(boolean falg) {
			params.customFlag = falg;
			return this;
		}

		public ThemeDialogBuilder setNegativeButton(int textId,
				final OnClickListener listener) {
			params.negativeText = params.context.getText(textId);
			params.negativeListener = listener;
			return this;
		}

		public ThemeDialogBuilder setNegativeButton(CharSequence text,
				final OnClickListener listener) {
			params.negativeText = text;
			params.negativeListener = listener;
			return this;
		}

		public ThemeDialogBuilder setNegativeButtonText(CharSequence text,
				final OnClickListener listener) {
			return setNegativeButton(text, listener);
		}

		public ThemeDialogBuilder setNeutralButton(int textId,
				final OnClickListener listener) {
			params.neutralText = params.context.getText(textId);
			params.neutralListener = listener;
			return this;
		}

		public ThemeDialogBuilder setNeutralButton(CharSequence text,
				final OnClickListener listener) {
			params.neutralText = text;
			params.neutralListener = listener;
			return this;
		}

		/**
		 * Only recorded here. create() applies it to the dialog and, when it is true, also turns
		 * on cancel on touch outside.
		 */
		public ThemeDialogBuilder setCancelable2(boolean cancelable) {
			params.cancelable = cancelable;
			return this;
		}

		/**
		 * Recorded here and passed to the dialog in create(), even when null.
		 */
		public ThemeDialogBuilder setOnCancelListener2(
				OnCancelListener onCancelListener) {
			params.onCancelListener = onCancelListener;
			return this;
		}

		/**
		 * setItems, setItemsWithIcons, setItemsWithValues, setAdapter and both
		 * setSingleChoiceItems overloads all write itemsListener, so the last such call decides
		 * which listener handles item clicks.
		 */
		public ThemeDialogBuilder setItems(int itemsId,
				final OnClickListener listener) {
			params.items = params.context.getResources().getTextArray(itemsId);
			params.itemsListener = listener;
			return this;
		}

		public ThemeDialogBuilder setItems(CharSequence[] items,
				final OnClickListener listener) {
			params.items = items;
			params.itemsListener = listener;
			return this;
		}

		public ThemeDialogBuilder setItemsWithIcons(CharSequence[] items,
				Drawable[] icons, final OnClickListener listener) {
			params.items = items;
			params.itemsIcons = icons;
			params.itemsListener = listener;
			return this;
		}

		public ThemeDialogBuilder setItemsWithValues(int[] itemValues,
				int[] itemIds, final OnClickListener listener) {
			params.itemValues = itemValues;
			params.itemIds = itemIds;
			params.itemsListener = listener;
			return this;
		}

		public ThemeDialogBuilder setAdapter(final ListAdapter adapter,
				final OnClickListener listener) {
			params.adapter = adapter;
			params.itemsListener = listener;
			return this;
		}

		public ThemeDialogBuilder setMultiChoiceItems(int itemsId,
				boolean[] checkedItems, final OnMultiChoiceClickListener listener) {
			params.items = params.context.getResources().getTextArray(itemsId);
			params.multiChoiceListener = listener;
			params.checked = checkedItems;
			// Marks the list as multi choice. The checkedItems array is stored by reference, so
			// the caller's own array is the one recorded.
			params.multiChoice = true;
			return this;
		}

		public ThemeDialogBuilder setMultiChoiceItems(CharSequence[] items,
				boolean[] checkedItems, final OnMultiChoiceClickListener listener) {
			params.items = items;
			params.multiChoiceListener = listener;
			params.checked = checkedItems;
			params.multiChoice = true;
			return this;
		}

		public ThemeDialogBuilder setSingleChoiceItems(int itemsId,
				int checkedItem, final OnClickListener listener) {
			params.items = params.context.getResources().getTextArray(itemsId);
			params.itemsListener = listener;
			params.checkedItem = checkedItem;
			params.singleChoice = true;
			return this;
		}

		public ThemeDialogBuilder setSingleChoiceItems(CharSequence[] items,
				int checkedItem, final OnClickListener listener) {
			params.items = items;
			params.itemsListener = listener;
			params.checkedItem = checkedItem;
			params.singleChoice = true;
			return this;
		}

		public ThemeDialogBuilder setOnItemSelectedListener(
				final AdapterView.OnItemSelectedListener listener) {
			params.onItemSelectedListener = listener;
			return this;
		}

		public ThemeDialogBuilder setCustomView(View customView) {
			params.customView = customView;
			return this;
		}

		/**
		 * setView and setContentView are aliases that store into the same customView field.
		 */
		public ThemeDialogBuilder setView(View view) {
			return setCustomView(view);
		}

		public ThemeDialogBuilder setContentView(View view) {
			return setCustomView(view);
		}

		public ThemeDialog create() {
			final ThemeDialog dialog = new ThemeDialog(params.context);
			// The dialog-level calls below run after apply. So when params.cancelable is true, the
			// final outside-touch setting is true whatever apply did with that flag.
			params.apply(dialog.controller);
			dialog.setCancelable(params.cancelable);
			if (params.cancelable)
				dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(params.onCancelListener);
			return dialog;
		}

		public ThemeDialog show() {
			// Each show() call builds a new dialog from the same params and returns it, so the
			// caller can dismiss it later.
			ThemeDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}

}
