package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.Error;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One JSON-RPC answer of the photo service: {"id": n, "error": {...} or null, "result": ...}.
 * A failed call has an error and no result.
 */
public class ZenfolioResponse<T> {

    private T result;
    private Error error;
    private long id;

    @JsonProperty("result")
    public T getResult() {
        return result;
    }

    @JsonProperty("result")
    public void setResult(T result) {
        this.result = result;
    }

    @JsonProperty("error")
    public Error getError() {
        return error;
    }

    @JsonProperty("error")
    public void setError(Error error) {
        this.error = error;
    }

    @JsonProperty("id")
    public long getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(long id) {
        this.id = id;
    }
}
