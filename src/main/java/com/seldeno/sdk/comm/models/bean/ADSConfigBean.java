package com.seldeno.sdk.comm.models.bean;

import com.seldeno.sdk.comm.constants.AdConfig;
import com.seldeno.sdk.comm.models.Ration;

import java.util.List;

/**
 * 广告位配置：各广告平台的 rations、广告宽高与 extra (Gson 字段名即 JSON 键)
 */
public class ADSConfigBean {
    private List<Ration> rations;
    /**
     * Width and height stay strings as sent and need parsing before use.
     */
    private String width;
    private String height;
    private AdConfig extra;
}
