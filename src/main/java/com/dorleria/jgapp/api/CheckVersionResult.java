/*
 * Version-check response: the base code and info plus an attach map whose keys and values are both
 * strings.
 */
package com.dorleria.jgapp.api;

import java.util.Map;

public class CheckVersionResult extends Result
{
    private Map<String, String> attach;

    public Map<String, String> getAttach()
    {
        return attach;
    }

    public void setAttach(Map<String, String> attach)
    {
        this.attach = attach;
    }
}
