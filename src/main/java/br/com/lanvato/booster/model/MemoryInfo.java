/*
 * Plain holder for one snapshot of memory figures and of the last boost, cache-clean and
 * memory-clean values, all kept as ready-to-display strings. Only usedMemoryPercentage is numeric.
 * No method computes or checks anything, so whatever sets these values decides their format and
 * range.
 */
package br.com.lanvato.booster.model;

public class MemoryInfo {
    private String freeMemory;
    private String lastBoost;
    private String lastCacheCleaned;
    private String lastMemoryCleaned;
    private String totalMemory;
    private String usedMemory;
    /**
     * The only numeric field; setUsedMemoryPercentage stores any int, so values outside 0 to 100
     * are kept as given.
     */
    private int usedMemoryPercentage;

    public String getFreeMemory() {
        return this.freeMemory;
    }

    public String getLastBoost() {
        return this.lastBoost;
    }

    public String getLastCacheCleaned() {
        return this.lastCacheCleaned;
    }

    public String getLastMemoryCleaned() {
        return this.lastMemoryCleaned;
    }

    public String getTotalMemory() {
        return this.totalMemory;
    }

    public String getUsedMemory() {
        return this.usedMemory;
    }

    public int getUsedMemoryPercentage() {
        return this.usedMemoryPercentage;
    }

    public void setFreeMemory(String freeMemory) {
        this.freeMemory = freeMemory;
    }

    public void setLastBoost(String lastBoost) {
        this.lastBoost = lastBoost;
    }

    public void setLastCacheCleaned(String lastCacheCleaned) {
        this.lastCacheCleaned = lastCacheCleaned;
    }

    public void setLastMemoryCleaned(String lastMemoryCleaned) {
        this.lastMemoryCleaned = lastMemoryCleaned;
    }

    public void setTotalMemory(String totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setUsedMemory(String usedMemory) {
        this.usedMemory = usedMemory;
    }

    public void setUsedMemoryPercentage(int usedMemoryPercentage) {
        this.usedMemoryPercentage = usedMemoryPercentage;
    }
}
