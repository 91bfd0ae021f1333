/*
 * Serializable suggestion entry that pairs display text with a typed target value, plus an extra
 * string each caller uses as it likes.
 */
package com.lantalio.framework.suggestion;

import java.io.Serializable;

public class SuggestListItem<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public String describe = null;   //描述文案

    public T targetField = null;  //目标字段

    public String extra = null; // 业务各自使用的参数,由各自处理

    public SuggestListItem(){}
    public SuggestListItem(String mdescribe,T ttargetField){
        describe = mdescribe;
        targetField = ttargetField;
    }

    /**
     * Equality compares describe and targetField only, ignoring extra, and a subclass instance
     * never equals a base instance.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SuggestListItem that = (SuggestListItem) o;

        if (describe != null ? !describe.equals(that.describe) : that.describe != null)
            return false;
        if (targetField != null ? !targetField.equals(that.targetField) : that.targetField != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = describe != null ? describe.hashCode() : 0;
        result = 31 * result + (targetField != null ? targetField.hashCode() : 0);
        return result;
    }
}
