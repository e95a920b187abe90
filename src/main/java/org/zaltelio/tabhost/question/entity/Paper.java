package org.zaltelio.tabhost.question.entity;

/**
 * 描述 试卷的具体内容
 */
public class Paper {

	public String addDate;
	public String paperId;
	public int paperType;// 试卷类型
	public String paperName;// 试卷名称
	public String examTime;// 考试次数
	public String DoneTime;// 已做时间
	public int recTF;// 记录页数(未考为-1 考完记录页数为0)
	public int isModels;// 模拟标示 0是非模拟 3是模拟
	public String score;// 试卷总分
	public String userScore;// 本人得分
	public int courseTF; // 是否需要付费
	public int price;
	public String classId;

	public int completedTF;// 试卷是否完成
	public int downState;// 下载状态
	/**
	 * Starts false; other fields take Java defaults of null or 0.
	 */
	public boolean delFlg = false;
	
}
