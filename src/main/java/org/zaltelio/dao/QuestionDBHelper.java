/*
 * Opens a separate SQLite file for each user, named by the user name plus ".db". On the first
 * open, onCreate builds the question-bank schema: courses, course subjects, exam questions,
 * papers, paper results, paper rules and a settings table. SQLiteOpenHelper runs onCreate only
 * when the file is new. With the version fixed at 1 and onUpgrade empty, a schema change made here
 * reaches only files created afterwards. The tables are linked only by shared paper_id and
 * course_id values.
 */
package org.zaltelio.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QuestionDBHelper extends SQLiteOpenHelper{

	/**
	 * Static, so it holds the file name from the most recently built helper, not from any
	 * particular one.
	 */
	private static String DB_NAME;
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, which as written
	 * leaves their tables unchanged.
	 */
	private static final int DB_VIRSION = 1;

	
	public QuestionDBHelper(Context context,String UserName) {
		// The user name becomes the file name, so "u1" opens "u1.db", and a null name gives
		// "null.db" through string concatenation.
		super(context, UserName+".db", null, DB_VIRSION);
		DB_NAME=UserName+".db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 建立课程表
		StringBuilder course_sql = new StringBuilder();
		// Square brackets quote identifiers in SQLite. No table here declares a primary key or
		// unique constraint, so inserting the same record twice stores two rows.
		course_sql.append("CREATE TABLE [").append("QUESTION_USER_COURSE");
		course_sql.append("] ([course_id] INTEGER,");
		course_sql.append("[course_fsid] INTEGER,");
		course_sql.append("[course_name] TEXT,");
		course_sql.append("[course_image_url] TEXT,");
		// The missing space before BOOL still parses, because the closing bracket ends the
		// identifier.
		course_sql.append("[course_isdefault]BOOL DEFAULT false");
		course_sql.append(")");
		db.execSQL(course_sql.toString());

		// 建立课程类型表
		StringBuilder subject_sql = new StringBuilder();
		subject_sql.append("CREATE TABLE [").append("QUESTION_USER_COURSE_SUBJECT");
		// sub_id is the only NOT NULL column here, and course_id is INTEGER, matching the course
		// table.
		subject_sql.append("] ([sub_id] TEXT NOT NULL,");
		subject_sql.append("[sub_name] TEXT,");
		subject_sql.append("[course_id] INTEGER");
		subject_sql.append(")");
		db.execSQL(subject_sql.toString());

		// 建立试题表
		StringBuilder exam_sql = new StringBuilder();
		exam_sql.append("CREATE TABLE [").append("QUESTION_USER_EXAM");
		// paper_id is INTEGER here and in the result and rules tables but TEXT in
		// QUESTION_USER_PAPER. Lookups across these tables therefore compare values stored under
		// different column types.
		exam_sql.append("] ([paper_id] INTEGER NOT NULL,");
		exam_sql.append("[orderId] INTEGER NOT NULL,");
		exam_sql.append("[exam_id] TEXT NOT NULL,");
		exam_sql.append("[rules_id] INTEGER,");
		exam_sql.append("[rules_name] TEXT,");
		exam_sql.append("[exam_content] TEXT,");
		exam_sql.append("[examType] INTEGER,");
		exam_sql.append("[sysAnswer] TEXT,");
		exam_sql.append("[userAnswer] TEXT,");
		exam_sql.append("[analysis] TEXT,");
		exam_sql.append("[selectNum] INTEGER,");
		exam_sql.append("[examOption] TEXT,");
		exam_sql.append("[linkExamID] INTEGER,");
		exam_sql.append("[IsRepeatTF] INTEGER,");
		exam_sql.append("[rightOrWrong] TEXT,");
		exam_sql.append("[addTime] TEXT,");
		exam_sql.append("[favFlag] BOOL");
		exam_sql.append(")");
		db.execSQL(exam_sql.toString());

		// 建立试卷表
		StringBuilder paper_sql = new StringBuilder();
		paper_sql.append("CREATE TABLE [").append("QUESTION_USER_PAPER");
		paper_sql.append("] ([paper_id] TEXT NOT NULL,");
		paper_sql.append("[paper_name] TEXT,");
		// course_id is TEXT here, while the course and subject tables declare it INTEGER.
		paper_sql.append("[course_id] TEXT NOT NULL,");
		paper_sql.append("[subject_id] INTEGER NOT NULL,");
		paper_sql.append("[exam_time] TEXT,");
		paper_sql.append("[score] TEXT,");
		paper_sql.append("[price] TEXT,");
		paper_sql.append("[courseTF] TEXT,");
		paper_sql.append("[completedTF] TEXT,");
		paper_sql.append("[recTF] TEXT,");
		paper_sql.append("[addDate] TEXT,");
		paper_sql.append("[doneTime] TEXT,");
		paper_sql.append("[examCount] INTEGER,");
		paper_sql.append("[doIndex] INTEGER,");
		paper_sql.append("[downDate] TEXT");
		paper_sql.append(")");
		db.execSQL(paper_sql.toString());

		// 建立试卷结果表
		StringBuilder result_sql = new StringBuilder();
		result_sql.append("CREATE TABLE [").append("QUESTION_USER_PAPER_RESULT");
		result_sql.append("] ([paper_id] INTEGER NOT NULL,");
		result_sql.append("[examNum] INTEGER,");
		result_sql.append("[paperScore] INTEGER,");
		result_sql.append("[paperTime] INTEGER,");
		result_sql.append("[userScore] INTEGER,");
		result_sql.append("[userTime] INTEGER,");
		result_sql.append("[doneNum] INTEGER,");
		result_sql.append("[wrightNum] INTEGER,");
		result_sql.append("[errorNum] INTEGER");
		result_sql.append(")");
		db.execSQL(result_sql.toString());

		// 建立试卷规则表
		StringBuilder rule_sql = new StringBuilder();
		rule_sql.append("CREATE TABLE [").append("QUESTION_USER_PAPER_RULES");
		rule_sql.append("] ([paper_id] INTEGER NOT NULL,");
		rule_sql.append("[rules_id] INTEGER,");
		rule_sql.append("[rules_name] TEXT,");
		rule_sql.append("[exam_count] INTEGER");
		rule_sql.append(")");
		db.execSQL(rule_sql.toString());
		
		
		//添加设置表
		StringBuilder setting_sql = new StringBuilder();
		setting_sql.append("CREATE TABLE [").append("QUESTION_USER_SETTING");
		// Each of the three flags defaults to 1, but onCreate inserts no row, so the table starts
		// empty. The defaults apply only to rows later inserted without those columns.
		setting_sql.append("] ([isDefaultIn] INTEGER NOT NULL DEFAULT 1,");
		setting_sql.append("[is2GDown] INTEGER NOT NULL DEFAULT 1,");
		setting_sql.append("[isqiehuan] INTEGER NOT NULL DEFAULT 1);");
		db.execSQL(setting_sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
