/*
 * Response holding a page of Chat entries, an untyped start_key map, and nullable count and
 * max_page integers.
 */
package jp.co.evrerio.sleep.util.jsonbean;

import java.util.List;
import java.util.Map;

public class ChatListRespons extends BaseHttpResponse {

    public Map<String, Object> start_key;
    public List<Chat> result_list;
    public Integer count;
    public Integer max_page;
}
