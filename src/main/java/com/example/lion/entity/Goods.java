/*
 * Represents one goods item parsed from a server JSON object by getGoods. getGoods returns null
 * when a key is missing, an int field is not numeric or the price does not parse. Images arrive as
 * one semicolon-separated string and are split into a list that the instance owns and only appends
 * to. Some getters convert on read: getAddTime formats through Tool.getTime, and getUserTypeStr
 * maps the type code to a label.
 */
package com.example.lion.entity;

import com.yz.tool.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品
 */
public class Goods {

		
	private String productId; //Id
	private String userId; //userId
	private String name; //商品名
	private String info; //商品描述
	/**
	 * Starts empty and is never replaced. setImages and addImage only append, so the list grows
	 * with each call.
	 */
	private List<String> images = new ArrayList<String>(); //商品图片
	private float price; //商品价格
	private String contactTelphone; //联系电话
	private String contactName; //联系人
	private String address; //地址
	private String lat; //纬度
	private String lon; //经度
	private int userType; //会员类型
	private String addTime; //添加时间
	private int closeFlag; //下架标志
	private String model; //商品型号，品牌
	private String outCode; //出厂编号
	private String outDate; //出厂日期
	

	//从JSON解析商品
	public static Goods getGoods(JSONObject json) {
		Goods goods =null;
		try {
			goods =new Goods();
			goods.setUserId(json.get("userId") + "");
			goods.setProductId(json.get("productId") + "");
			goods.setName(json.get("name") + "");
			goods.setInfo(json.get("info")+"");
			goods.setAddTime(json.get("addTime")+"");
			// Price is read through its string form, so both numbers and numeric strings like
			// "12.5" parse; a null or empty price returns null like a missing key.
			goods.setPrice( Float.parseFloat(json.get("price") + ""));
			goods.setContactTelphone(json.get("contactTelphone")+"");
			goods.setContactName(json.get("contactName")+"");
			goods.setAddress(json.get("address")+"");
			// Split on ';': "a.jpg;b.jpg" yields two entries, and a JSON null yields the single
			// entry "null".
			goods.setImages(json.get("images")+"");
			goods.setLat(json.get("lat")+"");
			goods.setLon(json.get("lon")+"");
			goods.setModel(json.get("model")+"");
			goods.setOutCode(json.get("outCode")+"");
			goods.setOutDate(json.get("outDate")+"");
			// closeFlag and userType must be integers or numeric strings; otherwise getInt throws
			// and the whole item is discarded.
			goods.setCloseFlag(json.getInt("closeFlag"));
			goods.setUserType(json.getInt("userType"));
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		return goods;
	}

	public String getAddTime() {
		// The stored value is the raw text from setAddTime; each read passes it through
		// Tool.getTime.
		return Tool.getTime(addTime);
	}


	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}


	public String getProductId() {
		return productId;
	}


	public void setProductId(String productId) {
		this.productId = productId;
	}


	public String getUserId() {
		return userId;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getInfo() {
		return info;
	}


	public void setInfo(String info) {
		this.info = info;
	}


	public List<String> getImages() {
		return images;
	}

	public String getImage() {
		// get(0) throws IndexOutOfBoundsException when the list is empty, so at least one image
		// must have been added first.
		return  images!=null?images.get(0):null;
	}


	public void addImage(String image) {
		this.images.add(image);
	}
	public void setImages(String image) {
		// Appends rather than replaces. split drops trailing empty pieces, so "a.jpg;" adds one
		// entry, while "" adds one empty string.
		String[] array = image.split(";");
		for(int i=0;i<array.length;i++)
		this.images.add(array[i]);
	}

	public float getPrice() {
		return price;
	}


	public void setPrice(float price) {
		this.price = price;
	}


	public String getContactTelphone() {
		return contactTelphone;
	}


	public void setContactTelphone(String contactTelphone) {
		this.contactTelphone = contactTelphone;
	}


	public String getContactName() {
		return contactName;
	}


	public void setContactName(String contactName) {
		this.contactName = contactName;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public String getLat() {
		return lat;
	}


	public void setLat(String lat) {
		this.lat = lat;
	}


	public String getLon() {
		return lon;
	}


	public void setLon(String lon) {
		this.lon = lon;
	}




	public int getUserType() {
		return userType;
	}

	public String getUserTypeStr() {
		String type = "个人";
		// Code 0 maps to 个人 and 1 to 商家; any other value keeps the initial 个人.
		switch (userType) {
		case 0:
			type = "个人";
			break;
		case 1:
			type = "商家";
			break;
		}
		return type;
	}


	public void setUserType(int userType) {
		this.userType = userType;
	}


	public String getModel() {
		return model;
	}


	public void setModel(String model) {
		this.model = model;
	}


	public int getCloseFlag() {
		return closeFlag;
	}


	public void setCloseFlag(int closeFlag) {
		this.closeFlag = closeFlag;
	}


	public String getOutCode() {
		return outCode;
	}


	public void setOutCode(String outCode) {
		this.outCode = outCode;
	}


	public String getOutDate() {
		return outDate;
	}


	public void setOutDate(String outDate) {
		this.outDate = outDate;
	}



	
}
