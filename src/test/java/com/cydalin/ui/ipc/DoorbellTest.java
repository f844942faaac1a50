package com.cydalin.ui.ipc;

/** {@link CameraTest} with the home's doorbell (product 2604, category 570) played by the camera stand-in. */
public abstract class DoorbellTest extends CameraTest {

    @Override
    protected int productId() {
        return 2604;
    }

    @Override
    protected int category() {
        return 570;
    }
}
