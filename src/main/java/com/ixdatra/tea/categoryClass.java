/*
 * Holds three public strings, id, cphoto and cname.
 */
package com.ixdatra.tea;

public class categoryClass
{
    public String id;
    public String cphoto;
    public String cname;
}
