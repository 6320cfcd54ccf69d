/*
 * Pairs a tab name with the image items listed under it.
 */
package com.velbedex.camoskinsforpe.model;

import java.util.List;

public class TabsList {
    public List<ImagesList> tab_content;
    public String tab_name;
}
