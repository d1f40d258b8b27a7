<%@ taglib prefix="b" uri="http://cj.com/tags/buzzlink" %>
<b:buzzLink url="http://example.com/a b?x=1#top" title="A & B" rel="nofollow" className="share" style="color:red">Share</b:buzzLink>
<b:buzzLink/>
<b:buzzLink url="/about.jsp">${''}</b:buzzLink>
<b:buzzLink url="http://example.com/b#top"/>
<%-- One handler, given its attributes once, serves every request, as a container that reuses handlers may. --%>
<% com.cj.link.BuzzLinkTag reused = (com.cj.link.BuzzLinkTag) application.getAttribute("reused");
if (reused == null) { reused = new com.cj.link.BuzzLinkTag(); reused.setUrl(""); reused.setTitle("T"); reused.setRel("me"); reused.setClassName("c"); reused.setStyle("s"); application.setAttribute("reused", reused); }
reused.setPageContext(pageContext); reused.doStartTag(); reused.doEndTag(); %>
