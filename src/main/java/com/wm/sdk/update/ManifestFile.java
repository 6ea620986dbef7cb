/*
 * Describes one downloadable entry of an update manifest: its relative name, size, hash and
 * version. Equality and hashCode use only name and hash, so two entries that differ only in size
 * or version count as the same file.
 */
package com.wm.sdk.update;

public class ManifestFile {

    //文件名称
    public String name;
    //文件大小
    public final int size;
    //文件hash
    public final String hash;
    //文件version
    public final int version;

    public ManifestFile(String name, int size, String hash, int version) {
        this.name = name;
        this.size = size;
        this.hash = hash;
        this.version = version;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // Any other type falls back to Object identity, which is false for a distinct object.
        if (!(obj instanceof ManifestFile)) return super.equals(obj);
        ManifestFile other = (ManifestFile) obj;
        return (other.name.equals(this.name)
                && other.hash.equals(this.hash));
    }

    // Override since we overwrite .equals(): built from the same name and hash
    @Override
    public int hashCode() {
        return 31 * name.hashCode() + hash.hashCode();
    }
}
