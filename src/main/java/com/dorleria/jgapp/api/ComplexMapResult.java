/*
 * Response whose data is one JSON object, read as a map from string keys to values of any type.
 */
package com.dorleria.jgapp.api;

import java.util.Map;

public class ComplexMapResult extends Result
{
    private Map<String, Object> data;

    public Map<String, Object> getData()
    {
        return data;
    }

    public void setData(Map<String, Object> data)
    {
        this.data = data;
    }
}
