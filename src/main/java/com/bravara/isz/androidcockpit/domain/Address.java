/*
 * Serializable holder for two contact strings, an email and a mobiltelefon value, with plain
 * getters and setters that do no checking.
 */
package com.bravara.isz.androidcockpit.domain;

import java.io.Serializable;

public class Address implements Serializable {
	private static final long serialVersionUID = -1957388447198693193L;

	private String email;
	private String mobiltelefon;
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobiltelefon() {
		return mobiltelefon;
	}
	public void setMobiltelefon(String mobiltelefon) {
		this.mobiltelefon = mobiltelefon;
	}	
}
