/*
 * Response whose data is a list of JSON objects, each read as a map from string keys to values of
 * any type.
 */
package com.dorleria.jgapp.api;

import java.util.List;
import java.util.Map;

public class ComplexMapListResult extends Result
{
    private List<Map<String, Object>> data;

    public List<Map<String, Object>> getData()
    {
        return data;
    }

    public void setData(List<Map<String, Object>> data)
    {
        this.data = data;
    }
}
