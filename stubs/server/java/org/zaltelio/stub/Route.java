// Part of the stand-in school server (stubs/server): a small working replacement of the app's school server.
package org.zaltelio.stub;

/** One server call: answers a request. */
public interface Route {
	Response handle(Request req) throws Exception;
}
