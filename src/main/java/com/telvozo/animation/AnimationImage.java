package com.telvozo.animation;

import javafx.scene.Node;

/**
 * The animation of an image (the kiosk home photo).
 */
public class AnimationImage extends AnimationNode {

    public AnimationImage(Node node) {
        super(node);
    }
}
