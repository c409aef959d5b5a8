package com.mitavik.mobile.lingvo.shop.model;

import com.mitavik.mobile.lingvo.shop.model.states.EntityState;

import java.io.Serializable;

/**
 * A product whose files may be on disk; ProductRepository keeps its state.
 */
public abstract class Entity implements Serializable {

    public final String id;
    public EntityState state = EntityState.UNKNOWN;

    protected Entity(String id) {
        this.id = id;
    }
}
