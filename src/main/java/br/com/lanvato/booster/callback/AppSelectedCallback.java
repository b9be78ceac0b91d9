/*
 * Single-method listener that receives one AppInfo through onAppSelected.
 */
package br.com.lanvato.booster.callback;

import br.com.lanvato.booster.model.AppInfo;

public interface AppSelectedCallback {
    void onAppSelected(AppInfo appInfo);
}
