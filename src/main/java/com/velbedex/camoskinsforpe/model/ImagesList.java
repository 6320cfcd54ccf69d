/*
 * Serializable item record; lists of these are written to the favorites file.
 */
package com.velbedex.camoskinsforpe.model;

import java.io.Serializable;

public class ImagesList implements Serializable {
    public String description;
    public String image;
    public String name;
    public String url;
}
