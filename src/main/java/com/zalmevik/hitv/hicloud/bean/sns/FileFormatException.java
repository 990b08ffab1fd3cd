package com.zalmevik.hitv.hicloud.bean.sns;

/** A file's type is not one the target blog takes. */
public class FileFormatException extends Exception {

    public FileFormatException(String message) {
        super(message);
    }
}
