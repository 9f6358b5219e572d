// Stand-in for sardine-android (not served by any registry here): the WebDAV client interface, only the members this app calls.
package com.thegrizzlylabs.sardineandroid;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * URLs are passed unencoded (file names may hold spaces or Chinese characters); the implementation
 * percent-encodes them. Any HTTP status outside 2xx (other than 404 for {@link #exists}) throws IOException.
 */
public interface Sardine {
    /** Basic authentication sent with every request. */
    void setCredentials(String username, String password);

    /** PROPFIND Depth 0: true on 2xx/207, false on 404. */
    boolean exists(String url) throws IOException;

    /** MKCOL. */
    void createDirectory(String url) throws IOException;

    /** PUT of the file's bytes with the given Content-Type. */
    void put(String url, File localFile, String contentType) throws IOException;

    /** GET; the caller reads and closes the returned stream. */
    InputStream get(String url) throws IOException;

    /** DELETE. */
    void delete(String url) throws IOException;

    /** PROPFIND Depth 1: the collection itself first, then its members. */
    List<DavResource> list(String url) throws IOException;
}
