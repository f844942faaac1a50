/*
 * Group kinds, each with an integer code that getCode returns and valueOf(int) maps back to a
 * constant.
 */
package com.cydalin.spotmau.settings.bean;

public enum  GroupType {
    Default(0),
    Category(1);


    int code = 0;
    GroupType(int code)
    {
        this.code = code;
    }

    /**
     * Codes other than 0 and 1, such as 7 or -1, fall back to Default instead of failing.
     */
    public static GroupType valueOf(int type)
    {
        switch (type)
        {
            case 0:
                return Default;
            case 1:
                return Category;
        }
        return Default;
    }

    public int getCode(){return this.code;}
}
