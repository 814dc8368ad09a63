/*
 * Pairs one node with its own empty Timeline. Frames are added through getKeyFrames, which returns
 * the timeline's live list, so changes there change what the timeline plays.
 */
package com.telvozo.animation;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.collections.ObservableList;
import javafx.scene.Node;

/**
 * A Timeline around one node.
 */
public abstract class AnimationNode {

    private final Node node;
    private final Timeline timeline = new Timeline();

    protected AnimationNode(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }

    public Timeline getTimeline() {
        return timeline;
    }

    public ObservableList<KeyFrame> getKeyFrames() {
        return timeline.getKeyFrames();
    }
}
