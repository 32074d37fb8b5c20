package com.quanelio.dto;

/**
 * One comment on a CV. The name joins author and category, e.g. "A(B)", and color is the
 * server's candidateAction value.
 */
public class CommentDto {
	private String name;
	private String comments;
	private String time;
	private int color;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
