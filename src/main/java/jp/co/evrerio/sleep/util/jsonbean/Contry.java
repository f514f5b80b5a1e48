/*
 * Country entry: internal name, numeric id and display name.
 */
package jp.co.evrerio.sleep.util.jsonbean;

public class Contry {

    public String name;
    public Integer id;
    public String display_name;
}
