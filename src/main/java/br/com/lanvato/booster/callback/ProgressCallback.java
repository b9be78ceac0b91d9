/*
 * Single-method listener that receives one int value through onProgress.
 */
package br.com.lanvato.booster.callback;

public interface ProgressCallback {
    void onProgress(int i);
}
