/*
 * Plain data holder for one payment option: an int id, a boolean cleck, an int ioc, a name and
 * remarks text, each with a getter and a setter.
 */
package com.example.lion.entity;

/**
 * 支付方式
 */
public class PayType {

	private int id;
	private boolean cleck;
	private int ioc;
	private String name;
	private String remarks;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isCleck() {
		return cleck;
	}

	public void setCleck(boolean cleck) {
		this.cleck = cleck;
	}

	public int getIoc() {
		return ioc;
	}

	public void setIoc(int ioc) {
		this.ioc = ioc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
