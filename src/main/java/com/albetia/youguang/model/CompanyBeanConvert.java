/*
 * Lets a greenDAO entity store a List<CompanyBean> in one text column. Writes serialize the list
 * to a JSON string with fastjson, and reads parse that string back into CompanyBean objects.
 */
package com.albetia.youguang.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class CompanyBeanConvert implements PropertyConverter<List<CompanyBean>, String> {
    @Override
    public List<CompanyBean> convertToEntityProperty(String databaseValue) {
        // The result is a new list, so changes to it do not reach the stored column until the
        // entity is written again through convertToDatabaseValue.
        return JSON.parseArray(databaseValue, CompanyBean.class);
    }

    @Override
    public String convertToDatabaseValue(List<CompanyBean> entityProperty) {
        return JSON.toJSONString(entityProperty);
    }
}
