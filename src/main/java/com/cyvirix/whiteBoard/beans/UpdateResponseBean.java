package com.cyvirix.whiteBoard.beans;

/**
 * The server's answer to a submission: code "1" on success, otherwise message tells why.
 */
public class UpdateResponseBean {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
