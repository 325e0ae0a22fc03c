/*
 * Serializable product record with image, scene, text and owner fields; drawableIndex also serves
 * as a sort key through a boxed getter.
 */
package com.cytaren.app.bean;

import java.io.Serializable;

public final class Product implements Serializable
{
    public String imageUrl;
    public int sceneType;
    public String summary;
    public String title;
    public int userId;
    public int drawableIndex;
    public int id;

    // Sort key read by reflection (ListSorter).
    public Integer getDrawableIndex()
    {
        return drawableIndex;
    }
}
