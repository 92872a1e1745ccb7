package com.pridevio.model.response;

/**
 * /banner.json 的返回 (目前无人读取其内容).
 */
public class BannerResponse {
}
