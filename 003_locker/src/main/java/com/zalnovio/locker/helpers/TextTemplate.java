/*
 * Compiles a command string containing brace placeholders into an ordered queue of literal text
 * pieces and parameter objects, then renders it by joining the pieces with each parameter's value.
 * The constructor does all the parsing once. Each getCommand overload only builds a name-to-value
 * map and hands it to the map-based renderer, which walks the queue. The resolve option decides
 * whether repeated placeholder names share one parameter object and which default wins.
 */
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

public class TextTemplate
{
    /**
     * Holds literal String pieces and TemplateParameter objects in source order. An empty string
     * piece appears when a placeholder opens the command or follows another directly.
     */
    LinkedList<Object> commandQ = new LinkedList<Object>();

    public String getName()
    {
        return mName;
    }

    private String mName;

    public TextTemplate(String name, String command, String templateExtractor, ParameterDefaultResolveOptions defaultResolver)
    {
        mName = name;
        int lastPos = 0;
        HashMap<String, TemplateParameter> templateParams = new HashMap<String, TemplateParameter>();
        // Matches {name}, {@name} or {name,default}. The optional @ is dropped from the name, and
        // group 3 is null when there is no comma, so the default stays null.
        Pattern pattern = Pattern.compile("\\{@?([^,\\}]*)(,([^\\}]*))?\\}");
        Matcher matcher = pattern.matcher(command);
        while (matcher.find())
        {
            String pName = matcher.group(1);

            String pValue = null;
            if (matcher.groupCount() > 2)
            {
                pValue = matcher.group(3);
            }

            TemplateParameter tParam;
            // With Unique, every occurrence gets its own parameter. Otherwise a repeated name
            // reuses the first object: FirstValue sets the default only while it is still null,
            // and LastValue overwrites it with each later default. Example: "{x,1}-{x,2}" yields
            // one parameter with default 1 under FirstValue and 2 under LastValue, and that single
            // default is printed at both places.
            if (defaultResolver != ParameterDefaultResolveOptions.Unique
                && templateParams.containsKey(pName))
            {
                tParam = templateParams.get(pName);
                if (pValue != null && (tParam.getDefault() == null || defaultResolver == ParameterDefaultResolveOptions.LastValue))
                {
                    tParam.setDefault(pValue);
                }
            }
            else
            {
                tParam = new TemplateParameter(pName, pValue);
                templateParams.put(pName, tParam);
            }
            // Adds the text between the previous match and this one, then the parameter, so the
            // queue keeps the command's original order.
            commandQ.addLast(command.substring(lastPos, matcher.start()));
            commandQ.addLast(tParam);
            lastPos = matcher.end();
        }

        // Keeps the trailing text after the last placeholder, or the whole command when nothing
        // matched.
        if (lastPos < command.length())
        {
            commandQ.addLast(command.substring(lastPos));
        }
    }

    public enum ParameterDefaultResolveOptions
    {
        Unique,
        FirstValue,
        LastValue

    }

    public TextTemplate(String name, String command)
    {
        this(name, command, ParameterDefaultResolveOptions.Unique);
    }

    public TextTemplate(String name, String command, ParameterDefaultResolveOptions defaultResolver)
    {
        this(name, command, null, defaultResolver);
    }

    /**
     * Takes alternating names and values, e.g. ("x", "5", "y", "6"). An odd count throws
     * VerifyError, a repeated name keeps its last value, and a null array renders with defaults
     * only.
     */
    public String getCommand(String... parameters)
    {
        if (parameters != null && parameters.length %2 !=0)
        {
            throw new VerifyError("Parameters must by an even array built as name value pairs");
        }
        Map<String, String> paramDic = new HashMap<String, String>();
        if (parameters != null)
        {
            for (int i=0; i<parameters.length; i+=2)
            {
                paramDic.put(parameters[i], parameters[i + 1]);
            }
        }
        return getCommand(paramDic);
    }

    public String getCommand(JSONObject... args)
    {
        Map<String, String> paramDic = new HashMap<String, String>();
        // Keys from later objects override earlier ones. Null objects are skipped, and each value
        // is URL-encoded before substitution.
        for (JSONObject jArgs : args)
        {
            if (jArgs != null)
            {
                for (Iterator<String> keys = jArgs.keys(); keys.hasNext(); )
                {
                    String key = keys.next();
                    Object val = jArgs.opt(key);
                    if (val != null)
                    {
                        paramDic.put(key, URLEncoder.encode(val.toString()));
                    }
                }
            }
        }

        return getCommand(paramDic);
    }

    public String getCommand(Map<String, ? extends Object> parameters)
    {
        StringBuilder sb = new StringBuilder();
        for (Object item : commandQ)
        {
            if (item instanceof String)
            {
                sb.append((String)item);
            }
            else if (item instanceof TemplateParameter)
            {
                TemplateParameter templateParameter = (TemplateParameter) item;
                sb.append(templateParameter.getValue(parameters));
            }
        }
        return sb.toString();
    }

    /**
     * Returns parameters in queue order, so under FirstValue or LastValue a repeated name appears
     * once per occurrence, always as the same object.
     */
    public Iterable<TemplateParameter> getParameters()
    {
        ArrayList<TemplateParameter> parameters = new ArrayList<TemplateParameter>();
        for (Object item : commandQ)
        {
            if (item instanceof TemplateParameter)
            {
                parameters.add((TemplateParameter) item);
            }
        }
        return parameters;
    }
}
