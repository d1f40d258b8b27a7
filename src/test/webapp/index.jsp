<%@ taglib prefix="b" uri="http://cj.com/tags/buzzlink" %>
<b:buzzLink url="http://example.com/a b?x=1#top" title="A & B" rel="nofollow" className="share" style="color:red">Share</b:buzzLink>
<b:buzzLink/>
<b:buzzLink url="/about.jsp">${''}</b:buzzLink>
<b:buzzLink url="http://example.com/b#top"/>
