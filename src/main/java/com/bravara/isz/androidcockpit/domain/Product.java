package com.bravara.isz.androidcockpit.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One product (contract) of the customer as the backend lists it at login; the app works with
 * the one of type "ISZ".
 */
public class Product {

	private String vertragNr;
	private String productType;
	private Address address;
	private List<Meter> meters = new ArrayList<Meter>();

	public String getVertragNr() {
		return vertragNr;
	}
	public void setVertragNr(String vertragNr) {
		this.vertragNr = vertragNr;
	}
	public String getProductType() {
		return productType;
	}
	public void setProductType(String productType) {
		this.productType = productType;
	}
	public void setAddress(Address address) {
		this.address = address;
	}
	public List<Meter> getMeters() {
		return meters;
	}

	@Override
	public String toString() {
		return vertragNr;
	}
}
