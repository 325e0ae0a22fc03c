/*
 * Plain holder for a numeric version code, a label and a URL.
 */
package com.cytaren.app.bean;

public final class VersionInfo
{
    public int    code;
    
    public String label;
    
    public String url;
}
