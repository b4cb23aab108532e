package app.core;

/**
 * One open-source credit on the licences screen: the component, what the app uses it for, its
 * copyright line, its licence and where its source lives.
 */
public final class LicenseInfo {
    public final String name;
    public final String description;
    public final String copyright;
    public final String license;
    public final String url;

    public LicenseInfo(String name, String description, String copyright, String license, String url) {
        this.name = name;
        this.description = description;
        this.copyright = copyright;
        this.license = license;
        this.url = url;
    }
}
