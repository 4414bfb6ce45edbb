// Stand-in for Firebase In-App Messaging's model.CampaignMetadata; the real SDK is not served here.
package com.google.firebase.inappmessaging.model;

public class CampaignMetadata {
    private final String campaignName;

    public CampaignMetadata(String campaignName) {
        this.campaignName = campaignName;
    }

    public String getCampaignName() {
        return campaignName;
    }
}
