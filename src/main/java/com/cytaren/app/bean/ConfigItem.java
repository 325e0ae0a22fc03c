/*
 * Key/value pair; value starts non-null, while key starts null.
 */
package com.cytaren.app.bean;

public class ConfigItem
{
    public String key;
    public String value;
    
    {
        this.value = "";
    }
}
