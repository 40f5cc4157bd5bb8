package com.dradalio.main;

/**
 * 界面颜色
 */
final class Colors {
	static final int normalColor = 0xFF3A7BD5;
	static final int pressedColor = 0xFFF08A24;
	static final int borderColor = 0xFF000000;
	static final int rowBackground = 0xFFFFFFFF;
	static final int secondaryText = 0xFF555555;
	static final int highlightText = 0xFF0A64C8;
	static final int webBackgroundColor = 0xFFFFFFFF;
}
