/*
 * Response reporting linked login providers: link_info holds, for each of six providers, an id, a
 * display name and an Integer link field.
 */
package jp.co.evrerio.sleep.util.jsonbean;

public class OpneIdLink extends BaseHttpResponse {

    /**
     * Static nested, so it can be created without an OpneIdLink instance; its Integer link fields
     * may be null.
     */
    public static class OpenIdInfo {

        public String facebook_id;
        public String twitter_id;
        public String google_id;
        public String au_id;
        public String apple_id;
        public String line_id;
        public String name_facebook;
        public String name_twitter;
        public String name_google;
        public String name_au;
        public String name_apple;
        public String name_line;
        public Integer link_facebook;
        public Integer link_twitter;
        public Integer link_google;
        public Integer link_au;
        public Integer link_apple;
        public Integer link_line;
    }

    public OpenIdInfo link_info;

}
