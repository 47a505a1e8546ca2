package com.zalnovio.locker.helpers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * A TextTemplate object can be used to hold a parsed text template.
 * 
 * A template is a string in the form:
 * "Hello World! My favorite color is {color,white}".
 * 
 * By using TextTemplate, the parameter replacement is tokenized only once,
 * parsing is faster when executing the template thereafter.
 * 
 * A name can be given to a template, similar to the way the JDBC
 * object save their SQL statement. The template can be processed by using the
 * {@code getCommand(keyValParams)} method.
 */
public class TextTemplate
{
    private LinkedList<Object> parts = new LinkedList<Object>();
    private String name;

    public String getName() { return name; }

    /**
     * Create a TextTemplate. The template values are first parsed and then
     * held in the TextTemplate member for later use in the
     * {@code getCommand(params)}.
     * <p>Uses the simple Unique type unique parameters resolve options.
     *
     * @param name      a name for this TextTemplate.
     * @param template  the text template.
     */
    public TextTemplate(String name, String template)
    {
        this(name, template, TextTemplate$ParameterDefaultResolveOptions.Unique);
    }

    /**
     * Create a TextTemplate. The template values are first parsed and then
     * held in the TextTemplate member for later use in the
     * {@code getCommand(params)}.
     *
     * @param name      a name for this TextTemplate.
     * @param template  the text template.
     * @param parameterOptions  How to process encounters with parameter with same name but different default value.
     */
    public TextTemplate(String name, String template, TextTemplate$ParameterDefaultResolveOptions parameterOptions)
    {
        this(name, template, null, parameterOptions);
    }

    /**
     * Create a TextTemplate. The template values are first parsed and then
     * held in the TextTemplate member for later use in the
     * {@code getCommand(params)}.
     *
     * @param name              a name for this TextTemplate.
     * @param template          the text template.
     * @param templateWrapper   not used.
     * @param parameterOptions  How to process encounters with parameter with same name but different default value.
     */
    public TextTemplate(String name, String template, String templateWrapper, TextTemplate$ParameterDefaultResolveOptions parameterOptions)
    {
        this.name = name;
        HashMap<String, TemplateParameter> templateParams = new HashMap<String, TemplateParameter>();

        // Group 1 is an optional "@" followed by letters, digits or underscores. Group 3 is the
        // default, everything up to the next "}". So "{color,white}" gives name "color" and
        // default "white".
        String regex = "\\{(@?[a-zA-Z0-9_]*)(,([^\\}]*))?\\}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(template);

        String curParamName;
        String curParamDef;
        int lastStart = 0;

        while (matcher.find())
        {
            TemplateParameter templateParam;
            curParamName = matcher.group(1);

            // groupCount is always 3 for this pattern, so group 3 is always read. It is null when
            // there was no comma.
            if (matcher.groupCount() > 2)
                curParamDef = matcher.group(3);
            else
                curParamDef = null;

            // If the parameter name exists in the map we get it
            // Otherwise, a new parameter is created
            if ((parameterOptions == TextTemplate$ParameterDefaultResolveOptions.Unique)
                    || (templateParams.containsKey(curParamName) == false))
            {
                templateParam = new TemplateParameter(curParamName, curParamDef);
                templateParams.put(curParamName, templateParam);
            }
            else
            {
                templateParam = templateParams.get(curParamName);
                // FirstValue keeps the first non-null default. LastValue lets each later non-null
                // default replace it. "{c}" followed by "{c,red}" yields "red" under both.
                if((curParamDef != null) && // current parameter has a default value
                	((templateParam.getDefault() == null) || // the initial TemplateParameter doesn't have a default value
                    (parameterOptions == TextTemplate$ParameterDefaultResolveOptions.LastValue)))
                {
                    templateParam.setDefaultValue(curParamDef);
                }
            }

            // Literal text and parameters alternate in parts, so "a{x}b" is stored as "a", x, "b".
            // Empty literals are kept.
            parts.addLast(template.substring(lastStart, matcher.start()));
            parts.addLast(templateParam);
            lastStart = matcher.end();
        }

        // Trailing text after the last placeholder is added; a template ending in a placeholder
        // adds nothing more.
        if (lastStart < template.length())
            parts.addLast(template.substring(lastStart));
    }

    /**
     * Return a string with all of the substituted parameters.
     * @params  an even array of key-value parameters as Strings
     * @return  a string with all the parameters substituted
     */
    public String getCommand(String... params)
    {
        // VerifyError is an Error, not an Exception, so ordinary catch blocks won't stop it. A
        // null array is allowed and means no parameters.
        if (params != null && params.length % 2 != 0)
        {
            throw new VerifyError("Parameters must by an even array built as name value pairs");
        }
        HashMap<String, String> templateParams = new HashMap<String, String>();
        if(null != params)
        {
        	for (int i = 0; i < params.length; i+=2)
        	{
        		String curParamName = params[i];
        		String curParamVal = params[i + 1];
        		// With a duplicate name, the later pair wins.
        		templateParams.put(curParamName, curParamVal);
        	}
        }
        return getCommand(templateParams);
    }
    
    /**
     * Return a string with all of the substituted parameters.
     * @params  JSONObject with all the parameters and then values
     * @return  a string with all the parameters substituted
     */
    public String getCommand(JSONObject... params)
    {
        HashMap<String, String> templateParams = new HashMap<String, String>();
        
        // Later JSON objects override earlier ones with the same key. A null array itself would
        // throw here.
        for(JSONObject paramSet : params)
        {
            if(paramSet != null)
            {
                Iterator<String> keys = paramSet.keys();
                while(keys.hasNext())
                {
                	String key = keys.next();
                	Object valueObj = paramSet.opt(key);
                	if(valueObj != null)
                	{
                		// JSON values are URL-encoded, unlike the String overload, using the
                		// platform default charset of this deprecated URLEncoder call. Null values
                		// are skipped, so the default applies.
                		templateParams.put(key, URLEncoder.encode(valueObj.toString()));
                	}
                }
            }
        }
        return getCommand(templateParams);
    }

    /**
     * Return a string with all of the substituted parameters.
     * @params  a Map of key-value parameters
     * @return  a string with all the parameters substituted
     */
    public String getCommand(Map<String, String> params)
    {
        StringBuilder result = new StringBuilder();

        // Parts hold only Strings and TemplateParameters, so nothing else is ever appended.
        for (Object curPart : parts)
        {
            if (curPart instanceof String)
            {
                result.append((String)curPart);
            }
            else if (curPart instanceof TemplateParameter)
            {
                TemplateParameter param = (TemplateParameter)curPart;
                result.append(param.getValue(params));
            }
        }        

        return result.toString();
    }

    /**
     * Lists one entry per placeholder occurrence, so a repeated name shows up more than once.
     */
    public Iterable<TemplateParameter> getParameters()
    {
        ArrayList<TemplateParameter> params = new ArrayList<TemplateParameter>();

        for (Object curPart : parts)
        {
            if (curPart instanceof TemplateParameter)
            {
                params.add((TemplateParameter)curPart);
            }
        }

        return params;
    }
}
