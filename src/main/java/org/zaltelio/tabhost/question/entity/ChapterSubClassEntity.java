/*
 * One subject of chapter practice with its regions and child subjects; it nests the same type in
 * childList to form a tree.
 */
package org.zaltelio.tabhost.question.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 章节练习的科目,子科目也用本类
 */
public class ChapterSubClassEntity {

	private int subClassId;
	private String subClassName;
	/**
	 * Has no initial value, so it is null until set; being a LinkedHashMap, it keeps the regions
	 * in insertion order.
	 */
	private LinkedHashMap<String, Integer> subClassCityList;// 地区名称 -> 地区ID
	/**
	 * Empty by default, so a subject without children returns an empty list.
	 */
	private List<ChapterSubClassEntity> childList = new ArrayList<ChapterSubClassEntity>();// 子科目

	public int getSubClassId() {
		return subClassId;
	}

	public void setSubClassId(int subClassId) {
		this.subClassId = subClassId;
	}

	public String getSubClassName() {
		return subClassName;
	}

	public void setSubClassName(String subClassName) {
		this.subClassName = subClassName;
	}

	public LinkedHashMap<String, Integer> getSubClassCityList() {
		return subClassCityList;
	}

	public void setSubClassCityList(LinkedHashMap<String, Integer> subClassCityList) {
		this.subClassCityList = subClassCityList;
	}

	public List<ChapterSubClassEntity> getChildList() {
		return childList;
	}

	public void setChildList(List<ChapterSubClassEntity> childList) {
		this.childList = childList;
	}
}
