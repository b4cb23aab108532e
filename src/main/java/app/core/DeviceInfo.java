package app.core;

import java.util.List;

/**
 * One snapshot of this phone for the Phone info tab (PhoneInfoPage.readDeviceInfo). Boxed fields
 * are null when the phone doesn't report them. Field names are those of the copied text
 * (ActionTask 11); the getters carry the names the page uses.
 */
public final class DeviceInfo {
    /** The device name from settings, else brand and model. */
    public final String header;
    public final int apiLevel;
    public final String securityPatch;
    /** A vendor skin and its version, e.g. "MyOS 2.5"; null when Build.DISPLAY names none. */
    public final String edition;
    public final String kernel;
    public final String cpuVendor;
    public final String cpuModel;
    public final int cores;
    /** Core clusters as Pair(core count, max kHz), fastest first. */
    public final List cpuFeatures;
    public final String abi;
    public final String gpuRenderer;
    public final String glVersion;
    public final boolean vulkan;
    public final int ramGb;
    public final long storageBytes;
    public final long storageFree;
    /** Short and long side of the panel in physical pixels. */
    public final int width;
    public final int height;
    public final Double screenInches;
    public final Integer ppi;
    public final int refreshRate;
    /** Named HDR formats of the display. */
    public final List displayFlags;
    public final Integer peakNits;
    /** Design capacity, and what the battery holds now (full charge), both from the shell; null without it. */
    public final Integer batteryMah;
    public final Integer batteryHolds;
    public final Integer batteryCycles;
    /** Capacity estimated from the charge counter and level, when the shell gives no design value. */
    public final Integer batteryAlt;
    public final String technology;
    /** True when the shell answered; the battery health rows need it. */
    public final boolean shellReady;
    public final DeviceCapability widevine;

    public DeviceInfo(String deviceName,
            int sdkInt,
            String securityPatch,
            String osVersion,
            String kernel,
            String socVendor,
            String socModel,
            int cores,
            List clusters,
            String abi,
            String gpuName,
            String glesVersion,
            boolean hasVulkan,
            int ramGb,
            long storageTotal,
            long storageFree,
            int shortPx,
            int longPx,
            Double screenInches,
            Integer ppi,
            int refreshHz,
            List hdrTypes,
            Integer peakNits,
            Integer designMah,
            Integer chargeFullMah,
            Integer cycleCount,
            Integer batteryMahNow,
            String technology,
            boolean shellReady,
            DeviceCapability widevine) {
        this.header = deviceName;
        this.apiLevel = sdkInt;
        this.securityPatch = securityPatch;
        this.edition = osVersion;
        this.kernel = kernel;
        this.cpuVendor = socVendor;
        this.cpuModel = socModel;
        this.cores = cores;
        this.cpuFeatures = clusters;
        this.abi = abi;
        this.gpuRenderer = gpuName;
        this.glVersion = glesVersion;
        this.vulkan = hasVulkan;
        this.ramGb = ramGb;
        this.storageBytes = storageTotal;
        this.storageFree = storageFree;
        this.width = shortPx;
        this.height = longPx;
        this.screenInches = screenInches;
        this.ppi = ppi;
        this.refreshRate = refreshHz;
        this.displayFlags = hdrTypes;
        this.peakNits = peakNits;
        this.batteryMah = designMah;
        this.batteryHolds = chargeFullMah;
        this.batteryCycles = cycleCount;
        this.batteryAlt = batteryMahNow;
        this.technology = technology;
        this.shellReady = shellReady;
        this.widevine = widevine;
    }

    public final String getDeviceName() {
        return header;
    }

    public final int getSdkInt() {
        return apiLevel;
    }

    public final String getSecurityPatch() {
        return securityPatch;
    }

    public final String getOsVersion() {
        return edition;
    }

    public final String getKernel() {
        return kernel;
    }

    public final String getSocVendor() {
        return cpuVendor;
    }

    public final String getSocModel() {
        return cpuModel;
    }

    public final int getCores() {
        return cores;
    }

    public final List getClusters() {
        return cpuFeatures;
    }

    public final String getAbi() {
        return abi;
    }

    public final String getGpuName() {
        return gpuRenderer;
    }

    public final String getGlesVersion() {
        return glVersion;
    }

    public final boolean getHasVulkan() {
        return vulkan;
    }

    public final int getRamGb() {
        return ramGb;
    }

    public final long getStorageTotal() {
        return storageBytes;
    }

    public final long getStorageFree() {
        return storageFree;
    }

    public final int getShortPx() {
        return width;
    }

    public final int getLongPx() {
        return height;
    }

    public final Double getScreenInches() {
        return screenInches;
    }

    public final Integer getPpi() {
        return ppi;
    }

    public final int getRefreshHz() {
        return refreshRate;
    }

    public final List getHdrTypes() {
        return displayFlags;
    }

    public final Integer getPeakNits() {
        return peakNits;
    }

    public final Integer getDesignMah() {
        return batteryMah;
    }

    public final Integer getChargeFullMah() {
        return batteryHolds;
    }

    public final Integer getCycleCount() {
        return batteryCycles;
    }

    public final Integer getBatteryMahNow() {
        return batteryAlt;
    }

    public final String getBatteryTech() {
        return technology;
    }

    public final boolean getBatteryReady() {
        return shellReady;
    }

    public final DeviceCapability getWidevine() {
        return widevine;
    }
}
