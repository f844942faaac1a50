package com.cydalin.ui.message.push;

import com.coloros.mcssdk.e.e;

import java.util.List;

/**
 * Every method is empty, so a subclass overrides only the callbacks it needs and the rest are
 * ignored.
 */
public class NoOpOppoCallback implements com.coloros.mcssdk.d.b {

    @Override
    public void a(int i, String s) {

    }

    @Override
    public void a(int i, int i1) {

    }

    @Override
    public void b(int i, int i1) {

    }

    @Override
    public void a(int i, List<e> list) {

    }

    @Override
    public void b(int i, List<e> list) {

    }

    @Override
    public void c(int i, List<e> list) {

    }

    @Override
    public void d(int i, List<e> list) {

    }

    @Override
    public void e(int i, List<e> list) {

    }

    @Override
    public void f(int i, List<e> list) {

    }

    @Override
    public void g(int i, List<e> list) {

    }

    @Override
    public void h(int i, List<e> list) {

    }

    @Override
    public void i(int i, List<e> list) {

    }

    @Override
    public void b(int i, String s) {

    }

    @Override
    public void a(int i) {

    }
}
