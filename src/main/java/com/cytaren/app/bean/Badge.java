package com.cytaren.app.bean;

/**
 * Unread badge: its kind (server "type") and its count as text (server "subcount"). Fields default
 * to 0 and null until set.
 */
public final class Badge
{
    public int type;
    public String subcount;
}
