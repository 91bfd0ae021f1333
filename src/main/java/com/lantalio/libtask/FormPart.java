package com.lantalio.libtask;

/** A part of a multipart form: a value, or a file with its MIME type. */
public class FormPart {

    final String name;
    final String value;
    final String filePath;
    final String mimeType;

    public FormPart(String name, String value) {
        this(name, value, null, null);
    }

    public FormPart(String name, String filePath, String mimeType) {
        this(name, null, filePath, mimeType);
    }

    private FormPart(String name, String value, String filePath, String mimeType) {
        this.name = name;
        this.value = value;
        this.filePath = filePath;
        this.mimeType = mimeType;
    }
}
