// Part of the stand-in school server (stubs/server): a small working replacement of the app's school server.
package org.zaltelio.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.zaltelio.stub.QuestionBank.Ans;
import org.zaltelio.stub.QuestionBank.Chapter;
import org.zaltelio.stub.QuestionBank.QClass;
import org.zaltelio.stub.QuestionBank.Question;
import org.zaltelio.stub.QuestionBank.Setting;
import org.zaltelio.stub.QuestionBank.Subject;
import org.zaltelio.stub.QuestionBank.UserQ;

/**
 * Chapter practice (/search/api/chapter/*): a class's subjects and areas, a subject's chapters with
 * the user's done and wrong counts, the question filter, a chapter's questions (all, wrong, done;
 * favourites are FavouriteRoutes') and the answers sent. Not logged in: S=2.
 */
final class ChapterRoutes {

	private ChapterRoutes() {
	}

	static void register(SchoolServer s) {
		final Store store = s.store();

		// The class's subjects, each with the class's areas. Catalogue data: no login needed.
		s.routePrefix("/search/api/chapter/getClassList/", req -> {
			QClass c = QuestionBank.classes.get(QuestionBank.toInt(last(req), 0));
			if (c == null)
				return QuestionBank.status(0, "该考试不存在");
			List<Object> list = new ArrayList<Object>();
			for (int sid : c.subjects) {
				List<Object> city = new ArrayList<Object>();
				for (String[] a : c.areas)
					city.add(QuestionBank.map("areaName", a[0], "areaCode", Integer.parseInt(a[1])));
				list.add(QuestionBank.map("classId", sid, "className", QuestionBank.subjects.get(sid).name, "city", city,
						"subClass", new ArrayList<Object>()));
			}
			return Response.json(Json.obj("S", 1, "msg", "", "List", list));
		});

		// getChapterList/{subjectId}[-{areaCode}]: the chapters of all areas and of the area asked.
		s.routePrefix("/search/api/chapter/getChapterList/", req -> {
			String name = req.user();
			if (name == null)
				return QuestionBank.status(2, "未登录");
			String[] arg = last(req).split("-");
			Subject sub = QuestionBank.subjects.get(QuestionBank.toInt(arg[0], 0));
			if (sub == null)
				return QuestionBank.status(0, "该科目不存在");
			int area = arg.length > 1 ? QuestionBank.toInt(arg[1], 0) : 0;
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				List<Object> chapterList = new ArrayList<Object>();
				Map<String, Object> chapterInfo = new LinkedHashMap<String, Object>();
				for (int cid : sub.chapters) {
					Chapter ch = QuestionBank.chapters.get(cid);
					if (ch.area != 0 && ch.area != area)
						continue;
					List<Object> subs = new ArrayList<Object>();
					for (int sc : ch.subs) {
						Chapter c2 = QuestionBank.chapters.get(sc);
						int[] n = counts(u, QuestionBank.chapterQuestions(sc));
						subs.add(QuestionBank.map("chapterId", sc, "chapterName", QuestionBank.enc(c2.name), "examCount",
								n[0], "doneCount", n[1], "errorCount", n[2]));
						chapterInfo.put(String.valueOf(sc), QuestionBank.map("doneCount", n[1], "errorCount", n[2]));
					}
					int[] all = counts(u, QuestionBank.chapterScope(ch));
					int[] own = counts(u, QuestionBank.chapterQuestions(cid));
					chapterList.add(QuestionBank.map("chapterId", cid, "chapterName", QuestionBank.enc(ch.name),
							"examCount", all[0], "doneCount", all[1], "errorCount", all[2], "subChapter", subs));
					// the chapter's own counts; the client adds those of its sub-chapters
					chapterInfo.put(String.valueOf(cid), QuestionBank.map("doneCount", own[1], "errorCount", own[2]));
				}
				return Response.json(Json.obj("S", 1, "msg", "", "List",
						QuestionBank.map("chapterList", chapterList, "chapterInfo", chapterInfo)));
			}
		});

