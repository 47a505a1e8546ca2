package com.zalnovio.locker.helpers;

import java.util.Map;

/**
 * A class representing a template parameter for
 * {@link com.zalnovio.locker.helpers.TextTemplate} parsing.
 *
 * Each parameter has a name and a default value. The parameter value
 * is resolved by {@link com.zalnovio.locker.helpers.TextTemplate}.
 */
public class TemplateParameter
{
    private String name;
    private String defaultValue;
    
    /**
     * Return the name of the Parameter
     * @return the name of the parameter
     */
    public String getName()
    {
        // Can be the empty string for a placeholder such as "{}" or "{,x}".
        return name;
    }
    
    /**
     * Return the default value of the Parameter    
     * @return the default value of the parameter
     */
    public String getDefault()
    {
        // Null when the placeholder had no comma, for example "{color}". "{color,}" gives an empty
        // default.
        return defaultValue;
    }
    
    /**
     * Set the default value of the Parameter    
     */
    final void setDefaultValue(String value)
    {
        this.defaultValue = value;
    }
    
    /**
     * Create a TemplateParameter.
     * @param name          the name of the parameter.
     * @param defaultValue  the default value of the parameter.
     */
    public TemplateParameter(String name, String defaultValue)
    {
        this.name = name;
        this.defaultValue = defaultValue;
    }    
    
    /**
     * Get the parameters from a map and return the TemplateParameter value.
     * @param map   a map of key-value pairs.
     * @return      if the map contains a key with some given parameter name,
     *              return its value. Otherwise, return the default value of 
     *              this TemplateParameter.
     */
    public String getValue(Map<String, String> map)
    {
        // containsKey is checked, not null, so a key mapped to null yields null and hides the
        // default. A missing key with no default also yields null, which StringBuilder appends as
        // "null".
        return map.containsKey(name) ? map.get(name) : defaultValue;
    }
}
