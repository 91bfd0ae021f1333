/*
 * Holds a filter's answer for one intercepted request: the content fields plus an optional status
 * line and headers. Only the headers can be changed after construction.
 */
package com.lantalio.hy.util;

import java.io.InputStream;
import java.util.Map;

/**
 * A filter's answer to an intercepted request; HyAndroidWebView turns it into a
 * WebResourceResponse, with status and headers only when the status code is above 100.
 */
public class QunarWebResourceResponse {

    private String mimeType;
    private String encoding;
    private int statusCode;
    private String reasonPhrase;
    private Map<String, String> responseHeaders;
    /**
     * The body stream; this object neither reads nor closes it.
     */
    private InputStream data;

    public QunarWebResourceResponse(String mimeType, String encoding, InputStream data) {
        // Status 0 is below the 100 cut-off, so this form carries only the mime type, the encoding
        // and the body.
        this(mimeType, encoding, 0, null, null, data);
    }

    public QunarWebResourceResponse(String mimeType, String encoding, int statusCode, String reasonPhrase,
                                    Map<String, String> responseHeaders, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        // Stored without a range check; whether it is used depends only on its being above 100.
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.responseHeaders = responseHeaders;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders) {
        // The only setter; the map set here replaces the old one rather than merging with it.
        this.responseHeaders = responseHeaders;
    }

    public InputStream getData() {
        return data;
    }
}