		s.routePrefix("/search/api/chapter/getChapterSetting/", req -> {
			String name = req.user();
			if (name == null)
				return QuestionBank.status(2, "未登录");
			int subjectId = QuestionBank.toInt(last(req), 0);
			if (!QuestionBank.subjects.containsKey(subjectId))
				return QuestionBank.status(0, "该科目不存在");
			TreeSet<Integer> types = new TreeSet<Integer>();
			for (Question q : QuestionBank.questions.values())
				if (q.subjectId == subjectId && q.children.isEmpty())
					types.add(q.type);
			List<Object> support = new ArrayList<Object>();
			for (int t : types)
				support.add(QuestionBank.map("examType", String.valueOf(t)));
			synchronized (QuestionBank.all(store)) {
				Setting st = QuestionBank.user(store, name).setting(subjectId);
				List<Object> options = new ArrayList<Object>();
				for (int o : st.options)
					options.add(QuestionBank.map("optionsType", o));
				return Response.json(Json.obj("S", 1, "msg", "", "List", QuestionBank.map("classSupportExamType",
						support, "userSetting", QuestionBank.map("examNum", st.examNum, "examTypes", st.examTypes,
								"examYears", st.examYears, "options", options))));
			}
		});

		// Form: examTypes "1,2,", examYears "2025,", examNum, options "3|…,4|…" (absent when none).
		s.routePrefix("/search/api/chapter/setChapterSetting/", req -> {
			String name = req.user();
			if (name == null)
				return QuestionBank.status(2, "未登录");
			int subjectId = QuestionBank.toInt(last(req), 0);
			if (!QuestionBank.subjects.containsKey(subjectId))
				return QuestionBank.status(0, "该科目不存在");
			int examNum = QuestionBank.toInt(req.param("examNum"), 0);
			if (examNum <= 0)
				return QuestionBank.status(0, "每次做题数量不正确");
			synchronized (QuestionBank.all(store)) {
				Setting st = QuestionBank.user(store, name).setting(subjectId);
				st.examNum = examNum;
				st.examTypes = req.param("examTypes") == null ? "" : req.param("examTypes");
				st.examYears = req.param("examYears") == null ? "" : req.param("examYears");
				st.options.clear();
				if (req.param("options") != null)
					for (String o : req.param("options").split(",")) {
						int t = QuestionBank.toInt(o.split("\\|")[0], 0);
						if ((t == 3 || t == 4) && !st.options.contains(t))
							st.options.add(t);
					}
				return QuestionBank.status(1, "保存成功");
			}
		});

