/*
 * Holds one favourite record whose payload values are all typed as Object, so callers must cast
 * what they read. The only constructor takes all six values at once, and setters can change each
 * one later.
 */
package org.zaltelio.tabhost.question.entity;

import java.io.Serializable;

/**
 * 描述  我的收藏的实体类
 */
public class MyCollection implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Declared first but passed last to the constructor, so callers must give id, classId,
	 * favName, msg, s and then this flag.
	 */
	private boolean isState;// 是否收藏该试题
	private Object id;
	private Object classId;
	private Object favName;
	private Object msg;
	private Object s;

	/**
	 * 构造初始化值
	 * 
	 * @param id
	 *            ，classId，favName，msg，s
	 */
	public MyCollection(Object id, Object classId, Object favName, Object msg,
			Object s,boolean isState) {
		// Calls Object's constructor, which does nothing beyond what Java already does implicitly.
		super();
		this.id = id;
		this.classId = classId;
		this.favName = favName;
		this.msg = msg;
		this.s = s;
		this.isState=isState;
	}

	public boolean isState() {
		return isState;
	}

	public void setState(boolean isState) {
		this.isState = isState;
	}

	public Object getS() {
		return s;
	}

	public void setS(Object s) {
		this.s = s;
	}

	public Object getMsg() {
		return msg;
	}

	public void setMsg(Object msg) {
		this.msg = msg;
	}

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public Object getClassId() {
		return classId;
	}

	public void setClassId(Object classId) {
		this.classId = classId;
	}

	public Object getFavName() {
		return favName;
	}

	public void setFavName(Object favName) {
		this.favName = favName;
	}

	/**
	 * Static accessor that returns the fixed serialVersionUID value of 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
