package com.cytaren.app.bean;

/**
 * Count and label pair. Fields default to 0 and null until set.
 */
public final class Badge
{
    public int count;
    public String text;
}
