/*
 * Result variant whose resp payload is a list of maps, one map per JSON object.
 */
package com.dorleria.jgapp.api;

import java.util.List;
import java.util.Map;

public class OAListResult extends Result
{
    private List<Map<String, Object>> resp;

    public List<Map<String, Object>> getResp()
    {
        return resp;
    }

    public void setResp(List<Map<String, Object>> resp)
    {
        this.resp = resp;
    }
}
