/*
 * Wraps an UpgradeReturnData payload in a JsonStatus response, in the lowercase field data.
 */
package com.telnorel.zhg.reader.models;

public class JsonResultUpgrade extends JsonStatus {

	private UpgradeReturnData data;

	public UpgradeReturnData getData() {
		return data;
	}

	public void setData(UpgradeReturnData data) {
		this.data = data;
	}
}
