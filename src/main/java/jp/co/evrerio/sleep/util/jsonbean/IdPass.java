/*
 * Serializable holder of id, pass and old_pass strings.
 */
package jp.co.evrerio.sleep.util.jsonbean;

import java.io.Serializable;

public class IdPass implements Serializable {

    public String id;
    public String pass;
    public String old_pass;
}
