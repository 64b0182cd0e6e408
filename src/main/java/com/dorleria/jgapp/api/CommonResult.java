/*
 * Response whose payload in data is one plain string, beside code and info.
 */
package com.dorleria.jgapp.api;

public class CommonResult extends Result
{
    private String data;

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }
}
