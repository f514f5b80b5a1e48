package jp.co.evrerio.sleep.util.jsonbean;

import java.io.Serializable;
import java.util.Date;

/**
 * premium_campaign.json: a first-time offer whose window is counted in days from account creation
 * (startDay, endDay) and a second offer with fixed dates ("yyyy/MM/dd HH:mm:ss").
 */
public class PremiumCampaign {

    private CampaignOffer firstTime;
    private CampaignOffer secondTime;

    public CampaignOffer getFirstTime() {
        return firstTime;
    }

    public CampaignOffer getSecondTime() {
        return secondTime;
    }

    public static class CampaignOffer implements Serializable {
        private boolean active;
        private int startDay;
        private int endDay;
        private String startDate;
        private String endDate;
        /** 0 is the first-time offer. */
        private int offerType;
        private String title;
        /** May hold the placeholders campaign_price_period and normal_price. */
        private String message;
        /** The window worked out by the caller. */
        private Date startDateDate;
        private Date endDateDate;

        public boolean isActive() {
            return active;
        }

        public int getStartDay() {
            return startDay;
        }

        public int getEndDay() {
            return endDay;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public int getOfferType() {
            return offerType;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public Date getStartDateDate() {
            return startDateDate;
        }

        public void setStartDateDate(Date startDateDate) {
            this.startDateDate = startDateDate;
        }

        public Date getEndDateDate() {
            return endDateDate;
        }

        public void setEndDateDate(Date endDateDate) {
            this.endDateDate = endDateDate;
        }
    }
}
