/*
 * Response holding an api_key plus the inherited result and error codes.
 */
package jp.co.evrerio.sleep.util.jsonbean;

public class ApiKey extends BaseHttpResponse {

    public String api_key;
}
