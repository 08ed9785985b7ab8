// A stand-in for the irbottomnavigation library's bottom-bar item, written from the app's calls.
package com.irfaan008.irbottomnavigation;

/**
 * One item of a SpaceNavigationView: its name and icon.
 */
public class SpaceItem {
    String itemName;
    int iconRes;

    public SpaceItem(String itemName, int iconRes) {
        this.itemName = itemName;
        this.iconRes = iconRes;
    }
}
