/*
 * Starts an embedded Tomcat on a free port serving the test webapp, then fetches its JSP pages
 * over raw sockets and checks that the rendered share anchors carry the expected encoded url,
 * srcURL, title and attributes. The static tomcat and port fields are set once in start and read
 * by every request, and stop shuts the server down after all tests.
 */
package com.cj.link;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/* Serves src/test/webapp, whose index.jsp uses the tag through the descriptor's uri, in an embedded Tomcat. */
public class BuzzLinkTagTest {

	private static final String SHARE = "<a href=\"http://www.google.com/reader/link?url=";

	private static Tomcat tomcat;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		tomcat = new Tomcat();
		tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
		// Port zero lets the system pick a free port, and the real one is read back after start.
		tomcat.setPort(0);
		// Called for its side effect of creating the default connector, so the server listens once
		// started.
		tomcat.getConnector();
		tomcat.addWebapp("/ctx", new File("src/test/webapp").getAbsolutePath());
		tomcat.start();
		port = tomcat.getConnector().getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	@Test
	public void givenUrlIsUsedAsItIsWithItsAttributes() throws IOException {
		assertContains(get("localhost:" + port, "/ctx/index.jsp"), SHARE
				+ "http%3A%2F%2Fexample.com%2Fa+b%3Fx%3D1%23top&srcURL=http%3A%2F%2Fexample.com%2Fa+b&title=A+%26+B\""
				+ " rel=\"nofollow\" title=\"add to Google Buzz\" class=\"share\" style=\"color:red\">Share</a>");
	}

	@Test
	public void noUrlTakesThisPageAndNoBodySaysBuzzThisWithNothingCarriedOver() throws IOException {
		get("localhost:" + port, "/ctx/index.jsp?q=1");
		// The expected srcURL is this encoded page without its query, so the url assertion appends
		// the encoded ?q=2 itself.
		String page = "http%3A%2F%2Flocalhost%3A" + port + "%2Fctx%2Findex.jsp";
		String body = get("localhost:" + port, "/ctx/index.jsp?q=2");
		assertContains(body, SHARE + page + "%3Fq%3D2&srcURL=" + page + "\" title=\"add to Google Buzz\">Buzz this</a>");
		assertContains(body, SHARE + page + "%3Fq%3D2&srcURL=" + page
				+ "&title=T\" rel=\"me\" title=\"add to Google Buzz\" class=\"c\" style=\"s\">Buzz this</a>");
	}

	@Test
	public void sitePathIsExpandedAndEmptyBodySaysBuzzThisInLowerCase() throws IOException {
		String about = "http%3A%2F%2Flocalhost%3A" + port + "%2Fctx%2Fabout.jsp";
		assertContains(get("localhost:" + port, "/ctx/index.jsp"), SHARE
				+ about + "&srcURL=" + about + "\" title=\"add to Google Buzz\">buzz this</a>");
	}

	@Test
	public void srcUrlIsCutAtFragmentWithoutQuery() throws IOException {
		assertContains(get("localhost:" + port, "/ctx/index.jsp"), SHARE
				+ "http%3A%2F%2Fexample.com%2Fb%23top&srcURL=http%3A%2F%2Fexample.com%2Fb\" title=\"add to Google Buzz\">Buzz this</a>");
	}

	@Test
	public void port80IsLeftOut() throws IOException {
		// A Host without a port means port 80, so the expected urls name example.org with no port,
		// though the socket still goes to the local server.
		String body = get("example.org", "/ctx/index.jsp");
		assertContains(body, SHARE + "http%3A%2F%2Fexample.org%2Fctx%2Findex.jsp&");
		assertContains(body, SHARE + "http%3A%2F%2Fexample.org%2Fctx%2Fabout.jsp&");
	}

	private static void assertContains(String body, String anchor) {
		assertTrue(body, body.contains(anchor));
	}

	/* HttpURLConnection sets its own Host header, so the request is written by hand. */
	private static String get(String host, String path) throws IOException {
		try (Socket socket = new Socket("localhost", port)) {
			// HTTP/1.0 makes the server close the connection after replying, so reading to end of
			// stream finishes.
			socket.getOutputStream().write(("GET " + path + " HTTP/1.0\r\nHost: " + host + "\r\n\r\n").getBytes("ISO-8859-1"));
			// The \A delimiter returns the whole response, headers included, as one token.
			return new Scanner(socket.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		}
	}
}
