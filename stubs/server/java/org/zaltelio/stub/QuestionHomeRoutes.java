// Part of the stand-in school server (stubs/server): a small working replacement of the app's school server.
package org.zaltelio.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zaltelio.stub.QuestionBank.QClass;
import org.zaltelio.stub.QuestionBank.UserQ;

/**
 * Question-bank home: the exam classes by kind (tag.ashx act=label), each user's chosen classes
 * and default class (Add, Del, AddApprove, RemoveApprove) and the home list getDailyInterestTag.
 */
final class QuestionHomeRoutes {

	private QuestionHomeRoutes() {
	}

	static void register(SchoolServer s) {
		final Store store = s.store();

		// The user's chosen classes with subjects, people practising, default flag and last daily day.
		// Only for a logged-in user: its caller logs in (memberlogin.asp) on "未登录" and asks again.
		s.route("/search/api/app/daily/getDailyInterestTag", req -> {
			String name = req.user();
			if (name == null || !name.equals(req.param("userName")))
				return QuestionBank.status(0, "未登录");
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				List<Object> list = new ArrayList<Object>();
				for (int id : u.classes) {
					QClass c = QuestionBank.classes.get(id);
					List<Object> children = new ArrayList<Object>();
					for (int sid : c.subjects)
						children.add(QuestionBank.map("ClassId", sid, "ClassName", QuestionBank.subjects.get(sid).name));
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("ClassId", c.id);
					m.put("ClassName", c.name);
					m.put("UseCount", chosenBy(store, c.id));
					m.put("IsDefault", u.defaultClass == c.id ? 1 : 0);
					m.put("ImageUrl", c.image);
					m.put("FsId", c.fsId);
					m.put("UserLastExamDay", QuestionBank.lastExamDay(u, c.id));
					m.put("Children", children);
					list.add(m);
				}
				return Response.json(Json.obj("S", 1, "msg", "", "List", list));
			}
		});

		s.route("/search/UserCenter/play/shoujiapp/tag.ashx", req -> {
			// tag.ashx's callers have no re-login: the name and password the call carries identify the user.
			String name = req.param("UserName");
			if (!store.checkPassword(name, req.param("PassWord")))
				return QuestionBank.status(0, "未登录");
			String act = String.valueOf(req.param("act"));
			int classId = QuestionBank.toInt(req.param("ClassID"), 0);
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				if (act.equalsIgnoreCase("label")) {
					List<Object> kinds = new ArrayList<Object>();
					for (QuestionBank.Kind k : QuestionBank.kinds) {
						List<Object> items = new ArrayList<Object>();
						for (int id : k.classes) {
							QClass c = QuestionBank.classes.get(id);
							items.add(QuestionBank.map("ClassID", c.id, "ClassCname", QuestionBank.enc(c.name), "IsAddExma",
									u.classes.contains(c.id) ? 1 : 0, "Images", QuestionBank.enc(c.image)));
						}
						kinds.add(QuestionBank.map("KindName", QuestionBank.enc(k.name), "ItemList", items));
					}
					return Response.json(Json.obj("S", 1, "msg", "", "ExamList", kinds));
				}
				if (!QuestionBank.classes.containsKey(classId))
					return QuestionBank.status(0, "该考试不存在");
				if (act.equalsIgnoreCase("Add")) {
					if (!u.classes.contains(classId))
						u.classes.add(classId);
					return QuestionBank.status(1, "添加成功");
				}
				if (act.equalsIgnoreCase("Del")) {
					if (!u.classes.remove(Integer.valueOf(classId)))
						return QuestionBank.status(0, "您没有添加该考试");
					if (u.defaultClass == classId)
						u.defaultClass = 0;
					return QuestionBank.status(1, "删除成功");
				}
				if (act.equalsIgnoreCase("AddApprove")) {
					if (!u.classes.contains(classId))
						return QuestionBank.status(0, "请先添加该考试");
					u.defaultClass = classId;
					return QuestionBank.status(1, "设置默认成功");
				}
				if (act.equalsIgnoreCase("RemoveApprove")) {
					if (u.defaultClass == classId)
						u.defaultClass = 0;
					return QuestionBank.status(1, "删除默认成功");
				}
				return QuestionBank.status(0, "参数错误");
			}
		});
	}

	/** How many users chose the class (its "people practising"). */
	static int chosenBy(Store store, int classId) {
		int n = 0;
		for (UserQ u : QuestionBank.users(store))
			if (u.classes.contains(classId))
				n++;
		return n;
	}
}
