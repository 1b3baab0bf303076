package com.galtavel.codes.view.fragments;

/**
 * Names shared by the details screens.
 */
public class VideoDetailsFragment {

    /** Shared-element name of the poster that a list hands over to a details screen. */
    public static final String TRANSITION_NAME = "t_for_transition";
}
