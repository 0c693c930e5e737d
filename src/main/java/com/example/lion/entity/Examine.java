/*
 * Plain data holder for one review result: a remark and an int status, with the meaning of each
 * status noted beside the field.
 */
package com.example.lion.entity;

/**
 * 审核信息
 */
public class Examine {

	private String remark;
	private int reviewStatus; // 0已提交，1审核中，2审核通过，3审核失败

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getReviewStatus() {
		return reviewStatus;
	}

	public void setReviewStatus(int reviewStatus) {
		this.reviewStatus = reviewStatus;
	}
}
