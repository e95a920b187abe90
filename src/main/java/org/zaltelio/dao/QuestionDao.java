/*
 * Stores and reads a per-user SQLite quiz database on Android. It holds courses and their
 * subjects, papers, each paper's questions with linked sub-questions, section rules, result cards
 * and settings. The constructor opens long-lived read and write handles from QuestionDBHelper. The
 * save methods instead open and close their own connection by file name under the Lock monitor,
 * while answer, result and delete updates go through the write handle under file_Lock. The get and
 * is methods read through the read handle without taking a lock. A paper's completedTF is -1 when
 * saved or reset, 0 once an answer is submitted, and 1 once a result card is stored.
 */
package org.zaltelio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.zaltelio.tabhost.question.entity.ClassEntity;
import org.zaltelio.tabhost.question.entity.LocalDirectory;
import org.zaltelio.tabhost.question.entity.LocalExam;
import org.zaltelio.tabhost.question.entity.LocalPaperEntity;
import org.zaltelio.tabhost.question.entity.Paper;
import org.zaltelio.tabhost.question.entity.QuestionSetEntity;
import org.zaltelio.tabhost.question.entity.ReportCard;
import org.zaltelio.tabhost.question.entity.SubjectEntity;

public class QuestionDao {

	/**
	 * Needed only by the save methods, which open their own connection through
	 * openOrCreateDatabase.
	 */
	private Context context;
	/**
	 * Static and replaced by each constructor.
	 */
	private static QuestionDBHelper dbHelper;
	/**
	 * Shared by submitExamInfo, submitPaperInfo, the delete methods, QuestionSetUpdate and the
	 * default insert in getUserSetInfo; those that lock use file_Lock.
	 */
	private SQLiteDatabase write_database;// 写
	private SQLiteDatabase read_database;// 读
	/**
	 * Static, so the save methods of every instance open the file named by the most recently
	 * constructed QuestionDao, not necessarily this instance's user.
	 */
	private static String DATABASE_NAME;
	/**
	 * Monitor for the save methods, which each open and close a separate connection. String
	 * literals are interned, so any code synchronizing on an equal literal shares this monitor.
	 */
	public static String Lock = "dblock";
	/**
	 * Monitor for the writes that use write_database. It is separate from Lock, so a save and a
	 * submit can run at the same time on different connections.
	 */
	public static String file_Lock = "fileLock";
	private String userName;

	public QuestionDao(Context context, String userName) {
		this.context = context;
		this.userName = userName;
		// Replaces the shared static helper, so every instance from now on refers to this user's
		// helper.
		dbHelper = new QuestionDBHelper(context, userName);
		DATABASE_NAME = userName + ".db";
		write_database = dbHelper.getWritableDatabase();
		read_database = dbHelper.getReadableDatabase();
	}

	/**
	 * Closes both long-lived handles. If both refer to the same connection, the isOpen check keeps
	 * the second close from repeating. After this the instance's read and write methods can no
	 * longer use those handles.
	 */
	public void closeDataBase() {
		if (write_database != null) {
			if (write_database.isOpen()) {
				write_database.close();
			}
		}
		if (read_database != null) {
			if (read_database.isOpen()) {
				read_database.close();
			}
		}

	}

