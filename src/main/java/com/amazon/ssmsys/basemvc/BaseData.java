package com.amazon.ssmsys.basemvc;

/**
 * Base of the data snapshots a model hands to its listeners.
 */
public abstract class BaseData {

    public BaseData() {
    }

    public abstract String getTag();
}
