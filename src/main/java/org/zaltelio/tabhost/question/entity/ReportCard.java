/*
 * Plain public integer tallies of counts, scores and times, all defaulting to zero.
 */
package org.zaltelio.tabhost.question.entity;

public class ReportCard {
	public int examNum;
	public int doneNum;
	public int errorNum;
	public int wrightNum;
	public int paperScore;
	public int userScore;
	public int paperTime;
	public int userTime;
}
