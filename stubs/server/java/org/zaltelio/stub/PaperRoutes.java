// Part of the stand-in school server (stubs/server): a small working replacement of the app's school server.
package org.zaltelio.stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.zaltelio.stub.QuestionBank.Ans;
import org.zaltelio.stub.QuestionBank.Paper;
import org.zaltelio.stub.QuestionBank.PaperRec;
import org.zaltelio.stub.QuestionBank.QClass;
import org.zaltelio.stub.QuestionBank.Question;
import org.zaltelio.stub.QuestionBank.Section;
import org.zaltelio.stub.QuestionBank.UserQ;

/**
 * Mock papers: the filters and the paper list (PaperServer.ashx), the user's classes (khxt.asp),
 * taking a paper section by section with every answer stored (exam.asp act=exam,
 * api/app/Mock/AddUserAnswer), hand-in, answer sheet and report card computed from the stored
 * answers, exam records and their deletion, removing a favourite (act=favexam), and the user's wrong
 * questions from every question screen (UserLable.ashx). Not logged in: S=0 with msg "未登录".
 * Doing a paper is for paying users: the server asks the Store whether the user bought a course.
 * The offline download is act=exam section by section; its three-a-day limit is counted by the app.
 */
final class PaperRoutes {

	private PaperRoutes() {
	}

	static final String PAID_ONLY = "该功能仅对付费用户开发，请先购买课程!";

	static void register(SchoolServer s) {
		final Store store = s.store();

		s.route("/search/UserCenter/ExamSystem/Ajax/PaperServer.ashx", req -> {
			String act = String.valueOf(req.param("act"));
			if (act.equalsIgnoreCase("GetRootClassID"))
				return rootClass(req);
			String name = req.user();
			if (name == null)
				return QuestionBank.status(0, "未登录");
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				if (act.equalsIgnoreCase("GetPaperList"))
					return paperList(store, u, req);
				if (act.equalsIgnoreCase("DelPaper")) {
					int n = 0;
					for (int id : QuestionBank.ids(req.param("PaperID")))
						if (u.papers.remove(id) != null)
							n++;
					return n == 0 ? QuestionBank.status(0, "没有可删除的记录") : QuestionBank.status(1, "删除成功");
				}
			}
			return QuestionBank.status(0, "参数错误");
		});

		// The user's chosen classes with their subjects (ClassName read as it comes).
		s.route("/search/shoujiapp/khxt.asp", req -> {
			String name = req.user();
			if (name == null)
				return QuestionBank.status(0, "未登录");
			if (!"chapterclass".equalsIgnoreCase(req.param("act")))
				return QuestionBank.status(0, "参数错误");
			synchronized (QuestionBank.all(store)) {
				List<Object> list = new ArrayList<Object>();
				for (int id : QuestionBank.user(store, name).classes) {
					QClass c = QuestionBank.classes.get(id);
					List<Object> subs = new ArrayList<Object>();
					for (int sid : c.subjects)
						subs.add(QuestionBank.map("ClassID", sid, "ClassName", QuestionBank.subjects.get(sid).name));
					list.add(QuestionBank.map("ClassID", c.id, "ClassName", c.name, "childClassList", subs));
				}
				return Response.json(Json.obj("S", 1, "msg", "", "ClassList", list));
			}
		});

