/*
 * Response holder with several optional payload slots beside code and info: resp and data hold
 * JSON objects, success holds a flag, and result and res hold strings. The converter fills
 * whichever keys the reply carries. Absent ones stay null, or false for success.
 */
package com.dorleria.jgapp.api;

import java.util.Map;

public class OAResult extends Result
{
    private Map<String, Object> resp;
    private Map<String, Object> data;
    private boolean success;
    private String result;
    private String res;

    public Map<String, Object> getResp()
    {
        return resp;
    }

    public void setResp(Map<String, Object> resp)
    {
        this.resp = resp;
    }

    public Map<String, Object> getData()
    {
        return data;
    }

    public void setData(Map<String, Object> data)
    {
        this.data = data;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    public String getRes()
    {
        return res;
    }

    public void setRes(String res)
    {
        this.res = res;
    }
}
