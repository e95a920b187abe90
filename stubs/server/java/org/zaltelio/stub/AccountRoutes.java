// Part of the stand-in school server (stubs/server): a small working replacement of the app's school server.
package org.zaltelio.stub;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Accounts: the three logins (each starts a session that serves every host) and registration. */
public final class AccountRoutes {

	private AccountRoutes() {
	}

	public static void register(SchoolServer s) {
		final Store store = s.store();

		// App login: the answer carries the user's profile; msg is shown as it is.
		s.route("/search/api/app/account/Login", req -> {
			String name = req.param("userName");
			if (!store.checkPassword(name, req.param("pwd")))
				return Response.json(Json.obj("S", "0", "msg", "用户名或密码错误"));
			req.login(name);
			return Response.json(Json.obj("S", "1", "msg", "登录成功", "list", store.userInfo(name)));
		});

		// The question bank's logins: {S, msg} with msg URL-encoded, as their callers decode it.
		s.route("/search/api/chapter/Login", req -> login(store, req, req.param("userName")));
		s.route("/search/shoujiapp/memberlogin.asp", req -> login(store, req, req.param("uid")));

		s.route("/search/shoujiapp/reg.asp", req -> {
			String action = req.param("action");
			if ("agreement".equalsIgnoreCase(action)) {
				String text = SchoolServer.data("account/agreement.txt");
				if (text == null)
					return Response.json(Json.obj("LogState", "0", "MsgStr", gb("协议暂无")));
				return Response.json(Json.obj("LogState", "1", "MsgStr", gb(text.replaceAll("(?m)^#.*\\R", "").trim())));
			}
			if (!"reg".equalsIgnoreCase(action))
				return Response.json(Json.obj("LogState", 0, "MsgStr", gb("参数错误")));
			// the client URL-encodes reg_un itself before the form encoding
			String name = req.param("reg_un") == null ? "" : Request.decode(req.param("reg_un")).trim();
			String pwd = req.param("reg_pwd");
			if (name.isEmpty() || pwd == null || pwd.isEmpty())
				return Response.json(Json.obj("LogState", 0, "MsgStr", gb("用户名和密码不能为空")));
			if (!pwd.equals(req.param("re_reg_pwd")))
				return Response.json(Json.obj("LogState", 0, "MsgStr", gb("两次输入的密码不一致")));
			if (!store.register(name, pwd))
				return Response.json(Json.obj("LogState", 0, "MsgStr", gb("该用户名已被注册")));
			return Response.json(Json.obj("LogState", 1, "MsgStr", gb("注册成功")));
		});
	}

	private static Response login(Store store, Request req, String name) {
		if (!store.checkPassword(name, req.param("pwd")))
			return Response.json(Json.obj("S", 0, "msg", utf8("用户名或密码错误")));
		req.login(name);
		return Response.json(Json.obj("S", 1, "msg", utf8("登录成功")));
	}

	static String utf8(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** URL-encoded in GB2312, as the client decodes reg.asp's MsgStr. */
	static String gb(String s) {
		return URLEncoder.encode(s, Charset.forName("GB2312"));
	}
}
