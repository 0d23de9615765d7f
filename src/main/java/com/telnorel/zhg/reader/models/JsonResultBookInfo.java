/*
 * Wraps a single Book as the payload of a JsonStatus response.
 */
package com.telnorel.zhg.reader.models;

public class JsonResultBookInfo extends JsonStatus {
    private Book Data;

    public Book getData() {
        return Data;
    }

    public void setData(Book Data) {
        this.Data = Data;
    }
}
