package br.com.lanvato.booster.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import br.com.lanvato.booster.loader.InstalledAppsLoader;

/**
 * Tells the loader its content changed when apps on external storage come or go, or the locale
 * changes (app labels). Registers itself on the loader's context; the loader unregisters it in
 * onReset.
 */
public class ContentChangeReceiver extends BroadcastReceiver {
    private final InstalledAppsLoader loader;

    public ContentChangeReceiver(InstalledAppsLoader loader) {
        this.loader = loader;
        IntentFilter filter = new IntentFilter(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        loader.getContext().registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        loader.onContentChanged();
    }
}
