/*
 * Holds three int setting flags, each defaulting to 0 until set.
 */
package org.zaltelio.tabhost.question.entity;

// 示意设置
public class QuestionSetEntity {
	private int isDefaultIn; // 是否默认开启全屏
	private int is3GDown;// 是否3g网络下载
	private int isQehuan;// 是否需要做完题切换试卷
	
	public int getIsDefaultIn() {
		return isDefaultIn;
	}
	public void setIsDefaultIn(int isDefaultIn) {
		this.isDefaultIn = isDefaultIn;
	}
	public int getIs3GDown() {
		return is3GDown;
	}
	public void setIs3GDown(int is3gDown) {
		// The parameter differs from the field only in case, so the assignment reaches the field
		// without needing this.
		is3GDown = is3gDown;
	}
	public int getIsQehuan() {
		return isQehuan;
	}
	public void setIsQehuan(int isQehuan) {
		this.isQehuan = isQehuan;
	}
	
	
}
