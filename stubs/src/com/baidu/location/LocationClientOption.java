// Stand-in for the Baidu location SDK's LocationClientOption: takes the app's settings; only the address flag changes the stand-in's fix (one fix, bd09ll).
package com.baidu.location;

public class LocationClientOption {
	boolean isNeedAddress;

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setPriority(int priority) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
