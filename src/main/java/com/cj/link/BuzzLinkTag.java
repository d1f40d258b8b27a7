/*
 * Renders a JSP body tag as an HTML anchor to a fixed external sharing address, whose query
 * carries the target page address, that address without query or fragment, and an optional title,
 * each URL-encoded. The container sets the attributes, then calls doAfterBody, which stores the
 * body text in sBody. doEndTag then builds and writes the markup and clears sBody. release clears
 * the attributes as well.
 */
package com.cj.link;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class BuzzLinkTag extends BodyTagSupport {
 
	// attributes
	private String url = null;
	private String title = null;
	private String className = null;
	private String style = null;
	private String rel = null;
	
	// storage
	private String sBody = null;

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getRel() {
		return rel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyle() {
		return style;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}
	
		
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doAfterBody()
	 */
	public int doAfterBody() throws JspException {

		// save the body content
  		BodyContent bodyContent = getBodyContent();
		// A null body content gives an empty sBody, so doEndTag uses the lower-case default. If
		// doAfterBody never runs, sBody stays null and gets the capitalised default instead.
		if (bodyContent != null) {
    		sBody = bodyContent.getString();
			bodyContent.clearBody();
		} else {
			sBody = "";
		}
		
		// SKIP_BODY evaluates the body once; the anchor itself is written only in doEndTag.
		return(SKIP_BODY);
	
	} // doAfterBody()

 
	

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doEndTag()
	 */
	public int doEndTag() throws JspException {

		// build tag
		StringBuffer sb = new StringBuffer("<a href=\"http://www.google.com/reader/link?url=");

		// get request
		HttpServletRequest req = (HttpServletRequest)pageContext.getRequest();

		//
		// set up defaults
		//
		if (sBody==null) { sBody = "Buzz this"; } else if (sBody.length()==0) { sBody = "buzz this"; }

		// the url's default is local, so the attribute stays as it was set
		String url = this.url;
		// A null or empty url means the current request's address. Anything starting with "http",
		// which includes https, is used as given. Anything else is treated as a context-relative
		// path, so with context "/app" the path "/a.jsp" becomes scheme, server, port,
		// "/app/a.jsp".
		if (url==null) {
			url = getThisUrl(req);
		} else if (url.length()==0) {
			url = getThisUrl(req);			
		} else if (url.startsWith("http")) {
		} else {
			url = expandUrl(req, url);
		}
		// The srcURL parameter is the resolved url cut before its query and fragment.
		String src = getSrc ( url );
		
		
		// do encoding
		try { sb.append( URLEncoder.encode(url, "UTF-8") ); } catch (Exception ignore) { }
		// Encoding to UTF-8 cannot fail in practice because Java always supports that charset; a
		// failure would only drop this one parameter.
		try { sb.append( "&srcURL=" + URLEncoder.encode(src, "UTF-8") ); } catch (Exception ignore) { }
		if (title!=null) {
			try { sb.append( "&title=" + URLEncoder.encode(title, "UTF-8") ); } catch (Exception ignore) { }
		}
		sb.append("\"");
		
		
		// rel?
		if (rel!=null) {
			sb.append(" rel=\"");
			sb.append(rel);
			sb.append("\"");			
		}

		// title
		sb.append(" title=\"");
		// The tooltip text is fixed; the title attribute feeds only the link's query.
		sb.append("add to Google Buzz");
		sb.append("\"");
		
		// class?
		if (className!=null) {
			sb.append(" class=\"");
			sb.append(className);
			sb.append("\"");			
		}
		
		// style?
		if (style!=null) {
			sb.append(" style=\"");
			sb.append(style);
			sb.append("\"");			
		}

		// body
		sb.append(">");
		sb.append(sBody);
		sb.append("</a>");
		
		// return data
		JspWriter out = pageContext.getOut();
    	try {
			out.print ( sb.toString() );
    	} catch (IOException ioe) {
            throw new JspException("BuzzLinkTag: could not save data");
        }
    	
    	// reset
    	dropData();

		// EVAL_PAGE lets the rest of the page continue after the tag.
		return(EVAL_PAGE);
	
	} // doEndTag()
	
	
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#release()
	 */
	public void release() {
		// Unlike dropData, this also forgets every attribute.
		dropData();
		url = null;
		title = null;
		className = null;
		style = null;
		rel = null;
	} // release()


	/*
	 * tidy
	 */
	private void dropData() {
		// Cleared after every doEndTag because the container may reuse this handler. sBody gets a
		// default in doEndTag, which would otherwise carry into the next use; the attributes stay,
		// as a reused handler keeps the values the container set.
		sBody = null;
	}


	/*
	 * Utilities
	 */
		
	private String getThisUrl(HttpServletRequest request) {
		String scheme = request.getScheme()+"://";
		String serverName = scheme + request.getServerName();
		int port = request.getServerPort();
		// Only port 80 is left out, whatever the scheme, so an https request on 443 still gets
		// ":443".
		if (80!=port) {
			serverName += ":" + port;
		}
		// the request URI already starts with the context path
		String requestURI = request.getRequestURI();
		String thisUrl = serverName + requestURI;
		String query = request.getQueryString();
		// A null or empty query string adds no "?".
		if (query!=null) {
			if (query.length()>0) {
				thisUrl += "?" + query;
			}
		}
		return thisUrl;		
	}
	
	
	private String expandUrl(HttpServletRequest request, String path) {
		String scheme = request.getScheme()+"://";
		String serverName = scheme + request.getServerName();
		int port = request.getServerPort();
		if (80!=port) {
			serverName += ":" + port;
		}
		String contextPath = request.getContextPath();
		// The path should begin with "/", since it is joined directly after the context path.
		return serverName + contextPath + path;
	}	
	

	
	
	private String getSrc (String url) {
		String src = url;
		int pos = src.indexOf("?");
		// pos>0 leaves a "?" at index 0 in place. "a.jsp?x=1#top" loses "?x=1#top" here, and the
		// later "#" cut then finds nothing.
		if (pos>0) { src = src.substring(0,pos); }
		pos = src.indexOf("#"); 
		if (pos>0) { src = src.substring(0,pos); }
		return src;
	}

	
	/**
	 * Strips spaces, CR and LF from both ends but not tabs. Setting a to 0 marks the first kept
	 * character and ends each loop.
	 */
	private String trim(String in) {
		String out = in;
		while (out.length()>0) {
			char a = out.charAt(0);
			switch (a) {
				case '\r':
				case '\n':
				case ' ':
				out = out.substring(1);
				break;
				default:
				a = 0;
			}
			if (a==0) { break; }
		}
		while (out.length()>0) {
			char a = out.charAt(out.length()-1);
			switch (a) {
				case '\r':
				case '\n':
				case ' ':
				out = out.substring(0,out.length()-1);
				break;
				default:
				a = 0;
			}
			if (a==0) { break; }
		}
		return out;
		
		
	}
	
	
	
} // TAG
