package com.mitavik.mobile.lingvo.shop.model;

/**
 * The morphology of one language; its id is the decimal language id.
 */
public final class Morphology extends Entity {

    public Morphology(String id) {
        super(id);
    }
}
