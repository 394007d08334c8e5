/*
 * A serializable record pairing a link string with a long creation time and a secure flag; the
 * link is null and createtime is 0 until set.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * @param link：发现页列表项的URL
 * @param createtime：创建时间
 * @param secure：是否登陆可见
 */

public class Finder implements Serializable {

	private String link;
	private long createtime;
	/**
	 * Defaults to false; the getter is isSecure, so the bean property is named secure.
	 */
	private boolean secure;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}
}
