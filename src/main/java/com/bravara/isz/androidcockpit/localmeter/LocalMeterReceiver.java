/*
 * Single-method callback that is handed a ZaehlerAdapterInterface instance.
 */
package com.bravara.isz.androidcockpit.localmeter;

public interface LocalMeterReceiver {

    public void onMeterDiscovered(ZaehlerAdapterInterface zaehler);

}
