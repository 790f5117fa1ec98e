/*
 * There are no setters, so Gson fills the fields by reflection; a missing status reads as 0 and
 * missing data as null.
 */
package com.seldeno.sdk.comm.models.bean;

/**
 * 广告位配置服务器的应答 (Gson 字段名即 JSON 键)
 */
public class ADConfigResponseEntity {
    private int status;
    private ADSConfigBean data;

    public int getStatus() {
        return status;
    }

    public ADSConfigBean getData() {
        return data;
    }
}
