// Part of the stand-in school server (stubs/server): a small working replacement of the app's school server.
package org.zaltelio.stub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zaltelio.stub.QuestionBank.Ans;
import org.zaltelio.stub.QuestionBank.Fav;
import org.zaltelio.stub.QuestionBank.Folder;
import org.zaltelio.stub.QuestionBank.Question;
import org.zaltelio.stub.QuestionBank.Subject;
import org.zaltelio.stub.QuestionBank.UserQ;

/**
 * Favourites (/search/api/chapter/*): add a question to 收藏 (favTypeId 1, optionally a custom
 * folder) or 错题集 (favTypeId 2), the custom folders, the favourites per subject and their
 * questions; removing a favourite is exam.asp act=favexam (PaperRoutes calls remove here).
 */
final class FavouriteRoutes {

	private FavouriteRoutes() {
	}

	static void register(SchoolServer s) {
		final Store store = s.store();

		s.route("/search/api/chapter/AddFav", req -> {
			String name = req.user();
			if (name == null)
				return QuestionBank.status(2, "未登录");
			Question q = QuestionBank.questions.get(QuestionBank.toInt(req.param("favItemId"), 0));
			int type = QuestionBank.toInt(req.param("favTypeId"), 0);
			int folder = type == 1 ? QuestionBank.toInt(req.param("userFavId"), 0) : 0;
			if (q == null)
				return QuestionBank.status(0, "试题不存在");
			if (type != 1 && type != 2)
				return QuestionBank.status(0, "收藏类型不正确");
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				if (folder > 0 && !u.folders.containsKey(folder))
					return QuestionBank.status(0, "收藏夹不存在");
				for (Fav f : u.favs)
					if (f.examId == q.id && f.type == type && f.folderId == folder)
						return QuestionBank.status(0, "该试题已经收藏过了");
				Fav f = new Fav();
				f.examId = q.id;
				f.type = type;
				f.folderId = folder;
				f.time = System.currentTimeMillis();
				u.favs.add(f);
				return QuestionBank.status(1, "收藏成功");
			}
		});

		// The user's custom folders; its readers take favName and id as they come (not decoded).
		s.route("/search/api/chapter/getFavClass", req -> {
			String name = req.user();
			if (name == null)
				return QuestionBank.status(2, "未登录");
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				List<Object> list = new ArrayList<Object>();
				for (Folder f : u.folders.values())
					list.add(QuestionBank.map("favName", f.name, "id", f.id));
				if (list.isEmpty())
					return Response.json(Json.obj("S", 0, "msg", "没有自定义分类", "List", list));
				return Response.json(Json.obj("S", 1, "msg", "", "List", list));
			}
		});

		// addUserFav?classId=&userFavName= : msg is read as it comes (not decoded).
		s.route("/search/api/chapter/addUserFav", req -> {
			String name = req.user();
			if (name == null)
				return QuestionBank.status(2, "未登录");
			String favName = req.param("userFavName") == null ? "" : req.param("userFavName").trim();
			if (favName.isEmpty())
				return Response.json(Json.obj("S", 0, "msg", "请输入收藏夹名称"));
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				for (Folder f : u.folders.values())
					if (f.name.equals(favName))
						return Response.json(Json.obj("S", 0, "msg", "该收藏夹已存在"));
				Folder f = new Folder();
				f.id = u.nextFolder++;
				f.name = favName;
				f.classId = QuestionBank.toInt(req.param("classId"), 0);
				u.folders.put(f.id, f);
				List<Object> list = new ArrayList<Object>();
				list.add(QuestionBank.map("ID", f.id));
				return Response.json(Json.obj("S", 1, "msg", "添加成功", "List", list));
			}
		});

		// delUserFav?userFavId= : the folder goes with the favourites in it.
		s.route("/search/api/chapter/delUserFav", req -> {
			String name = req.user();
			if (name == null)
				return QuestionBank.status(2, "未登录");
			int id = QuestionBank.toInt(req.param("userFavId"), 0);
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				if (u.folders.remove(id) == null)
					return Response.json(Json.obj("S", 0, "msg", "收藏夹不存在"));
				for (Iterator<Fav> it = u.favs.iterator(); it.hasNext();)
					if (it.next().folderId == id)
						it.remove();
				return Response.json(Json.obj("S", 1, "msg", "删除成功"));
			}
		});

		// getFavInfo?favTypeId=1|2[&userFavId=] : the favourites counted per subject.
		s.route("/search/api/chapter/getFavInfo", req -> {
			String name = req.user();
			if (name == null)
				return QuestionBank.status(2, "未登录");
			int type = QuestionBank.toInt(req.param("favTypeId"), 1);
			int folder = QuestionBank.toInt(req.param("userFavId"), 0);
			synchronized (QuestionBank.all(store)) {
				UserQ u = QuestionBank.user(store, name);
				Map<Integer, Integer> count = new LinkedHashMap<Integer, Integer>();
				for (Question q : favQuestions(u, type, folder, 0))
					count.merge(q.subjectId, 1, Integer::sum);
				if (count.isEmpty())
					return QuestionBank.status(0, "暂无收藏的试题");
				List<Object> list = new ArrayList<Object>();
				for (Map.Entry<Integer, Integer> e : count.entrySet()) {
					Subject sub = QuestionBank.subjects.get(e.getKey());
					list.add(QuestionBank.map("classId", sub.id, "className", QuestionBank.enc(sub.name), "favCount",
							e.getValue()));
				}
				return Response.json(Json.obj("S", 1, "msg", "", "List", list));
			}
		});
	}

	/** getExamList/{subject or class id}-fav?pageSize=&page=&favTypeId=[&userFavId=] (nothing decoded). */
	static Response favExamList(Store store, String name, Request req, int id) {
		int type = QuestionBank.toInt(req.param("favTypeId"), 1);
		int folder = QuestionBank.toInt(req.param("userFavId"), 0);
		int size = Math.max(1, QuestionBank.toInt(req.param("pageSize"), 20));
		int page = Math.max(1, QuestionBank.toInt(req.param("page"), 1));
		synchronized (QuestionBank.all(store)) {
			UserQ u = QuestionBank.user(store, name);
			List<Question> all = favQuestions(u, type, folder, id);
			List<Object> list = new ArrayList<Object>();
			for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
				Ans a = u.latest.get(all.get(i).id);
				list.add(QuestionBank.plainItem(u, all.get(i), i + 1, a == null ? "" : a.answer));
			}
			if (list.isEmpty())
				return QuestionBank.status(0, "没有收藏的试题");
			return Response.json(Json.obj("S", 1, "msg", "", "List", list));
		}
	}

	/** The user's favourite questions of a type (folder 0: all of the type), newest first, in a class or subject (0: all). */
	static List<Question> favQuestions(UserQ u, int type, int folder, int classOrSubject) {
		List<Question> l = new ArrayList<Question>();
		for (int i = u.favs.size() - 1; i >= 0; i--) {
			Fav f = u.favs.get(i);
			Question q = QuestionBank.questions.get(f.examId);
			if (f.type == type && (folder == 0 || f.folderId == folder) && !l.contains(q)
					&& QuestionBank.inClassOrSubject(q, classOrSubject))
				l.add(q);
		}
		return l;
	}

	/** exam.asp act=favexam&del=true: the question leaves every favourite list of the user. */
	static boolean remove(UserQ u, int examId) {
		boolean any = false;
		for (Iterator<Fav> it = u.favs.iterator(); it.hasNext();)
			if (it.next().examId == examId) {
				it.remove();
				any = true;
			}
		return any;
	}
}
