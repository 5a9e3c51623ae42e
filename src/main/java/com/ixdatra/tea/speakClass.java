/*
 * Plain data holder of four public string fields: id, Stext, sphoto, saudio.
 */
package com.ixdatra.tea;

public class speakClass {
    public String id ;
    public String Stext ;
    public String sphoto ;
    public String saudio ;
}