		// getExamList/{classId}?chapterId=&page=  (practice), …-error, …-done; …-fav is FavouriteRoutes'.
		s.routePrefix("/search/api/chapter/getExamList/", req -> {
			String name = req.user();
			if (name == null)
				return QuestionBank.status(2, "未登录");
			String arg = last(req);
			if (arg.toLowerCase().endsWith("-fav"))
				return FavouriteRoutes.favExamList(store, name, req, QuestionBank.toInt(arg.substring(0, arg.length() - 4), 0));
			Chapter ch = QuestionBank.chapters.get(QuestionBank.toInt(req.param("chapterId"), 0));
			if (ch == null)
				return QuestionBank.status(0, "该章节不存在");
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				List<Question> scope = QuestionBank.chapterScope(ch);
				List<Object> list = new ArrayList<Object>();
				if (arg.toLowerCase().endsWith("-error") || arg.toLowerCase().endsWith("-done")) {
					boolean wrongOnly = arg.toLowerCase().endsWith("-error");
					for (Question q : scope) {
						Ans a = u.latest.get(q.id);
						if (a != null && (!wrongOnly || !a.right))
							list.add(QuestionBank.plainItem(u, q, list.size() + 1, a.answer));
					}
					if (list.isEmpty())
						return QuestionBank.status(0, wrongOnly ? "本章节没有做错的试题" : "本章节还没有做过的试题");
					return Response.json(Json.obj("S", 1, "msg", "", "List", list));
				}
				for (Question q : practice(u, u.setting(ch.subjectId), scope))
					list.add(QuestionBank.plainItem(u, q, list.size() + 1, ""));
				int page = Math.max(1, QuestionBank.toInt(req.param("page"), 1));
				int size = u.setting(ch.subjectId).examNum;
				List<Object> pageList = new ArrayList<Object>(
						list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size)));
				if (pageList.isEmpty()) // the screen turns this message into its hint to change the filter
					return QuestionBank.status(0, "读取试题失败");
				return Response.json(Json.obj("S", 1, "msg", "", "List", pageList));
			}
		});

		// Form: logId, source, examId, fsId, chapterId, content "ExamID[-]1|0[-]answer[-]ExamType" ([|] between several).
		s.route("/search/api/chapter/saveAnswer", req -> {
			String name = req.user();
			if (name == null)
				return QuestionBank.status(2, "未登录");
			String content = req.param("content");
			if (content == null || content.isEmpty())
				return QuestionBank.status(0, "没有作答，无法提交");
			Chapter ch = QuestionBank.chapters.get(QuestionBank.toInt(req.param("chapterId"), 0));
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				int saved = 0;
				for (String item : content.split("\\[\\|\\]")) {
					String[] f = item.split("\\[-\\]", -1);
					Question q = QuestionBank.questions.get(QuestionBank.toInt(f[0], 0));
					if (q == null || f.length < 3)
						continue;
					Chapter title = ch != null ? ch : QuestionBank.chapters.get(q.chapterId);
					QuestionBank.record(u, q, f[2], "1", 0, title == null ? "章节练习" : title.name);
					saved++;
				}
				return saved == 0 ? QuestionBank.status(0, "试题不存在") : QuestionBank.status(1, "保存成功");
			}
		});
	}

	/** The last path segment, e.g. "1011-11" of getChapterList/1011-11. */
	static String last(Request req) {
		String p = req.path();
		while (p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		return p.substring(p.lastIndexOf('/') + 1);
	}

	/** {questions, done by the user, wrong in the user's latest answer}. */
	static int[] counts(UserQ u, List<Question> qs) {
		int done = 0, wrong = 0;
		for (Question q : qs) {
			Ans a = u.latest.get(q.id);
			if (a != null) {
				done++;
				if (!a.right)
					wrong++;
			}
		}
		return new int[] { qs.size(), done, wrong };
	}

	/**
	 * Chapter practice: the questions not done yet that pass the user's filter (types, years); with
	 * the options on, a few recent wrong (3) and favourite (4) questions of the chapter come first.
	 */
	static List<Question> practice(UserQ u, Setting st, List<Question> scope) {
		List<Question> mixed = new ArrayList<Question>();
		if (st.options.contains(3) || st.options.contains(4)) {
			for (Question q : scope) {
				Ans a = u.latest.get(q.id);
				if ((st.options.contains(3) && a != null && !a.right) || (st.options.contains(4) && u.isFav(q.id)))
					mixed.add(q);
			}
			mixed.sort(Comparator.comparingLong((Question q) -> u.latest.get(q.id) == null ? 0 : u.latest.get(q.id).time)
					.reversed());
			int most = Math.max(1, st.examNum / 5);
			if (mixed.size() > most)
				mixed = new ArrayList<Question>(mixed.subList(0, most));
		}
		List<Question> l = new ArrayList<Question>(mixed);
		for (Question q : scope) {
			if (u.latest.containsKey(q.id) || l.contains(q))
				continue;
			if (!st.examTypes.replace(",", "").isEmpty() && !contains(st.examTypes, String.valueOf(q.type)))
				continue;
			if (!st.examYears.replace(",", "").isEmpty() && !contains(st.examYears, String.valueOf(q.year)))
				continue;
			l.add(q);
		}
		return l;
	}

	private static boolean contains(String commaList, String item) {
		for (String p : commaList.split(","))
			if (p.trim().equals(item))
				return true;
		return false;
	}
}
