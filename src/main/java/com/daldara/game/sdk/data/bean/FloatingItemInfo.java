/*
 * Mutable holder for one entry: a name, an icon, a link URL and a flag for whether it has a new
 * message. Every accessor reads or writes its field directly, with no checks.
 */
package com.daldara.game.sdk.data.bean;

public class FloatingItemInfo {

	private String name;
	private String icon;
	private String linkUrl;
	private boolean isHasNewMsg;

	public String getIcon() {
		return icon;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getName() {
		return name;
	}

	public boolean isHasNewMsg() {
		return isHasNewMsg;
	}

	public void setHasNewMsg(boolean isHasNewMsg) {
		this.isHasNewMsg = isHasNewMsg;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

}
