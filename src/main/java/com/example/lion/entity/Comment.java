/*
 * Holds a two-sided review of one order: ratings, plus a text, time, avatar and nickname for both
 * the member and the maintainer. getComment fills it by copying every field from one JSON object.
 * It returns null if any key is missing or an int field is not numeric. String fields keep a JSON
 * null as the text "null" rather than Java null.
 */
package com.example.lion.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 */
public class Comment  extends BaseEntity{

	private String orderId;
	private int serviceAtt;     // 服务态度
	private int serviceEff;  // 服务效率
	private int serviceTec;    // 服务技术
	private int paySpe;   // 报价速度
	/**
	 * Read with getInt like the other ratings. No range is enforced on any rating or status, so
	 * whatever integer the JSON carries is stored.
	 */
	private int serviceCoo; 
	private int maintainerEvaluationStatus; 
	private int memberEvaluationStatus; 
	private String maintainerContent;
	private String memberContent;
	private String maintainerTime;
	private String memberTime;
	
	private String memberLogoImg;
	private String memberNickName;
	private String maintainerLogoImg;
	private String maintainerNickName;
	
	public static Comment getComment(JSONObject json) {
		Comment comment =null;
		try {
			comment =new Comment();
			// Strings are read first and ints last. The order does not change the result, since a
			// failure at any key discards the whole object.
			comment.setOrderId(json.get("orderId")+"");
			comment.setMaintainerContent(json.get("maintainerContent")+"");
			comment.setMemberContent(json.get("memberContent")+"");
			comment.setMaintainerTime(json.get("maintainerTime")+"");
			comment.setMemberTime(json.get("memberTime")+"");
			
			comment.setMemberLogoImg(json.get("memberLogoImg")+"");
			comment.setMemberNickName(json.get("memberNickName")+"");
			comment.setMaintainerLogoImg(json.get("maintainerLogoImg")+"");
			comment.setMaintainerNickName(json.get("maintainerNickName")+"");
			
			// getInt accepts a number or a numeric string such as "4". It throws JSONException for
			// text like "good", for null or for a missing key.
			comment.setServiceAtt(json.getInt("serviceAtt"));
			comment.setServiceEff(json.getInt("serviceEff"));
			comment.setServiceTec(json.getInt("serviceTec"));
			comment.setPaySpe(json.getInt("paySpe"));
			comment.setMaintainerEvaluationStatus(json.getInt("maintainerEvaluationStatus"));
			comment.setMemberEvaluationStatus(json.getInt("memberEvaluationStatus"));
			comment.setServiceCoo(json.getInt("serviceCoo"));      
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return comment;
	}



	/**
	 * Returns the raw int stored by getComment; no value is given a named meaning here.
	 */
	public int getMaintainerEvaluationStatus() {
		return maintainerEvaluationStatus;
	}



	public void setMaintainerEvaluationStatus(int maintainerEvaluationStatus) {
		this.maintainerEvaluationStatus = maintainerEvaluationStatus;
	}



	public int getMemberEvaluationStatus() {
		return memberEvaluationStatus;
	}



	public void setMemberEvaluationStatus(int memberEvaluationStatus) {
		this.memberEvaluationStatus = memberEvaluationStatus;
	}



	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getServiceAtt() {
		return serviceAtt;
	}

	public void setServiceAtt(int serviceAtt) {
		this.serviceAtt = serviceAtt;
	}

	public int getServiceEff() {
		return serviceEff;
	}

	public void setServiceEff(int serviceEff) {
		this.serviceEff = serviceEff;
	}

	public int getServiceTec() {
		return serviceTec;
	}

	public void setServiceTec(int serviceTec) {
		this.serviceTec = serviceTec;
	}

	public int getPaySpe() {
		return paySpe;
	}

	public void setPaySpe(int paySpe) {
		this.paySpe = paySpe;
	}

	public int getServiceCoo() {
		return serviceCoo;
	}

	public void setServiceCoo(int serviceCoo) {
		this.serviceCoo = serviceCoo;
	}

	public String getMaintainerContent() {
		return maintainerContent;
	}

	public void setMaintainerContent(String maintainerContent) {
		this.maintainerContent = maintainerContent;
	}

	public String getMemberContent() {
		return memberContent;
	}

	public void setMemberContent(String memberContent) {
		this.memberContent = memberContent;
	}

	public String getMaintainerTime() {
		return maintainerTime;
	}

	public void setMaintainerTime(String maintainerTime) {
		this.maintainerTime = maintainerTime;
	}

	public String getMemberTime() {
		return memberTime;
	}

	public void setMemberTime(String memberTime) {
		this.memberTime = memberTime;
	}



	/**
	 * Avatar and nickname hold the JSON text unchanged. A JSON null reads as "null", so a check
	 * for a missing image must test that text and not only null.
	 */
	public String getMemberLogoImg() {
		return memberLogoImg;
	}



	public void setMemberLogoImg(String memberLogoImg) {
		this.memberLogoImg = memberLogoImg;
	}



	public String getMemberNickName() {
		return memberNickName;
	}



	public void setMemberNickName(String memberNickName) {
		this.memberNickName = memberNickName;
	}



	public String getMaintainerLogoImg() {
		return maintainerLogoImg;
	}



	public void setMaintainerLogoImg(String maintainerLogoImg) {
		this.maintainerLogoImg = maintainerLogoImg;
	}



	public String getMaintainerNickName() {
		return maintainerNickName;
	}



	public void setMaintainerNickName(String maintainerNickName) {
		this.maintainerNickName = maintainerNickName;
	}
}
