/*
 * Response with full and short area names, a display name and nullable Double coordinates.
 */
package jp.co.evrerio.sleep.util.jsonbean;

public class Area extends BaseHttpResponse {

    public String full_area1;
    public String full_area2;
    public String area1;
    public String area2;
    public String display_name;
    public Double lat;
    public Double lng;

}
