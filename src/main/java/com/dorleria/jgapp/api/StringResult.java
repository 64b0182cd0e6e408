/*
 * Response whose string payload sits under resp rather than data.
 */
package com.dorleria.jgapp.api;

public class StringResult extends Result
{
    private String resp;

    public String getResp()
    {
        return resp;
    }

    public void setResp(String resp)
    {
        this.resp = resp;
    }
}
