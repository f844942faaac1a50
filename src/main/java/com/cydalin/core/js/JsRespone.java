/*
 * Reply sent back for a JS request. It carries the action and session id given to the constructor,
 * with status defaulting to "200", msg to "OK" and result to empty.
 */
package com.cydalin.core.js;

public class JsRespone {



    public JsRespone(String action, String session_id) {
        this.action = action;
        this.session_id = session_id;
    }

    public String action ;
    public String session_id ;

    public String status = "200" ;
    public String msg = "OK" ;
    public String result = "";
}
