/*
 * Pairs a contact with a selection flag. The constructor sets both, so the false default is always
 * overwritten.
 */
package com.cydalin.ui.group.item;

import com.cydalin.business.home.model.ContactInfo;

public class ZoneMemberSelectBean {
    public boolean isSelected = false;
    public ContactInfo zoneMember;

    public  ZoneMemberSelectBean(ContactInfo bean, boolean isSelect) {
        zoneMember = bean;
        isSelected = isSelect;
    }
}
