/*
 * Describes a maintainer profile parsed by getMaintainer from a server JSON object, with an
 * optional nested record held in the static MaintainerAu class. getMaintainer treats every
 * top-level key as required. It builds a MaintainerAu only when that value is neither JSON null
 * nor empty, so getMaintainerAu can return null. Several getters reshape data on read: getDistance
 * goes through Tool.conversionUnit, getPossTelphone masks the number, and getType turns the type
 * code into a label while getTypeInt keeps the code.
 */
package com.example.lion.entity;

import com.yz.tool.Tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维修工
 */
	public class Maintainer extends BaseEntity {

	private String userId;
	private String nickName;
	private String logoImg;
	private int level;
	private String address;
	private String serviceArea;
	private String lat;
	private String lon;
	private String distance;
	private String telphone;
	private String position;
	private int credibility;
	private int integral;
	private int isManager;
	private int isAu;    
	private MaintainerAu   maintainerAu;
	private int type; // 0个人，1兼职，2店铺
	
	
		
    public String getDistance() {
		// Each call passes the stored raw text through Tool.conversionUnit. setDistance and
		// getMaintainer store it unconverted.
		return Tool.conversionUnit(distance) ;
	}


	public void setDistance(String distance) {
		this.distance = distance;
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



	public String getTelphone() {
		return telphone;
	}
	
	// 隐藏中间位的手机号
	public String getPossTelphone() {
		String tel ="";
		// Only numbers of exactly 11 characters are masked: "12345678901" gives "123****8901".
		// Any other length returns "", and a null telphone throws.
		if(telphone.length()==11){
			tel = telphone.substring(0, 3)+"****"+telphone.substring(telphone.length()-4);
		}
		return tel;
	}


	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public int getIntegral() {
		return integral;
	}


	public void setIntegral(int integral) {
		this.integral = integral;
	}


	public String getUserId() {
		return userId;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}


	public String getNickName() {
		return nickName;
	}


	public void setNickName(String nickName) {
		this.nickName = nickName;
	}


	public String getLogoImg() {
		return logoImg;
	}


	public void setLogoImg(String logoImg) {
		this.logoImg = logoImg;
	}


	public int getLevel() {
		return level;
	}


	public void setLevel(int level) {
		this.level = level;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public String getServiceArea() {
		return serviceArea;
	}


	public void setServiceArea(String serviceArea) {
		this.serviceArea = serviceArea;
	}


	public String getPosition() {
		return position;
	}


	public void setPosition(String position) {
		this.position = position;
	}


	public int getCredibility() {
		return credibility;
	}


	public void setCredibility(int credibility) {
		this.credibility = credibility;
	}

	
	public int getIsManager() {
		return isManager;
	}


	public void setIsManager(int isManager) {
		this.isManager = isManager;
	}


	public int getIsAu() {
		return isAu;
	}


	public void setIsAu(int isAu) {
		this.isAu = isAu;
	}
	
	public String getType() {
		String str ="个人"	;
		// Code 0 maps to 个人, 1 to 兼职 and 2 to 店铺. Any other code keeps the initial 个人, so use
		// getTypeInt to tell codes apart.
		switch (type) {
		case 0:
			str ="个人";	
			break;
		case 1:
			str ="兼职";	
			break;
		case 2:
			str ="店铺";	
			break;
		}
		return str ;
	}
	
	public int getTypeInt() {
		return type ;
	}


	public void setType(int type) {
		this.type = type;
	}


	public MaintainerAu getMaintainerAu() {
		return maintainerAu;
	}


	public void setMaintainerAu(MaintainerAu maintainerAu) {
		this.maintainerAu = maintainerAu;
	}


	public static Maintainer getMaintainer(JSONObject json) {
		Maintainer maintainer =null;
		try {
			maintainer =new Maintainer();
			maintainer.setUserId(json.get("userId")+"");
			maintainer.setNickName(json.get("nickName")+"");
			maintainer.setLogoImg(json.get("logoImg")+"");
			// level, credibility, integral, isManager, isAu and type are read with getInt, so a
			// non-numeric value for any of them makes the method return null.
			maintainer.setLevel(json.getInt("level"));
			maintainer.setAddress(json.get("address")+"");
			maintainer.setServiceArea(json.get("serviceArea")+"");
			maintainer.setLat(json.get("lat")+"");
			maintainer.setLon(json.get("lon")+"");
			maintainer.setDistance(json.get("distance")+"");
			// A JSON null is stored as "null"; getPossTelphone then returns "" because that text
			// has 4 characters, not 11.
			maintainer.setTelphone(json.get("telphone")+"");
			maintainer.setPosition(json.get("position")+"");
			maintainer.setCredibility(json.getInt("credibility"));
			maintainer.setIntegral(json.getInt("integral"));
			maintainer.setIsManager(json.getInt("isManager"));
			maintainer.setIsAu(json.getInt("isAu")); 
			maintainer.setType(json.getInt("type")); 
			// Read as text so that both a JSON null, which becomes "null", and an empty string can
			// be tested before parsing. Either one leaves maintainerAu null.
			String maintainerAu_str=json.get("maintainerAu")+"";
			if(!("null").equals(maintainerAu_str)&&!("").equals(maintainerAu_str)){
			    // Re-parsed from its string form, which works whether the server sent an object or
			    // a JSON-encoded string. Any other text throws JSONException, and the whole
			    // Maintainer is discarded, not just this part.
			    JSONObject maintainerAu = new JSONObject(maintainerAu_str);
				MaintainerAu maintainerA = new MaintainerAu();
				
				// workTime and auStatus must be numeric, and every key read here is required.
				// businessImg is never read, so it stays null after parsing.
				maintainerA.setWorkTime(maintainerAu.getInt("workTime"));
				maintainerA.setWorkExperience(maintainerAu.get("workExperience")+"");
				maintainerA.setIdentityName(maintainerAu.get("identityName")+"");
				maintainerA.setIdentityCode(maintainerAu.get("identityCode")+"");
				maintainerA.setFrontImg(maintainerAu.get("frontImg")+"");
				maintainerA.setBehindImg(maintainerAu.get("behindImg")+"");
				maintainerA.setAuStatus(maintainerAu.getInt("auStatus"));  
				maintainerA.setAuTime(maintainerAu.get("auTime")+"");
				maintainerA.setRemark(maintainerAu.get("remark")+"");
				
				// Attached only after all nested keys have parsed, so this method never leaves a
				// half-filled MaintainerAu on a Maintainer.
				maintainer.setMaintainerAu(maintainerA);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return maintainer;
	}


	/**
	 * Static nested class, so it can be created without a Maintainer. getMaintainer fills it
	 * through setters and attaches it, and nothing links it back to its owner.
	 */
	public static class MaintainerAu {
		private int workTime;    // 从业时间
		private String workExperience; // 工作经历
		private String identityName; // 开户名称 
		private String identityCode; // 账户号码 
		private String frontImg; // 身份证明一面 
		private String behindImg; // 身份证明二面 
		private String businessImg; // 营业执照
		/**
		 * Stored as given by getInt; no value is checked or named here.
		 */
		private int auStatus;  // 认证状态
		private String auTime;     
		private String remark;
		public int getWorkTime() {
			return workTime;
		}
		public void setWorkTime(int workTime) {
			this.workTime = workTime;
		}
		public String getWorkExperience() {
			return workExperience;
		}
		public void setWorkExperience(String workExperience) {
			this.workExperience = workExperience;
		}
		public String getIdentityName() {
			return identityName;
		}
		public void setIdentityName(String identityName) {
			this.identityName = identityName;
		}
		public String getIdentityCode() {
			return identityCode;
		}
		public void setIdentityCode(String identityCode) {
			this.identityCode = identityCode;
		}
		public String getFrontImg() {
			return frontImg;
		}
		public void setFrontImg(String frontImg) {
			this.frontImg = frontImg;
		}
		public String getBehindImg() {
			return behindImg;
		}
		public void setBehindImg(String behindImg) {
			this.behindImg = behindImg;
		}
		
		public String getBusinessImg() {
			return businessImg;
		}
		public void setBusinessImg(String businessImg) {
			this.businessImg = businessImg;
		}
		public int getAuStatus() {
			return auStatus;
		}
		public void setAuStatus(int auStatus) {
			this.auStatus = auStatus;
		}
		public String getAuTime() {
			return auTime;
		}
		public void setAuTime(String auTime) {
			this.auTime = auTime;
		}
		
		public String getRemark() {
			return remark;
		}
		public void setRemark(String remark) {
			this.remark = remark;
		}

	}
}
