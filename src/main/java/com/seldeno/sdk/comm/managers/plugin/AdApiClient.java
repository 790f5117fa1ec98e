/*
 * Sends an ad request as JSON and turns the server's JSON reply into an AdResponse, returning null
 * for any reply it cannot use. requestAds serializes the request with Gson, posts it through
 * ReqManager's executor to the fixed ad-server address, and hands the raw text to parseResponse.
 * parseResponse also tags the first ad with how it should be rendered.
 */
package com.seldeno.sdk.comm.managers.plugin;

import com.seldeno.sdk.comm.constants.MethodName;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.models.AdType;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.models.bean.AdResponse;
import com.seldeno.sdk.comm.models.bean.AdsRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

/**
 * 广告API客户端
 */
public final class AdApiClient {


    /**
     * 转化为AdResponse对象
     * 
     * @param response
     *            响应字符串
     * @return AdResponse对象
     */
    public static AdResponse parseResponse(String response) {
        Gson gson = new Gson();
        AdResponse resp;
        try {
            // A null reply makes Gson return null, which falls to the null return below; malformed
            // JSON is caught here.
            resp = gson.fromJson(response, AdResponse.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
        if (resp != null && "200".equals(resp.getReturncode()) && resp.getAds() != null && !resp.getAds().isEmpty()) {
            List<AdEntity> adsls = resp.getAds();
            // Only the first ad is adjusted. admt 1 becomes VAST and 2 or 3 become PARAMTER, both
            // with refresh 15 and preflight skipped. 4 becomes HTML with refresh 15 but keeps its
            // preflight flag, and any other value stays as parsed.
            switch (adsls.get(0).getAdmt()) {
            case 1:
                adsls.get(0).setRefresh(15);
                adsls.get(0).setSkipPreflight(true);
                adsls.get(0).setAdtype(AdType.VAST);
                break;
            case 2:
            case 3:
                adsls.get(0).setRefresh(15);
                adsls.get(0).setSkipPreflight(true);
                adsls.get(0).setAdtype(AdType.PARAMTER);
                break;
            case 4:
                adsls.get(0).setRefresh(15);
                adsls.get(0).setAdtype(AdType.HTML);
                break;
            default:
                break;
            }
        } else {
            return null;
        }
        return resp;
    }

    /**
     * 请求广告
     */
    public static AdResponse requestAds(AdsRequest request) {
        Gson gson = new Gson();
        String adRequestJson = gson.toJson(request);
        String json = ReqManager.getExecutor().get("http://sdk.adserver.example/sdk",
                MethodName.POST, adRequestJson);
        return parseResponse(json);
    }

}
