/*
 * Builds key frames for an AnimationNode from a list of animation types and plays the node's
 * timeline once.
 */
package com.telvozo.animation;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.scene.Node;
import javafx.util.Duration;

public class AnimationsUtils {

    private static final Duration DURATION = Duration.millis(800);

    /**
     * The key frames of the given animation types for the node of the animation.
     */
    public static KeyFrame[] getKeyFrames(AnimationType[] types, AnimationNode anim) {
        Node node = anim.getNode();
        List<KeyFrame> frames = new ArrayList<>();
        for (AnimationType type : types) {
            if (type == AnimationType.TRANSITION_LEFT) {
                // The offset is the scene width when the node is in a scene, otherwise the node's
                // own width. With a 1080-wide scene, the node starts 1080 pixels to the right and
                // reaches 0 after 800 ms.
                double from = node.getScene() != null ? node.getScene().getWidth() : node.getLayoutBounds().getWidth();
                frames.add(new KeyFrame(Duration.ZERO, new KeyValue(node.translateXProperty(), from)));
                frames.add(new KeyFrame(DURATION, new KeyValue(node.translateXProperty(), 0)));
            }
        }
        // Returns null instead of an empty array when no type yields frames, so callers must check
        // for null. Repeating TRANSITION_LEFT adds the same two frames again.
        return frames.isEmpty() ? null : frames.toArray(new KeyFrame[0]);
    }

    /**
     * Plays the animation once from its start.
     */
    public static void animate(AnimationNode anim) {
        anim.getTimeline().setCycleCount(1);
        // playFromStart restarts the animation even if it is already running.
        anim.getTimeline().playFromStart();
    }
}
