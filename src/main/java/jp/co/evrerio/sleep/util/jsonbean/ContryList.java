/*
 * Response wrapping the list of Contry entries.
 */
package jp.co.evrerio.sleep.util.jsonbean;

import java.util.List;

public class ContryList extends BaseHttpResponse {

    public List<Contry> countries;

}
