// Part of the stand-in school server (stubs/server): a small working replacement of the app's school server.
package org.zaltelio.stub;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The question bank that the question families share: the shipped data (stubdata/question/*.json:
 * exam kinds, classes, subjects, areas, chapters, questions, papers, daily days) and each user's
 * state in the Store (chosen classes, answers from every question screen, wrong questions,
 * favourites and folders, filter settings, paper records, daily answers).
 */
final class QuestionBank {

	private QuestionBank() {
	}

	// ---------------------------------------------------------------- shipped data

	static final class Kind {
		String name;
		List<Integer> classes = new ArrayList<Integer>();
	}

	static final class QClass {
		int id, fsId;
		String name, image;
		List<Integer> subjects = new ArrayList<Integer>();
		List<String[]> areas = new ArrayList<String[]>(); // {name, code}
	}

	static final class Subject {
		int id, classId;
		String name;
		List<Integer> chapters = new ArrayList<Integer>(); // top-level chapters
	}

	static final class Chapter {
		int id, subjectId, parentId, area;
		String name;
		List<Integer> subs = new ArrayList<Integer>();
	}

	static final class Question {
		int id, subjectId, chapterId, type, year, parentId;
		String content, answer, analysis;
		List<String> options = new ArrayList<String>();
		List<Integer> children = new ArrayList<Integer>();

		/** Radio/check boxes the screens draw: the options of a choice, 2 for true/false, none for text. */
		int selectNum() {
			if (type == 4)
				return 2;
			return type <= 3 ? options.size() : 0;
		}

		int classId() {
			Subject s = subjects.get(subjectId);
			return s == null ? 0 : s.classId;
		}
	}

	static final class Section {
		int id, score;
		String title;
		List<Integer> exams = new ArrayList<Integer>();
	}

	static final class Paper {
		int id, subjectId, type, year, area, examTime, price, courseTF, recTF, isModels, review, difficulty;
		String name, addDate;
		List<Section> sections = new ArrayList<Section>();

		int examNum() {
			int n = 0;
			for (Section s : sections)
				n += s.exams.size();
			return n;
		}

		int score() {
			int n = 0;
			for (Section s : sections)
				n += s.score * s.exams.size();
			return n;
		}

		Section sectionOf(int examId) {
			for (Section s : sections)
				if (s.exams.contains(examId))
					return s;
			for (Section s : sections)
				for (int id : s.exams)
					if (questions.get(id) != null && questions.get(id).children.contains(examId))
						return s;
			return null;
		}

		/** The question's number in the whole paper (1-based), counting the section items in order. */
		int orderOf(int examId) {
			int n = 0;
			for (Section s : sections)
				for (int id : s.exams) {
					n++;
					if (id == examId)
						return n;
				}
			return 0;
		}
	}

	static final class Day {
		int id, classId, subjectId, daysAgo;
		List<Integer> exams = new ArrayList<Integer>();

		LocalDate date() {
			return LocalDate.now().minusDays(daysAgo);
		}
	}

	static final List<Kind> kinds = new ArrayList<Kind>();
	static final Map<Integer, QClass> classes = new LinkedHashMap<Integer, QClass>();
	static final Map<Integer, Subject> subjects = new LinkedHashMap<Integer, Subject>();
	static final Map<Integer, Chapter> chapters = new LinkedHashMap<Integer, Chapter>();
	static final Map<Integer, Question> questions = new LinkedHashMap<Integer, Question>();
	static final Map<Integer, Paper> papers = new LinkedHashMap<Integer, Paper>();
	static final Map<Integer, Day> days = new LinkedHashMap<Integer, Day>();

	static {
		load();
	}

	@SuppressWarnings("unchecked")
	private static void load() {
		Map<String, Object> c = (Map<String, Object>) Json.parse(SchoolServer.data("question/classes.json"));
		for (Map<String, Object> m : records(c.get("kinds"))) {
			Kind k = new Kind();
			k.name = str(m.get("name"));
			k.classes.addAll(nums(m.get("classes")));
			kinds.add(k);
		}
		for (Map<String, Object> m : records(c.get("classes"))) {
			QClass qc = new QClass();
			qc.id = num(m.get("id"));
			qc.name = str(m.get("name"));
			qc.fsId = num(m.get("fsId"));
			qc.image = str(m.get("image"));
			for (Map<String, Object> am : records(m.get("areas")))
				qc.areas.add(new String[] { str(am.get("name")), String.valueOf(num(am.get("code"))) });
			for (Map<String, Object> sm : records(m.get("subjects"))) {
				Subject s = new Subject();
				s.id = num(sm.get("id"));
				s.name = str(sm.get("name"));
				s.classId = qc.id;
				for (Map<String, Object> chm : records(sm.get("chapters")))
					s.chapters.add(chapter(chm, s.id, 0, 0));
				qc.subjects.add(s.id);
				subjects.put(s.id, s);
			}
			classes.put(qc.id, qc);
		}
		Map<String, Object> q = (Map<String, Object>) Json.parse(SchoolServer.data("question/questions.json"));
		for (Map<String, Object> m : records(q.get("questions"))) {
			Question x = new Question();
			x.id = num(m.get("id"));
			x.subjectId = num(m.get("subject"));
			x.chapterId = num(m.get("chapter"));
			x.type = num(m.get("type"));
			x.year = num(m.get("year"));
			x.content = str(m.get("content"));
			x.answer = str(m.get("answer"));
			x.analysis = str(m.get("analysis"));
			if (m.get("options") != null)
				for (Object op : (List<Object>) m.get("options"))
					x.options.add(str(op));
			x.children.addAll(nums(m.get("children")));
			questions.put(x.id, x);
		}
		for (Question x : questions.values())
			for (int ch : x.children)
				questions.get(ch).parentId = x.id;
		Map<String, Object> p = (Map<String, Object>) Json.parse(SchoolServer.data("question/papers.json"));
		for (Map<String, Object> m : records(p.get("papers"))) {
			Paper x = new Paper();
			x.id = num(m.get("id"));
			x.subjectId = num(m.get("subject"));
			x.name = str(m.get("name"));
			x.type = num(m.get("type"));
			x.year = num(m.get("year"));
			x.area = num(m.get("area"));
			x.examTime = num(m.get("examTime"));
			x.price = num(m.get("price"));
			x.courseTF = num(m.get("courseTF"));
			x.recTF = num(m.get("recTF"));
			x.isModels = num(m.get("isModels"));
			x.review = num(m.get("review"));
			x.difficulty = num(m.get("difficulty"));
			x.addDate = LocalDate.now().minusDays(num(m.get("addedDaysAgo"))).toString();
			for (Map<String, Object> sm : records(m.get("sections"))) {
				Section s = new Section();
				s.id = num(sm.get("id"));
				s.title = str(sm.get("title"));
				s.score = num(sm.get("score"));
				s.exams.addAll(nums(sm.get("exams")));
				x.sections.add(s);
			}
			papers.put(x.id, x);
		}
		Map<String, Object> d = (Map<String, Object>) Json.parse(SchoolServer.data("question/daily.json"));
		for (Map<String, Object> m : records(d.get("days"))) {
			Day x = new Day();
			x.id = num(m.get("id"));
			x.subjectId = num(m.get("subject"));
			x.classId = subjects.get(x.subjectId).classId;
			x.daysAgo = num(m.get("daysAgo"));
			x.exams.addAll(nums(m.get("exams")));
			days.put(x.id, x);
		}
	}

	private static int chapter(Map<String, Object> m, int subjectId, int parentId, int parentArea) {
		Chapter ch = new Chapter();
		ch.id = num(m.get("id"));
		ch.name = str(m.get("name"));
		ch.subjectId = subjectId;
		ch.parentId = parentId;
		ch.area = m.get("area") == null ? parentArea : num(m.get("area"));
		chapters.put(ch.id, ch);
		for (Map<String, Object> sm : records(m.get("sub")))
			ch.subs.add(chapter(sm, subjectId, ch.id, ch.area));
		return ch.id;
	}

	/** The objects of a JSON array; none for a missing one. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> records(Object array) {
		return array == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) array;
	}

	/** The numbers of a JSON array as ints; none for a missing one. */
	private static List<Integer> nums(Object array) {
		List<Integer> l = new ArrayList<Integer>();
		if (array != null)
			for (Object o : (List<?>) array)
				l.add(num(o));
		return l;
	}

	private static int num(Object o) {
		return o == null ? 0 : ((Number) o).intValue();
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	/** The questions one can answer in a chapter (itself, not its sub-chapters). */
	static List<Question> chapterQuestions(int chapterId) {
		List<Question> l = new ArrayList<Question>();
		for (Question q : questions.values())
			if (q.chapterId == chapterId && q.children.isEmpty())
				l.add(q);
		return l;
	}

	/** A chapter's questions with those of its sub-chapters ("本章试题"). */
	static List<Question> chapterScope(Chapter ch) {
		List<Question> l = chapterQuestions(ch.id);
		for (int sub : ch.subs)
			l.addAll(chapterQuestions(sub));
		return l;
	}

	/** A class or subject id: true when the question belongs to it (0 means all). */
	static boolean inClassOrSubject(Question q, int id) {
		return id == 0 || q.subjectId == id || q.classId() == id;
	}

	static int toInt(String s, int dflt) {
		if (s == null)
			return dflt;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	// ---------------------------------------------------------------- grading

	/** Whether an answer is the question's answer: choices by their letters in any order, text trimmed. */
	static boolean isRight(Question q, String answer) {
		if (answer == null || q.answer.isEmpty())
			return false;
		if (q.type <= 4) {
			return letters(answer).equals(letters(q.answer));
		}
		return answer.trim().equalsIgnoreCase(q.answer.trim());
	}

	private static String letters(String s) {
		char[] c = s.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "").toCharArray();
		Arrays.sort(c);
		return new String(c);
	}

	// ---------------------------------------------------------------- per-user state

	/** One answer a user gave: from chapter practice ("1"), a mock paper ("2") or the daily practice ("3"). */
	static final class Ans {
		String answer, source, title;
		boolean right;
		long time;
		int paperId;
	}

	static final class Fav {
		int examId, type, folderId; // type 1 收藏 (folderId>0: a custom folder), 2 错题集
		long time;
	}

	static final class Folder {
		int id, classId;
		String name;
	}

	static final class Setting {
		int examNum = 10;
		String examTypes = "", examYears = "";
		List<Integer> options = new ArrayList<Integer>();
	}

	static final class PaperRec {
		int state = -1; // -1 not started, 0 in progress, 1 handed in
		Map<Integer, String> answers = new LinkedHashMap<Integer, String>();
		int userTime, lastRules;
		long time;
	}

	static final class UserQ {
		final List<Integer> classes = new ArrayList<Integer>();
		int defaultClass;
		final Map<Integer, Ans> latest = new HashMap<Integer, Ans>();
		final LinkedHashMap<Integer, Ans> wrong = new LinkedHashMap<Integer, Ans>();
		final List<Fav> favs = new ArrayList<Fav>();
		final LinkedHashMap<Integer, Folder> folders = new LinkedHashMap<Integer, Folder>();
		int nextFolder = 1;
		final Map<Integer, Setting> settings = new HashMap<Integer, Setting>();
		final Map<Integer, PaperRec> papers = new LinkedHashMap<Integer, PaperRec>();
		final Map<Integer, LinkedHashMap<Integer, Ans>> daily = new HashMap<Integer, LinkedHashMap<Integer, Ans>>();

		boolean isFav(int examId) {
			for (Fav f : favs)
				if (f.examId == examId)
					return true;
			return false;
		}

		Setting setting(int subjectId) {
			Setting s = settings.get(subjectId);
			if (s == null)
				settings.put(subjectId, s = new Setting());
			return s;
		}
	}

	/** All users' question state, kept in the Store under a name no user can have; lock on it. */
	static Map<String, Object> all(Store store) {
		return store.userState("", "question");
	}

	static UserQ user(Store store, String name) {
		Map<String, Object> all = all(store);
		synchronized (all) {
			UserQ u = (UserQ) all.get(name);
			if (u == null)
				all.put(name, u = new UserQ());
			return u;
		}
	}

	static List<UserQ> users(Store store) {
		Map<String, Object> all = all(store);
		synchronized (all) {
			List<UserQ> l = new ArrayList<UserQ>();
			for (Object o : all.values())
				l.add((UserQ) o);
			return l;
		}
	}

	/** Records an answer from any question screen: the latest answer, and the wrong-question list. */
	static Ans record(UserQ u, Question q, String answer, String source, int paperId, String title) {
		Ans a = new Ans();
		a.answer = answer;
		a.right = isRight(q, answer);
		a.source = source;
		a.paperId = paperId;
		a.title = title;
		a.time = System.currentTimeMillis();
		u.latest.put(q.id, a);
		if (!a.right) {
			u.wrong.remove(q.id);
			u.wrong.put(q.id, a);
		}
		return a;
	}

	/** The class's daily day the user answered last, with the user's done and right counts there. */
	static int[] lastDay(UserQ u, int classId) {
		int[] best = null;
		long bestTime = 0;
		for (Day d : days.values()) {
			if (d.classId != classId || u.daily.get(d.id) == null)
				continue;
			int done = 0, right = 0;
			long t = 0;
			for (Ans a : u.daily.get(d.id).values()) {
				done++;
				if (a.right)
					right++;
				t = Math.max(t, a.time);
			}
			if (done > 0 && t >= bestTime) {
				bestTime = t;
				best = new int[] { d.id, done, right };
			}
		}
		return best;
	}

	/** [{Date, CorrectRate}] of the user's last daily day in the class, or an empty list. */
	static List<Object> lastExamDay(UserQ u, int classId) {
		List<Object> l = new ArrayList<Object>();
		int[] last = lastDay(u, classId);
		if (last != null) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("Date", days.get(last[0]).date().toString());
			m.put("CorrectRate", percent(last[2], last[1]));
			l.add(m);
		}
		return l;
	}

	static String percent(int part, int whole) {
		return (whole == 0 ? 0 : Math.round(part * 100f / whole)) + "%";
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	// ---------------------------------------------------------------- answers as the clients read them

	static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	/** The content with its audio mark {MP3:…} in the <Mp3>…</Mp3> form, for callers that convert none. */
	static String mp3Tagged(String content) {
		return content.replace("{MP3:", "<Mp3>").replace(".mp3}", ".mp3</Mp3>");
	}

	static List<String> encAll(List<String> l) {
		List<String> r = new ArrayList<String>();
		for (String s : l)
			r.add(enc(s));
		return r;
	}

	/** {S, msg} with msg URL-encoded, as the callers that decode it read it. */
	static Response status(int s, String msg) {
		return Response.json(Json.obj("S", s, "msg", enc(msg)));
	}

	/** A linked group's member, as the JSON string that LinkExamList holds (text fields URL-encoded). */
	static String linkItem(Question c, int order) {
		return Json.obj("ExamID", c.id, "Content", enc(c.content), "sysAnswer", enc(c.answer), "Analysis",
				enc(c.analysis), "UserAnswer", "", "ExamType", c.type, "SelectNum", c.selectNum(), "LinkExamID",
				c.parentId, "OrderID", order, "IsRepeatTF", 0, "ExamOption", encAll(c.options));
	}

	static List<String> linkList(Question q) {
		List<String> l = new ArrayList<String>();
		int n = 0;
		for (int id : q.children)
			l.add(linkItem(questions.get(id), ++n));
		return l;
	}

	/** A question as the mock paper, the daily practice and the paper download read it (text URL-encoded). */
	static Map<String, Object> encodedItem(UserQ u, Question q, int order, String userAnswer, String sysAnswerKey) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("ExamID", q.id);
		m.put("Content", enc(q.content));
		m.put(sysAnswerKey, enc(q.answer));
		m.put("Analysis", enc(q.analysis));
		m.put("UserAnswer", enc(userAnswer));
		m.put("ExamType", q.type);
		m.put("SelectNum", q.selectNum());
		m.put("LinkExamID", q.children.isEmpty() ? q.parentId : q.id); // a group's head names itself (the offline store finds its members so)
		m.put("OrderID", order);
		m.put("IsRepeatTF", u.latest.containsKey(q.id) ? 1 : 0);
		m.put("favFlag", u.isFav(q.id) ? 1 : 0);
		m.put("ExamOption", encAll(q.options));
		m.put("LinkExamList", linkList(q));
		return m;
	}

	/** A question as the /api/chapter lists read it (nothing decoded). */
	static Map<String, Object> plainItem(UserQ u, Question q, int order, String userAnswer) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("ExamID", q.id);
		m.put("Content", q.content);
		m.put("Answer", q.answer);
		m.put("Analysis", q.analysis);
		m.put("UserAnswer", userAnswer == null ? "" : userAnswer);
		m.put("Exam_Type", q.type);
		m.put("SelectNum", q.selectNum());
		m.put("Link_ExamID", q.parentId);
		m.put("OrderID", order);
		m.put("IsRepeatTF", u.latest.containsKey(q.id) ? 1 : 0);
		m.put("favFlag", u.isFav(q.id) ? 1 : 0);
		m.put("ExamOption", q.options);
		return m;
	}

	/** An ordered JSON object from key, value, key, value, ... */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		return m;
	}

	/** "5001,5002" as ids; blanks and non-numbers skipped. */
	static List<Integer> ids(String s) {
		List<Integer> l = new ArrayList<Integer>();
		if (s != null)
			for (String p : s.split(",")) {
				int id = toInt(p, -1);
				if (id >= 0)
					l.add(id);
			}
		return l;
	}
}
