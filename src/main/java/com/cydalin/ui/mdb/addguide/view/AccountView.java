/*
 * Shows the bound state; the presenter passes phone as uid and name as account.
 */
package com.cydalin.ui.mdb.addguide.view;

import com.cydalin.ui.mdb.contract.BaseView;

public interface AccountView extends BaseView {

    void showAccountInfo(boolean hasBind, String uid, String account);
}
