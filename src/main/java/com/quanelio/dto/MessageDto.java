/*
 * Holder for one inbox message, filled through setters with no checks. The text fields stay null
 * until set. The three flags read, isStar and isAlert start false, so a message counts as unread,
 * unstarred and not an alert until its setter says otherwise.
 */
package com.quanelio.dto;

/**
 * One message of the inbox.
 */
public class MessageDto {
	private String content;
	private String subject;
	private String date;
	private String msgId;
	private boolean read;
	private boolean isStar;
	private String from;
	private String title;
	private String email;
	private boolean isAlert;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/**
	 * Returns false until setRead(true) is called.
	 */
	public boolean getRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean getIsStar() {
		return isStar;
	}

	public void setIsStar(boolean isStar) {
		this.isStar = isStar;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean getIsAlert() {
		return isAlert;
	}

	public void setIsAlert(boolean isAlert) {
		this.isAlert = isAlert;
	}
}
