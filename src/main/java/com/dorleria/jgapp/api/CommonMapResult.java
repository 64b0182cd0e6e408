package com.dorleria.jgapp.api;

import java.util.Map;

public class CommonMapResult extends Result
{
    private Map<String, String> data;

    /**
     * Raw, because callers read it both as Map<String, String> and as Map<String, Object>; the
     * values are strings (see setData).
     */
    public Map getData()
    {
        return data;
    }

    public void setData(Map<String, String> data)
    {
        this.data = data;
    }
}