	/**
	 * 保存试题列表
	 * 
	 * @param infos
	 * @param paperId
	 */
	public void saveExamInfos(List<LocalExam> infos, String paperId) {
		// The connection opened here is separate from write_database and is closed at the end of
		// the block, so nothing is held open between saves.
		synchronized (Lock) {

			SQLiteDatabase sql = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			sql.beginTransaction();
			try {
				// Each item in infos must have a non-null link list, because that list is iterated
				// directly below.
				for (LocalExam info : infos) {

					String sql_insert = "insert into QUESTION_USER_EXAM (paper_id,orderId,exam_id, rules_id,rules_name,exam_content,examType,sysAnswer,userAnswer,analysis,selectNum,examOption,linkExamID,IsRepeatTF,rightOrWrong,addTime,favFlag) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					// Options are flattened with spliceStr and split again on ";;" when read back.
					Object[] object = { paperId, info.getOrderId(), info.getExamID(), info.getRulesId(), info.getRules_name(), info.getContent(), info.getExamType(),
							info.getSysAnswer(), info.getUserAnswer(), info.getAnalysis(), info.getSelectNum(), spliceStr(info.getExamOption()), info.getLinkExamID(),
							info.getIsRepeatTF(), info.getRightOrWrong(), info.getAddTime(), info.getFavFlag() };

					sql.execSQL(sql_insert, object);

					// Each linked sub-question is stored as its own row under the same paper id.
					// On reading, these rows are found by their shared linkExamID.
					for (LocalExam subInfo : info.getLinkExamList()) {
						String subsql_insert = "insert into QUESTION_USER_EXAM (paper_id,orderId,exam_id, rules_id,rules_name,exam_content,examType,sysAnswer,userAnswer,analysis,selectNum,examOption,linkExamID,IsRepeatTF,rightOrWrong,addTime,favFlag) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						Object[] subobject = { paperId, subInfo.getOrderId(), subInfo.getExamID(), subInfo.getRulesId(), subInfo.getRules_name(), subInfo.getContent(),
								subInfo.getExamType(), subInfo.getSysAnswer(), subInfo.getUserAnswer(), subInfo.getAnalysis(), subInfo.getSelectNum(),
								spliceStr(subInfo.getExamOption()), subInfo.getLinkExamID(), subInfo.getIsRepeatTF(), subInfo.getRightOrWrong(), subInfo.getAddTime(),
								subInfo.getFavFlag() };
						sql.execSQL(subsql_insert, subobject);
					}

				}
				sql.setTransactionSuccessful();
			} catch (SQLException e) {
				// An SQLException skips setTransactionSuccessful, so endTransaction rolls back
				// every row inserted by this call. The failure is only printed and the caller gets
				// no signal.
				e.printStackTrace();
			} finally {
				sql.endTransaction();
			}

			sql.close();

		}

	}

	/**
	 * 保存试卷
	 * 
	 * @param info
	 * @param courseId
	 * @param examCount
	 * @param date
	 */
	public void savePaperInfos(Paper info, int courseId, int examCount, String date) {
		synchronized (Lock) {
			SQLiteDatabase sql = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			String sql_insert;
			try {
				sql_insert = "insert into QUESTION_USER_PAPER (paper_id,paper_name,course_id,subject_id,exam_time,score,price,courseTF,completedTF,recTF,addDate,doneTime,examCount,doIndex,downDate) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// A new paper starts with completedTF -1 and doIndex 0, the same values
				// delUserAnswer restores when a paper is reset.
				Object[] object = { info.paperId, info.paperName, courseId, info.classId, info.examTime, info.score, info.price, info.courseTF, -1, info.recTF,
						info.addDate, info.DoneTime, examCount, 0, date };
				sql.execSQL(sql_insert, object);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			sql.close();
		}
	}

	/**
	 * 试卷与试题关联表更新
	 * 
	 * @param paperId
	 * @param rulesId
	 * @param rulesName
	 * @param count
	 */
	public void savePaperRulesInfos(int paperId, int rulesId, String rulesName, int count) {
		synchronized (Lock) {
			SQLiteDatabase sql = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			String sql_insert;
			try {
				sql_insert = "insert into QUESTION_USER_PAPER_RULES (paper_id,rules_id,rules_name,exam_count) values (?,?,?,?)";
				Object[] object = { paperId, rulesId, rulesName, count };
				sql.execSQL(sql_insert, object);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			sql.close();
		}
	}

	/**
	 * 保存科目信息
	 * 
	 * @param infos
	 * @param classId
	 */
	public void saveSubjectInfos(List<SubjectEntity> infos, int classId) {
		synchronized (Lock) {
			SQLiteDatabase sql = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			sql.beginTransaction();
			try {
				for (SubjectEntity info : infos) {

					String sql_insert = "insert into QUESTION_USER_COURSE_SUBJECT (sub_id,sub_name,course_id) values (?,?,?)";
					// Every subject is tied to the classId argument, not to any course id inside
					// the entity. The inserts commit or roll back together.
					Object[] object = { info.getId(), info.getName(), classId, };
					sql.execSQL(sql_insert, object);
				}
				sql.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				sql.endTransaction();
			}

			sql.close();
		}

	}

	/**
	 * 保存考试的信息
	 * 
	 * @param info
	 */
	public void saveClassInfos(ClassEntity info) {
		synchronized (Lock) {
			SQLiteDatabase sql = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			String sql_insert;
			try {
				sql_insert = "insert into QUESTION_USER_COURSE (course_id,course_fsid,course_name,course_image_url,course_isdefault) values (?,?,?,?,?)";
				// Only the id and name come from the entity. course_fsid and course_isdefault are
				// fixed at 0 and the image URL is empty.
				Object[] object = { info.getClassId(), 0, info.getClassName(), "", 0 };
				sql.execSQL(sql_insert, object);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			sql.close();
		}

	}

	/**
	 * 判断考试信息是否存在
	 * 
	 * @param classId
	 * @return
	 */
	public boolean isClassInfoExist(int classId) {
		// Returns true when at least one course row has this id.
		boolean flag = true;
		String sql_union = "select * from QUESTION_USER_COURSE where course_id = ?";
		Cursor c = read_database.rawQuery(sql_union, new String[] { String.valueOf(classId) });
		if (c.moveToFirst()) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 判断试卷信息是否存在
	 * 
	 * @param paperId
	 * @return
	 */
	public boolean isPaperInfoExist(String paperId) {
		boolean flag = true;
		String sql_union = "select * from QUESTION_USER_PAPER where paper_id = ?";

		Cursor c = read_database.rawQuery(sql_union, new String[] { paperId });
		if (c.moveToFirst()) {
			flag = true;
			c.close();
		} else {
			flag = false;
			c.close();
		}
		return flag;
	}

	/**
	 * 获取本地的考试信息列表
	 * 
	 * @return
	 */
	public List<ClassEntity> getLocalUserClassInfo() {
		List<ClassEntity> localInfos = new ArrayList<ClassEntity>();
		// Reads by column position, so index 0 must stay course_id and index 1 course_name. The
		// query selects them explicitly, which keeps them in that order.
		String sql_union = "select course_id,course_name from QUESTION_USER_COURSE";
		Cursor c = read_database.rawQuery(sql_union, null);
		if (c.moveToFirst()) {
			do {
				ClassEntity info = new ClassEntity();
				info.setClassId(c.getInt(0));
				info.setClassName(c.getString(1));
				localInfos.add(info);
			} while (c.moveToNext());
		}
		return localInfos;
	}

	/**
	 * 获取本地对应考试的试卷信息列表
	 * 
	 * @param courseId
	 * @return
	 */
	public ArrayList<LocalPaperEntity> getLocalPaperInfo(int courseId) {
		ArrayList<LocalPaperEntity> paperList = new ArrayList<LocalPaperEntity>();
		// select * is read by position, so changing the table's column order changes what each
		// setter receives. Position 2 is skipped, position 3 fills classId, and nothing after
		// position 13 is read.
		String sql_union = "select * from QUESTION_USER_PAPER where course_id = ?";
		Cursor c = read_database.rawQuery(sql_union, new String[] { String.valueOf(courseId) });
		if (c.moveToFirst()) {
			do {
				LocalPaperEntity info = new LocalPaperEntity();
				info.setPaperId(c.getString(0));
				info.setPaperName(c.getString(1));
				info.setClassId(c.getString(3));
				info.setExamTime(c.getString(4));
				info.setScore(c.getString(5));
				info.setPrice(c.getInt(6));
				info.setCourseTF(c.getInt(7));
				info.setCompletedTF(c.getInt(8));
				info.setRecTF(c.getInt(9));
				info.setAddDate(c.getString(10));
				info.setDoneTime(c.getString(11));
				info.setExamCount(c.getInt(12));
				info.setDoIndex(c.getInt(13));
				paperList.add(info);
			} while (c.moveToNext());
		}
		return paperList;
	}

	/**
	 * 获取本地的试题信息列表
	 * 
	 * @param paperId
	 * @return
	 */
	public List<LocalExam> getLocalExamInfos(String paperId) {
		List<LocalExam> examList = new ArrayList<LocalExam>();
		// Returns only top-level rows: standalone questions (linkExamID 0) and group heads
		// (exam_id equals linkExamID). For example, rows with exam_id 7, 8 and 9 that all have
		// linkExamID 7 come back as one item, 7, carrying 8 and 9 as its linked list.
		String sql_union = "select * from QUESTION_USER_EXAM where paper_id = ? and (linkExamID = 0 or exam_id = linkExamID)";
		Cursor c = read_database.rawQuery(sql_union, new String[] { paperId });
		if (c.moveToFirst()) {
			do {
				LocalExam info = new LocalExam();
				info.setOrderId(c.getInt(1));
				info.setExamID(c.getInt(2));
				info.setRulesId(c.getInt(3));
				info.setRules_name(c.getString(4));
				info.setContent(c.getString(5));
				info.setExamType(c.getInt(6));
				info.setSysAnswer(c.getString(7));
				info.setUserAnswer(c.getString(8));
				info.setAnalysis(c.getString(9));
				info.setSelectNum(c.getInt(10));
				// Reverses spliceStr. "A;;B" becomes [A, B], but an empty stored string becomes a
				// list with one empty option, because splitting "" yields one element.
				String str = c.getString(11);
				if (str != null) {
					List<String> list = new ArrayList<String>();
					for (String s : str.split(";;")) {
						list.add(s);
					}
					info.setExamOption(list);
				}
				int i = c.getInt(12);
				info.setLinkExamID(i);
				// Only positive link ids trigger the extra query, so standalone rows keep whatever
				// default linked list LocalExam has.
				if (i > 0) {
					info.setLinkExamList(getLocalLinkExamInfos(i));
				}
				info.setIsRepeatTF(c.getInt(13));
				info.setRightOrWrong(c.getString(14));
				info.setAddTime(c.getInt(15));
				info.setFavFlag(c.getInt(16));
				examList.add(info);
			} while (c.moveToNext());
		}
		return examList;
	}

	/**
	 * Loads the members of a group, excluding the head row. It matches on linkExamID alone, with
	 * no paper filter, so same-id groups saved under other papers are returned too. Position 12 is
	 * not copied into the children.
	 */
	private List<LocalExam> getLocalLinkExamInfos(int linkExamID) {
		List<LocalExam> examList = new ArrayList<LocalExam>();
		String sql_union = "select * from QUESTION_USER_EXAM where linkExamID = ? and exam_id != linkExamID";
		Cursor c = read_database.rawQuery(sql_union, new String[] { String.valueOf(linkExamID) });
		if (c.moveToFirst()) {
			do {
				LocalExam info = new LocalExam();
				info.setOrderId(c.getInt(1));
				info.setExamID(c.getInt(2));
				info.setRulesId(c.getInt(3));
				info.setRules_name(c.getString(4));
				info.setContent(c.getString(5));
				info.setExamType(c.getInt(6));
				info.setSysAnswer(c.getString(7));
				info.setUserAnswer(c.getString(8));
				info.setAnalysis(c.getString(9));
				info.setSelectNum(c.getInt(10));
				String str = c.getString(11);
				if (str != null) {
					List<String> list = new ArrayList<String>();
					for (String s : str.split(";;")) {
						list.add(s);
					}
					info.setExamOption(list);
				}
				info.setIsRepeatTF(c.getInt(13));
				info.setRightOrWrong(c.getString(14));
				info.setAddTime(c.getInt(15));
				info.setFavFlag(c.getInt(16));
				examList.add(info);
			} while (c.moveToNext());
		}
		return examList;
	}

	/**
	 * 提交试题答案
	 * 
	 * @param exam
	 * @param paperId
	 * @param doIndex
	 * @return
	 */
	public boolean submitExamInfo(LocalExam exam, String paperId, int doIndex) {
		synchronized (file_Lock) {
			boolean flag = true;
			// The update matches on exam_id only, so every row with this exam id is updated, in
			// any paper.
			String sql = "update QUESTION_USER_EXAM set userAnswer=? where exam_id=?";
			Object[] object = { exam.getUserAnswer(), exam.getExamID() };
			write_database.beginTransaction();
			try {
				write_database.execSQL(sql, object);

				// Linked answers are written in the same transaction as the head, so either all of
				// them commit or none do.
				if (exam.getLinkExamList() != null && exam.getLinkExamList().size() > 0) {
					for (LocalExam e : exam.getLinkExamList()) {
						String sql_k = "update QUESTION_USER_EXAM set userAnswer=? where exam_id=?";
						Object[] object_k = { e.getUserAnswer(), e.getExamID() };
						write_database.execSQL(sql_k, object_k);
					}
				}
				// completedTF 0 and the current doIndex record an in-progress paper. This changes
				// a finished paper (1) back to 0 as well.
				String sql_3 = "update QUESTION_USER_PAPER set completedTF=?,doIndex=? where paper_id=?";
				Object[] object_3 = { 0, doIndex, paperId };
				write_database.execSQL(sql_3, object_3);
				write_database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			} finally {
				write_database.endTransaction();
			}
			// Returns false when any statement threw. The transaction then rolls back, leaving no
			// partial answers.
			return flag;
		}
	}

	/**
	 * 更新测试结果
	 * 
	 * @param reportCard
	 * @param paperId
	 * @return
	 */
	public boolean submitPaperInfo(ReportCard reportCard, String paperId) {
		synchronized (file_Lock) {
			boolean flag = true;
			// This existence check runs on the read handle before the transaction opens. It only
			// chooses between update and insert, and both statements take the same nine arguments
			// in the same order.
			String sql = "select * from QUESTION_USER_PAPER_RESULT where paper_id = ?";
			Cursor c = read_database.rawQuery(sql, new String[] { paperId });
			if (c.moveToFirst()) {
				sql = "update QUESTION_USER_PAPER_RESULT set examNum=?,paperScore=?,paperTime=?,userScore=?,userTime=?,doneNum=?,wrightNum=?,errorNum=? where paper_id=?";
			} else {
				sql = "insert into QUESTION_USER_PAPER_RESULT (examNum,paperScore,paperTime,userScore,userTime,doneNum,wrightNum,errorNum,paper_id) values (?,?,?,?,?,?,?,?,?)";
			}
			// paper_id is placed last, so the same array fits the update's where clause and the
			// insert's final column.
			Object[] object = { reportCard.examNum, reportCard.paperScore, reportCard.paperTime, reportCard.userScore, reportCard.userTime, reportCard.doneNum,
					reportCard.wrightNum, reportCard.errorNum, paperId };
			write_database.beginTransaction();
			try {
				write_database.execSQL(sql, object);
				String sql_3 = "update QUESTION_USER_PAPER set completedTF=? where paper_id=?";
				// Marks the paper finished in the same transaction as the result card, so the two
				// cannot disagree after a failure.
				Object[] object_3 = { 1, paperId };
				write_database.execSQL(sql_3, object_3);
				write_database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			} finally {
				write_database.endTransaction();
			}
			return flag;
		}
	}

	/**
	 * 获取本地的答题信息
	 * 
	 * @param paperId
	 * @return
	 */
	public ReportCard getLocalUserReportCardInfo(String paperId) {
		// When no result row exists, the caller gets a ReportCard with its defaults rather than
		// null. Position 0 is skipped and positions 1 to 8 fill the counters.
		ReportCard localInfos = new ReportCard();
		String sql_union = "select * from QUESTION_USER_PAPER_RESULT where paper_id=?";
		Cursor c = read_database.rawQuery(sql_union, new String[] { paperId });
		if (c.moveToFirst()) {
			localInfos.examNum = c.getInt(1);
			localInfos.paperScore = c.getInt(2);
			localInfos.paperTime = c.getInt(3);
			localInfos.userScore = c.getInt(4);
			localInfos.userTime = c.getInt(5);
			localInfos.doneNum = c.getInt(6);
			localInfos.wrightNum = c.getInt(7);
			localInfos.errorNum = c.getInt(8);
		}
		return localInfos;
	}

	/**
	 * 获取本地试卷的目录
	 * 
	 * @param paperId
	 * @return
	 */
	public List<LocalDirectory> getLocalUserDirectorysInfo(String paperId) {
		List<LocalDirectory> directorys = new ArrayList<LocalDirectory>();
		String sql_union = "select * from QUESTION_USER_PAPER_RULES where paper_id=?";
		// One directory entry per rules row of the paper. Each entry runs its own question query,
		// so a paper with n sections makes n further queries plus the link lookups.
		Cursor c = read_database.rawQuery(sql_union, new String[] { paperId });
		if (c.moveToFirst()) {
			do {
				LocalDirectory directory = new LocalDirectory();
				directory.rulesId = c.getInt(1);
				directory.title = c.getString(2);
				directory.examCount = c.getInt(3);
				// The section's questions are grouped the same way as in getLocalExamInfos: heads
				// and standalone rows, with their linked sub-questions attached.
				directory.exams = getRuleExamInfos(paperId, directory.rulesId);
				directorys.add(directory);
			} while (c.moveToNext());
		}
		return directorys;
	}

	/**
	 * 获取本地对应目录的试题信息
	 * 
	 * @param paperId
	 * @param rulesId
	 * @return
	 */
	public List<LocalExam> getRuleExamInfos(String paperId, int rulesId) {
		List<LocalExam> examList = new ArrayList<LocalExam>();
		// Same selection and mapping as getLocalExamInfos, narrowed to one rules id.
		String sql_union = "select * from QUESTION_USER_EXAM where paper_id = ? and rules_id = ? and (linkExamID = 0 or exam_id = linkExamID)";
		Cursor c = read_database.rawQuery(sql_union, new String[] { paperId, String.valueOf(rulesId) });
		if (c.moveToFirst()) {
			do {
				LocalExam info = new LocalExam();
				info.setOrderId(c.getInt(1));
				info.setExamID(c.getInt(2));
				info.setRulesId(c.getInt(3));
				info.setRules_name(c.getString(4));
				info.setContent(c.getString(5));
				info.setExamType(c.getInt(6));
				info.setSysAnswer(c.getString(7));
				info.setUserAnswer(c.getString(8));
				info.setAnalysis(c.getString(9));
				info.setSelectNum(c.getInt(10));
				String str = c.getString(11);
				if (str != null) {
					List<String> list = new ArrayList<String>();
					for (String s : str.split(";;")) {
						list.add(s);
					}
					info.setExamOption(list);
				}
				int i = c.getInt(12);
				info.setLinkExamID(i);
				if (i > 0) {
					info.setLinkExamList(getLocalLinkExamInfos(i));
				}
				info.setIsRepeatTF(c.getInt(13));
				info.setRightOrWrong(c.getString(14));
				info.setAddTime(c.getInt(15));
				info.setFavFlag(c.getInt(16));
				examList.add(info);
			} while (c.moveToNext());
		}
		return examList;
	}

	/**
	 * 删除答案
	 * 
	 * @param paperId
	 */
	public void delUserAnswer(String paperId) {
		synchronized (file_Lock) {
			// Reset is the inverse of submitting. Answers become empty strings, completedTF -1 and
			// doIndex 0 restore the saved-paper state, and the result card row is removed.
			String sql = "update QUESTION_USER_EXAM set userAnswer=? where paper_id=?";
			Object[] object = { "", paperId };
			String sql_3 = "update QUESTION_USER_PAPER set completedTF=?,doIndex=? where paper_id=?";
			Object[] object_3 = { -1, 0, paperId };
			String sql_4 = "delete from QUESTION_USER_PAPER_RESULT where paper_id=?";
			Object[] object_4 = { paperId };
			write_database.beginTransaction();
			try {
				write_database.execSQL(sql, object);
				write_database.execSQL(sql_3, object_3);
				write_database.execSQL(sql_4, object_4);
				write_database.setTransactionSuccessful();
			} catch (Exception e) {
				// On failure the transaction rolls back and nothing is reset. The caller is not
				// told.
				e.printStackTrace();
			} finally {
				write_database.endTransaction();
			}
		}
	}

	/**
	 * 删除试卷
	 * 
	 * @param paperIds
	 */
	public void delPaperInfo(String paperIds) {
		// paperIds is inserted as written into an IN list, so it must be a comma-separated list of
		// ids; "3,5" becomes paper_id in (3,5). Rows in all four tables go in one transaction.
		synchronized (file_Lock) {
			write_database.beginTransaction();
			try {
				write_database.delete("QUESTION_USER_PAPER_RULES", "paper_id in (" + paperIds + ")", null);
				write_database.delete("QUESTION_USER_EXAM", "paper_id in (" + paperIds + ")", null);
				write_database.delete("QUESTION_USER_PAPER", "paper_id in (" + paperIds + ")", null);
				write_database.delete("QUESTION_USER_PAPER_RESULT", "paper_id in (" + paperIds + ")", null);
				write_database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				write_database.endTransaction();
			}

		}
	}

	/**
	 * 删除考试
	 * 
	 * @param classId
	 */
	public void delClassInfo(int classId) {
		synchronized (file_Lock) {
			write_database.beginTransaction();
			try {
				// The same argument array serves both deletes. The course's papers and questions
				// stay, and are removed only through delPaperInfo.
				String sql = "delete from QUESTION_USER_COURSE where course_id =?";
				Object[] object = { classId };
				write_database.execSQL(sql, object);
				sql = "delete from QUESTION_USER_COURSE_SUBJECT where course_id =?";
				write_database.execSQL(sql, object);
				write_database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				write_database.endTransaction();
			}
		}
	}

	/**
	 * 设置修改
	 * 
	 * @param str
	 * @param index
	 */
	public void QuestionSetUpdate(String str, int index) {
		// str names the settings column to change. With a null where clause, every row of the
		// settings table is updated.
		synchronized (file_Lock) {
			try {
				ContentValues values = new ContentValues();
				values.put(str, index);
				write_database.update("QUESTION_USER_SETTING", values, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断指定日期下载的试卷是否超过两份（之后会关闭数据库）
	 * 
	 * @param date
	 * @return
	 */
	public boolean isTodayDownThreePaper(String date) {
		// True only when three or more papers carry this download date; a count of 2 gives false.
		boolean flag = false;
		String sql = "select count() from QUESTION_USER_PAPER where downDate = ?";
		Cursor c = read_database.rawQuery(sql, new String[] { date });
		if (c.moveToFirst()) {
			int paperNum = c.getInt(0);
			if (paperNum > 2) {
				flag = true;
			} else {
				flag = false;
			}
		}
		// Both long-lived handles are closed on every path, so this has to be the last call made
		// on this instance.
		closeDataBase();
		return flag;
	}

	// 用 ";;" 连接选项
	private String spliceStr(List<String> list) {
		// Joins options with ";;" and trims the trailing separator. For example [A, B] builds
		// "A;;B;;" and returns "A;;B", while an empty list returns "". The list must not be null.
		String str = "";
		for (String string : list) {
			str += string + ";;";
		}
		if (!str.equals("")) {
			str = str.substring(0, str.length() - 2);
		}
		return str;
	}

	/**
	 * 获取用户设置
	 * 
	 * @return
	 */
	public QuestionSetEntity getUserSetInfo() {
		QuestionSetEntity userSet = new QuestionSetEntity();
		String sql_union = "select * from QUESTION_USER_SETTING";
		Cursor c = read_database.rawQuery(sql_union, null);
		// Reads positions 0 to 2. If the table has several rows, the last row read wins.
		if (c.moveToFirst()) {
			do {
				userSet.setIsDefaultIn(c.getInt(0));
				userSet.setIs3GDown(c.getInt(1));
				userSet.setIsQehuan(c.getInt(2));

			} while (c.moveToNext());
		} else {
			// When the table is empty, defaults of 1 are returned and also inserted through the
			// write handle, so later reads and QuestionSetUpdate have a row to act on.
			userSet.setIsDefaultIn(1);
			userSet.setIs3GDown(1);
			userSet.setIsQehuan(1);
			ContentValues values = new ContentValues();
			values.put("isDefaultIn", 1);
			values.put("is2GDown", 1);
			values.put("isqiehuan", 1);
			write_database.insert("QUESTION_USER_SETTING", null, values);
		}
		c.close();
		return userSet;
	}

}
