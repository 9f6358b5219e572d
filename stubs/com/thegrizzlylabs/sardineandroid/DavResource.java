// Stand-in for sardine-android (not served by any registry here): one entry of a PROPFIND listing, only what this app uses.
package com.thegrizzlylabs.sardineandroid;

/** A resource on a WebDAV server, known by its decoded href path (e.g. "/dav/ColorNote/Picture/图 1.png"). */
public class DavResource {
    private final String path;

    public DavResource(String path) {
        this.path = path;
    }

    /** The decoded path; collections end with "/", so the text after the last "/" is the file name. */
    @Override
    public String toString() {
        return path;
    }
}
