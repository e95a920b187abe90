/*
 * One exam that can be added to the user's exam list, with its added state and icon address.
 */
package org.zaltelio.tabhost.question.entity;

/**
 * 可添加的考试（我的考试）的实体类
 */
public class MyExamEntity {

	private int id;// 考试ID
	private String name;// 考试名称
	private boolean addExam;// 是否已添加到我的考试
	/**
	 * Defaults to the empty string, so a length check works without a null check unless setImgUrl
	 * stores null.
	 */
	private String imgUrl = "";// 图标地址,没有图标时为""

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isAddExam() {
		return addExam;
	}

	public void setAddExam(boolean addExam) {
		this.addExam = addExam;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
