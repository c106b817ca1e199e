/*
 * Holds the code and text of a failed JSON-RPC call; the "code" string is mapped onto an ErrorCode
 * constant by its name.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The error of a JSON-RPC answer: {"code": "E_NOSUCHOBJECT", "message": "..."}.
 */
public class Error implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Inside this package the simple name Error means this class, not java.lang.Error.
     */
    private ErrorCode code;
    private String message;

    public Error() {
    }

    public Error(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    @JsonProperty("code")
    public ErrorCode getCode() {
        return code;
    }

    @JsonProperty("code")
    public void setCode(ErrorCode code) {
        this.code = code;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("message")
    public void setMessage(String message) {
        this.message = message;
    }
}
