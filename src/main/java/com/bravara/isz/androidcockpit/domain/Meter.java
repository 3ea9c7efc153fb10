package com.bravara.isz.androidcockpit.domain;

/**
 * A meter of a product, as listed by the backend.
 */
public class Meter {

	private String meterId;
	private String meterType;

	public void setMeterId(String meterId) {
		this.meterId = meterId;
	}
	public void setMeterType(String meterType) {
		this.meterType = meterType;
	}
}
