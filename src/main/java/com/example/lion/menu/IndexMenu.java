/*
 * Mutable state for one home-screen menu entry: an icon resource, a count text, a label and three
 * flags. The five-argument constructor also sets isdefault and order, which MenuManage uses to
 * tell fixed entries from optional ones and to map stored order numbers back to entries. The
 * three-argument constructor leaves order at 0 and isdefault false.
 */
package com.example.lion.menu;

public class IndexMenu {
	private int ioc;
	private String count;
	private String name;
	/**
	 * True when the user has chosen this optional entry; MenuManage.setMenu sets it and getMenuStr
	 * reads it.
	 */
	private boolean isAdd = false;
	/**
	 * Set by MenuManage.showClose and cleared by MenuManage.close.
	 */
	private boolean close = false;
	private boolean isdefault;
	private int order;
	
	public IndexMenu(int ioc, String count, String name) {
		this.ioc = ioc;
		this.count = count;
		this.name = name;
	}
	
	public IndexMenu(int ioc, String count, String name, boolean isdefault, int order) {
		this.ioc = ioc;
		this.count = count;
		this.name = name;
		this.isdefault = isdefault;
		this.order = order;
	}

	public boolean isClose() {
		return close;
	}

	public void setClose(boolean close) {
		this.close = close;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public boolean isIsdefault() {
		return isdefault;
	}

	public void setIsdefault(boolean isdefault) {
		this.isdefault = isdefault;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	public int getIoc() {
		return ioc;
	}
	public void setIoc(int ioc) {
		this.ioc = ioc;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
}
