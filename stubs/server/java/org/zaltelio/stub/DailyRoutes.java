// Part of the stand-in school server (stubs/server): a small working replacement of the app's school server.
package org.zaltelio.stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zaltelio.stub.QuestionBank.Ans;
import org.zaltelio.stub.QuestionBank.Day;
import org.zaltelio.stub.QuestionBank.Question;
import org.zaltelio.stub.QuestionBank.UserQ;

/**
 * Daily practice (/search/api/app/DailyV1/*): the days of a class (one a day, each a few question
 * ids of one subject) with the user's state and everyone's participants and average correct rate,
 * computed from each user's daily answers; a day's questions, the answers sent, and the answers
 * viewed. Not logged in: S=2 with the message the daily loader looks for (sent as it is).
 */
final class DailyRoutes {

	private DailyRoutes() {
	}

	static final String NOT_LOGGED_IN = "登录超时或未登录,请先登录";

	static void register(SchoolServer s) {
		final Store store = s.store();

		// GetDailyList?page=&classid=&isdone=-2&startDate=&endDate=&pageSize=
		s.route("/search/api/app/DailyV1/GetDailyList", req -> {
			String name = req.user();
			if (name == null)
				return notLoggedIn();
			int classId = QuestionBank.toInt(req.param("classid"), 0);
			int isDone = QuestionBank.toInt(req.param("isdone"), -2);
			LocalDate from = date(req.param("startDate")), to = date(req.param("endDate"));
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				List<UserQ> users = QuestionBank.users(store);
				List<Day> l = new ArrayList<Day>();
				for (Day d : QuestionBank.days.values()) {
					if (d.classId != classId || (from != null && d.date().isBefore(from)) || (to != null && d.date().isAfter(to)))
						continue;
					if (isDone != -2 && state(u, d) != isDone)
						continue;
					l.add(d);
				}
				l.sort(Comparator.comparing(Day::date).reversed());
				int size = Math.max(1, QuestionBank.toInt(req.param("pageSize"), 10));
				int page = Math.max(1, QuestionBank.toInt(req.param("page"), 1));
				List<Object> list = new ArrayList<Object>();
				for (int i = (page - 1) * size; i < Math.min(l.size(), page * size); i++) {
					Day d = l.get(i);
					Map<Integer, Ans> mine = answers(u, d);
					StringBuilder done = new StringBuilder();
					int right = 0;
					for (Map.Entry<Integer, Ans> e : mine.entrySet()) {
						done.append(done.length() > 0 ? "," : "").append(e.getKey());
						if (e.getValue().right)
							right++;
					}
					int takers = 0, rateSum = 0;
					for (UserQ x : users) {
						Map<Integer, Ans> a = answers(x, d);
						if (a.isEmpty())
							continue;
						takers++;
						int r = 0;
						for (Ans y : a.values())
							if (y.right)
								r++;
						rateSum += Math.round(r * 100f / a.size());
					}
					list.add(QuestionBank.map("DayId", d.id, "ClassName",
							QuestionBank.enc(QuestionBank.subjects.get(d.subjectId).name), "AvgCorrectRate",
							(takers == 0 ? 0 : rateSum / takers) + "%", "UserCount", takers, "DayDate",
							d.date().format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), "IsDone", String.valueOf(state(u, d)),
							"ExamIds", join(d.exams), "UserExamIds", done.toString(), "SubClassId", d.subjectId, "AllCount",
							d.exams.size(), "DoneCount", mine.size(), "RightCount", right));
				}
				int useCount = 0;
				for (UserQ x : users)
					for (Day d : QuestionBank.days.values())
						if (d.classId == classId && !answers(x, d).isEmpty()) {
							useCount++;
							break;
						}
				return Response.json(Json.obj("S", 1, "msg", "", "List", QuestionBank.map("UseCount", useCount,
						"UserLastExamDay", QuestionBank.lastExamDay(u, classId), "DailyList", list)));
			}
		});

		// GetDalilyNewsList?act=default&fsId=&examIds=&date=&subClassId=&dayId= : a fresh go at the questions asked
		// (no examIds: the day's questions the user has not answered, or all of them once every one is).
		s.route("/search/api/app/DailyV1/GetDalilyNewsList", req -> {
			String name = req.user();
			if (name == null)
				return notLoggedIn();
			Day d = QuestionBank.days.get(QuestionBank.toInt(req.param("dayId"), 0));
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				List<Integer> ids = QuestionBank.ids(req.param("examIds"));
				if (ids.isEmpty() && d != null) {
					for (int id : d.exams)
						if (!answers(u, d).containsKey(id))
							ids.add(id);
					if (ids.isEmpty())
						ids.addAll(d.exams);
				}
				List<Object> list = new ArrayList<Object>();
				for (int id : ids) {
					Question q = QuestionBank.questions.get(id);
					if (q != null)
						list.add(QuestionBank.encodedItem(u, q, list.size() + 1, "", "SysAnswer"));
				}
				if (list.isEmpty())
					return QuestionBank.status(0, "没有找到今天的练习题");
				return Response.json(Json.obj("S", 1, "msg", "", "List", list));
			}
		});

		// Form: content "ExamID[-]answer[-]total[-]done[-]right", fsId, subClassId, dayId, date, examIds.
		s.route("/search/api/app/DailyV1/AddNewAnswer", req -> {
			String name = req.user();
			if (name == null)
				return notLoggedIn();
			Day d = QuestionBank.days.get(QuestionBank.toInt(req.param("dayId"), 0));
			String content = req.param("content");
			String[] f = content == null ? new String[0] : content.split("\\[-\\]", -1);
			Question q = f.length < 2 ? null : QuestionBank.questions.get(QuestionBank.toInt(f[0], 0));
			if (d == null || q == null || f[1].isEmpty())
				return QuestionBank.status(0, "提交的答案不正确");
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				Ans a = QuestionBank.record(u, q, f[1], "3", 0, "每日一练 " + d.date());
				LinkedHashMap<Integer, Ans> day = u.daily.get(d.id);
				if (day == null)
					u.daily.put(d.id, day = new LinkedHashMap<Integer, Ans>());
				day.put(q.id, a);
				return QuestionBank.status(1, "提交成功");
			}
		});

		// ViewAnswer?examIds= : the questions with the user's last daily answer to each (numbers as text; the
		// audio already in the <Mp3> form the screen plays, as its caller converts none).
		s.route("/search/api/app/DailyV1/ViewAnswer", req -> {
			String name = req.user();
			if (name == null)
				return notLoggedIn();
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				List<Object> list = new ArrayList<Object>();
				for (int id : QuestionBank.ids(req.param("examIds"))) {
					Question q = QuestionBank.questions.get(id);
					if (q == null)
						continue;
					Ans last = null;
					for (Map<Integer, Ans> day : u.daily.values()) {
						Ans a = day.get(id);
						if (a != null && (last == null || a.time >= last.time))
							last = a;
					}
					List<Object> mine = new ArrayList<Object>();
					if (last != null)
						mine.add(QuestionBank.map("Content", QuestionBank.enc(last.answer)));
					list.add(QuestionBank.map("ExamID", String.valueOf(q.id), "ExamType", String.valueOf(q.type), "LinkExamID",
							String.valueOf(q.parentId), "IsRepeatTF", last == null ? "0" : "1", "IsFav", u.isFav(q.id) ? "1" : "0",
							"Content", QuestionBank.enc(QuestionBank.mp3Tagged(q.content)),
							"Analysis", QuestionBank.enc(q.analysis), "OrderID", String.valueOf(list.size() + 1), "SelectNum",
							String.valueOf(q.selectNum()), "ExamOption", QuestionBank.encAll(q.options), "LinkExamList",
							QuestionBank.linkList(q), "UserAnwser", mine,
							"SysAnswer", q.answer));
				}
				if (list.isEmpty())
					return QuestionBank.status(0, "没有找到试题");
				return Response.json(Json.obj("S", 1, "msg", "", "List", list));
			}
		});
	}

	private static Response notLoggedIn() {
		return Response.json(Json.obj("S", 2, "msg", NOT_LOGGED_IN));
	}

	/** The user's answers on a day, by question. */
	static Map<Integer, Ans> answers(UserQ u, Day d) {
		Map<Integer, Ans> m = u.daily.get(d.id);
		return m == null ? new LinkedHashMap<Integer, Ans>() : m;
	}

	/** 1 every question answered, 0 some, -1 none. */
	static int state(UserQ u, Day d) {
		int n = 0;
		for (int id : d.exams)
			if (answers(u, d).containsKey(id))
				n++;
		return n == 0 ? -1 : n == d.exams.size() ? 1 : 0;
	}

	private static String join(List<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids)
			sb.append(sb.length() > 0 ? "," : "").append(id);
		return sb.toString();
	}

	/** A date as the app sends it: yyyy-MM-dd or yyyy-M-d (with or without time); null if none or unreadable. */
	static LocalDate date(String s) {
		if (s == null || s.trim().isEmpty())
			return null;
		String[] p = s.trim().split("[ T]")[0].split("[-/]");
		try {
			if (p.length == 3)
				return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
			if (p.length == 1 && p[0].length() == 8)
				return LocalDate.of(Integer.parseInt(p[0].substring(0, 4)), Integer.parseInt(p[0].substring(4, 6)),
						Integer.parseInt(p[0].substring(6)));
		} catch (RuntimeException e) {
			// unreadable: no bound
		}
		return null;
	}
}
