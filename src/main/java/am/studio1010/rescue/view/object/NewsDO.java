/*
 * Holds one news item for the list and story screens. The time stays as the portal's text until
 * getTime formats it, and no getter returns the raw value.
 */
package am.studio1010.rescue.view.object;

import am.studio1010.rescue.util.DateUtil;

import java.util.Date;

public class NewsDO {
	private String id;
	private String title;
	private String content;
	/**
	 * Unix seconds, as the portal sends them.
	 */
	private String timeTs;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTimeTs(String timeTs) {
		this.timeTs = timeTs;
	}

	/**
	 * The time formatted as NewsActivity shows it.
	 */
	public String getTime() {
		// Seconds times 1000 gives the milliseconds that Date takes, so "1300000000" becomes
		// 1300000000000. A null or non-numeric timeTs throws NumberFormatException.
		return DateUtil.format(new Date(Long.parseLong(timeTs) * 1000));
	}
}
