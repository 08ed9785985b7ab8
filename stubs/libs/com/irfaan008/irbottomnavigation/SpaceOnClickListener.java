// A stand-in for the irbottomnavigation library's click listener, written from the app's calls.
package com.irfaan008.irbottomnavigation;

/**
 * Told of taps on a SpaceNavigationView.
 */
public interface SpaceOnClickListener {
    /** The centre button was tapped. */
    void onCentreButtonClick();

    /** Item itemIndex was tapped and became the current one. */
    void onItemClick(int itemIndex, String itemName);

    /** The current item was tapped again. */
    void onItemReselected(int itemIndex, String itemName);
}
