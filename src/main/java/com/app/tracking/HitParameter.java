/*
 * Lists hit parameters, each with a long name, a short key beginning with & and a dimension index
 * from Dimensions; Tracker's constructor maps each index back to its constant.
 */
package com.app.tracking;

public enum HitParameter {

    Location("app_document_url", "&dl", Dimensions.DIMENSION_1001),
    /**
     * Page title
     */
    Title("app_page_title", "&dt", Dimensions.DIMENSION_1002),
    HitTime("app_hit_time", "&ht", Dimensions.DIMENSION_1003),
    Google_Ads_Id("app_google_ads_id", "&gclid", Dimensions.DIMENSION_1004),
    HitType("app_hit_type",  "&t", Dimensions.DIMENSION_1005),
    CampaignSource("app_campaign_source", "&cs", Dimensions.DIMENSION_1006),
    CampaignMedium("app_campaign_medium", "&cm", Dimensions.DIMENSION_1007),
    CampaignName("app_campaign_name", "&cn", Dimensions.DIMENSION_1008),
    CampaignKeyword("app_campaign_keyword", "&ck", Dimensions.DIMENSION_1009),
    CampaignContent("app_campaign_content", "&cc", Dimensions.DIMENSION_1010);



    /**
     * These fields are public and not final, so any code can reassign them on the shared enum
     * constants while the app runs.
     */
    public int code;
    public String parameterName;
    public String shortKey;

    HitParameter(String name, String key, int code) {
        this.parameterName = name;
        this.shortKey = key;
        this.code = code;
    }
}
