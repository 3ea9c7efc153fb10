package com.bravara.isz.androidcockpit.core;

/**
 * BaseActivity implements this by starting one dedicated activity per method.
 */
public interface InformationProvider {

	/**
	 * Zum Aufrufen der <code>DatenschutzActivity</code>
	 */
	public void showDatenschutz();


	/**
	 * Zum Aufrufen der <code>AGBActivity</code>
	 */
	public void showNutzungsbedingungen();


	/**
	 * Zum Aufrufen der <code>ImpressumActivity</code>
	 */
	public void showImpressum();

}
