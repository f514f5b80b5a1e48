/*
 * Wraps a UserKey response, holding id and user_key, under json_param.
 */
package jp.co.evrerio.sleep.util.jsonbean;

public class UserKeyWrapper {

    public static class UserKey extends BaseHttpResponse {

        public String id;
        public String user_key;
    }

    public UserKey json_param;

}
