/*
 * Plain data holder for a quiz row: qid, cid, qtext, qr1 to qr4 and qresult.
 */
package com.ixdatra.tea;

public class quizCalss {
    public String qid ;
    public String cid ;
    public String qtext ;
    public String qr1 ;
    public String qr2 ;
    public String qr3 ;
    public String qr4 ;
    public String qresult ;
}
