/*
 * Holds one machine record, filled by getMachine from a server JSON object with six required
 * string keys. Any missing key makes getMachine return null instead of a partial Machine.
 */
package com.example.lion.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机器实体
 */
public class Machine extends BaseEntity{

	private String machineId;    // 机器ID 
	private String machineCode;  // 机器型号
	private String machineImgs;  // 机器照片
	private String model; // 机器类型
	private String outCode; // 出厂编号
	private String outDate;// 出产日期


	public String getMachineId() {
		return machineId;
	}


	public void setMachineId(String machineId) {
		this.machineId = machineId;
	}


	public String getOutDate() {
		return outDate;
	}


	public void setOutDate(String outDate) {
		this.outDate = outDate;
	}


	public String getOutCode() {
		return outCode;
	}


	public void setOutCode(String outCode) {
		this.outCode = outCode;
	}


	public String getMachineCode() {
		return machineCode;
	}


	public void setMachineCode(String machineCode) {
		this.machineCode = machineCode;
	}


	public String getMachineImgs() {
		return machineImgs;
	}


	public void setMachineImgs(String machineImgs) {
		this.machineImgs = machineImgs;
	}


	public String getModel() {
		return model;
	}


	public void setModel(String model) {
		this.model = model;
	}


	public static Machine getMachine(JSONObject json){

		Machine machine = null;
		try {
			machine = new Machine();
			machine.setMachineId(json.get("machineId") + "");
			machine.setMachineCode(json.get("machineCode") + "");
			// machineImgs is kept as one raw string and is not split into a list. A JSON null
			// becomes the text "null".
			machine.setMachineImgs(json.get("machineImgs") + "");
			machine.setModel(json.get("model") + "");
			machine.setOutCode(json.get("outCode") + "");
			machine.setOutDate(json.get("outDate") + "");

		} catch (JSONException e) {
			// The stack trace is printed and the caller gets null, so every caller must check for
			// null before use.
			e.printStackTrace();
			return null;
		}

		return machine;
}
}
