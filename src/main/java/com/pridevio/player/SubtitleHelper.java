package com.pridevio.player;

/**
 * 视频字幕: 初始化完成后回调{@link OnInitListener}, 按播放时间取当前字幕文字.
 * 应用中没有为视频提供字幕来源, 因此没有字幕条目, 也不会回调初始化完成.
 */
public class SubtitleHelper {

	public interface OnInitListener {
		void onInit(SubtitleHelper helper);
	}

	private final OnInitListener initListener;

	public SubtitleHelper(OnInitListener initListener) {
		this.initListener = initListener;
	}

	/** 播放到 timeMillis 时应显示的字幕, 没有字幕时为空串 */
	public String getSubtitleText(long timeMillis) {
		return "";
	}
}
