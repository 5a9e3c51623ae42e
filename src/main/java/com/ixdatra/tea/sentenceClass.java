/*
 * Plain data holder for one Sentences row, filled and listed by listensFragment.
 */
package com.ixdatra.tea;

public class sentenceClass {
    public String cid ;
    public String seid ;
    public String seman ;
    public int sesort ;
    public String stext ;
    public String sesound ;

}
