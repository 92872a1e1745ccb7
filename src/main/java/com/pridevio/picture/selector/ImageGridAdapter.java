package com.pridevio.picture.selector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.pridevio.cuotiben.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择网格: 图片按文件名给出, 在所在的文件夹 (setFolders 的某个文件夹, 否则 dir) 中找到;
 * 点一张图片选中或取消它 (单选时只留这一张), 选中的在 selectedItems.
 */
public class ImageGridAdapter extends BaseAdapter {

	private static final int MAX_COUNT = 9;

	public List<ImageItem> selectedItems = new ArrayList<ImageItem>();

	private final LayoutInflater inflater;
	private final List<String> imageNames;
	private final int layout;
	private final String dir;
	private List<ImageFloder> folders = new ArrayList<ImageFloder>();
	private boolean multipleChoice = true;

	public ImageGridAdapter(Context context, List<String> imageNames, int layout, String dir) {
		this.inflater = LayoutInflater.from(context);
		this.imageNames = imageNames != null ? imageNames : new ArrayList<String>();
		this.layout = layout;
		this.dir = dir;
	}

	public void setMultipleChoice(boolean multipleChoice) {
		this.multipleChoice = multipleChoice;
	}

	public void setFolders(List<ImageFloder> folders) {
		this.folders = folders;
	}

	private String pathOf(String name) {
		for (ImageFloder folder : folders) {
			File file = new File(folder.getDir(), name);
			if (file.exists()) {
				return file.getPath();
			}
		}
		return new File(dir, name).getPath();
	}

	private ImageItem findSelected(String path) {
		for (ImageItem item : selectedItems) {
			if (item.imagePath.equals(path)) {
				return item;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return imageNames.size();
	}

	@Override
	public String getItem(int position) {
		return pathOf(imageNames.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		final String path = getItem(position);
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.id_item_select);
		ImageLoader.getInstance().loadImage(path, (ImageView) convertView.findViewById(R.id.id_item_image));
		check.setChecked(findSelected(path) != null);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageItem selected = findSelected(path);
				if (selected != null) {
					selectedItems.remove(selected);
				} else {
					if (!multipleChoice) {
						selectedItems.clear();
					} else if (selectedItems.size() >= MAX_COUNT) {
						return;
					}
					selectedItems.add(new ImageItem(path));
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
