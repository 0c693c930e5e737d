/*
 * Defines the home-screen entries as shared static IndexMenu objects, plus the order numbers that
 * identify them. getMenus refills one shared list in display order. getMenuStr and setMenu turn
 * the added flags of the optional entries into a comma-separated order string and back. showClose,
 * close and closeShow manage a close flag on each optional entry. All state is static, so every
 * caller sees and changes the same objects.
 */
package com.example.lion.menu;

import com.example.lion.R;

import java.util.ArrayList;
import java.util.List;

public class MenuManage {
	/**
	 * Reused by every getMenus call, so a reference returned earlier is cleared and refilled by
	 * the next call.
	 */
	public static List<IndexMenu>  menus = new ArrayList<IndexMenu>();
	/**
	 * These numbers equal the order argument given to each entry below and are the values written
	 * to the menu string.
	 */
	public static final int order_repairs = 1;
	public static final int order_myOrder = 2;
	public static final int order_message = 3;
	public static final int order_userInfo = 4;
	public static final int order_myMachine = 5;
	public static final int order_faulty = 6;
	public static final int order_collect = 7;
	public static final int order_comment = 8;
	public static final int order_settings = 9;
	public static final int order_address = 10;
	public static final int order_service = 11;
	public static final int order_add = 12;
	/**
	 * Entries built with isdefault true (repairs, myOrder, message, add) are skipped by
	 * getMenuStr; the others are optional.
	 */
	public static IndexMenu repairs = new IndexMenu(R.drawable.repairs_ioc, null, "一键报修", true, 1);
	public static IndexMenu myOrder = new IndexMenu(R.drawable.my_order_ioc, null, "我的订单", true, 2);
	public static IndexMenu message = new IndexMenu(R.drawable.message_ioc, null, "消息公告", true, 3);
	public static IndexMenu userInfo= new IndexMenu(R.drawable.user_info_ioc, null, "个人资料", false, 4);
	public static IndexMenu myMachine = new IndexMenu(R.drawable.my_machine_ioc, null, "我的机器", false, 5);
	public static IndexMenu faulty = new IndexMenu(R.drawable.faulty_ioc, null, "常见故障", false, 6);
	public static IndexMenu collect = new IndexMenu(R.drawable.collect_ioc, null, "收藏", false, 7);
	public static IndexMenu comment = new IndexMenu(R.drawable.comment_ioc, null, "评论", false, 8);
	public static IndexMenu settings= new IndexMenu(R.drawable.settings_ioc, null, "设置", false, 9);
	public static IndexMenu address = new IndexMenu(R.drawable.address_ioc, null, "地址信息", false, 10);
	public static IndexMenu service = new IndexMenu(R.drawable.service_ioc, null, "服务设置", false, 11);
	public static IndexMenu add = new IndexMenu(R.drawable.add_ioc, null, "更多", true, 12);
	
	
	public static List<IndexMenu> getMenus (){
		// removeAll with the list itself empties it before the entries are appended again in
		// display order.
		menus.removeAll(menus);
		menus.add(repairs);
		menus.add(myOrder);
		menus.add(message);
		menus.add(userInfo);
		menus.add(myMachine);
		menus.add(faulty);
		menus.add(collect);
		menus.add(comment);
		menus.add(settings);
		menus.add(address);
		menus.add(add);
		return menus;
	}
	
	// comma-separated orders of the optional menus that have been added
	public static String getMenuStr(){
		String str = "";
		boolean frist = true;
		// Example: with only myMachine and collect added, the loop meets them in list order and
		// returns "5,7"; with none added it returns an empty string.
		List<IndexMenu> menus = MenuManage.getMenus();
		for (int i = 0; i < menus.size(); i++) {
			IndexMenu menu = menus.get(i);
			if(!menu.isIsdefault()){
				if(menu.isAdd()){
					if(frist){
						frist = false;
						str = str + menu.getOrder();
					}else{
						str = str + "," + menu.getOrder();
					}
				}
			}
		}
		System.out.println(str);
		return str;
	}
	
	public static void setMenu(String menu){
		// A null value, an empty string or the literal text "null" leaves every added flag as it
		// was.
		if(menu != null && !"".equals(menu) && !"null".equals(menu)){
			// Flags are cleared first so that the string replaces the previous selection instead
			// of adding to it.
			MenuManage.userInfo.setAdd(false);
			MenuManage.myMachine.setAdd(false);
			MenuManage.faulty.setAdd(false);
			MenuManage.collect.setAdd(false);
			MenuManage.comment.setAdd(false);
			MenuManage.address.setAdd(false);
			MenuManage.settings.setAdd(false);
			
			System.out.println(menu);
			String[] strs = menu.split(",");
			System.out.println(strs);
			for (int i = 0; i < strs.length; i++) {
				String str = strs[i];
				// Each token must be a plain integer with no spaces, or parseInt throws
				// NumberFormatException; numbers that name no optional entry, such as 1 or 12,
				// reach default and change nothing.
				switch (Integer.parseInt(str + "")) {
				case MenuManage.order_userInfo:
					MenuManage.userInfo.setAdd(true);
					break;
				case MenuManage.order_myMachine:
					MenuManage.myMachine.setAdd(true);
					break;
				case MenuManage.order_faulty:
					MenuManage.faulty.setAdd(true);
					break;
				case MenuManage.order_collect:
					MenuManage.collect.setAdd(true);
					break;
				case MenuManage.order_comment:
					MenuManage.comment.setAdd(true);
					break;
				case MenuManage.order_address:
					MenuManage.address.setAdd(true);
					break;
				case MenuManage.order_settings:
					MenuManage.settings.setAdd(true);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Matches on the order value and sets the flag on the shared static entry, so only the seven
	 * optional entries can be marked.
	 */
	public static void showClose(IndexMenu menu) {
		switch (menu.getOrder()) {
		case MenuManage.order_userInfo:
			MenuManage.userInfo.setClose(true);
			break;
		case MenuManage.order_myMachine:
			MenuManage.myMachine.setClose(true);
			break;
		case MenuManage.order_faulty:
			MenuManage.faulty.setClose(true);
			break;
		case MenuManage.order_collect:
			MenuManage.collect.setClose(true);
			break;
		case MenuManage.order_comment:
			MenuManage.comment.setClose(true);
			break;
		case MenuManage.order_address:
			MenuManage.address.setClose(true);
			break;
		case MenuManage.order_settings:
			MenuManage.settings.setClose(true);
			break;
		default:
			break;
		}
	}

	public static void close() {
		MenuManage.userInfo.setClose(false);
		MenuManage.myMachine.setClose(false);
		MenuManage.faulty.setClose(false);
		MenuManage.collect.setClose(false);
		MenuManage.comment.setClose(false);
		MenuManage.address.setClose(false);
		MenuManage.settings.setClose(false);
	}

	/**
	 * Reports whether any optional entry is showing its close mark and, if so, clears all of them;
	 * two calls in a row give true and then false.
	 */
	public static boolean closeShow() {
		if(MenuManage.userInfo.isClose() || MenuManage.myMachine.isClose() || MenuManage.faulty.isClose() || 
				MenuManage.collect.isClose() || MenuManage.comment.isClose() || MenuManage.address.isClose() || 
				MenuManage.settings.isClose()){
			MenuManage.close();
			return true;
		}else{
			return false;
		}
	}
}
