/*
 * What the app's site offers as the newest version: its name and code, the lowest version code
 * that may still be used, the release notes, the download size and address.
 */
package app.scan;

public final class UpdateInfo {
    public String version;
    public int versionCode;
    public int requiredVersion;
    public String releaseNotes;
    public long size;
    public String downloadUrl;

    /** 108 is this app's own version code (1.3.0). */
    public final boolean isRequired() {
        return requiredVersion > 108;
    }
}
