/*
 * Base response whose subclasses inherit string result_code and error_code; Serializable.
 */
package jp.co.evrerio.sleep.util.jsonbean;

import java.io.Serializable;

public class BaseHttpResponse implements Serializable {

    public String result_code;
    public String error_code;

}
