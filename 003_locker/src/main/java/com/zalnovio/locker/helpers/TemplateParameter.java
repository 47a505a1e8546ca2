/*
 * Holds one named placeholder of a text template together with its default text, and resolves its
 * output from a parameter map, falling back to that default.
 */
package com.zalnovio.locker.helpers;

import java.util.Map;

public class TemplateParameter
{
    public String getName()
    {
        return mName;
    }

    public String getDefault()
    {
        return mDefault;
    }

    void setDefault(String value)
    {
        this.mDefault = value;
    }

    String mName;
    private String mDefault;

    public TemplateParameter(String name, String defaultValue)
    {
        mName = name;
        mDefault = defaultValue;
    }

    public String getValue(Map<String, ? extends Object> parameters)
    {
        Object value = null;
        if (parameters.containsKey(mName))
        {
            value = parameters.get(mName);
        }
        // A missing key and a key mapped to null both use the default, and a null default prints
        // as the text "null".
        return String.valueOf(value == null ? mDefault : value);
    }
}
