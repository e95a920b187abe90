// Part of the stand-in school server (stubs/server): a small working replacement of the app's school server.
package org.zaltelio.stub;

import java.util.LinkedHashMap;
import java.util.Map;

/** The app's update check (org.zaltelio.util.VersionUpdate): the newest version, from data/version/version.json or as published in the store. */
public final class VersionRoutes {

	private VersionRoutes() {
	}

	@SuppressWarnings("unchecked")
	public static void register(SchoolServer s) {
		s.route("/search/api/app/version/GetNewVersion", req -> {
			Map<String, Object> published = s.store().version();
			if (published != null)
				return Response.json(Json.obj("S", 1, "msg", "", "list", published));
			String text = SchoolServer.data("version/version.json");
			if (text == null)
				return Response.json(Json.obj("S", 0, "msg", "暂无版本信息"));
			Map<String, Object> list = new LinkedHashMap<String, Object>((Map<String, Object>) Json.parse(text));
			list.remove("_comment");
			return Response.json(Json.obj("S", 1, "msg", "", "list", list));
		});
	}
}
