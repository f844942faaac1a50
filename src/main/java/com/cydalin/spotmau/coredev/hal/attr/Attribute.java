/*
 * Carries one named attribute with an untyped value, error codes, error parameters and a priority,
 * and offers typed readers over that value. None of the readers throws. The JSON reader returns
 * null on failure, and the integer reader falls back to a caller-supplied default. Null error
 * codes and a null priority read as 0.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import com.google.gson.Gson;
import com.cydalin.common.log.Logs;

/*
 * 属性基础字段
 */
public class Attribute<T> {
    public static final String TAG = "";
    /**
     * 属性名
     */
    private String attr_name;
    /**
     * 属性值
     */
    private Object attr_value;
    /**
     * 错误码，0表示没有错误
     */
    private Integer err_code;
    /**
     * 详细错误码
     */
    private Integer detail_err_code;
    /**
     * 错误码参数
     */
    private Object params;

    /**
     * 属性对应的优先级
     */
    private Integer cst;

    public Attribute() {
    }

    public Attribute(String name, Object value) {
        attr_name = name;
        attr_value = value;
    }

    public String getAttrName() {
        return attr_name;
    }

    public void setAttrName(String name) {
        attr_name = name;
    }


    public Object getAttrValue() {
        return attr_value;
    }

    /**
     * get object for {@link Gson#fromJson(String, Class)}
     */
    public <T> T getTypeAttrValue(Class<T> classOfT) {
        // The value is turned back into text with toString and parsed by Gson into classOfT; a
        // null value gives null, and so does any parsing exception, which is logged first.
        if (attr_value != null)
            try {
                return new Gson().fromJson(attr_value.toString(), classOfT);
            }catch (Exception e){
                com.cydalin.common.log.Logs.error(e.getMessage());
            }
        return null;
    }

    /**
     * 获取数值
     *
     * @param def 默认值
     */
    public Integer getIntAttrValue(int def) {
        // Starting from def means both a null value and a failed cast return def; a Double, the
        // type Gson gives JSON numbers held in an Object field, is truncated toward zero, so 3.9
        // becomes 3 and -3.9 becomes -3.
        Integer rst = def;
        if (attr_value != null) {
            try {
                if (attr_value instanceof Double) {
                    // Java's double-to-int narrowing clamps, so 1e10 gives Integer.MAX_VALUE and
                    // NaN gives 0.
                    rst = (int) ((Double) attr_value).doubleValue();
                } else {
                    // Any other type, such as the String "5" or a Long, throws ClassCastException
                    // here; it is logged and rst keeps def.
                    rst = (Integer) attr_value;
                }
            } catch (Exception e) {
                Logs.error(TAG, e.toString());
            }
        }
        return rst;
    }

    /**
     * 获取字符串
     */
    public String getStringAttrValue() {
        return attr_value != null ? attr_value.toString() : null;

    }

    public void setAttrValue(Object value) {
        attr_value = value;
    }

    public int getErrCode() {
        // A missing code reads as 0, the no-error value.
        return err_code == null ? 0 : err_code;
    }

    public int getDetailErrCode() {
        return detail_err_code == null ? 0 : detail_err_code;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public int getCst() {
        return cst == null ? 0 : cst;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Attr{");
        sb.append("attr_name='").append(attr_name).append('\'');
        sb.append(", attr_value=").append(attr_value);
        sb.append(", err_code=").append(err_code);
        sb.append(", detail_err_code=").append(detail_err_code);
        sb.append(", params='").append(params).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
