/*
 * Holds the HR base address in a static field that is not final and can be reassigned.
 */
package com.dorleria.jgapp.constant;

public class HrConst {


  public static class url {

    public static String base_url = "https://labor.workhub.example/hr_prod/admin";
  }
}