		s.route("/search/shoujiapp/exam.asp", req -> {
			String name = req.user();
			if (name == null)
				return QuestionBank.status(0, "未登录");
			String act = String.valueOf(req.param("act")).toLowerCase();
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				switch (act) {
				case "favexam": {
					Question q = QuestionBank.questions.get(QuestionBank.toInt(req.param("examid"), 0));
					if (q == null)
						return QuestionBank.status(0, "试题不存在");
					if ("true".equalsIgnoreCase(req.param("del")))
						return FavouriteRoutes.remove(u, q.id) ? QuestionBank.status(1, "取消收藏成功")
								: QuestionBank.status(0, "该试题没有收藏");
					return QuestionBank.status(0, "参数错误");
				}
				case "favexamdir":
					return shortList(FavouriteRoutes.favQuestions(u, 1, 0, QuestionBank.toInt(req.param("ClassID"), 0)));
				case "cuotilist": {
					List<Question> l = new ArrayList<Question>();
					for (Question q : wrongList(u, QuestionBank.toInt(req.param("classid"), 0)))
						l.add(q);
					return shortList(l);
				}
				case "shiti": {
					Question q = QuestionBank.questions.get(QuestionBank.toInt(req.param("examid"), 0));
					if (q == null)
						return QuestionBank.status(0, "试题不存在");
					Ans a = u.latest.get(q.id);
					return Response.json(Json.obj("S", 1, "msg", "", "ExamID", q.id, "Content", QuestionBank.enc(q.content),
							"Answer", QuestionBank.enc(q.answer), "Analysis", QuestionBank.enc(q.analysis), "userAnswer",
							QuestionBank.enc(a == null ? "" : a.answer), "Exam_Type", q.type, "SelectNum", q.selectNum(),
							"LinkExamID", q.parentId, "IsRepeatTF", a == null ? 0 : 1, "ExamOption",
							QuestionBank.encAll(q.options)));
				}
				default:
				}
				Paper p = QuestionBank.papers.get(QuestionBank.toInt(req.param("paperid"), 0));
				if (!act.equals("exam") && !act.equals("finish") && !act.equals("examdirectory") && !act.equals("chengji"))
					return QuestionBank.status(0, "参数错误");
				if (!store.hasPurchase(name))
					return QuestionBank.status(0, PAID_ONLY);
				if (p == null)
					return QuestionBank.status(0, "试卷不存在");
				if (act.equals("exam"))
					return section(u, p, QuestionBank.toInt(req.param("rulesid"), 0), QuestionBank.toInt(req.param("doTF"), 0));
				PaperRec rec = u.papers.get(p.id);
				if (act.equals("finish")) {
					if (rec == null)
						u.papers.put(p.id, rec = new PaperRec());
					rec.state = 1;
					rec.userTime = QuestionBank.toInt(req.param("ExamTime"), rec.userTime);
					rec.time = System.currentTimeMillis();
					return QuestionBank.status(1, "交卷成功");
				}
				return directory(p, rec, act.equals("chengji"));
			}
		});

		// Form: paperId, content "ExamID[-]answer[-]rulesId", ExamTime (s).
		s.route("/search/api/app/Mock/AddUserAnswer", req -> {
			String name = req.user();
			if (name == null)
				return QuestionBank.status(0, "未登录");
			if (!store.hasPurchase(name))
				return QuestionBank.status(0, PAID_ONLY);
			String content = req.param("content");
			String[] f = content == null ? new String[0] : content.split("\\[-\\]", -1);
			Question q = f.length < 2 ? null : QuestionBank.questions.get(QuestionBank.toInt(f[0], 0));
			if (q == null)
				return QuestionBank.status(0, "试题不存在");
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				Paper p = QuestionBank.papers.get(QuestionBank.toInt(req.param("paperId"), 0));
				if (p == null || p.sectionOf(q.id) == null)
					return QuestionBank.status(0, "该试题不在试卷中");
				PaperRec rec = u.papers.get(p.id);
				if (rec == null)
					u.papers.put(p.id, rec = new PaperRec());
				if (f[1].isEmpty())
					rec.answers.remove(q.id);
				else
					rec.answers.put(q.id, f[1]);
				if (rec.state == -1)
					rec.state = 0;
				rec.userTime = QuestionBank.toInt(req.param("ExamTime"), rec.userTime);
				rec.lastRules = p.sectionOf(q.id).id;
				rec.time = System.currentTimeMillis();
				if (!f[1].isEmpty())
					QuestionBank.record(u, q, f[1], "2", p.id, p.name);
				return QuestionBank.status(1, "保存成功");
			}
		});

		s.route("/search/UserCenter/ExamSystem/Ajax/UserLable.ashx", req -> {
			String name = req.user();
			if (name == null)
				return QuestionBank.status(0, "未登录");
			String act = String.valueOf(req.param("act"));
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				if (act.equalsIgnoreCase("GetExamNewsListByDynamic"))
					return wrongQuestions(u, req);
				if (act.equalsIgnoreCase("DeleteCount")) {
					// ExIDs "ExamID[-]0[-]PaperID", several joined by [|]; the client encodes it itself
					String ex = String.valueOf(req.param("ExIDs"));
					if (ex.contains("%"))
						ex = Request.decode(ex);
					int n = 0;
					for (String item : ex.split("\\[\\|\\]"))
						if (u.wrong.remove(QuestionBank.toInt(item.split("\\[-\\]")[0], 0)) != null)
							n++;
					return n == 0 ? QuestionBank.status(0, "该错题已删除") : QuestionBank.status(1, "删除成功");
				}
			}
			return QuestionBank.status(0, "参数错误");
		});
	}

	/** GetRootClassID&classId= : the class's subjects, the years of its papers and its areas. Catalogue data. */
	private static Response rootClass(Request req) {
		QClass c = QuestionBank.classes.get(QuestionBank.toInt(req.param("classId"), 0));
		if (c == null)
			return QuestionBank.status(0, "该考试不存在");
		List<Object> zy = new ArrayList<Object>();
		for (int sid : c.subjects)
			zy.add(QuestionBank.map("ClassID", sid, "ClassCname", QuestionBank.enc(QuestionBank.subjects.get(sid).name)));
		List<Integer> years = new ArrayList<Integer>();
		for (Paper p : QuestionBank.papers.values())
			if (c.subjects.contains(p.subjectId) && !years.contains(p.year))
				years.add(p.year);
		years.sort(Comparator.reverseOrder());
		List<Object> yl = new ArrayList<Object>();
		for (int y : years)
			yl.add(QuestionBank.map("Year", String.valueOf(y)));
		List<Object> al = new ArrayList<Object>();
		for (String[] a : c.areas)
			al.add(QuestionBank.map("ID", a[1], "AreaName", a[0]));
		return Response.json(Json.obj("S", 1, "msg", "", "ZYList", zy, "YearList", yl, "AreaList", al));
	}

	/**
	 * GetPaperList: the catalogue (classId: a class or one subject; PaperType, PaperYear, AreaCode,
	 * orderby now|hot|review|score, desc) or, with examState (0 unfinished, 1 handed in, 4 both) and
	 * dayTime (days, 0 all), the user's records. Page, PageSize.
	 */
	private static Response paperList(Store store, UserQ u, Request req) {
		int cls = QuestionBank.toInt(req.param("classId"), 0);
		String type = req.param("PaperType"), year = req.param("PaperYear"), area = req.param("AreaCode");
		String examState = req.param("examState");
		int dayTime = QuestionBank.toInt(req.param("dayTime"), 0);
		List<Paper> l = new ArrayList<Paper>();
		for (Paper p : QuestionBank.papers.values()) {
			if (cls != 0 && p.subjectId != cls && QuestionBank.subjects.get(p.subjectId).classId != cls)
				continue;
			if (type != null && !type.isEmpty() && p.type != QuestionBank.toInt(type, -1))
				continue;
			if (year != null && !year.isEmpty() && p.year != QuestionBank.toInt(year, -1))
				continue;
			if (area != null && !area.isEmpty() && !area.equals("0") && p.area != 0 && p.area != QuestionBank.toInt(area, -1))
				continue;
			if (examState != null) {
				PaperRec rec = u.papers.get(p.id);
				int want = QuestionBank.toInt(examState, 4);
				if (rec == null || rec.state == -1 || (want != 4 && rec.state != want))
					continue;
				if (dayTime > 0 && rec.time < System.currentTimeMillis() - dayTime * 86400000L)
					continue;
			}
			l.add(p);
		}
		Comparator<Paper> order;
		String by = String.valueOf(req.param("orderby"));
		if (examState != null)
			order = Comparator.comparingLong((Paper p) -> u.papers.get(p.id).time).reversed();
		else {
			if (by.equalsIgnoreCase("hot")) {
				List<UserQ> users = QuestionBank.users(store);
				order = Comparator.comparingInt((Paper p) -> takers(users, p.id));
			} else if (by.equalsIgnoreCase("review"))
				order = Comparator.comparingInt((Paper p) -> p.review);
			else if (by.equalsIgnoreCase("score"))
				order = Comparator.comparingInt((Paper p) -> p.difficulty);
			else
				order = Comparator.comparing((Paper p) -> p.addDate);
			if (!"asc".equalsIgnoreCase(req.param("desc")))
				order = order.reversed();
		}
		l.sort(order);
		int size = Math.max(1, QuestionBank.toInt(req.param("PageSize"), 10));
		int page = Math.max(1, QuestionBank.toInt(req.param("Page"), 1));
		List<Object> list = new ArrayList<Object>();
		for (int i = (page - 1) * size; i < Math.min(l.size(), page * size); i++) {
			Paper p = l.get(i);
			PaperRec rec = u.papers.get(p.id);
			int[] g = grade(p, rec);
			list.add(QuestionBank.map("PaperID", p.id, "ClassID", p.subjectId, "PaperName", QuestionBank.enc(p.name),
					"ExamTime", String.valueOf(p.examTime), "Score", String.valueOf(p.score()), "Price", p.price,
					"CourseTF", p.courseTF, "CompletedTF", rec == null ? -1 : rec.state, "RecTF", p.recTF, "AddDate",
					p.addDate, "PaperType", p.type, "DoneTime", rec == null ? "" : QuestionBank.time(rec.time),
					"UserScore", String.valueOf(g[3]), "IsModels", p.isModels));
		}
		return Response.json(Json.obj("S", 1, "msg", "", "AllCount", String.valueOf(l.size()), "PaperList", list));
	}

	private static int takers(List<UserQ> users, int paperId) {
		int n = 0;
		for (UserQ x : users)
			if (x.papers.containsKey(paperId) && x.papers.get(paperId).state >= 0)
				n++;
		return n;
	}

	/** exam.asp act=exam: one section (rulesid 0: the first; doTF=1: where the user was; doTF=2: start again). */
	private static Response section(UserQ u, Paper p, int rulesId, int doTF) {
		PaperRec rec = u.papers.get(p.id);
		Section sec = null;
		if (doTF == 2 && rec != null) {
			rec.answers.clear();
			rec.state = -1;
			rec.userTime = 0;
		} else if (doTF == 1 && rec != null) {
			rulesId = rec.lastRules;
		}
		int i = 0;
		for (; i < p.sections.size(); i++)
			if (p.sections.get(i).id == rulesId) {
				sec = p.sections.get(i);
				break;
			}
		if (sec == null) {
			if (rulesId != 0 && doTF == 0)
				return QuestionBank.status(0, "该部分试题不存在");
			sec = p.sections.get(i = 0);
		}
		List<Object> list = new ArrayList<Object>();
		for (int id : sec.exams) {
			String ans = rec == null || rec.answers.get(id) == null ? "" : rec.answers.get(id);
			list.add(QuestionBank.encodedItem(u, QuestionBank.questions.get(id), p.orderOf(id), ans, "sysAnswer"));
		}
		return Response.json(Json.obj("S", 1, "msg", "", "RulesID", sec.id, "nextRulesID",
				i + 1 < p.sections.size() ? p.sections.get(i + 1).id : 0, "lastRulesID", i > 0 ? p.sections.get(i - 1).id : 0,
				"ExamNum", p.examNum(), "rtitle", QuestionBank.enc(sec.title), "ExamList", list));
	}

	/** examDirectory (answer sheet) or chengji (report card with tongji and Rightorwrong "0" right, "1" wrong, "" not done). */
	private static Response directory(Paper p, PaperRec rec, boolean report) {
		List<Object> rules = new ArrayList<Object>();
		int rid = 0;
		for (Section sec : p.sections) {
			List<Object> exams = new ArrayList<Object>();
			for (int id : sec.exams) {
				Question q = QuestionBank.questions.get(id);
				int st = status(q, rec);
				Map<String, Object> m = QuestionBank.map("ExamID", id, "OrderID", p.orderOf(id), "Answer", q.answer,
						"UserAnswer", rec == null || rec.answers.get(id) == null ? "" : rec.answers.get(id), "LinkExamID",
						q.parentId);
				if (report)
					// the answer grid paints "0" as it paints a right answer in review (and "1" as a wrong one)
					m.put("Rightorwrong", st == 2 ? "0" : st == 1 ? "1" : "");
				exams.add(m);
			}
			rules.add(QuestionBank.map("RulesID", sec.id, "Title", QuestionBank.enc(sec.title), "RID", ++rid, "ExamList", exams));
		}
		if (!report)
			return Response.json(Json.obj("S", 1, "msg", "", "examTime", p.examTime, "RulesList", rules));
		int[] g = grade(p, rec);
		String tongji = Json.obj("ExamNum", p.examNum(), "paperScore", p.score(), "paperTime", p.examTime, "userScore",
				g[3], "userTime", rec == null ? 0 : rec.userTime, "donenum", g[0], "wrightnum", g[1], "errornum", g[2]);
		return Response.json(Json.obj("S", 1, "msg", "", "examTime", p.examTime, "tongji", tongji, "RulesList", rules));
	}

	/** 0 not answered, 1 wrong, 2 right; a linked group counts as answered once any member is, right when all are. */
	private static int status(Question q, PaperRec rec) {
		if (rec == null)
			return 0;
		if (!q.children.isEmpty()) {
			int done = 0, right = 0;
			for (int c : q.children) {
				String a = rec.answers.get(c);
				if (a != null) {
					done++;
					if (QuestionBank.isRight(QuestionBank.questions.get(c), a))
						right++;
				}
			}
			return done == 0 ? 0 : right == q.children.size() ? 2 : 1;
		}
		String a = rec.answers.get(q.id);
		return a == null || a.isEmpty() ? 0 : QuestionBank.isRight(q, a) ? 2 : 1;
	}

	/** {done, right, wrong, score} of the user's stored answers; each section gives its score per right question. */
	static int[] grade(Paper p, PaperRec rec) {
		int[] g = new int[4];
		for (Section sec : p.sections)
			for (int id : sec.exams) {
				int st = status(QuestionBank.questions.get(id), rec);
				if (st > 0)
					g[0]++;
				if (st == 2) {
					g[1]++;
					g[3] += sec.score;
				} else if (st == 1)
					g[2]++;
			}
		return g;
	}

	/** The user's wrong questions, newest first, in a class or subject (0: all). */
	static List<Question> wrongList(UserQ u, int classOrSubject) {
		List<Question> l = new ArrayList<Question>();
		List<Integer> ids = new ArrayList<Integer>(u.wrong.keySet());
		for (int i = ids.size() - 1; i >= 0; i--) {
			Question q = QuestionBank.questions.get(ids.get(i));
			if (QuestionBank.inClassOrSubject(q, classOrSubject))
				l.add(q);
		}
		return l;
	}

	private static Response shortList(List<Question> qs) {
		List<Object> list = new ArrayList<Object>();
		for (Question q : qs)
			list.add(QuestionBank.map("ExamID", q.id, "orderID", list.size() + 1));
		return Response.json(Json.obj("S", 1, "msg", "", "ExamList", list));
	}

	/**
	 * GetExamNewsListByDynamic&ClassID=&types=wrong&eType=&dayTime=&startTime=&endTime=&page=&pageSize= :
	 * the wrong questions, newest first (list, lower case; UserAnswer URL-encoded as DoMyPractice decodes it).
	 */
	private static Response wrongQuestions(UserQ u, Request req) {
		String eType = req.param("eType");
		int dayTime = QuestionBank.toInt(req.param("dayTime"), 0);
		LocalDate from = date(req.param("startTime")), to = date(req.param("endTime"));
		List<Object> all = new ArrayList<Object>();
		for (Question q : wrongList(u, QuestionBank.toInt(req.param("ClassID"), 0))) {
			Ans a = u.wrong.get(q.id);
			if (eType != null && !eType.isEmpty() && !eType.equals(a.source))
				continue;
			if (dayTime > 0 && a.time < System.currentTimeMillis() - dayTime * 86400000L)
				continue;
			String day = QuestionBank.time(a.time).substring(0, 10);
			if ((from != null && day.compareTo(from.toString()) < 0) || (to != null && day.compareTo(to.toString()) > 0))
				continue;
			all.add(QuestionBank.map("ExamID", String.valueOf(q.id), "Exam_Type", String.valueOf(q.type), "IsRepeatTF", "1",
					"ExamOption", QuestionBank.encAll(q.options), "Content",
					QuestionBank.enc(QuestionBank.mp3Tagged(q.content)), "Analysis",
					QuestionBank.enc(q.analysis), "Answer", QuestionBank.enc(q.answer), "SelectNum",
					String.valueOf(q.selectNum()), "OrderID", String.valueOf(all.size() + 1), "UserAnswer",
					QuestionBank.enc(a.answer), "AddTime", QuestionBank.time(a.time), "Link_ExamID", String.valueOf(q.parentId),
					"EType", a.source, "PaperID", String.valueOf(a.paperId), "ExamTitle", QuestionBank.enc(a.title)));
		}
		int size = Math.max(1, QuestionBank.toInt(req.param("pageSize"), 10));
		int page = Math.max(1, QuestionBank.toInt(req.param("page"), 1));
		List<Object> list = new ArrayList<Object>(
				all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
		if (list.isEmpty())
			return QuestionBank.status(0, page == 1 ? "您还没有做错的试题" : "没有更多错题了");
		return Response.json(Json.obj("S", 1, "msg", "", "AllCount", String.valueOf(all.size()), "list", list));
	}

	private static LocalDate date(String s) {
		try {
			return s == null || s.isEmpty() ? null : LocalDate.parse(s);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
