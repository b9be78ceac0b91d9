package br.com.lanvato.booster.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import br.com.lanvato.booster.loader.InstalledAppsLoader;

/**
 * Tells the loader its content changed when a package is added, removed or changed. Registers
 * itself on the loader's context; the loader unregisters it in onReset.
 */
public class PackageChangeReceiver extends BroadcastReceiver {
    private final InstalledAppsLoader loader;

    public PackageChangeReceiver(InstalledAppsLoader loader) {
        this.loader = loader;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        loader.getContext().registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        loader.onContentChanged();
    }
}
