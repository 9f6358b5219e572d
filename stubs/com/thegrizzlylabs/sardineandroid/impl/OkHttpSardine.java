// Stand-in for sardine-android (not served by any registry here): a minimal WebDAV client on OkHttp, only the members this app calls.
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpSardine implements Sardine {
    /**
     * Every instance shares one OkHttpClient with default settings. This stub has only a
     * no-argument constructor, while the library also has one that takes the caller's own
     * OkHttpClient.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType XML = MediaType.parse("application/xml; charset=utf-8");
    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:resourcetype/></D:prop></D:propfind>";

    private String authorization;

    public OkHttpSardine() {
    }

    @Override
    public void setCredentials(String username, String password) {
        // This stub builds the Basic header here and sends it with every request up front. The
        // library's two-argument setCredentials instead answers the server's authentication
        // challenge, so credentials go out only after a 401.
        authorization = username == null ? null
                : Credentials.basic(username, password == null ? "" : password, StandardCharsets.UTF_8);
    }

    @Override
    public boolean exists(String url) throws IOException {
        try (Response response = call(propfind(url, "0"))) {
            if (response.code() == 404) return false;
            check(response, url);
            return true;
        }
    }

    @Override
    public void createDirectory(String url) throws IOException {
        try (Response response = call(request(url).method("MKCOL", null))) {
            check(response, url);
        }
    }

    @Override
    public void put(String url, File localFile, String contentType) throws IOException {
        if (!localFile.isFile()) throw new IOException("No such file: " + localFile);
        MediaType type = contentType == null ? null : MediaType.parse(contentType);
        try (Response response = call(request(url).put(RequestBody.create(type, localFile)))) {
            check(response, url);
        }
    }

    @Override
    public InputStream get(String url) throws IOException {
        Response response = call(request(url).get());
        try {
            check(response, url);
        } catch (IOException e) {
            response.close();
            throw e;
        }
        return response.body().byteStream(); // closing it releases the connection
    }

    @Override
    public void delete(String url) throws IOException {
        try (Response response = call(request(url).delete())) {
            check(response, url);
        }
    }

    @Override
    public List<DavResource> list(String url) throws IOException {
        HttpUrl base = parse(url);
        Document doc;
        try (Response response = call(propfind(url, "1"))) {
            check(response, url);
            ResponseBody body = response.body();
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                doc = factory.newDocumentBuilder().parse(body.byteStream());
            } catch (Exception e) {
                throw new IOException("Bad PROPFIND response from " + url, e);
            }
        }
        String self = trimSlash(decodedPath(base));
        List<DavResource> result = new ArrayList<>();
        NodeList responses = doc.getElementsByTagNameNS("DAV:", "response");
        for (int i = 0; i < responses.getLength(); i++) {
            NodeList hrefs = ((Element) responses.item(i)).getElementsByTagNameNS("DAV:", "href");
            if (hrefs.getLength() == 0) continue;
            HttpUrl resolved = base.resolve(hrefs.item(0).getTextContent().trim());
            if (resolved == null) continue;
            String path = decodedPath(resolved);
            DavResource resource = new DavResource(path);
            // callers drop the first entry as "the folder itself", so keep it in front
            if (trimSlash(path).equals(self)) result.add(0, resource);
            else result.add(resource);
        }
        return result;
    }

    private static String decodedPath(HttpUrl url) {
        return "/" + String.join("/", url.pathSegments());
    }

    private static String trimSlash(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private Request.Builder propfind(String url, String depth) throws IOException {
        return request(url).header("Depth", depth).method("PROPFIND", RequestBody.create(XML, PROPFIND_BODY));
    }

    private Request.Builder request(String url) throws IOException {
        Request.Builder builder = new Request.Builder().url(parse(url));
        if (authorization != null) builder.header("Authorization", authorization);
        return builder;
    }

    /** Accepts raw URLs: OkHttp percent-encodes spaces and non-ASCII; '#' is part of a file name here, not a fragment. */
    private static HttpUrl parse(String url) throws IOException {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url.trim().replace("#", "%23"));
        if (parsed == null) throw new IOException("Invalid WebDAV URL: " + url);
        return parsed;
    }

    private static Response call(Request.Builder builder) throws IOException {
        return CLIENT.newCall(builder.build()).execute();
    }

    private static void check(Response response, String url) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("WebDAV " + response.request().method() + " " + url
                    + " failed: " + response.code() + " " + response.message());
        }
    }
}
