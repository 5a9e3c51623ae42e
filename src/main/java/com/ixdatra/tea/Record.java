/*
 * Holds three strings for one saved recording: rname, rdate and rfile.
 */
package com.ixdatra.tea;

class Record {
    public String rname, rdate, rfile;
}
