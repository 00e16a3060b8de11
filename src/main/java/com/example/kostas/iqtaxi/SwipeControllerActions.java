/*
 * Abstract callbacks for left and right clicks by position; both default to no-ops.
 */
package com.example.kostas.iqtaxi;

public abstract class SwipeControllerActions {
    public void onLeftClicked(int position) {};
    public void onRightClicked(int position) {};
}
