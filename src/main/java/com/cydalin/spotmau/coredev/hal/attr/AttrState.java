package com.cydalin.spotmau.coredev.hal.attr;

/**
 * The shadow state of one device attribute: its sync state (cst, 1 = synced) and last value.
 */
public class AttrState {
    private final String name;
    private int cst;
    private Object value;

    public AttrState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getCst() {
        return cst;
    }

    public void setCst(int cst) {
        this.cst = cst;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "AttrState{name=" + name + ", cst=" + cst + ", value=" + value + '}';
    }
}
