/*
 * Lets the owning screen take over focus handling without another subclass: each of three focus
 * hooks checks whether its listener is set and, if so, routes the call there, otherwise falls back
 * to FrameLayout. The two listeners are independent and can be replaced at any time, and setting
 * one to null restores the default behaviour for its hooks.
 */
package com.galtavel.codes.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that hands its focus decisions to the screen: child focus requests and focus
 * entering it go to the OnChildFocusListener, and D-pad focus searches to the
 * OnFocusSearchListener, whose answer is returned as the next view.
 */
public class CustomFrameLayout extends FrameLayout {

    public interface OnChildFocusListener {
        boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect);

        void onRequestChildFocus(View child, View focused);
    }

    public interface OnFocusSearchListener {
        View onFocusSearch(View focused, int direction);
    }

    private OnChildFocusListener onChildFocusListener;
    private OnFocusSearchListener onFocusSearchListener;

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChildFocusListener(OnChildFocusListener listener) {
        onChildFocusListener = listener;
    }

    public void setOnFocusSearchListener(OnFocusSearchListener listener) {
        onFocusSearchListener = listener;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // The listener's answer replaces the default search entirely, so when it returns false
        // this layout moves focus to no child on its own.
        if (onChildFocusListener != null) {
            return onChildFocusListener.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // The superclass runs first, so focus has already moved before the listener is told; the
        // listener only observes and cannot undo the move.
        super.requestChildFocus(child, focused);
        if (onChildFocusListener != null) {
            onChildFocusListener.onRequestChildFocus(child, focused);
        }
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // Whatever the listener returns, including null, is the result; the default search is not
        // consulted at all.
        if (onFocusSearchListener != null) {
            return onFocusSearchListener.onFocusSearch(focused, direction);
        }
        return super.focusSearch(focused, direction);
    }
}
