/*
 * Tags the kinds of home list rows; each constant's value equals its ordinal, from AD at 0 to
 * NEW_SERVICE at 5.
 */
package com.belvonor.app.localService.model;

public enum LocalItemType {
	/**
	 * 大图
	 */
	AD(0),
	/**
	 * 标签
	 */
	TAG(1),
	/**
	 * 分类
	 */
	CATEGORY(2),
	/**
	 * 3图
	 */
	IMAGE_THREE(3),
	/**
	 * 独家优特
	 */
	THEME(4),
	/**
	 * 新服务
	 */
	NEW_SERVICE(5);

	private int value;

	public int getValue() {
		return value;
	}

	private LocalItemType(int value) {
		this.value = value;
	}

}
