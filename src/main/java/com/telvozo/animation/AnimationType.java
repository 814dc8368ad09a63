package com.telvozo.animation;

public enum AnimationType {
    /** The node comes in from the right and slides to its place. */
    TRANSITION_LEFT
}
