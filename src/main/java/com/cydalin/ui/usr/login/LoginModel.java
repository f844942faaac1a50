/*
 * Adds nothing to LoginRepository; LoginPresenterImpl uses inherited methods only.
 */
package com.cydalin.ui.usr.login;

import com.cydalin.ui.usr.d.LoginRepository;

public class LoginModel extends LoginRepository {

}
